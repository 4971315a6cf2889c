/*
 * Defers a call: when run, passes the stored ApiClient and request code to the static
 * ApiClient.handleResult.
 */
package unnamed;

public final class CallbackRunnable implements Runnable {
  public final int requestCode;
  public final ApiClient apiClient;

  public CallbackRunnable(ApiClient apiClient, int requestCode) {
    this.apiClient = apiClient;
    this.requestCode = requestCode;
  }

  @Override
  public final void run() {
    ApiClient.handleResult(apiClient, requestCode);
  }
}
