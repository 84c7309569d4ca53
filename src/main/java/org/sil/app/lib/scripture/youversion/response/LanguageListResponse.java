package org.sil.app.lib.scripture.youversion.response;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * One page of GET languages. The next page token is null or empty on the last page.
 */
public class LanguageListResponse {
  /**
   * Gson leaves this null when the page has no data field, so check before iterating.
   */
  private List<LanguageItem> data;
  @SerializedName("next_page_token")
  private String nextPageToken;

  public List<LanguageItem> getData() {
    return data;
  }

  public String getNextPageToken() {
    return nextPageToken;
  }
}
