/*
 * Holds the texts shown in a dialog. Each field starts as an empty string, and the setters turn a
 * null argument into "". Fields changed through these setters therefore never hold null.
 */
package app.access;

/**
 * Holds the texts of a dialog
 */

//----------------------------------------------------------------------------------------------
public class DialogText
    {
    /**
     * Every field is initialised to "", so a dialog whose setters are never called still has empty
     * strings rather than null.
     */
    private String title = "";
    private String subtitle = "";
    private String caption = "";
    private String text = "";
    private String hint = "";
    private String footer = "";


//----------------------------------------------------------------------------------------------
    public void setText(String text)
        { this.text = text==null ? "" : text; }


//----------------------------------------------------------------------------------------------
    public void setFooter(String text)
        { this.footer = text==null ? "" : text; }


//----------------------------------------------------------------------------------------------
    public void setTitle(String text)
        { this.title = text==null ? "" : text; }


//----------------------------------------------------------------------------------------------
    public void setCaption(String text)
        { this.caption = text==null ? "" : text; }

//-----------------------------------------
    }
//---------------------------------------------
