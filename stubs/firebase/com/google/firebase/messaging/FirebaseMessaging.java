// Stand-in for Firebase Cloud Messaging's token source: the token is made once per install and kept
// in the app's own preferences (the real one comes from Google's servers).
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.UUID;

public class FirebaseMessaging {

  private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

  public static FirebaseMessaging getInstance() {
    return INSTANCE;
  }

  public Task<String> getToken() {
    Context context = FirebaseInitProvider.getApplicationContext();
    if (context == null) {
      // Gives a failed task here, while the real getInstance throws IllegalStateException when
      // Firebase is not initialized.
      return Task.failed(new IllegalStateException("Firebase is not initialized"));
    }
    SharedPreferences prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    String token = prefs.getString("token", null);
    if (token == null) {
      token = UUID.randomUUID().toString().replace("-", "");
      prefs.edit().putString("token", token).apply();
    }
    return Task.completed(token);
  }
}
