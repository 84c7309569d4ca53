package app.access;

import static org.junit.Assert.*;

import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

import app.style.CssRule;
import app.style.StyleScope;
import config.AppState;

public class DialogStylesTest
{
    @Test
    public void applyStylesWritesRulesAndGroupsOnceAtAppLevel()
    {
        AppState state = new AppState();
        DialogStyles.applyStyles(state);
        List<CssRule> rules = state.getStyles().getRules();
        assertEquals(39, rules.size());

        CssRule group = rules.get(0);
        assertTrue(group.isGroup());
        assertEquals("Settings", group.getTitle());
        assertFalse(group.isPredefined());
        CssRule body = rules.get(1);
        assertEquals("body.settings", body.getSelector());
        assertEquals("Settings Body", body.getTitle());
        assertTrue(body.isPredefined());
        int groups = 0;
        for (CssRule rule : rules)
        {
            assertEquals("text", rule.getType());
            assertEquals(EnumSet.of(StyleScope.APP_LEVEL), rule.getScopes());
            if (rule.isGroup())
                groups++;
        }
        assertEquals(4, groups);
        assertNotSame(rules.get(1).getScopes(), rules.get(2).getScopes());

        // Again: an existing rule keeps its identity and title, and gets the built-in text back
        body.setText("margin: 0;");
        DialogStyles.applyStyles(state);
        assertEquals(39, rules.size());
        assertSame(body, state.getStyles().findRule("body.settings"));
        assertTrue(body.getText().startsWith("margin-top: 6px;"));
    }

    @Test
    public void userAccountStylesAreTheUiRows()
    {
        AppState state = new AppState();
        DialogStyles.applyStyles(state);
        int count = 0;
        for (CssRule rule : state.getStyles().getRules())
        {
            if (!rule.isGroup() && UserAccountStyles.isUserAccountStyle(rule.getSelector()))
            {
                assertTrue(rule.getSelector().startsWith("ui.user-account."));
                count++;
            }
        }
        assertEquals(6, count);
        assertFalse(UserAccountStyles.isUserAccountStyle("div.ui.title"));
    }
}
