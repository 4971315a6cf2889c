/*
 * Binder stub registered under the sign-in callbacks descriptor. dispatchTransaction reads the
 * parcelables each transaction code carries in a fixed order and calls
 * ParcelUtils.checkNoDataAvail. It then writes a no-exception reply and returns true. Only code 8
 * forwards its payload, to onSignInResponse; codes 3, 4, 6, 7 and 9 read and discard theirs, and
 * any other code returns false.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

public abstract class SignInCallbacksStub extends BinderStub implements SignInCallbacks {
  public SignInCallbacksStub() {
    // The descriptor string is handed to the base stub.
    super("com.google.android.gms.signin.internal.ISignInCallbacks");
  }

  @Override
  public final boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
    switch (code) {
      case 3:
        ConnectionResult connectiongResult = (ConnectionResult) ParcelUtils.readParcelable(in, ConnectionResult.CREATOR);
        zaa authResult = (zaa) ParcelUtils.readParcelable(in, zaa.CREATOR);
        ParcelUtils.checkNoDataAvail(in);
        break;
      case 4:
        Status status = (Status) ParcelUtils.readParcelable(in, Status.CREATOR);
        ParcelUtils.checkNoDataAvail(in);
        break;
      case 6:
        status = (Status) ParcelUtils.readParcelable(in, Status.CREATOR);
        ParcelUtils.checkNoDataAvail(in);
        break;
      case 7:
        status = (Status) ParcelUtils.readParcelable(in, Status.CREATOR);
        GoogleSignInAccount fount = (GoogleSignInAccount) ParcelUtils.readParcelable(in, GoogleSignInAccount.CREATOR);
        ParcelUtils.checkNoDataAvail(in);
        break;
      case 8:
        zak result = (zak) ParcelUtils.readParcelable(in, zak.CREATOR);
        ParcelUtils.checkNoDataAvail(in);
        // The only transaction whose payload reaches a subclass.
        onSignInResponse(result);
        break;
      case 9:
        zag check = (zag) ParcelUtils.readParcelable(in, zag.CREATOR);
        ParcelUtils.checkNoDataAvail(in);
        break;
      default:
        // Returning false before writing a reply reports the code as unhandled.
        return false;
    }
    // Writes the success header that a reply reader checks with readException.
    out.writeNoException();
    return true;
  }
}
