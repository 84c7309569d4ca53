/*
 * Collects a provider id and USFM reference, then build makes a new request from them; unset
 * values stay 0 and null.
 */
package request;

import download.BibleDownloadUSFMRequest;

public class BibleDownloadUSFMRequestBuilder {
  private int providerId;
  private String usfmRef;

  public void setProviderId(int providerId) {
    this.providerId = providerId;
  }

  public void setUsfmRef(String usfmRef) {
    this.usfmRef = usfmRef;
  }

  public BibleDownloadUSFMRequest build() {
    return new BibleDownloadUSFMRequest(providerId, usfmRef);
  }
}
