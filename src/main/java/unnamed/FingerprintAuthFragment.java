/*
 * Gates entry to the attendance screen behind either fingerprint authentication or an auth-code
 * dialog, then opens AttendanceCheckActivity and finishes the host activity. onCreateView picks
 * the path from the API level, fingerprint hardware, the USE_FINGERPRINT permission and the stored
 * bio-auth choice ("Y", "N", or unset, which asks the user and stores the answer). The fingerprint
 * path runs startFingerprintAuth: initKeystore builds the keystore, key generator and cipher, then
 * initCipher prepares the cipher, which is wrapped in a CryptoObject for FingerprintHelper with
 * this fragment as callback. onPause and onResume stop and restart listening. Both paths end in
 * goToAttendance, and showAuthDialog counts as an immediate success when the server config turns
 * the auth code off.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * 지문 인식 체크 프래그먼트
 */
@SuppressLint("NewApi")
public class FingerprintAuthFragment extends Fragment implements FingerprintHelper.FingerprintCallback {
    /**
     * Only read by goToAttendance; null when the fragment was built through the no-argument
     * constructor.
     */
    public String source;

    /**
     * keyStore, cipher and keyGenerator are all assigned in initKeystore; createKey and initCipher
     * dereference them, so they must run after it.
     */
    public KeyStore keyStore;
    public Cipher cipher;

    /**
     * Null until startFingerprintAuth builds it, which is why onPause checks it before stopping.
     */
    public FingerprintHelper fingerprintHelper;

    public FingerprintManager.CryptoObject cryptoObject;

    /**
     * Assigned in onCreateView and passed to FingerprintHelper; initKeystore uses its own local
     * lookup instead of this field.
     */
    public FingerprintManager fingerprintManager;

    public KeyGenerator keyGenerator;

    public ImageView fingerprintIcon;

    public TextView fingerprintText;

    /**
     * Kept in a field so the onRefresh callback can call refreshAuthCode on the same dialog
     * instance.
     */
    public AuthDialog authDialog;

    /**
     * The icon and text views found here are handed to FingerprintHelper in startFingerprintAuth,
     * so this must run before that method.
     */
    private void bindViews(View view) {
        fingerprintIcon = (ImageView) view.findViewById(R.id.fingerprint_icon_iv);
        fingerprintText = (TextView) view.findViewById(R.id.fingerprint_text_tv);
    }

