package download;

/**
 * A provider id (one of api.Config.providers) and a USFM reference such as "JHN" or "JHN.3".
 */
public class BibleDownloadUSFMRequest {
  /**
   * Matched against the first element of each Config.providers entry, boxed as an Integer.
   */
  private final int providerId;
  private final String usfmRef;

  public BibleDownloadUSFMRequest(int providerId, String usfmRef) {
    this.providerId = providerId;
    this.usfmRef = usfmRef;
  }

  public int getProviderId() {
    return providerId;
  }

  public String getUsfmRef() {
    return usfmRef;
  }
}
