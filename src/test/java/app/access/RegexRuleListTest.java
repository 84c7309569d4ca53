/*
 * Exercises RegexRule and RegexRuleList: a list feeds each enabled rule's output into the next,
 * replacements decode backslash sequences, and the flags argument reaches the pattern. A pattern
 * that cannot compile, or a replacement naming a missing group, returns the input unchanged.
 */
package app.access;

import static org.junit.Assert.*;

import java.util.regex.Pattern;

import org.junit.Test;

public class RegexRuleListTest
{
    @Test
    public void rulesApplyInOrderSkippingDisabledOnes()
    {
        RegexRuleList rules = new RegexRuleList();
        RegexRule swap = rules.addRule("swap");
        swap.setPattern("(\\w+) (\\w+)");
        swap.setReplacement("\\2 \\1");
        RegexRule off = rules.addRule("off");
        off.setPattern("world");
        off.setReplacement("moon");
        off.setEnabled(false);
        RegexRule bang = rules.addRule("");
        bang.setPattern("hello$");
        bang.setReplacement("hello!");
        // Traced: the swap turns "hello world" into "world hello", the disabled rule is skipped so
        // no "moon", then "hello$" matches at the end, giving "world hello!".
        assertEquals("world hello!", rules.applyRules("hello world", 0));
        // A named rule carries its name in its options; the rule added with an empty name has
        // none.
        assertEquals("swap", swap.getOptions().getValue(StringEntry.NAME_KEY));
        assertFalse(bang.hasOptions());
    }

    @Test
    public void replacementEscapesAndFlags()
    {
        RegexRule rule = new RegexRule("escapes");
        rule.setPattern(";");
        rule.setReplacement("\\n\\t\\u00E9");
        // The replacement holds backslash sequences, not Java escapes, so the rule itself turns
        // them into newline, tab and é.
        assertEquals("a\n\t\u00E9b", rule.apply("a;b", 0));
        // An escaped backslash keeps the n
        rule.setReplacement("\\\\n");
        assertEquals("a\\nb", rule.apply("a;b", 0));

        rule.setPattern("abc");
        rule.setReplacement("x");
        // Flags 0 match case-sensitively, so "abc" misses "ABC"; CASE_INSENSITIVE makes the whole
        // input match and become "x".
        assertEquals("ABC", rule.apply("ABC", 0));
        assertEquals("x", rule.apply("ABC", Pattern.CASE_INSENSITIVE));
    }

    @Test
    public void badPatternOrGroupLeavesTheText()
    {
        RegexRule rule = new RegexRule("bad");
        rule.setPattern("(a");
        assertEquals("abc", rule.apply("abc", 0));
        rule.setPattern("(a)");
        rule.setReplacement("\\2");
        assertEquals("abc", rule.apply("abc", 0));
    }
}
