package app.style;

import java.util.ArrayList;
import java.util.List;

import app.download.StringUtils;

/**
 * An ordered style set: rules, group headers and comments in the order they were added.
 */
public class DialogRegistry
{
    private final List<CssRule> rules = new ArrayList<>();

    /**
     * The first rule with this selector, or null. Groups and comments have no selector.
     */
    public CssRule findRule(String selector)
    {
        if (StringUtils.isEmpty(selector))
            return null;
        for (CssRule rule : rules)
        {
            if (selector.equals(rule.getSelector()))
                return rule;
        }
        return null;
    }

    public CssRule addRule(String selector, String title, String text, String type)
    {
        CssRule rule = new CssRule(selector, title, text, type, false);
        rules.add(rule);
        return rule;
    }

    public void removeRule(CssRule rule) { rules.remove(rule); }

    public void addComment(String text) { rules.add(new CssRule("", text, "", "", false)); }

    /**
     * Returns the group header with this title, adding it at the end when there is none.
     */
    public CssRule addGroup(String title)
    {
        for (CssRule rule : rules)
        {
            if (rule.isGroup() && rule.getTitle().equals(title))
                return rule;
        }
        CssRule group = new CssRule("", title, "", "", true);
        rules.add(group);
        return group;
    }
}
