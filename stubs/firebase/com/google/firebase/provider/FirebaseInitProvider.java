// Stand-in for Firebase's start-up provider: the system creates it when the app starts, and it keeps
// the application context for the messaging stand-in.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class FirebaseInitProvider extends ContentProvider {

  private static Context applicationContext;

  public static Context getApplicationContext() {
    return applicationContext;
  }

  @Override
  public boolean onCreate() {
    // Only keeps the application context for the messaging stub, while the real provider
    // initializes the default FirebaseApp here.
    applicationContext = getContext().getApplicationContext();
    return false;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
    return null;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    return 0;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    return 0;
  }
}
