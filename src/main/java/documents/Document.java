package documents;

/** A document of the config: an asset file with its title. */
public class Document {
    private final String fileName;
    /**
     * Empty until setTitle; the fixed file name is what DocumentList.find matches.
     */
    private String title = "";

    public Document(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() { return fileName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
