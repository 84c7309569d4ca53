package org.sil.app.lib.scripture.youversion.response;

/**
 * Answer of GET bibles/{id}/passages/{ref}. The content is missing when the API has no text for
 * the reference.
 */
public class PassageResponse {
  private String content;

  /**
   * Null when the response has no content, since Gson leaves the field unset.
   */
  public String getContent() {
    return content;
  }
}
