/*
 * Gson fills the list of Bible versions from the reply's data field.
 */
package org.sil.app.lib.scripture.youversion.response;

import java.util.List;

/**
 * Answer of GET bibles.
 */
public class BibleListResponse {
  private List<BibleItem> data;

  public List<BibleItem> getData() {
    return data;
  }
}
