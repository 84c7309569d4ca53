package org.sil.app.lib.scripture.youversion.response;

import java.util.List;
import java.util.Map;

/**
 * Answer of GET bibles/{id}/books: one map per book (id, title, canon, chapters).
 */
public class BookListResponse {
  /**
   * Values are whatever Gson makes of the JSON, so a JSON number comes back as a Double.
   */
  private List<Map<String, Object>> data;

  public List<Map<String, Object>> getData() {
    return data;
  }
}
