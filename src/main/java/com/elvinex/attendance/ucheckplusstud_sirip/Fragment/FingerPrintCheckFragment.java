/*
 * Gates entry into AttendanceCheckActivity behind either a fingerprint check or an auth-code
 * dialog. onCreateView picks the path from the API level, the presence of a sensor, the
 * USE_FINGERPRINT permission and the stored bio-auth choice, which is "Y", "N" or unset; unset
 * brings up a one-time prompt. The fingerprint path builds an AndroidKeyStore AES/CBC/PKCS7
 * cipher, wraps it in a CryptoObject and hands it, with the icon and text views, to
 * FingerprintHelper, which reports back through the FingerprintCallback methods here. onResume and
 * onPause start and stop listening. Both paths end in moveToContentPage, while cancelling the
 * auth-code dialog only finishes the host activity.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Fragment;

import android.Manifest;
import android.annotation.SuppressLint;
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
import androidx.annotation.Nullable;
import unnamed.BaseFragment;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.AttendanceCheckActivity;
import unnamed.ServerConfig;
import unnamed.UserPrefs;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import unnamed.AppLogger;
import unnamed.AuthDialog;
import unnamed.FingerprintHelper;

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
 * Fingerprint 인증 Fragment
 */

@SuppressLint("NewApi")
public class FingerPrintCheckFragment extends BaseFragment implements FingerprintHelper.FingerprintCallback {

    /**
     * Stays null until openFingerprintDialog sets it through setCryptoObject; both
     * openFingerprintDialog and onResume pass it to startListening.
     */
    private FingerprintManager.CryptoObject mCryptoObject;

    // UI.
    private ImageView mFingerPrintIconIv;
    /**
     * Icon and text views are bound in bindEvent and handed to FingerprintHelper, so they must be
     * bound before openFingerprintDialog runs.
     */
    private TextView mFingerPrintTextTv;
    /**
     * Replaced by a new AuthDialog on every openAuthCodeRequestDialog call; the listener set there
     * reads this field, so it always acts on the newest dialog.
     */
    private AuthDialog mLoginPasswordCheckingDialog;

    // fingerprint model.
    private FingerprintHelper mFingerprintUiHelper;
    /**
     * Null until initFingerprint creates it; onResume treats a non-null value as the sign that the
     * fingerprint path was taken.
     */
    private Cipher mDefaultCipher;
    /**
     * Loaded with load(null) before every access in createKey and initCipher.
     */
    private KeyStore mKeyStore;
    /**
     * Shared by createKey and the fallback in initCipher; each use re-inits it with a new
     * KeyGenParameterSpec before generateKey.
     */
    private KeyGenerator mKeyGenerator;
    /**
     * Set only in onCreateView and may stay null, which sends the user to the auth-code path.
     */
    private FingerprintManager mFingerprintManager;
    /**
     * Alias of the key whose cipher backs the CryptoObject; createKey makes it require user
     * authentication and, on N and later, become invalid when a new fingerprint is enrolled.
     */
    static final String DEFAULT_KEY_NAME = "default_key";
    /**
     * Alias of a second key generated with enrollment invalidation turned off, so on N and later
     * it survives new enrollments.
     */
    private static final String KEY_NAME_NOT_INVALIDATED = "key_not_invalidated";

    // variables.
    private String mNextActivityID;

    /**
     * Default 생성자.
     */
    public FingerPrintCheckFragment() { /* Do nothing. */ }

    /**
     * Activity 에서 쓸 생성자.
     * @param pNextActivityID
     */
    public FingerPrintCheckFragment(String pNextActivityID) {
        // Read only in moveToContentPage; the no-argument constructor leaves it null.
        mNextActivityID = pNextActivityID;
    }

