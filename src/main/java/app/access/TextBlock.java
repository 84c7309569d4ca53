/*
 * Mutable holder for the text parts of a block: title, subtitle, header, footer, caption, label,
 * hint, note and summary, plus a visibility flag and a Direction. The class has only setters, and
 * each stores its argument exactly as given, null included.
 */
package app.access;

public class TextBlock {
    private String    title;
    private String    subtitle;
    private String    footer;
    private String    header;
    private String    caption;
    private String    label;
    private String    hint;
    private String    note;
    private String    summary;
    private boolean   visible;
    private Direction direction;

    /**
     * A new block starts visible with left-to-right direction, and every text field stays null
     * until its setter runs.
     */
    public TextBlock()
    {
        visible = true;
        direction = Direction.LEFT_TO_RIGHT;
    }

    public void setSummary(String value)
    {
        summary = value;
    }

    public void setCaption(String value)
    {
        caption = value;
    }

    public void setLabel(String value)
    {
        label = value;
    }

    public void setFooter(String value)
    {
        footer = value;
    }

    public void setNote(String value)
    {
        note = value;
    }

    public void setSubtitle(String value)
    {
        subtitle = value;
    }

    public void setTitle(String value)
    {
        title = value;
    }

    public void setHeader(String value)
    {
        header = value;
    }

    public void setHint(String value) { hint = value; }

    public void setDirection(Direction value) { direction = value; }

    public void setVisible(boolean value)
    {
        visible = value;
    }
}
