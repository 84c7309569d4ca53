/*
 * A raw ArrayList of RegexRule items with its own enabled flag, which starts false. addRule
 * creates, appends and returns a named rule. applyRules passes the text through each enabled rule
 * in list order, and each rule works on the previous rule's output, so the order of rules changes
 * the result.
 */
package app.access;

import java.util.ArrayList;

public class RegexRuleList extends ArrayList
{
    private boolean enabled;

    public RegexRuleList()
    {
        enabled = false;
    }

    public RegexRule addRule(String name)
    {
        RegexRule rule = new RegexRule(name);
        add(rule);
        return rule;
    }

    //
    // apply each enabled regular-expression rule, in list order, to the text
    //
    public String applyRules(String text, int flags)
    {
        String adjusted = text;

        for(Object o : this.toArray())
        {
            RegexRule rule = (RegexRule)o;
            if(rule.isEnabled())
                adjusted = rule.apply(adjusted, flags);
        }

        return adjusted;
    }

    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean value) { enabled = value; }
}
