/*
 * Splits a dotted reference string into book, page and section ids once, in the constructor, and
 * keeps them alongside the original string.
 */
package app.model;

/**
 * A reference written "BOOK.PAGE" or "BOOK.PAGE.SECTION", such as "JHN.3.16". A null or empty
 * reference has no parts.
 */
public class ReferenceInfo {
    private final String referenceString;
    private final String bookId;
    private final String pageId;
    private final String sectionId;

    public ReferenceInfo(String referenceString) {
        this.referenceString = referenceString;
        // The limit of 3 keeps any further dots in the section: "JHN.3.16.2" gives section "16.2".
        String[] parts = (referenceString != null) ? referenceString.split("\\.", 3) : new String[0];
        bookId = part(parts, 0);
        pageId = part(parts, 1);
        sectionId = part(parts, 2);
    }

    private static String part(String[] parts, int index) {
        // Missing or empty parts become null, so "JHN..16" has no page id.
        return (index < parts.length && !parts[index].isEmpty()) ? parts[index] : null;
    }

    public String getReferenceString() { return referenceString; }
    public String getBookId() { return bookId; }
    public String getPageId() { return pageId; }
    public String getSectionId() { return sectionId; }
}
