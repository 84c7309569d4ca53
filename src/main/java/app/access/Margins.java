/*
 * Holds four margin values as strings. The constructor and every setter keep each side non-null,
 * because passing null to a setter stores an empty string instead.
 */
package app.access;

@SuppressWarnings("WeakerAccess")
public class Margins
{
    private String left;
    private String right;
    private String top;
    private String bottom;

    public Margins()
    {
        left = "";
        right = "";
        top = "";
        bottom = "";
    }

    public void setBottom(String value) { bottom = (value != null) ? value : ""; }
    public void setTop(String value) { top = (value != null) ? value : ""; }
    public void setLeft(String value) { left = (value != null) ? value : ""; }
    public void setRight(String value) { right = (value != null) ? value : ""; }
}
