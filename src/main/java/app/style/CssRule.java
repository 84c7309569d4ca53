package app.style;

import java.util.EnumSet;

import css.CssDeclarations;
import css.CssFormat;

/**
 * One entry of a style set: a rule (selector and CSS text), or, with an empty selector, a group
 * header or a comment carrying only its title.
 */
public class CssRule
{
    private final String selector;
    private final String title;
    private final boolean group;
    private String text;
    private String type;
    private boolean enabled;
    private boolean predefined;
    private EnumSet<StyleScope> scopes = EnumSet.noneOf(StyleScope.class);

    public CssRule(String selector, String title, String text, String type, boolean group)
    {
        this.selector = selector;
        this.title = title;
        this.text = text;
        this.type = type;
        this.group = group;
    }

    public String getSelector() { return selector; }
    public String getTitle() { return title; }
    public String getText() { return text; }
    public String getType() { return type; }
    public boolean isEnabled() { return enabled; }
    public boolean isGroup() { return group; }

    public void setText(String text) { this.text = text; }
    public void setType(String type) { this.type = type; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setPredefined(boolean predefined) { this.predefined = predefined; }
    public void setScopes(EnumSet<StyleScope> scopes) { this.scopes = scopes; }

    /**
     * The value of a property in the CSS text, or null when the text has none.
     */
    public String getPropertyValue(String name) { return new CssDeclarations(text).getPropertyValue(name); }

    /**
     * Sets one property in the CSS text and keeps the others.
     */
    public void setPropertyValue(String name, String value)
    {
        CssDeclarations declarations = new CssDeclarations(text);
        declarations.setPropertyValue(name, value);
        text = declarations.format(CssFormat.SINGLE_LINE);
    }
}
