/*
 * Checks AccessConfig's defaults, how setMode adds and removes dialog style rules, which modes
 * require a code, the fallback for the database location and the kept generated code.
 */
package app.access;

import static org.junit.Assert.*;

import org.junit.Test;

import app.style.CssRule;

public class AccessConfigTest
{
    @Test
    public void newConfigHoldsDefaultsAndSetModeAppliesMatchingRules()
    {
        AccessConfig config = new AccessConfig();
        assertEquals(AccessMode.ANY_DEVICE, config.getMode());
        assertEquals(8, config.getAccessCodeLength());
        assertEquals("", config.getCalcCode());
        assertEquals("D", config.getStore().getString("access-code-algorithm"));
        assertEquals("false", config.getStore().getString("require-internet"));
        // No mode-specific rule exists until setMode runs.
        assertNull(config.getDialogs().findRule("div.title"));

        config.setMode(AccessMode.CODE_REQUIRED);
        assertTrue(config.getDialogs().findRule("body.user-access").isEnabled());
        assertNotNull(config.getDialogs().findRule("div.app-version"));
        assertNull(config.getDialogs().findRule("#skip-button"));
        CssRule title = config.getDialogs().findRule("div.title");
        assertEquals("Title", title.getTitle());
        assertTrue(title.getText().startsWith("padding-top: 0.4em;"));

        // "C-" rules go, "CR" rules stay and the "-R" rules are added
        config.setMode(AccessMode.REGISTER);
        // assertSame: a rule kept across the mode change is the same object, not a new copy, so
        // changes made to it survive.
        assertSame(title, config.getDialogs().findRule("div.title"));
        assertNotNull(config.getDialogs().findRule("#skip-button"));
        assertNull(config.getDialogs().findRule("body.user-access"));

        config.setMode(AccessMode.CALCULATOR);
        // CALCULATOR drops the title rule that both CODE_REQUIRED and REGISTER had.
        assertNull(config.getDialogs().findRule("div.title"));
    }

    @Test
    public void requiresCodeOnlyForRestrictedAndCodeModes()
    {
        AccessConfig config = new AccessConfig();
        for (AccessMode mode : AccessMode.values())
        {
            config.setMode(mode);
            // Loops over every mode, so a mode added to the enum is checked too; only these two
            // modes must require a code.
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
        // An unrecognised value such as "sd-card" falls back to APP_SPECIFIC instead of failing.
        assertEquals(DatabaseLocation.APP_SPECIFIC, config.getDatabaseLocation());
    }

    @Test
    public void generatedCodeHasFourDigitsAndIsKept()
    {
        AccessConfig config = new AccessConfig();
        // No code exists before the first get.
        assertFalse(config.hasGeneratedCode());
        String code = config.getGeneratedCode();
        // Four digits with a non-zero first digit, so 1000 to 9999.
        assertTrue(code, code.matches("[1-9]\\d{3}"));
        // The second get returns the same instance: the code is generated once and then kept.
        assertSame(code, config.getGeneratedCode());
        config.setGeneratedCode("");
        // After it is set to empty, the next get produces a fresh four-digit code instead of
        // returning "".
        assertTrue(config.getGeneratedCode().matches("[1-9]\\d{3}"));
    }
}
