package app.access;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import app.style.CssRule;

public class AccessConfigTest
{
    private static List<String> selectors(AccessConfig config)
    {
        List<String> list = new ArrayList<>();
        for (CssRule rule : config.getDialogs().getRules())
            list.add(rule.getSelector());
        return list;
    }

    @Test
    public void newConfigHoldsDefaultsAndSetModeAppliesMatchingRules()
    {
        AccessConfig config = new AccessConfig();
        assertEquals(AccessMode.ANY_DEVICE, config.getMode());
        assertEquals(8, config.getAccessCodeLength());
        assertEquals("", config.getCalcCode());
        assertEquals("D", config.getStore().getString("access-code-algorithm"));
        assertEquals("false", config.getStore().getString("require-internet"));
        assertTrue(config.getDialogs().getRules().isEmpty());

        config.setMode(AccessMode.CODE_REQUIRED);
        List<String> code = selectors(config);
        assertEquals(30, code.size());
        assertEquals(Arrays.asList("body.user-access", "body.user-add", "body.user-list", "div.image-block"),
                code.subList(0, 4));
        assertEquals("div.app-version", code.get(29));
        assertFalse(code.contains("#skip-button"));
        for (CssRule rule : config.getDialogs().getRules())
            assertTrue(rule.isEnabled());
        CssRule title = config.getDialogs().findRule("div.title");
        assertEquals("Title", title.getTitle());
        assertTrue(title.getText().startsWith("padding-top: 0.4em;"));

        // The same mode again adds nothing twice
        config.setMode(AccessMode.CODE_REQUIRED);
        assertEquals(code, selectors(config));

        // "C-" rules go, "CR" rules stay in place and the "-R" rules follow them
        config.setMode(AccessMode.REGISTER);
        List<String> register = selectors(config);
        assertEquals(25, register.size());
        assertEquals("body.user-add", register.get(0));
        assertSame(title, config.getDialogs().findRule("div.title"));
        assertEquals(Arrays.asList("body.user-registered", "div.button-block-center", "#skip-button",
                "#skip-button:focus", "#start-button", ".button2"), register.subList(19, 25));
        assertNull(config.getDialogs().findRule("body.user-access"));

        config.setMode(AccessMode.CALCULATOR);
        assertTrue(config.getDialogs().getRules().isEmpty());
    }

    @Test
    public void requiresCodeOnlyForRestrictedAndCodeModes()
    {
        AccessConfig config = new AccessConfig();
        for (AccessMode mode : AccessMode.values())
        {
            config.setMode(mode);
            assertEquals(mode.name(), mode == AccessMode.RESTRICTED_DEVICES || mode == AccessMode.CODE_REQUIRED,
                    config.requiresCode());
        }
    }

    @Test
    public void databaseLocationFallsBackToAppSpecific()
    {
        AccessConfig config = new AccessConfig();
        assertEquals(DatabaseLocation.APP_SPECIFIC, config.getDatabaseLocation());
        config.getStore().putString("users-database-path", "top-level");
        assertEquals(DatabaseLocation.TOP_LEVEL, config.getDatabaseLocation());
        config.getStore().putString("users-database-path", "sd-card");
        assertEquals(DatabaseLocation.APP_SPECIFIC, config.getDatabaseLocation());
    }

    @Test
    public void generatedCodeHasFourDigitsAndIsKept()
    {
        AccessConfig config = new AccessConfig();
        assertFalse(config.hasGeneratedCode());
        String code = config.getGeneratedCode();
        assertTrue(code, code.matches("[1-9]\\d{3}"));
        assertSame(code, config.getGeneratedCode());
        config.setGeneratedCode("");
        assertTrue(config.getGeneratedCode().matches("[1-9]\\d{3}"));
    }
}
