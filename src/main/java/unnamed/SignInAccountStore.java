/*
 * Keeps one store per process over the SharedPreferences file "com.google.android.gms.signin" and
 * reads a saved Google sign-in account from it. getDefaultAccount does two lookups: a pointer key
 * gives a user id, and a key built from that id by makeKey gives the stored account string. Reads
 * go through readString, which holds the instance lock for each read.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class SignInAccountStore {
  public static SignInAccountStore instance;
  public static final Lock instanceLock = new ReentrantLock();
  public final Lock lock = new ReentrantLock();
  public final SharedPreferences prefs;

  public SignInAccountStore(Context context) {
    this.prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
  }

  /**
   * The static lock makes the null check and the creation one step, so concurrent first callers
   * share a single instance.
   */
  public static SignInAccountStore getInstance(Context context) {
    Preconditions.checkNotNull(context);
    instanceLock.lock();

    try {
      if (instance == null) {
        // The application context is kept, so the store does not hold on to the Activity or other
        // short-lived context that was passed in.
        instance = new SignInAccountStore(context.getApplicationContext());
      }

      SignInAccountStore store = instance;
      return store;
    } finally {
      instanceLock.unlock();
    }
  }

  /**
   * Returns null when the pointer key is missing or empty, when no account string is stored under
   * that id, or when m throws JSONException.
   */
  public GoogleSignInAccount getDefaultAccount() {
    String value = this.readString("defaultGoogleSignInAccount");
    if (TextUtils.isEmpty(value)) {
      return null;
    } else {
      // For a stored id "42", this reads the key "googleSignInAccount:42".
      value = this.readString(makeKey("googleSignInAccount", value));
      if (value != null) {
        try {
          GoogleSignInAccount account = GoogleSignInAccount.m(value);
          return account;
        } catch (JSONException e) {
          return null;
        }
      } else {
        return null;
      }
    }
  }

  /**
   * Returns null when the key is absent.
   */
  public final String readString(String pKey) {
    this.lock.lock();

    String value;
    try {
      value = this.prefs.getString(pKey, null);
    } finally {
      this.lock.unlock();
    }

    return value;
  }

  public static final String makeKey(String pKeyStart, String pUserId) {
    return pKeyStart + ":" + pUserId;
  }
}
