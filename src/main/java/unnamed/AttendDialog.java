/*
 * Runs one attendance check for a lecture as a dialog: it may ask for a fingerprint first, then
 * takes an auth code and posts it with lecture data to the server's attendCheck endpoint. The
 * constructor builds the views and posts a delayed message to the handler. The handler either
 * shows an error, starts the fingerprint flow or goes straight to code entry, depending on the
 * allowed flag and the server's needFingerPrintYn setting. Fingerprint success only reveals the
 * code input; the request itself is sent only from the input button. Server replies end in
 * showResult or showAttendResult, and both notify the optional AttendListener.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.common.io.BaseEncoding;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements FingerprintHelper.FingerprintCallback so the helper created in startFingerprint can
 * report success or failure back to this dialog.
 */
public class AttendDialog extends BaseDialog implements FingerprintHelper.FingerprintCallback {

    public Context context;
    /**
     * Request type given by the caller, sent as attend_request_type and passed back through
     * onAttendRecorded.
     */
    public int attendType;
    public String lectureName;
    public AttendanceItem lectureInfo;
    public AttendListener listener;
    /**
     * Plain text that getParams encrypts and sends as the memo parameter, fixed once in the
     * constructor.
     */
    public String attendKey;

    public LinearLayout processLayout;
    public LinearLayout resultInfoLayout;
    public LinearLayout inputLayout;
    public LinearLayout progressLayout;
    /**
     * Bound in initViews to the same view id as processLayout, so making one visible or gone
     * changes the other as well.
     */
    public LinearLayout resultLayout;

    public ImageView resultImage;
    public Button closeButton;
    public Button authCodeInputButton;
    public Button cancelButton;
    public EditText authCodeEditText;
    public TextView titleText;

    public TextView lectureNameText;
    public TextView timeText;
    public TextView stateText;
    public TextView messageText;
    public TextView autoAttendMessageText;

    public LinearLayout fingerprintLayout;
    public ImageView fingerprintIcon;
    public TextView fingerprintText;
    public KeyStore keyStore;
    public KeyGenerator keyGenerator;
    /**
     * Created in initFingerprint as AES/CBC/PKCS7 and set to encrypt mode by initCipher before
     * being wrapped into cryptoObject.
     */
    public Cipher cipher;
    public FingerprintManager fingerprintManager;
    public FingerprintManager.CryptoObject cryptoObject;
    /**
     * Null until startFingerprint reaches the listening branch; dismiss and setOnDismissListener
     * check for null before stopping it.
     */
    public FingerprintHelper fingerprintHelper;

    /**
     * The handler and delayMillis field initializers run before this body, so they are ready when
     * initViews posts its delayed message.
     */
    public AttendDialog(Context context, String lectureName, AttendanceItem lectureInfo, int type) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.lectureName = lectureName;
        this.attendType = type;
        this.lectureInfo = lectureInfo;
        // The key is the user id, account key, lecture number and class number joined with no
        // separators; for user id "u1", account key "k", lecture 12 and class 3 it becomes
        // "u1k123".
        this.attendKey = UserPrefs.getInstance(getContext()).getUserID() + AccountStore.getInstance(getContext()).getAccountKey()
                + lectureInfo.lectureNo + lectureInfo.classNo;