    /**
     * The system re-creates fragments through the no-argument constructor, so after recreation
     * source is null and goToAttendance skips its check.
     */
    public FingerprintAuthFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    public FingerprintAuthFragment(String source) {
        this.source = source;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params of the root view come from the layout alone.
        View v = inflater.inflate(R.layout.fingerprint_check_fragment, null);
        bindViews(v);


        // Below API 23 the FingerprintManager API does not exist, so the auth-code dialog is the
        // only way in.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 마쉬멜로 이하인 경우는 2단계 인증과 동일
            showAuthDialog();
            return v;
        } else {
            // A failure to obtain the service is treated like missing hardware: a toast, then the
            // dialog path, returning early.
            try {
                fingerprintManager = getActivity().getSystemService(FingerprintManager.class);
            } catch (Exception e) {
                Toast.makeText(getContext(), "No Fingerprint Hardware", Toast.LENGTH_SHORT).show();
                showAuthDialog();
                return v;
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 마쉬멜로 이하인 경우는 2단계 인증과 동일
            showAuthDialog();
        } else {
            // A null manager or undetected sensor also falls back to the auth-code dialog.
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                showAuthDialog();
            } else {


                // Without the permission the stored choice is cleared to an empty string, so the
                // user is asked again once the permission is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    UserPrefs.getInstance(getContext()).setUseBioAuthYn("");
                    Toast.makeText(getContext(), getString(R.string.fingerprint_permission_rejected), Toast.LENGTH_SHORT).show();
                    showAuthDialog();
                } else {
                    // The stored value is compared case-insensitively: "Y" starts fingerprint
                    // listening, "N" goes to the dialog, and an empty or any other value shows the
                    // choice prompt.
                    if (!TextUtils.isEmpty(UserPrefs.getInstance(getContext()).getUseBioAuthYn()) && UserPrefs.getInstance(getContext()).getUseBioAuthYn().equalsIgnoreCase("Y")) {
                        // 기기에서 지문 인식 기능을 지원할 경우, 지문 리스닝 오픈
                        startFingerprintAuth();
                    } else if (!TextUtils.isEmpty(UserPrefs.getInstance(getContext()).getUseBioAuthYn()) && UserPrefs.getInstance(getContext()).getUseBioAuthYn().equalsIgnoreCase("N")) {
                        showAuthDialog();
                    } else {
                        // The prompt cannot be cancelled, so the user must pick one method; either
                        // button stores "Y" or "N", and later launches skip the prompt.
                        AlertDialog.Builder checkAlert = new AlertDialog.Builder(getContext());
                        checkAlert.setCancelable(false);
                        checkAlert.setTitle(getString(R.string.dialog_tag));
                        checkAlert.setMessage(getString(R.string.fingerprint_use_ask_msg));
                        checkAlert.setPositiveButton(getString(R.string.fingerprint_method_bio), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserPrefs.getInstance(getContext()).setUseBioAuthYn("Y");
                                startFingerprintAuth();
                            }
                        });

                        checkAlert.setNegativeButton(getString(R.string.fingerprint_method_lock_password), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UserPrefs.getInstance(getContext()).setUseBioAuthYn("N");
                                showAuthDialog();
                            }
                        });
                        checkAlert.show();
                    }
                }

            }
        }


        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here releases the sensor while the fragment is not visible; any exception is
        // only logged so pausing never fails.
        AppLogger.log("리스닝 정지");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (fingerprintHelper != null) {
                    fingerprintHelper.stopListening();
                }
            }
        } catch (Exception je){
            AppLogger.log("fingerprint exception : " + je.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.log("리스닝 개시");
        // cipher is non-null only after initKeystore has run, so listening restarts only when the
        // fingerprint path was taken.
        if (cipher != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fingerprintHelper.startListening(cryptoObject);
                }
            } catch (Exception je){
                AppLogger.log("fingerprint exception : " + je.getMessage());
            }
        }
    }

    /**
     * Creates an AES/CBC/PKCS7 key under keyName that can only be used after user authentication.
     * On API 24 and above, invalidatedByBiometricEnrollment decides whether enrolling a new
     * fingerprint permanently invalidates the key. Checked failures are rethrown as
     * RuntimeException, which startFingerprintAuth catches and shows in its error dialog.
     */
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        // Generates a key in the Android KeyStore that requires user authentication.
        try {
            // The AndroidKeyStore must be loaded with a null parameter before any entry can be
            // generated or read.
            keyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT |
                            KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // KeyGenParameterSpec.Builder#setInvalidatedByBiometricEnrollment is only
            // available on API level 24 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException |
                InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }
    }


    /**
     * Returns true once the cipher is initialised for encryption with the key under keyName, and
     * false only when the key was permanently invalidated, for example after new fingerprints were
     * enrolled for a key created with invalidation on. Other keystore failures become a
     * RuntimeException.
     */
    public final boolean initCipher(Cipher cipher, String keyName) {
        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            // When the alias has no entry, a key is generated here without the user-authentication
            // requirement, so the cipher can still be initialised; a generation failure is only
            // logged.
            if (key == null) {
                try {
                    KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName,
                            KeyProperties.PURPOSE_ENCRYPT |
                                    KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(false)
                            .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_PKCS7);

                    // KeyGenParameterSpec.Builder#setInvalidatedByBiometricEnrollment is only
                    // available on API level 24 and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        builder.setInvalidatedByBiometricEnrollment(false);
                    }
                    keyGenerator.init(builder.build());

                    key = keyGenerator.generateKey();
                } catch (Exception e) {
                    AppLogger.log("failed to make secret key : " + e.getMessage());
                }
            }
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Must run before createKey and initCipher, since it creates the objects they use. It then
     * checks for a secure lock screen and enrolled fingerprints, and only when neither check
     * returns early does it generate "default_key" (invalidated by new enrolments) and
     * "key_not_invalidated".
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void initKeystore() {
        AppLogger.log("fingerprint 초기화 개시");
        // Initialize the KeyStore and the KeyGenerator
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }

        // Create a cipher

        try {
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" +
                    KeyProperties.BLOCK_MODE_CBC + "/" +
                    KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }


        KeyguardManager keyguardManager = getActivity().getSystemService(KeyguardManager.class);
        FingerprintManager fingerprintManager = getActivity().getSystemService(FingerprintManager.class);

        // With no secure lock screen the dialog sends the user to the security settings and
        // finishes the activity. The return only leaves this method; startFingerprintAuth still
        // goes on to initCipher.
        if (!keyguardManager.isKeyguardSecure()) {
            AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
            ab.setTitle(getString(R.string.dialog_tag));
            ab.setMessage(getString(R.string.fingerprint_not_locked));
            ab.setCancelable(false);
            ab.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
            ab.show();
            return;
        }

        try {
            // Same handling as above when no fingerprint is enrolled: open security settings and
            // finish.
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
                ab.setTitle(getString(R.string.dialog_tag));
                ab.setMessage(getString(R.string.fingerprint_not_registration));
                ab.setCancelable(false);
                ab.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
                ab.show();
                return;
            }
        } catch (SecurityException s) {
            AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
            ab.setTitle(getString(R.string.dialog_tag));
            ab.setMessage(getString(R.string.fingerprint_permission_rejected));
            ab.setCancelable(false);
            ab.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            ab.show();
        }
        createKey("default_key", true);
        createKey("key_not_invalidated", false);
        AppLogger.log("fingerprint 초기화 완료");
    }

    /**
     * Both success paths end here, from the AuthDialog onSuccess callback or
     * onAuthenticationSucceeded.
     */
    public final void goToAttendance() {
        if (!TextUtils.isEmpty(source)) {
            // 홈 -> 바로 출석부분.
            if (source.equalsIgnoreCase("HOME")) {

            }
        }
        Intent intent = new Intent(getContext(), AttendanceCheckActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an AttendanceCheckActivity already in the task and
        // removes activities above it, instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing the host keeps the back button from returning to this authentication screen.
        getActivity().finish();
    }

    /**
     * The auth-code dialog is shown only when the server config flag is "Y" (case-insensitive).
     * Any other or empty value skips authentication entirely and goes straight to
     * onAuthenticationSucceeded.
     */
    public final void showAuthDialog() {
        String isShowAuthCode = ServerConfig.getInstance(getContext()).getShowAuthCodeYn();

        if (!TextUtils.isEmpty(isShowAuthCode) && isShowAuthCode.equalsIgnoreCase("Y")) {

            authDialog = new AuthDialog(getContext());
            // When a lock password is stored, a code is requested at once and a toast tells the
            // user to enter it.
            if (!TextUtils.isEmpty(UserPrefs.getInstance(getContext()).getUserLockPassword())) {
                Toast.makeText(getContext(), getString(R.string.fingerprint_input_authcode_ment), Toast.LENGTH_LONG).show();
                authDialog.refreshAuthCode();
            }
            authDialog.setListener(new AuthDialog.AuthDialogListener() {
                @Override
                public void onCancel() {
                    // 인증 안하고 종료
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().finish();
                    }
                }

                @Override
                public void onRefresh() {
                    // 새로고침
                    Toast.makeText(getContext(), getString(R.string.fingerprint_input_authcode_ment), Toast.LENGTH_LONG).show();
                    authDialog.refreshAuthCode();
                }

                @Override
                public void onSuccess() {

                    // 인증성공.
                    goToAttendance();

                }
            });
            // The dialog is not shown for an activity that is already finishing.
            if (!getActivity().isFinishing()) {
                authDialog.show();
            }
        } else {
            onAuthenticationSucceeded();
        }
    }

    /**
     * Runs initKeystore, then initCipher on "default_key", then wraps that cipher in the
     * CryptoObject, in that order because each step uses what the previous one created. The helper
     * receives this fragment as callback for success and failure. Any exception, including the
     * RuntimeExceptions from key setup, shows a dialog with its message, whose button falls back
     * to showAuthDialog.
     */
    public final void startFingerprintAuth() {
        try {
            initKeystore();
            initCipher(cipher, "default_key");
            setCryptoObject(new FingerprintManager.CryptoObject(cipher));

            fingerprintHelper = new FingerprintHelper(fingerprintManager, fingerprintIcon, fingerprintText, this);

            // 지문 현 기기에서 사용이 가능한 경우
            AppLogger.log("지문 센서 사용 가능, 리스닝 개시");
            // Listening errors are logged rather than sent to the error dialog, so the fragment
            // stays on the fingerprint screen.
            if (cipher != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        fingerprintHelper.startListening(cryptoObject);
                    }
                } catch (Exception je){
                    AppLogger.log("fingerprint exception : " + je.getMessage());
                }
            }
        } catch (Exception e){
            AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
            ab.setCancelable(false);
            ab.setTitle(getString(R.string.dialog_tag));
            ab.setMessage(getString(R.string.fingerprint_cant_use_fingerprint) + "\n\n" + e.getMessage());
            ab.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showAuthDialog();
                }
            });
            if (!getActivity().isFinishing()) {
                ab.show();
            }

        }
    }



    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        this.cryptoObject = cryptoObject;
    }

    @Override
    public void onAuthenticationFailed() {
        AppLogger.log("지문 인식 실패.");
    }

    @Override
    public void onAuthenticationSucceeded() {
        AppLogger.log("지문 인식 성공.");

        goToAttendance();
    }
}
