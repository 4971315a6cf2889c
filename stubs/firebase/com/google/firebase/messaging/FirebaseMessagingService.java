// Stand-in for Firebase Cloud Messaging's service (the real one needs Google Play services and
// Google's servers). The host, here a test or the README's example, hands messages to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

  public void onMessageReceived(RemoteMessage message) {
  }

  /**
   * This stub never calls it when a token is made, while FCM calls it for each new token.
   */
  public void onNewToken(String token) {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
