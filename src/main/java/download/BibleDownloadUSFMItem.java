package download;

/**
 * One verse of a downloaded passage: its reference ("JHN.3.16") and its text.
 */
public class BibleDownloadUSFMItem {
  private final String reference;
  private String text;

  BibleDownloadUSFMItem(String reference, String text) {
    this.reference = reference;
    this.text = text;
  }

  void appendText(String more) {
    // Continued text is joined with one space; an empty text takes the new part without a leading
    // space.
    text = text.isEmpty() ? more : text + " " + more;
  }

  public String getReference() {
    return reference;
  }

  public String getText() {
    return text;
  }
}
