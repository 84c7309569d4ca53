/*
 * Holds the config's documents and finds one by exact file name, giving the first match or null.
 */
package documents;

import java.util.ArrayList;

/** The config's documents. */
public class DocumentList extends ArrayList<Document> {

    public Document find(String fileName) {
        for (Document document : this) {
            if (document.getFileName().equals(fileName)) {
                return document;
            }
        }
        return null;
    }
}