    /**
     * onCreate 시점.
     * @param savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * onCreateView 시점.
     * @param pInflater
     * @param pContainer
     * @param pSavedInstanceState
     * @return
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater pInflater, @Nullable ViewGroup pContainer, @Nullable Bundle pSavedInstanceState)
    {
        // The layout is always returned, so it stays behind any dialog that the steps below open.
        View lLayout = pInflater.inflate(R.layout.fingerprint_check_fragment, null);

        // UI 바인딩.
        bindEvent(lLayout);

        // 인증 방식 :
        // 1. M버전 미달의 경우 바로 PIN 인증.
        // 2. 사용자가 [사용안함]을 한번이라도 눌렀다면 PIN 인증.
        // 3. 디바이스의 지문 인식기 상태가 쓰지 않는 것일 경우 PIN 인증.
        // 4. 사용 불가능할 경우 -> PIN 인증.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // FingerprintManager exists only from M, so older devices go straight to the auth-code
            // path.
            openAuthCodeRequestDialog();
            return lLayout;
        }
        else
        {
            // 디바이스가 지문 센서를 가지고 있는지 검사
            try
            {
                // getSystemService can return null instead of throwing; that case is caught by the
                // null check in the branch below.
                mFingerprintManager = getActivity().getSystemService(FingerprintManager.class);
            } catch (Exception e)
            {
                // Any exception here skips all later checks and falls back to the auth-code path.
                Toast.makeText(getContext(), "No Fingerprint Hardware", Toast.LENGTH_SHORT).show();
                openAuthCodeRequestDialog();
                return lLayout;
            }
        }

        // 인증 방식 :
        // 1. M버전 미달의 경우 바로 PIN 인증.
        // 2. 사용자가 [사용안함]을 한번이라도 눌렀다면 PIN 인증.
        // 3. 디바이스의 지문 인식기 상태가 쓰지 않는 것일 경우 PIN 인증.
        // 4. 사용 불가능할 경우 -> PIN 인증.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            // M 버전(marshmallow : 6v) 부터 생체인식 사용 가능
            openAuthCodeRequestDialog();
        }
        else if ((mFingerprintManager != null) && (mFingerprintManager.isHardwareDetected())) // 장치에 지문센서가 있을 경우
        {
            // Runtime check of USE_FINGERPRINT; when it is denied, the stored choice is reset to
            // "" below, so the use-fingerprint prompt appears again once the permission is
            // granted.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
            {
                // STEP D. 지문 권한 없을 경우 바로 PIN 인증.
                UserPrefs.getInstance(getContext()).setUseBioAuthYn("");
                Toast.makeText(getContext(), getString(R.string.fingerprint_permission_rejected), Toast.LENGTH_SHORT).show();
                openAuthCodeRequestDialog();
            }
            else
            {
                // 지문 권한 및 생체인증 장치(지문 센서)가 있는 상태.
                // STEP E. 설정값에 따라 흐름적용.
                if (!TextUtils.isEmpty(UserPrefs.getInstance(getContext()).getUseBioAuthYn()) && UserPrefs.getInstance(getContext()).getUseBioAuthYn().equalsIgnoreCase("Y"))
                {
                    // STEP E1. 지문사용 기록일 경우 다이얼로그 바로 출력.
                    openFingerprintDialog();
                }
                else if (!TextUtils.isEmpty(UserPrefs.getInstance(getContext()).getUseBioAuthYn()) && UserPrefs.getInstance(getContext()).getUseBioAuthYn().equalsIgnoreCase("N"))
                {
                    // STEP E2. 쓰지 않기로 기록 되었을 경우 바로 PIN 인증.
                    openAuthCodeRequestDialog();
                }
                else
                {
                    // STEP F. 지문 인증 사용여부 선택 다이얼로그.
                    AlertDialog.Builder lBuilder = new AlertDialog.Builder(getContext());
                    // Not cancellable, so the user must pick a button; each button stores "Y" or
                    // "N", and later visits skip this prompt.
                    lBuilder.setCancelable(false);
                    lBuilder.setTitle(getString(R.string.dialog_tag));
                    lBuilder.setMessage(getString(R.string.fingerprint_use_ask_msg));
                    lBuilder.setPositiveButton(getString(R.string.fingerprint_method_bio), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // STEP F1. 지문사용 동의의 경우 최초 지문 인증 다이얼로그 오픈. (사용 상태를 기록)
                            UserPrefs.getInstance(getContext()).setUseBioAuthYn("Y");
                            // The choice is stored before setup runs, so if setup fails the error
                            // dialog appears and "Y" is still kept.
                            openFingerprintDialog();
                        }
                    });
                    lBuilder.setNegativeButton(getString(R.string.fingerprint_method_lock_password), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // STEP F2. 지문사용 비동의의 경우 PIN 인증.
                            UserPrefs.getInstance(getContext()).setUseBioAuthYn("N");
                            // Storing "N" makes later visits go straight to the auth-code path
                            // through STEP E2.
                            openAuthCodeRequestDialog();
                        }
                    });
                    lBuilder.show();
                }
            }
        }
        else    /* 그 외 모든 경우 바로 PIN 인증. */
        {
            // Covers a null FingerprintManager or a device without sensor hardware.
            openAuthCodeRequestDialog();
        }

