/*
 * Runs one fingerprint authentication at a time and mirrors its state in an icon and a status
 * text. startListening cancels any earlier session, opens a new CancellationSignal and shows the
 * hint. The system then calls the overridden callbacks, which update the views and forward success
 * or failure to the FingerprintCallback. stopListening ends the session. selfCancelled marks
 * cancellations made here, so the error the system reports for them is ignored.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

/**
 * Listens for a fingerprint through FingerprintManager and shows the state in the given icon and
 * text. The result goes to the FingerprintCallback.
 */
@SuppressLint("NewApi")
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    public interface FingerprintCallback {
        void onAuthenticationSucceeded();

        void onAuthenticationFailed();
    }

    public FingerprintManager fingerprintManager;
    public ImageView icon;
    public TextView statusText;
    public FingerprintCallback callback;

    /**
     * Non-null while a session is active, and cleared by stopListening or by a success.
     */
    public CancellationSignal cancellationSignal;
    /**
     * Set just before this class cancels; onAuthenticationError checks it.
     */
    public boolean selfCancelled;

    public FingerprintHelper(FingerprintManager fingerprintManager, ImageView icon, TextView statusText, FingerprintCallback callback) {
        this.fingerprintManager = fingerprintManager;
        this.icon = icon;
        this.statusText = statusText;
        this.callback = callback;
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // Calling startListening twice cancels the first session before the second starts.
        stopListening();
        cancellationSignal = new CancellationSignal();
        // Reset after stopListening set it, so errors from the new session are shown.
        selfCancelled = false;
        // With a flags value of 0 and a null handler, callbacks arrive on the main looper, which
        // lets them touch the views.
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        icon.setImageResource(R.drawable.fingerprint_icon);
        statusText.setText(R.string.fingerprint_hint);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            selfCancelled = true;
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // Cancelling makes the system report an error; it is skipped so that stopping on purpose
        // is not shown or reported as a failure.
        if (selfCancelled) return;
        showError(errString);
        callback.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        // Help messages only update the text. Listening goes on and the callback is not told.
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        // A finger that is not recognized shows an error and notifies the callback each time,
        // while the session continues.
        showError(statusText.getContext().getString(R.string.fingerprint_not_recognized));
        callback.onAuthenticationFailed();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // The session is over, so a later stopListening neither cancels it nor sets selfCancelled.
        cancellationSignal = null;
        icon.setImageResource(R.drawable.check_green);
        statusText.setText(R.string.fingerprint_success);
        callback.onAuthenticationSucceeded();
    }

    private void showError(CharSequence error) {
        icon.setImageResource(R.drawable.x_red);
        statusText.setText(error);
    }
}
