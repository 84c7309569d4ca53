package app.model;

/** A page of a book with its text. */
public class Page {
    private final String id;
    private String text = "";

    public Page(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
}