        return lLayout;
    }

    /**
     * 지문 사용하기로 설정되어 있을 경우 인증 다이얼로그 오픈.
     */
    private void openFingerprintDialog()
    {
        // Any exception from steps 1–4, including the RuntimeExceptions that initFingerprint,
        // createKey and initCipher wrap around keystore failures, lands in the error dialog below
        // and then the auth-code path.
        try
        {
            // step 1. 지문 초기화.
            initFingerprint();

            // step 2. 암호화 방식 지정.
            initCipher(mDefaultCipher, DEFAULT_KEY_NAME);

            // step 3. 지문 객체 생성.
            setCryptoObject(new FingerprintManager.CryptoObject(mDefaultCipher));

            // step 4. Helper 생성자 호출.
            mFingerprintUiHelper = new FingerprintHelper(mFingerprintManager, mFingerPrintIconIv, mFingerPrintTextTv, this /* 생성자로 여기 value를 넘김 */);

            // step 5. 리스닝 시작.
            AppLogger.error("지문 센서 사용 가능, 리스닝 개시");
            // Skips listening when the cipher could not be created.
            if (mDefaultCipher != null)
            {
                try
                {
                    // Repeats the API check because startListening uses M-only fingerprint APIs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    {
                        // 지문 인식이 시작됨.
                        mFingerprintUiHelper.startListening(mCryptoObject);
                    }
                }
                catch (Exception e)
                {
                    // A failure to start listening is only logged, and the user stays on the
                    // fingerprint layout with no dialog.
                    AppLogger.error("fingerprint exception : " + e.getMessage());
                }
            }
        }
        catch (Exception e)
        {
            // step ERR. 지문 사용 불가 다이얼로그.
            AlertDialog.Builder lErrBuilder = new AlertDialog.Builder(getContext());
            lErrBuilder.setCancelable(false);
            lErrBuilder.setTitle(getString(R.string.dialog_tag));
            // The exception message is added to the text after a blank line.
            lErrBuilder.setMessage(getString(R.string.fingerprint_cant_use_fingerprint) + "\n\n" + e.getMessage());
            lErrBuilder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 다이얼로그 종료 후 PIN 인증.
                    openAuthCodeRequestDialog();
                }
            });

            // 다이얼로그 오픈.
            if (!getActivity().isFinishing()) lErrBuilder.show();
        }
    }

    /**
     * PIN 등록 다이얼로그 오픈.
     */
    private void openAuthCodeRequestDialog()
    {
        // Only "Y", in any case, turns on the auth-code dialog; any other value, empty or null
        // included, calls onAuthenticationSucceeded and goes straight to the content page.
        String sLockUseYn = ServerConfig.getInstance(getContext()).getShowAuthCodeYn();
        if (!TextUtils.isEmpty(sLockUseYn) && sLockUseYn.equalsIgnoreCase("Y"))
        {
            mLoginPasswordCheckingDialog = new AuthDialog(getContext());

            // 최초 진입시 비밀번호 입력 다이얼로그 출력.
            if (!TextUtils.isEmpty(UserPrefs.getInstance(getContext()).getUserLockPassword()))
            {
                // When a lock password is stored, a code is requested right away; otherwise the
                // dialog opens without a refresh.
                Toast.makeText(getContext(), getString(R.string.fingerprint_input_authcode_ment), Toast.LENGTH_LONG).show();
                mLoginPasswordCheckingDialog.refreshAuthCode();
            }
            // onRefresh requests a new code, onSuccess moves on, and onCancel closes the host
            // activity.
            mLoginPasswordCheckingDialog.setListener(new AuthDialog.AuthDialogListener() {
                @Override
                public void onRefresh() {
                    // 코드 요청 성공 시 입력 다이얼로그 출력.
                    Toast.makeText(getContext(), getString(R.string.fingerprint_input_authcode_ment), Toast.LENGTH_LONG).show();
                    // Each refresh shows the toast again before requesting a new code.
                    mLoginPasswordCheckingDialog.refreshAuthCode();
                }
                @Override
                public void onSuccess() {
                    // A correct auth code takes the same exit as a fingerprint success.
                    moveToContentPage();
                }
                @Override
                public void onCancel() {
                    // Null check because the fragment may already be detached when the dialog is
                    // cancelled.
                    if (getActivity() != null && !getActivity().isFinishing())
                    {
                        getActivity().finish();
                    }
                }
            });
            // Showing a dialog over a finishing activity can fail, so it is skipped in that case.
            if (!getActivity().isFinishing())
            {
                mLoginPasswordCheckingDialog.show();
            }
        }
        else
        {
            // 인증 코드를 사용하지 않을 경우 바로 인증 처리.
            onAuthenticationSucceeded();
        }
    }

    /**
     * 지문을 인식 하였다로 판단될때 호출.
     */
    @Override
    public void onAuthenticationSucceeded()
    {
        // Besides FingerprintHelper, openAuthCodeRequestDialog also calls this when auth codes are
        // switched off, so reaching here does not by itself mean a fingerprint matched.
        AppLogger.error("지문 인식 성공.");
        moveToContentPage();
    }

    /**
     * 지문을 인식하는데 문제가 발생했을때 호출.
     */
    @Override
    public void onAuthenticationFailed() {
        // Only logs; this class keeps no retry count and does not switch to the auth-code path
        // here.
        AppLogger.error("지문 인식 실패.");
    }

    /**
     * UI 바인딩.
     */
    private void bindEvent(View pView)
    {
        // The IDs must exist in fingerprint_check_fragment, or these fields stay null and
        // FingerprintHelper receives nulls.
        mFingerPrintIconIv = (ImageView) pView.findViewById(R.id.fingerprint_icon_iv);
        mFingerPrintTextTv = (TextView) pView.findViewById(R.id.fingerprint_text_tv);
    }

    /**
     * 지문을 초기화함.
     */
    @SuppressLint("NewApi")
    private void initFingerprint()
    {
        // Must run before initCipher, because it creates mKeyStore, mKeyGenerator and
        // mDefaultCipher, which initCipher uses.
        AppLogger.error("fingerprint 초기화 개시");

        // 암호화에 쓰일 KeyStore 인스턴스 생성.
        try {
            // getInstance only creates the object; it has to be load(null)ed before keys can be
            // read or made.
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e)
        {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }

        // KeyGenerator 인스턴스 생성.
        try {
            // Binding the generator to the AndroidKeyStore provider keeps the generated keys
            // inside that store under their aliases.
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        }
        catch (NoSuchAlgorithmException | NoSuchProviderException e)
        {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }

        // Cipher 인스턴스 생성.
        try {
            // The transformation must match the block mode and padding set in the
            // KeyGenParameterSpec, because a keystore key is authorized only for those.
            mDefaultCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES /* "AES" */ + "/"
                    + KeyProperties.BLOCK_MODE_CBC /* "CBC" */ + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7 /* "PKCS7Padding" */);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e)
        {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }

        // Fresh lookups are used here instead of mFingerprintManager.
        KeyguardManager sKeyguardManager = getActivity().getSystemService(KeyguardManager.class);
        FingerprintManager sFingerprintManager = getActivity().getSystemService(FingerprintManager.class);

        // 단말에 안드로이드 기본 화면 잠금 설정을 Pin, Pattern 혹은 Password로 설정해야 사용가능.
        if (!sKeyguardManager.isKeyguardSecure())
        {
            // Keys that need user authentication require a secure lock screen; after this dialog
            // the return skips createKey, so the initCipher call that follows in
            // openFingerprintDialog finds any earlier key or makes its own fallback.
            AlertDialog.Builder lBuilder = new AlertDialog.Builder(getContext());
            lBuilder.setTitle(getString(R.string.dialog_tag));
            lBuilder.setMessage(getString(R.string.fingerprint_not_locked));
            lBuilder.setCancelable(false);
            lBuilder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {   // 화면 잠금 설정으로 보내기
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sends the user to security settings and closes the host activity, so this
                    // fragment is left.
                    startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                    getActivity().finish();
                }
            });
            lBuilder.show();
            return;
        }

        // 지문 등록된게 있는지 때문에 Exception 발생할때 Exception 처리.
        try
        {
            // 단말에 기기 등록이 되어 있는지 검사 절차 추가.
            if (!sFingerprintManager.hasEnrolledFingerprints())
            {
                // Without an enrolled fingerprint there is nothing to match, so the user is sent
                // to settings and key creation is skipped through the return.
                AlertDialog.Builder lBuilder = new AlertDialog.Builder(getContext());
                lBuilder.setTitle(getString(R.string.dialog_tag));
                lBuilder.setMessage(getString(R.string.fingerprint_not_registration));
                lBuilder.setCancelable(false);
                lBuilder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {   // 지문 등록 설정으로 보내기
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Same exit as the lock-screen case: settings are opened and the host
                        // activity finishes.
                        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                        getActivity().finish();
                    }
                });
                lBuilder.show();
                return;
            }
        } catch (SecurityException se)
        {
            // There is no return in this catch, so after the dialog is built and shown, execution
            // still goes on to createKey.
            AlertDialog.Builder lBuilder = new AlertDialog.Builder(getContext());
            lBuilder.setTitle(getString(R.string.dialog_tag));
            lBuilder.setMessage(getString(R.string.fingerprint_permission_rejected));
            lBuilder.setCancelable(false);
            lBuilder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().finish();
                }
            });
            lBuilder.show();
        }

        // Runs on every fingerprint setup and generates keys again under the same aliases.
        createKey(DEFAULT_KEY_NAME, true);
        createKey(KEY_NAME_NOT_INVALIDATED, false);

        AppLogger.error("fingerprint 초기화 완료");
    }

    /**
     * 지정한 이름으로 Key 를 생성한다.
     * @param keyName : key name.
     * @param invalidatedByBiometricEnrollment : if {@code false} is passed, the created key will not
     *                                         be invalidated even if a new fingerprint is enrolled.
     *                                         Note that this parameter is only applied on
     *                                         Android N or later.
     */
    @SuppressLint("NewApi")
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment)
    {
        try {
            // The AndroidKeyStore has to be loaded with a null parameter before it can be used.
            mKeyStore.load(null);
            // KeyGenerator 의 파라미터 설정 Builder.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            // 안드로이드 버전 별 호출 차이로 처리한다.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                // setInvalidatedByBiometricEnrollment exists only from N, so older devices keep
                // the platform default.
                builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }
            // KeyGenParameterSpec 대입.
            mKeyGenerator.init(builder.build());
            // Key 값 생성.
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException exc)
        {
            // Checked failures are wrapped so openFingerprintDialog catches them as one
            // RuntimeException; unchecked ones thrown by generateKey pass through unchanged.
            throw new RuntimeException(exc);
        }
    }

    /**
     * Initialize the {@link Cipher} instance with the created key in the {@link #createKey(String, boolean)} method.
     *
     * @param cipher : Cipher.
     * @param keyName : Key name.
     * @return {@code true} if initialization is successful, {@code false} if the lock screen has
     * been disabled or reset after the key was generated, or if a fingerprint got enrolled after
     * the key was generated.
     */
    private boolean initCipher(Cipher cipher, String keyName)
    {
        // Returns true once the cipher is initialized for encryption with the named key.
        try
        {
            // KeyStore load.
            mKeyStore.load(null);
            // 인증을 위한 키값 load.
            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
            // When the alias is missing, for example after initFingerprint returned early, a key
            // is made here without user authentication and without enrollment invalidation.
            if (key == null)
            {
                try {
                    // KeyGenerator 의 파라미터 설정 Builder.
                    KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                            keyName,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(false)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
                    // 안드로이드 버전 별 호출 차이로 처리한다.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    {
                        // As in createKey, this setter exists only on N and later.
                        builder.setInvalidatedByBiometricEnrollment(false);
                    }
                    // KeyGenParameterSpec 대입.
                    mKeyGenerator.init(builder.build());
                    // Key 값 생성.
                    key = mKeyGenerator.generateKey();
                }
                catch (Exception e)
                {
                    // A generation failure is only logged, so key is still null when it reaches
                    // cipher.init below.
                    AppLogger.error("failed to make secret key : " + e.getMessage());
                }
            }

            // No IV is supplied, so in ENCRYPT_MODE the provider picks one; an auth-bound key
            // still needs a successful fingerprint through the CryptoObject before the cipher can
            // be used.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e)
        {
            // Thrown when the lock screen was removed or a fingerprint was enrolled after an
            // invalidating key was made; the cipher is then left uninitialized.
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e)
        {
            // Other keystore failures are wrapped so they reach the error dialog in
            // openFingerprintDialog.
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * 다음 액티비티로 이동.
     */
    private void moveToContentPage()
    {
        if (!TextUtils.isEmpty(mNextActivityID) && mNextActivityID.equalsIgnoreCase("HOME"))
        {
        }

        // CLEAR_TOP with SINGLE_TOP reuses an AttendanceCheckActivity that is already in the task
        // and removes the activities above it, instead of stacking a new one.
        Intent sNextActIntent = new Intent(getContext(), AttendanceCheckActivity.class);
        sNextActIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(sNextActIntent);
        // Finishing the host keeps this authentication screen out of the back stack.
        getActivity().finish();
    }

    /**
     * Must be called before any startListening call, which reads mCryptoObject.
     */
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs after onCreateView on the first show too, and again after every pause.
        AppLogger.error("리스닝 개시");
        // A non-null cipher means the fingerprint path ran; on the auth-code path nothing starts.
        if (mDefaultCipher != null)
        {
            try
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // 지문 인식이 시작됨.
                    mFingerprintUiHelper.startListening(mCryptoObject);
                }
            }
            catch (Exception e)
            {
                // Failures, including a null helper when setup threw after the cipher was created,
                // are only logged.
                AppLogger.error("fingerprint exception : " + e.getMessage());
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        AppLogger.error("리스닝 정지");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // The helper is null on the auth-code path or when setup failed before step 4, so
                // it is checked before stopping.
                if (mFingerprintUiHelper != null) mFingerprintUiHelper.stopListening();
            }
        }
        catch (Exception e)
        {
            AppLogger.error("fingerprint exception : " + e.getMessage());
        }
    }
}
