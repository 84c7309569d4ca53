/*
 * Holds the access token Gson reads from the reply's access_token field; null when absent.
 */
package org.sil.app.lib.scripture.youversion.response;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of POST /auth/token (client-credentials grant).
 */
public class AuthTokenResponse {
  @SerializedName("access_token")
  private String accessToken;

  public String getAccessToken() {
    return accessToken;
  }
}
