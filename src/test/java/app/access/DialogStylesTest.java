/*
 * Checks that DialogStyles.applyStyles adds its rules to an AppState's styles and, when run again,
 * rewrites existing rules in place. Also checks that UserAccountStyles recognises a selector from
 * those rules.
 */
package app.access;

import static org.junit.Assert.*;

import org.junit.Test;

import app.style.CssRule;
import config.AppState;

public class DialogStylesTest
{
    @Test
    public void applyStylesWritesRulesOnce()
    {
        AppState state = new AppState();
        DialogStyles.applyStyles(state);
        CssRule body = state.getStyles().findRule("body.settings");
        assertEquals("Settings Body", body.getTitle());
        assertEquals("text", body.getType());

        // Again: an existing rule keeps its identity and title, and gets the built-in text back
        body.setText("margin: 0;");
        DialogStyles.applyStyles(state);
        assertSame(body, state.getStyles().findRule("body.settings"));
        // The changed text is replaced by the built-in one, while the rule object and its title
        // stay the same.
        assertTrue(body.getText().startsWith("margin-top: 6px;"));
    }

    @Test
    public void userAccountStylesAreTheUiRows()
    {
        AppState state = new AppState();
        DialogStyles.applyStyles(state);
        assertTrue(UserAccountStyles.isUserAccountStyle(state.getStyles().findRule("ui.user-account.title").getSelector()));
        // div.ui.title does not count, even though it contains "ui".
        assertFalse(UserAccountStyles.isUserAccountStyle("div.ui.title"));
    }
}