        initViews();
    }

    /**
     * Binds every view, wires the three buttons, and schedules the first step through the handler
     * instead of deciding it right away.
     */
    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View dialogView = layoutInflater.inflate(R.layout.attendance_auth_code_dialog, null);


        this.titleText = (TextView) dialogView.findViewById(R.id.attendance_dialog_title_tv);
        this.lectureNameText = (TextView) dialogView.findViewById(R.id.attendance_check_dialog_result_lecture_nm_tv);
        this.timeText = (TextView) dialogView.findViewById(R.id.attendance_check_dialog_result_time_tv);
        this.stateText = (TextView) dialogView.findViewById(R.id.attendance_check_dialog_result_state_tv);

        this.messageText = (TextView) dialogView.findViewById(R.id.attendance_check_dialog_result_message_tv);
        this.autoAttendMessageText = (TextView) dialogView.findViewById(R.id.attendance_check_dialog_auto_attend_message_tv);
        this.processLayout = (LinearLayout) dialogView.findViewById(R.id.attendance_check_dialog_process_ll);

        this.resultInfoLayout = (LinearLayout) dialogView.findViewById(R.id.attendance_check_dialog_result_ll);

        this.inputLayout = (LinearLayout) dialogView.findViewById(R.id.attendance_check_authcode_inner_input_ll);
        this.progressLayout = (LinearLayout) dialogView.findViewById(R.id.attendance_check_authcode_inner_progress_ll);
        this.resultLayout = (LinearLayout) dialogView.findViewById(R.id.attendance_check_dialog_process_ll);
        this.resultImage = (ImageView) dialogView.findViewById(R.id.attendance_check_dialog_result_iv);
        this.closeButton = (Button) dialogView.findViewById(R.id.attendance_check_dialog_close_btn);

        this.authCodeInputButton = (Button) dialogView.findViewById(R.id.attendance_check_authcode_input_btn);
        this.cancelButton = (Button) dialogView.findViewById(R.id.attendance_check_authcode_input_cancel_btn);
        this.authCodeEditText = (EditText) dialogView.findViewById(R.id.attendance_check_authcode_input_et);

        // 지문 인식 추가
        this.fingerprintLayout = (LinearLayout) dialogView.findViewById(R.id.fingerprint_check_dialog_process_ll);
        this.fingerprintIcon = (ImageView) dialogView.findViewById(R.id.fingerprint_icon_attend_iv);
        this.fingerprintText = (TextView) dialogView.findViewById(R.id.fingerprint_text_attend_tv);


        // Starts with the progress view shown and input hidden until the handler picks the next
        // step one second later.
        this.inputLayout.setVisibility(View.GONE);
        this.progressLayout.setVisibility(View.VISIBLE);
        setContentView(dialogView);

        this.titleText.setText(TextUtils.isEmpty(this.lectureName) ? "" : this.lectureName);
        // Blank or whitespace-only codes only show a toast; a non-empty trimmed code swaps input
        // for progress and starts the network request.
        this.authCodeInputButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String authCode = AttendDialog.this.authCodeEditText.getText().toString().trim();
                if (!TextUtils.isEmpty(authCode)) {
                    AttendDialog.this.inputLayout.setVisibility(View.GONE);
                    AttendDialog.this.progressLayout.setVisibility(View.VISIBLE);
                    AttendDialog.this.submitAuthCode(authCode);
                } else {
                    Toast.makeText(AttendDialog.this.getContext(), AttendDialog.this.getContext().getString(R.string.no_insert_data), Toast.LENGTH_SHORT).show();
                }
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AttendDialog.this.dismiss();
            }
        });

        this.closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AttendDialog.this.dismiss();
            }
        });

        // Message what is 0 and obj is the boxed flag; dismiss removes what 0, so a pending step
        // is dropped if the dialog closes first.
        boolean isAllowed = isFingerprintAllowed();
        handler.sendMessageDelayed(Message.obtain(handler, 0, isAllowed), delayMillis);
    }

    /**
     * Delay in milliseconds before the handler acts on the allowed flag.
     */
    public final long delayMillis = 1000;

    /**
     * Created with no looper argument, so it runs on the looper of the thread that builds the
     * dialog.
     */
    public final Handler handler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            // Unboxes the Boolean that initViews put into obj; a message without a Boolean in obj
            // would fail here.
            boolean isAllowed = (Boolean) message.obj;

            if (!isAllowed) {
                inputLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);

                // Not allowed: shows a failure result with the lecture-time-range message, and the
                // lecture name is added in parentheses only when it is non-empty.
                showResult(
                        R.drawable.x_red,
                        lectureInfo.lectureName,
                        getContext().getString(R.string.error_not_in_lecture_time_range_tag)
                                + "\n"
                                + (TextUtils.isEmpty(lectureName) ? "" : "(" + lectureName + ")"),
                        getContext().getString(R.string.error_not_in_lecture_time_range_message)
                );
            } else {

                // The server setting is compared case-insensitively with "Y"; null, empty or any
                // other value skips fingerprinting.
                String needFingerPrintYn = ServerConfig.getInstance(getContext()).getNeedFingerPrintYn();

                AppLogger.log("needFingerPrintYn : " + needFingerPrintYn);

                if (!TextUtils.isEmpty(needFingerPrintYn) && needFingerPrintYn.equalsIgnoreCase("Y")) {
                    // 서버로부터 지문 인증 필요 정보를 받아와서. 지문 인증을 해야 한다면, startFingerprint()를 호출.
                    AppLogger.log("지문 인증 필요.");
                    startFingerprint();
                } else {
                    AppLogger.log("지문 인증 여부 정보가 없거나 지문 인증을 하지 않도록 설정되어 있음.");
                    // Same visibility changes as showAuthCodeInput, which opens code entry
                    // directly.
                    resultLayout.setVisibility(View.VISIBLE);
                    inputLayout.setVisibility(View.VISIBLE);
                    fingerprintLayout.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Every path that cannot fingerprint ends here, which simply opens the auth code input.
     */
    private void showAuthCodeFallback() {
        showAuthCodeInput();
    }

    /**
     * Loads the Android keystore entry named keyName, creating it if absent, and puts cipher in
     * encrypt mode with it. It returns false only when the key was permanently invalidated; other
     * keystore or crypto errors are rethrown as RuntimeException.
     */
    private boolean initCipher(Cipher cipher, String keyName) {

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);

            // A key created here does not require user authentication, unlike the keys made in
            // createKey; this only happens if the alias is still missing.
            if(key == null) {
                try {
                    KeyGenParameterSpec.Builder keyGenBuilder = new KeyGenParameterSpec.Builder(keyName,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(false)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

                    // setInvalidatedByBiometricEnrollment exists only from API 24, so older
                    // devices keep the platform default.
                    if(Build.VERSION.SDK_INT >= 24) {
                        keyGenBuilder.setInvalidatedByBiometricEnrollment(false);
                    }

                    keyGenerator.init(keyGenBuilder.build());
                    key = keyGenerator.generateKey();
                } catch (Exception e) {
                    // A failure here is only logged, leaving key null for the cipher.init call
                    // below.
                    AppLogger.log("failed to make secret key : " + e.getMessage());
                }
            }

            // Encrypt mode with no IV given lets the provider pick a random IV for CBC.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        }
        catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Must run before initCipher because it assigns keyStore, keyGenerator and cipher. It then
     * checks for a secure lock screen and enrolled fingerprints, and finally creates both keys.
     */
    private void initFingerprint() {

        AppLogger.log("fingerprint 초기화 개시");
        //Only ask the user for his fingerprint if he has a locked screen
        try {
            // Keystore, generator and cipher are created before the lock-screen check, so they are
            // set even when this method returns early.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            throw new RuntimeException("Failed to get an instance of KeyStore", e);
        }
        try {
            keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get an instance of KeyGenerator", e);
        }
        try {
            // The transformation matches the block mode and padding in the key specs, which
            // keystore keys require for init to succeed.
            cipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get an instance of Cipher", e);
        }

        KeyguardManager keyguardManager = context.getSystemService(KeyguardManager.class);

        FingerprintManager fingerprintService = context.getSystemService(FingerprintManager.class);

        // Without a secure lock screen, an alert offers the security settings screen, closes this
        // dialog and returns before any key is created.
        if (!keyguardManager.isKeyguardSecure()) {

            // 안드로이드 설정에서 화면 잠금 설정 필요 메시지를 띄우고.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setTitle(context.getString(R.string.dialog_tag));
            dialog.setMessage(context.getString(R.string.fingerprint_not_locked));
            dialog.setCancelable(false);
            dialog.setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    ((Activity)context).startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                    AttendDialog.this.dismiss();
                }
            });
            dialog.show();
            return;
        }

        try {
            // No enrolled fingerprints: same alert pattern as above, with the registration
            // message, and no keys are created.
            if(!fingerprintService.hasEnrolledFingerprints()) {
                // 안드로이드 설정에서 등록된 지문 없을 때
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setTitle(context.getString(R.string.dialog_tag));
                dialog.setMessage(context.getString(R.string.fingerprint_not_registration));
                dialog.setCancelable(false);
                dialog.setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((Activity)context).startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                        AttendDialog.this.dismiss();
                    }
                });
                dialog.show();
                return;
            }
        } catch (SecurityException se) {
            // On a SecurityException only an alert is shown; the method does not return, so key
            // creation below still runs.
            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setTitle(context.getString(R.string.dialog_tag));
            dialog.setMessage(context.getString(R.string.fingerprint_permission_rejected));
            dialog.setCancelable(false);
            dialog.setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    AttendDialog.this.dismiss();
                }
            });
            dialog.show();
        }

        // default_key is tied to fingerprint enrollment on API 24+, while key_not_invalidated
        // survives new enrollments; only default_key is used by startFingerprint.
        createKey("default_key", true);
        createKey("key_not_invalidated", false);
        AppLogger.log("fingerprint 초기화 완료");
    }

    /**
     * Posts the code with lecture fields through the shared request queue. The success listener
     * parses the JSON result code, and the error listener shows a network error.
     */
    public final void submitAuthCode(final String authCode) {

        final ServerConfig serverConfig = ServerConfig.getInstance(getContext());
        String serverUrl = serverConfig.getServerUrl();
        Request<String> postRequest = new StringRequest(Request.Method.POST, serverUrl + "/sacApp2/attendCheck.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                try {

                    // An empty body leaves the dialog on the progress view with no result shown.
                    if (!TextUtils.isEmpty(response)) {
                        JSONObject jsonResponse = new JSONObject(response);
                        String errorCode;
                        // Only result codes 0, 1 and 2 are handled; any other number leaves the
                        // progress view as it is, and a missing "result" key throws into the catch
                        // below.
                        switch (jsonResponse.getInt("result")) {
                            case 0:
                                errorCode = jsonResponse.optString("value");
                                // With result 0 and an empty value string nothing is shown.
                                if (!TextUtils.isEmpty(errorCode)) {
                                    // An invalid token or phone ends the session: the dialog
                                    // closes, stored user data is cleared and the registration
                                    // screen is opened.
                                    if ("error.api.tokeninvalid".equalsIgnoreCase(errorCode) || "error.api.incorrect_phone".equalsIgnoreCase(errorCode)) {
                                        AttendDialog.this.dismiss();
                                        Toast.makeText(getContext(), AttendanceUtils.getApiErrorMessage(errorCode, getContext()), Toast.LENGTH_SHORT).show();

                                        UserPrefs.getInstance(getContext()).clear();

                                        Intent forceResetIntent = new Intent(getContext(), RegistStudActivity.class);
                                        // NEW_TASK with CLEAR_TASK clears the existing task so the
                                        // user cannot return to the old screens after the reset.
                                        forceResetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        getContext().startActivity(forceResetIntent);
                                        ((Activity) getContext()).finish();
                                    } else {
                                        AttendDialog.this.showResult(R.drawable.x_red, AttendDialog.this.lectureInfo.lectureName,
                                                getContext().getString(R.string.error_failed_to_attendance)
                                                        + "\n"
                                                        + (TextUtils.isEmpty(lectureName) ? "" : "(" + lectureName + ")"),
                                                AttendanceUtils.getApiErrorMessage(errorCode, getContext()));
                                    }
                                }
                                break;
                            case 1:
                                // Success: the server's attend_type, message key, time string and
                                // optional per-class list drive showAttendResult.
                                String resultValue = jsonResponse.optString("value");
                                AttendDialog.this.showAttendResult(jsonResponse.optInt("attend_type"), resultValue, jsonResponse.optString("attend_time"), jsonResponse.optJSONArray("attend_result_list"));
                                break;
                            case 2:
                                // Result 2 carries an error key that is turned into a readable
                                // message, like the non-session errors in case 0.
                                String apiErrMessage = jsonResponse.optString("value");
                                AttendDialog.this.showResult(R.drawable.x_red, AttendDialog.this.lectureInfo.lectureName, getContext().getString(R.string.error_failed_to_attendance)
                                        + "\n"
                                        + (TextUtils.isEmpty(lectureName) ? "" : "(" + lectureName + ")"),
                                        AttendanceUtils.getApiErrorMessage(apiErrMessage, getContext()));
                                break;
                        }
                    }
                } catch (Exception e) {
                    // Any parse or runtime error while handling the body ends in a generic
                    // unknown-API-error result.
                    AttendDialog.this.showResult(R.drawable.x_red, AttendDialog.this.lectureInfo.lectureName,
                            getContext().getString(R.string.error_failed_to_attendance), getContext().getString(R.string.error_api_unknown));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures are logged and shown with the network error text; the lecture
                // name suffix is not added here.
                AppLogger.log("[오류] 출석체크 서버 등록실패 : " + error.getMessage());
                AttendDialog.this.showResult(R.drawable.x_red, AttendDialog.this.lectureInfo.lectureName,
                        getContext().getString(R.string.error_failed_to_attendance), getContext().getString(R.string.network_error));
            }
        }) {
            // Volley calls this to build the form body when the request is sent, so the values are
            // read at send time rather than when the request is created.
            @Override
            public Map getParams() {

                Map<String, String> params = new HashMap();
                String cipherKey;
                try {
                    // attendKey is encrypted with the key and init vector held by CipherKeyStore,
                    // both read as UTF-8 strings.
                    Key key = CipherUtil.getKey(new String(CipherKeyStore.getInstance().getKey(), Charset.forName("UTF-8")));
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                    CipherUtil.encrypt(key, new String(CipherKeyStore.getInstance().getInitVector(), Charset.forName("UTF-8")),
                            AttendDialog.this.attendKey.getBytes(Charset.forName("UTF-8")), byteArrayOutputStream);
                    // The ciphertext bytes are sent as hexadecimal text in uppercase, which is
                    // Guava's base16 default.
                    cipherKey = BaseEncoding.base16().encode(byteArrayOutputStream.toByteArray());
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                    cipherKey = "1234567890abcdefghij";
                }

                params.put("lno", String.valueOf(lectureInfo.lectureNo));
                params.put("token", UserPrefs.getInstance(getContext()).getToken());
                params.put("cno", String.valueOf(lectureInfo.classNo));
                params.put("memo", cipherKey);
                // room_cd is sent only when roomCode is non-empty and not the literal "0";
                // otherwise the parameter is left out.
                if(!TextUtils.isEmpty(lectureInfo.roomCode) && !lectureInfo.roomCode.equalsIgnoreCase("0")) {
                    params.put("room_cd", lectureInfo.roomCode);
                }
                params.put("lecture_week", String.valueOf(lectureInfo.lectureWeek));
                params.put("attend_request_type", String.valueOf(attendType));
                params.put("lecture_type", String.valueOf(lectureInfo.lectureType));
                params.put("err_date", "");
                // authCode is the trimmed text from the input field, captured by this anonymous
                // class as a final parameter.
                params.put("auth_code", authCode);
                return params;
            }
        };

        // Retry policy and queue come from BaseDialog, so timeouts and retries are set there.
        postRequest.setRetryPolicy(getRetryPolicy());
        getRequestQueue().add(postRequest);
    }

    /**
     * Stores the object that startFingerprint hands to the helper's startListening.
     */
    public void setCryptoObject(FingerprintManager.CryptoObject object) {
        this.cryptoObject = object;
    }

    /**
     * Shows a failure-style result: hides the process area, fills the result views, and stamps the
     * local device time rather than a server time.
     */
    public final void showResult(int resId, String lectureName, String state, String message) {
        this.processLayout.setVisibility(View.GONE);
        this.resultInfoLayout.setVisibility(View.VISIBLE);

        // A new formatter per call, using the default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.resultImage.setImageResource(resId);
        this.lectureNameText.setText(lectureName);
        this.timeText.setText(formatter.format(new Date()));
        this.stateText.setText(state);
        this.messageText.setText(message);

        if (this.listener != null) {
            // Listeners receive -1 as the code for these results, and a message made by joining
            // the three strings with no separators.
            this.listener.onAttendResult(-1, lectureName + state + message);
        }
    }


    /**
     * A single failed match is only logged; the helper keeps listening, so the user can try again.
     */
    @Override
    public void onAuthenticationFailed() {

        AppLogger.log("지문 인식 실패.");
    }

    /**
     * Opens code entry; because resultLayout and processLayout share a view, the process area
     * becomes visible too.
     */
    public void showAuthCodeInput() {
        resultLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.VISIBLE);
        fingerprintLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * A matched fingerprint only unlocks code entry; the attendance request still waits for the
     * input button.
     */
    @Override
    public void onAuthenticationSucceeded() {
        showAuthCodeInput();
    }

    /**
     * Returns a constant true, so the first handler message always carries true.
     */
    public final boolean isFingerprintAllowed() {
        return true;
    }

    /**
     * Setting a dismiss listener also stops any active fingerprint listening on API 23+, and
     * errors from stopping are only logged.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        try {
            if(Build.VERSION.SDK_INT >= 23)
                if(fingerprintHelper != null)
                    fingerprintHelper.stopListening();
        } catch (Exception e) {
            AppLogger.log("fingerprint exception : " + e.getMessage());
        }
        super.setOnDismissListener(listener);
    }

    @Override
    public void dismiss() {
        // A fingerprint start still waiting on the handler is dropped, and listening stops.
        handler.removeMessages(0);
        if (fingerprintHelper != null)
            fingerprintHelper.stopListening();
        super.dismiss();
    }

    /**
     * Renders a server success reply: picks an icon by result code, formats the time, and lists
     * per-class results when more than one is given. Both listener callbacks fire only from here.
     */
    public final void showAttendResult(int resultCode, String resultValue, String time, JSONArray jsonArray) {
        this.progressLayout.setVisibility(View.GONE);
        this.inputLayout.setVisibility(View.VISIBLE);

        this.resultInfoLayout.setVisibility(View.VISIBLE);
        this.processLayout.setVisibility(View.GONE);
        // Codes 1, 4 and 5 get the green check, 2 the red check, and every other code the red
        // cross.
        if (resultCode == 1 || resultCode == 4 || resultCode == 5) {
            this.resultImage.setImageResource(R.drawable.check_green);
        } else if (resultCode == 2) {
            this.resultImage.setImageResource(R.drawable.check_red);
        } else {
            this.resultImage.setImageResource(R.drawable.x_red);
        }
        this.lectureNameText.setText(this.lectureInfo.lectureName);
        // A 14-character compact timestamp is split by position; "12345678901234" becomes
        // "1234-56-78 90:12:34", and anything shorter shows "-".
        if (TextUtils.isEmpty(time) || time.length() < 14) {
            this.timeText.setText("-");
        } else {
            this.timeText.setText(time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14));
        }
        // State tag comes from the result code, with the lecture name in parentheses only when it
        // is non-empty.
        String stateString = AttendanceUtils.getAttendStateTag(getContext(), resultCode) + (TextUtils.isEmpty(this.lectureName) ? "" : " (" + this.lectureName + ")");
        resultValue = AttendanceUtils.getApiErrorMessage(resultValue, getContext());
        this.stateText.setText(stateString);

        this.messageText.setText("\n" + resultValue);
        // A null list or one with a single entry hides the detail text; two or more entries each
        // get a line.
        if (jsonArray == null || jsonArray.length() <= 1) {
            this.autoAttendMessageText.setText("");
            this.autoAttendMessageText.setVisibility(View.GONE);
        } else {
            StringBuilder builder = new StringBuilder(getContext().getString(R.string.lecture_auto_attend_detail_tag) + "\n\n");
            for (int idx = 0; idx < jsonArray.length(); idx++) {
                // optJSONObject returns null for a non-object entry, and calling optInt on that
                // null would throw.
                int subLectureClassNo = jsonArray.optJSONObject(idx).optInt("class_no");
                int subLectureAttendResultCode = jsonArray.optJSONObject(idx).optInt("attend_type");
                String subAttendStateStr = getContext().getString(R.string.failed);

                // Codes 1 and 4 both read as attended, 2 as late, 3 as absent; 0 and any unlisted
                // code keep the failed text.
                switch (subLectureAttendResultCode) {
                    case 1:
                        subAttendStateStr = getContext().getString(R.string.lecture_attend_tag);
                        break;
                    case 2:
                        subAttendStateStr = getContext().getString(R.string.lecture_late_tag);
                        break;
                    case 3:
                        subAttendStateStr = getContext().getString(R.string.lecture_absent_tag);
                        break;
                    case 4:
                        subAttendStateStr = getContext().getString(R.string.lecture_attend_tag);
                        break;
                    case 0:
                        subAttendStateStr = getContext().getString(R.string.failed);
                        break;
                }
                // Each line is "<class_no> <period tag> : <state>"; for class 3 with code 2 it
                // reads "3 <period tag> : <late tag>", with newlines between lines and none after
                // the last.
                builder.append(subLectureClassNo + " " + getContext().getString(R.string.lecture_gyosi_tag) + " : " + subAttendStateStr);
                if (idx < jsonArray.length() - 1) {
                    builder.append("\n");
                }
            }
            // The absent tag is the text passed for highlighting.
            AttendanceUtils.highlightText(this.autoAttendMessageText, builder.toString(), getContext().getString(R.string.lecture_absent_tag), Color.RED);
            this.autoAttendMessageText.setVisibility(View.VISIBLE);
        }
        // onAttendRecorded reports the request type from the constructor together with the
        // server's result code, so a caller can record the outcome.
        if (this.listener != null) {
            this.listener.onAttendResult(resultCode, this.lectureInfo.lectureName + stateString + resultValue);
            this.listener.onAttendRecorded(this.lectureInfo.lectureNo, this.attendType, resultCode, this.lectureInfo.classNo, this.lectureInfo.lectureWeek);
        }
    }

    /**
     * Optional; every callback site checks for null first.
     */
    public void setListener(AttendListener listener) {
        this.listener = listener;
    }

    /**
     * Creates an AES/CBC/PKCS7 key under keyName that needs user authentication for each use,
     * generating it again under that alias on every call. Checked keystore and parameter errors
     * become a RuntimeException.
     */
    public void createKey(String keyName, boolean invalidatedByBiometricEnrollment) {
        try {
            keyStore.load(null);
            // Set the alias of the entry in Android KeyStore where the key will appear
            // and the constrains (purposes) in the constructor of the Builder

            KeyGenParameterSpec.Builder keyGenBuilder = new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    // Require the user to authenticate with a fingerprint to authorize every use
                    // of the key
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);


            // The enrollment flag is applied only on API 24+, where the builder supports it.
            if(Build.VERSION.SDK_INT >= 24) {
                keyGenBuilder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
            }

            keyGenerator.init(keyGenBuilder.build());
            // The returned key is not kept; initCipher later reads it back from the keystore by
            // alias.
            keyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            throw new RuntimeException(exc);
        }

    }

    /**
     * Decides between fingerprinting and direct code entry. Old API levels, a missing permission
     * or missing hardware fall back to code input, and no enrolled fingerprints shows an alert
     * that closes the dialog. Otherwise it shows the fingerprint view and starts listening with a
     * cipher-backed crypto object.
     */
    public final void startFingerprint() {
        if(Build.VERSION.SDK_INT < 23) {
            showAuthCodeFallback();
            return;
        }

        // checkSelfPermission exists from API 23, which the check above guarantees.
        if (context.checkSelfPermission(Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            showAuthCodeFallback();
            return;
        }

        try {
            fingerprintManager = context.getSystemService(FingerprintManager.class);
        } catch (Exception e) {
            // If the lookup throws, a toast and the fallback are shown, and the null check below
            // then runs as well.
            Toast.makeText(getContext(), "No Fingerprint Hardware", Toast.LENGTH_SHORT).show();
            showAuthCodeFallback();
        }

        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            showAuthCodeFallback();
            return;
        } else {
            if (!fingerprintManager.hasEnrolledFingerprints()) {
                // 안드로이드 설정에서 등록된 지문 없을 때
                AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                dialog.setCancelable(false);
                dialog.setTitle(context.getString(R.string.dialog_tag));
                dialog.setMessage(context.getString(R.string.fingerprint_not_registration));
                dialog.setPositiveButton(context.getString(R.string.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        AttendDialog.this.dismiss();
                    }
                });
                dialog.show();
            } else {

                // 지문 인식 화면 보여줌
                fingerprintLayout.setVisibility(View.VISIBLE);
                // The fingerprint panel replaces the input, progress and process areas until a
                // callback reveals code entry.
                inputLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);

                // Order matters: initFingerprint creates the cipher and keys, initCipher
                // initializes the cipher, and only then is it wrapped for the crypto object.
                initFingerprint();
                initCipher(cipher, "default_key");
                setCryptoObject(new FingerprintManager.CryptoObject(cipher));

                // This dialog is passed as the callback, so the helper's results arrive in
                // onAuthenticationSucceeded or onAuthenticationFailed.
                fingerprintHelper = new FingerprintHelper(fingerprintManager, fingerprintIcon, fingerprintText, this);
                // 지문 리스닝하는 부분
                AppLogger.log("지문 센서 사용 가능, 리스닝 개시");
                if (cipher != null) {
                    try {
                        if(Build.VERSION.SDK_INT >= 23) {
                            // Listening errors are only logged, which leaves the fingerprint panel
                            // showing with no other way forward except closing the dialog.
                            fingerprintHelper.startListening(cryptoObject);
                        }
                    } catch (Exception e) {
                        AppLogger.log("fingerprint exception : " + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * onAttendResult is called with -1 from showResult and with the server code from
     * showAttendResult, while onAttendRecorded is called only for server success replies.
     */
    public interface AttendListener {
        void onAttendResult(int resultCode, String message);
        void onAttendRecorded(int lectureNo, int attendRequestType, int resultCode, int classNo, int lectureWeek);
    }
}
