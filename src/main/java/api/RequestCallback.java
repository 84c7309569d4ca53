/*
 * Receives the outcome of an asynchronous request: success text, failure with no response, or an
 * error response.
 */
package api;

public interface RequestCallback {
  void onResponseSuccess(String message);
  void onFailure(String error);
  void onResponseError(String error);
}
