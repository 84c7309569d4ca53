package org.sil.app.lib.scripture.youversion.response;

/**
 * A Bible version, as GET bibles lists it and GET bibles/{id} returns it.
 */
public class BibleItem {
  /**
   * Gson fills these fields by name, so renaming a field breaks the mapping.
   */
  private int id;
  private String abbreviation;
  private String title;

  public int getId() {
    return id;
  }

  public String getAbbreviation() {
    return abbreviation;
  }

  public String getTitle() {
    return title;
  }
}
