/*
 * A BackgroundItem tied to an anchor and an alignment. It is built with an empty string and two
 * zeros, and its pair cannot change after construction.
 */
package app.access;

@SuppressWarnings("serial")
public class Placement extends BackgroundItem
{
    private Anchor     position;
    private Alignment  alignment;

    public Placement(Anchor position, Alignment alignment)
    {
        super("", 0, 0);
        this.position = position;
        this.alignment = alignment;
    }

    public Alignment getAlignment() { return alignment; }
    public Anchor getPosition() { return position; }
}
