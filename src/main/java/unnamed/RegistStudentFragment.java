/*
 * Runs the student registration screen. It collects a student ID and password, requires an
 * agreement toggle, and then either authenticates against the server's getToken endpoint or asks
 * the server to reset the registered phone. The click handlers validate the input, show a
 * non-cancelable progress dialog stored in progressDialog, and queue a Volley POST whose getParams
 * encrypts the field contents, hex-encodes them and adds device and locale data. The response
 * listeners branch on the JSON "result" value, speak and display the outcome, and dismiss the
 * progress dialog on both the success and the error path. A successful login stores the returned
 * user data in UserPrefs, marks the account registered in AccountStore and opens the attendance
 * check screen.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.common.io.BaseEncoding;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Gcm.MyFirebaseMessagingService;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * speak, launchIntent, requestQueue and requestTag are not declared in this class, so they are
 * inherited from BaseFragment or its ancestors; every network call and every spoken message goes
 * through them.
 */
public class RegistStudentFragment extends BaseFragment {

    public TextView univNameText;
    public EditText studentIdField;
    public EditText passwordField;

    public Button authButton;
    public Button clearAllButton;
    public Button changePhoneButton;

    public ImageView agreementImage;

    /**
     * Both the login flow and the phone-reset flow use this one field; each request start replaces
     * it, and dismissProgress closes whichever dialog was stored last.
     */
    public ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init must run before the view is returned so that every listener is attached when the
        // screen first appears.
        View v = inflater.inflate(R.layout.regist_student_fragment, null);

        init(v);

        return v;
    }

    /**
     * Binds the views, chooses the university name by language, forces the agreement flag on, and
     * attaches the four click listeners; the listeners read the fields only when they are clicked.
     */
    private void init(View v){

        univNameText = (TextView)v.findViewById(R.id.regist_student_univ_name_tv);
        studentIdField = (EditText)v.findViewById(R.id.regist_student_id_field_et);
        passwordField = (EditText)v.findViewById(R.id.regist_student_pw_field_et);
        authButton = (Button)v.findViewById(R.id.regist_student_auth_btn);
        clearAllButton = (Button)v.findViewById(R.id.regist_student_clear_all_btn);
        changePhoneButton = (Button)v.findViewById(R.id.regist_change_phonenumber_btn);
        agreementImage = (ImageView)v.findViewById(R.id.regist_student_agreement_iv);

        // 대학 이름
        if(AttendanceUtils.getLanguageCode(getContext()).equalsIgnoreCase("ko")) { univNameText.setText(ServerConfig.getInstance(getContext()).getUnivNameKo()); }
        else { univNameText.setText(ServerConfig.getInstance(getContext()).getUnivNameEn()); }

        // 초기값을 체크상태로 한다.
        AppLogger.logError("초기값을 체크상태로 한다.");
        // Agreement is reset to true each time the view is created, overwriting any value stored
        // earlier, so the first tap on the agreement image always switches it off.
        AccountStore.getInstance(getContext()).setAgreed(true);

        // 동의
        agreementImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The stored flag is the source of truth: each tap reads it, swaps the checkbox
                // drawable, speaks the new state and stores the inverse. The image is changed only
                // here, so its initial look comes from the layout.
                if (AccountStore.getInstance(getContext()).isAgreed()) {
                    agreementImage.setImageResource(android.R.drawable.checkbox_off_background);
                    speak(getString(R.string.tts_disagree_aggrement));
                    AccountStore.getInstance(getContext()).setAgreed(false);
                } else {
                    agreementImage.setImageResource(android.R.drawable.checkbox_on_background);
                    speak(getString(R.string.tts_agree_aggrement));
                    AccountStore.getInstance(getContext()).setAgreed(true);
                }
            }
        });

        // 로그인 버튼 클릭
        authButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // length() and getChars copy exactly the current text into fresh arrays; the
                // checks below decide only on the two lengths, and the arrays are overwritten with
                // spaces once both checks pass.
                int studentIdLen = studentIdField.length();
                int passwordLen = passwordField.length();

                char[] studentId = new char[studentIdLen];
                char[] password = new char[passwordLen];

                studentIdField.getText().getChars(0, studentIdLen, studentId, 0);
                passwordField.getText().getChars(0, passwordLen, password, 0);

                // The click is announced before validation, so it is spoken even when a check
                // below rejects the input.
                speak(getString(R.string.tts_click_login));

                // 동의 체크
                if(!AccountStore.getInstance(getContext()).isAgreed()){
                    speak(getString(R.string.agree_warning));
                    Toast.makeText(getContext(), getString(R.string.agree_warning), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 학번 유무 체크
                if(studentIdLen == 0){
                    speak(getString(R.string.id_warning));
                    Toast.makeText(getContext(), getString(R.string.id_warning), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 비밀번호 유무 체크
                if(passwordLen == 0){
                    speak(getString(R.string.pw_warning));
                    Toast.makeText(getContext(), getString(R.string.pw_warning), Toast.LENGTH_SHORT).show();
                    return;
                }

                Arrays.fill(studentId,' ');
                Arrays.fill(password,' ');

                // The dialog cannot be cancelled by the user; it closes only through
                // dismissProgress, which both listeners of sendAuthRequest call.
                progressDialog = ProgressDialog.show(getContext(), getString(R.string.authentication), getString(R.string.login) + "\n" + getString(R.string.waiting));
                progressDialog.setCancelable(false);

                // The endpoint is the configured server URL with the fixed path appended directly,
                // so the configured URL is expected to lack a trailing slash.
                sendAuthRequest(ServerConfig.getInstance(getContext()).getServerUrl()+"/sacApp2/getToken.do");
            }
        });

        // 전체 삭제
        clearAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action name and the data-loss warning are joined into one spoken string
                // before the confirmation dialog appears.
                speak(getString(R.string.tts_click_init) + getString(R.string.check_all_data_lost));

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle(getString(R.string.dialog_tag));
                alertDialog.setMessage(getString(R.string.check_all_data_lost));
                alertDialog.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Local data is wiped before navigation. NEW_TASK together with CLEAR_TASK
                        // makes IntroActivity the root of a fresh task, removing the existing
                        // activities, and finish() also ends the hosting activity.
                        AttendanceUtils.resetLocalData(getContext());

                        Intent intent = new Intent(getContext(), IntroActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        launchIntent(intent);
                        getActivity().finish();
                    }
                });

                // A null listener means the close button only dismisses the dialog and changes
                // nothing.
                alertDialog.setNegativeButton(getString(R.string.close), null);

                // The isFinishing guard keeps a dialog from being shown on an activity that is
                // already going away.
                if(!getActivity().isFinishing()) alertDialog.show();
            }
        });

        // 폰 번호 변경
        changePhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the login button, this flow checks agreement before reading the fields,
                // and it tests emptiness on the text itself rather than on a stored length.
                speak(getString(R.string.tts_click_change_phone));

                if(!AccountStore.getInstance(getContext()).isAgreed()){
                    speak(getString(R.string.agree_warning));
                    Toast.makeText(getContext(), getString(R.string.agree_warning), Toast.LENGTH_SHORT).show();
                    return;
                }

                int studentIdLen = studentIdField.length();
                int passwordLen = passwordField.length();

                char[] studentId = new char[studentIdLen];
                char[] password = new char[passwordLen];

                studentIdField.getText().getChars(0, studentIdLen, studentId, 0);
                passwordField.getText().getChars(0, passwordLen, password, 0);

                if(TextUtils.isEmpty(studentIdField.getText().toString())){
                    speak(getString(R.string.id_warning));
                    Toast.makeText(getContext(), getString(R.string.id_warning), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(TextUtils.isEmpty(passwordField.getText().toString())){
                    speak(getString(R.string.pw_warning));
                    Toast.makeText(getContext(), getString(R.string.pw_warning), Toast.LENGTH_SHORT).show();
                    return;
                }

                Arrays.fill(studentId,' ');
                Arrays.fill(password,' ');

                // The isEmpty check guards the equalsIgnoreCase call against a null code. Only the
                // code "INJE", in any case, gets the extra warning dialog; OK there leads to the
                // same confirmation that every other code reaches directly, and cancel stops the
                // flow.
                if(!TextUtils.isEmpty(ServerConfig.getInstance(getContext()).getUnivCode()) && ServerConfig.getInstance(getContext()).getUnivCode().equalsIgnoreCase("INJE")) {
                    // 이전 번호 확인 메시지 다이얼로그 띄우고 OK누르면 진행
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(getString(R.string.dialog_tag));
                    alertDialog.setMessage(getString(R.string.inje_phone_change_warning));
                    alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            showPhoneChangeConfirm();
                        }
                    });
                    alertDialog.setNegativeButton(getString(R.string.cancel_btn), null);

                    if (!getActivity().isFinishing()) alertDialog.show();
                }else{
                    // 그 외는 바로 진행
                    showPhoneChangeConfirm();
                }
            }
        });
    }

    /**
     * Only delegates to the superclass; all setup happens in onCreateView through init.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Final confirmation before a phone reset; it is non-cancelable, so only its two buttons close
     * it. Confirm shows the progress dialog and sends the phoneInit request, and cancel ends the
     * flow with nothing sent.
     */
    public final void showPhoneChangeConfirm(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.dialog_tag));
        dialog.setMessage(getString(R.string.change_phonenumber_confirm));
        dialog.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                progressDialog = ProgressDialog.show(getContext(), getString(R.string.authentication), getString(R.string.phone_init) + "\n" + getString(R.string.waiting));
                progressDialog.setCancelable(false);

                sendPhoneInitRequest(ServerConfig.getInstance(getContext()).getServerUrl()+"/sacApp2/phoneInit.do");
            }
        });

        dialog.setNegativeButton(getString(R.string.cancel_btn),null);

        if(!getActivity().isFinishing()) dialog.show();
    }

    /**
     * Volley calls getParams when it builds the request body, not when this method runs, so the
     * encrypted values reflect the fields at that moment. The response and error listeners run on
     * the main thread, where they may touch views and dialogs.
     */
    public final void sendAuthRequest(final String url){
        final StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // 응답에 토큰이 포함되므로 본문은 로그에 남기지 않는다.
                            AppLogger.logDebug("responseAuthUser");

                            JSONObject obj = new JSONObject(response);
                            // optInt yields 0 when "result" is missing or not numeric, so such a
                            // response takes the failure branch. A value outside 0 to 2 matches no
                            // case, and only the progress dialog is dismissed. A body that is not
                            // JSON throws and reaches the catch block.
                            int result = obj.optInt("result");

                            switch (result){
                                case 0: // 실패
                                    // optString returns an empty string when "value" is absent,
                                    // which selects the no_data fallback. A failure is shown in a
                                    // dialog that needs acknowledgement, while result 2 uses a
                                    // toast.
                                    String fail_value = obj.optString("value");
                                    if(!TextUtils.isEmpty(fail_value)) {
                                        String errMsg = AttendanceUtils.getApiErrorMessage(fail_value, getContext());
                                        speak(errMsg);
                                        AlertDialog.Builder failDialog = new AlertDialog.Builder(getContext());
                                        failDialog.setTitle(getString(R.string.dialog_tag));
                                        failDialog.setMessage(errMsg);
                                        failDialog.setPositiveButton(getString(R.string.ok), null);

                                        if(!getActivity().isFinishing()) failDialog.show();
                                    }else{
                                        speak(getString(R.string.no_data));
                                        Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 1: // 성공
                                    // optJSONObject returns null when "value" is missing or not an
                                    // object; then nothing is stored or shown, and only the
                                    // finally block runs.
                                    JSONObject success_value = obj.optJSONObject("value");
                                    if(success_value != null){
                                        String userNo = success_value.optString("user_no");
                                        String userName = success_value.optString("user_nm");
                                        String token = success_value.optString("token");
                                        String userType = success_value.optString("role");
                                        String carrierCheck = success_value.optString("carrier_check");
                                        // The stored user ID is the text typed in the field, read
                                        // when the response arrives, while the server's user_no is
                                        // stored separately through setSNumber.
                                        String studentId = studentIdField.getText().toString();

                                        // 서버에서 받아온 정보를 storage 에 세팅
                                        UserPrefs userPrefs = UserPrefs.getInstance(getContext());
                                        userPrefs.setUserID(studentId);
                                        userPrefs.setSNumber(userNo);
                                        userPrefs.setStudentName(userName);
                                        userPrefs.setToken(token);
                                        userPrefs.setRole(userType);
                                        userPrefs.setIsCarrierCheck(carrierCheck);

                                        // Called only after the token and user data have been
                                        // written to UserPrefs.
                                        MyFirebaseMessagingService.fetchFcmToken(getContext());

                                        // Both flags are set true on success, so registration and
                                        // agreement are recorded together.
                                        AccountStore.getInstance(getContext()).setRegistered(true);
                                        AccountStore.getInstance(getContext()).setAgreed(true);

                                        speak(getString(R.string.certification_complete));
                                        AlertDialog.Builder successAlertDialog = new AlertDialog.Builder(getContext());
                                        successAlertDialog.setCancelable(false);
                                        successAlertDialog.setTitle(getString(R.string.success))
                                                .setMessage(getString(R.string.certification_complete))
                                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        speak(getString(R.string.ok));

                                                        // 출결체크 화면으로 이동
                                                        Intent intent =  new Intent(getContext(), AttendanceCheckActivity.class);
                                                        // CLEAR_TOP with SINGLE_TOP reuses an existing
                                                        // AttendanceCheckActivity in the task, removing
                                                        // activities above it and delivering this intent to
                                                        // it instead of creating a new one. The fade/hold
                                                        // transition is then applied and this activity
                                                        // finishes.
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                        launchIntent(intent);
                                                        getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
                                                        getActivity().finish();
                                                    }
                                                });

                                        if(!getActivity().isFinishing()) successAlertDialog.show();
                                    }
                                    break;
                                case 2: // 에러
                                    String error_value = obj.optString("value");
                                    if(!TextUtils.isEmpty(error_value)) {
                                        String errMsg = AttendanceUtils.getApiErrorMessage(error_value, getContext());
                                        speak(errMsg);
                                        Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
                                    }else {
                                        speak(getString(R.string.no_data));
                                        Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            speak(getString(R.string.network_error));
                            AlertDialog.Builder errorDialog = new AlertDialog.Builder(getContext());
                            errorDialog.setTitle(getString(R.string.failed))
                                    .setMessage(getString(R.string.network_error))
                                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            speak(getString(R.string.ok));
                                        }
                                    });
                            if(!getActivity().isFinishing()) errorDialog.show();
                        } finally {
                            dismissProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress dialog is dismissed before the error dialog is built, so
                        // the two never overlap.
                        AppLogger.logError("error : " + error.getMessage());

                        dismissProgress();
                        speak(getString(R.string.network_error));
                        AlertDialog.Builder errorDialog = new AlertDialog.Builder(getContext());
                        errorDialog.setTitle(getString(R.string.failed))
                                .setMessage(getString(R.string.network_error))
                                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        speak(getString(R.string.ok));
                                    }
                                });

                        if(!getActivity().isFinishing()) errorDialog.show();
                    }
                }
        ) {
            // Delegates unchanged, so the request carries only Volley's default headers.
            @Override
            public Map getHeaders() throws AuthFailureError {

                return super.getHeaders();
            }

            // Encrypts the ID and the password separately with the same derived key and the same
            // init-vector string, then hex-encodes each ciphertext. If CipherUtil.encrypt returns
            // false for a value, its variable stays null and that null is what goes into params.
            @Override
            protected Map getParams() {
                final Map params = new HashMap<>();
                // The device address comes from AccountStore and is sent unencrypted as maddr.
                final String maddr = AccountStore.getInstance(getContext()).getDeviceAddress();
                String encryptedStudentId = null;
                String encryptedPassword = null;

                int studentIdLen = studentIdField.length();
                int passwordLen = passwordField.length();

                char[] studentId = new char[studentIdLen];
                char[] password = new char[passwordLen];

                studentIdField.getText().getChars(0, studentIdLen, studentId, 0);
                passwordField.getText().getChars(0, passwordLen, password, 0);


                // The key material is the UTF-8 bytes of AttendanceUtils.buildDailyKey(), passed
                // to CipherUtil.deriveKey; it is recomputed on every call of getParams.
                byte[] dailyKey =  AttendanceUtils.buildDailyKey().getBytes(Charset.forName("UTF-8"));
                Key cipherKey = CipherUtil.deriveKey(dailyKey);

                final ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                // The bytes from CipherKeyStore are decoded as UTF-8 and passed as the second argument
                // of encrypt.
                final String idInitVector = new String(CipherKeyStore.getInstance().getKey(), Charset.forName("UTF-8"));

                // charsToBytes turns the copied characters into bytes; encrypt writes the
                // ciphertext into baos1 and reports success through its return value.
                byte[] bytes1 = AttendanceUtils.charsToBytes(studentId);
                boolean isSuccess = CipherUtil.encrypt(cipherKey, idInitVector, bytes1, baos1);

                if(isSuccess){
                    byte[] cipherTextBytes = baos1.toByteArray();
                    // Guava's base16 writes two uppercase hex characters per byte, so 16
                    // ciphertext bytes become a 32-character string.
                    encryptedStudentId = BaseEncoding.base16().encode(cipherTextBytes);
                }

                final ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                final String pwdInitVector = new String(CipherKeyStore.getInstance().getKey(), Charset.forName("UTF-8"));

                byte[] bytes2 = AttendanceUtils.charsToBytes(password);
                boolean isSuccess2 = CipherUtil.encrypt(cipherKey, pwdInitVector, bytes2, baos2);

                if(isSuccess2){
                    byte[] cipherTextBytes = baos2.toByteArray();
                    encryptedPassword = BaseEncoding.base16().encode(cipherTextBytes);
                }

                // The copied characters are overwritten with spaces once both values have been
                // encrypted.
                Arrays.fill(studentId,' ');
                Arrays.fill(password,' ');

                try {
                    baos2.close();
                }catch (Exception e) {}

                params.put("id", encryptedStudentId);
                params.put("pwd", encryptedPassword);
                params.put("maddr", maddr);
                // apptype and is_rooted are sent only by the login request; the phone-reset
                // request omits both.
                params.put("apptype", "as2");
                // Locale.ROOT keeps the %d digits in ASCII whatever the device locale is. Release
                // "13" with model "M" gives "13;M;16", where the last field is fixed here.
                params.put("mos", String.format(Locale.ROOT, "%s;%s;%d", Build.VERSION.RELEASE, Build.MODEL, 16));
                // Sent as "Y" or "N" depending on RootChecker.isRooted().
                params.put("is_rooted",RootChecker.isRooted() ? "Y" : "N");
                params.put("locale", AttendanceUtils.getLanguageCode(getContext()));

                return params;
            }
        };

        // Tagging with requestTag lets the queue cancel this request together with any others
        // sharing that tag.
        request.setTag(requestTag);
        requestQueue.add(request);
    }

    /**
     * Uses the same encryption and the same response shape as sendAuthRequest, but posts to
     * phoneInit.do, omits apptype and is_rooted, and reports the app's version code in mos.
     */
    public final void sendPhoneInitRequest(final String url){

        final StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // Unlike the login response, the full body is written to the debug log
                            // here.
                            AppLogger.logDebug("responsePhoneInit : " + response.toString());

                            JSONObject obj = new JSONObject(response);
                            int result = obj.optInt("result");
                            // "value" is read once for all cases; optString gives an empty string
                            // when it is absent, which selects the no_data fallback in cases 0 and
                            // 2.
                            String value = obj.optString("value");

                            switch (result){
                                case 0:
                                    if(!TextUtils.isEmpty(value)) {
                                        String errMsg = AttendanceUtils.getApiErrorMessage(value, getContext());
                                        speak(errMsg);
                                        Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
                                    }else {
                                        speak(getString(R.string.no_data));
                                        Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 1:
                                    if(value != null){
                                        String resultMsg = obj.optString("result_msg");
                                        AppLogger.logError("msg : " + resultMsg);
                                        // A missing or empty "result_msg" falls back to the local
                                        // change_phonenumber_sent text, and the chosen text is
                                        // both spoken and shown in a dialog that needs
                                        // acknowledgement.
                                        if(TextUtils.isEmpty(resultMsg)) resultMsg = getString(R.string.change_phonenumber_sent);

                                        speak(resultMsg);
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                                        dialog.setTitle(getString(R.string.dialog_tag));
                                        dialog.setMessage(resultMsg);
                                        dialog.setPositiveButton(getString(R.string.confirm_btn),null);
                                        dialog.setCancelable(false);

                                        if(!getActivity().isFinishing()) dialog.show();
                                    }
                                    break;
                                case 2:
                                    if(!TextUtils.isEmpty(value)){
                                        String errMsg = AttendanceUtils.getApiErrorMessage(value, getContext());
                                        speak(errMsg);
                                        Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
                                    }else {
                                        speak(getString(R.string.no_data));
                                        Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            // Parsing or handling failures show the network_error dialog without
                            // speaking it; the finally block still closes the progress dialog.
                            AlertDialog.Builder errorDialog = new AlertDialog.Builder(getContext());
                            errorDialog.setTitle(getString(R.string.failed))
                                    .setMessage(getString(R.string.network_error))
                                    .setPositiveButton(getString(R.string.ok),null);

                            if(!getActivity().isFinishing()) errorDialog.show();
                        } finally {
                            dismissProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The progress dialog is closed first, then the failure is spoken and
                        // shown in a dialog.
                        dismissProgress();
                        speak(getString(R.string.network_error));
                        AlertDialog.Builder errorDialog = new AlertDialog.Builder(getContext());
                        errorDialog.setTitle(getString(R.string.failed))
                                .setMessage(getString(R.string.network_error))
                                .setPositiveButton(getString(R.string.ok), null);

                        if(!getActivity().isFinishing()) errorDialog.show();
                    }
                }
        ) {
            @Override
            public Map getHeaders() throws AuthFailureError {

                return super.getHeaders();
            }

            @Override
            protected Map getParams() {
                final Map params = new HashMap<>();
                final String maddr = AccountStore.getInstance(getContext()).getDeviceAddress();
                String encryptedStudentId = null;
                String encryptedPassword = null;

                // The key is derived exactly as in sendAuthRequest, so both endpoints receive
                // ciphertext produced the same way.
                byte[] dailyKey =  AttendanceUtils.buildDailyKey().getBytes(Charset.forName("UTF-8"));
                Key cipherKey = CipherUtil.deriveKey(dailyKey);

                int studentIdLen = studentIdField.length();
                int passwordLen = passwordField.length();

                char[] studentId = new char[studentIdLen];
                char[] password = new char[passwordLen];

                studentIdField.getText().getChars(0, studentIdLen, studentId, 0);
                passwordField.getText().getChars(0, passwordLen, password, 0);

                final ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                final String idInitVector = new String(CipherKeyStore.getInstance().getKey(), Charset.forName("UTF-8"));

                byte[] bytes1 = AttendanceUtils.charsToBytes(studentId);
                boolean isSuccess = CipherUtil.encrypt(cipherKey, idInitVector, bytes1, baos1);

                if(isSuccess){
                    byte[] cipherTextBytes = baos1.toByteArray();
                    encryptedStudentId = BaseEncoding.base16().encode(cipherTextBytes);
                }

                final ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                final String pwdInitVector = new String(CipherKeyStore.getInstance().getKey(), Charset.forName("UTF-8"));

                byte[] bytes2 = AttendanceUtils.charsToBytes(password);
                boolean isSuccess2 = CipherUtil.encrypt(cipherKey, pwdInitVector, bytes2, baos2);

                if(isSuccess2){
                    byte[] cipherTextBytes = baos2.toByteArray();
                    encryptedPassword = BaseEncoding.base16().encode(cipherTextBytes);
                }

                Arrays.fill(studentId,' ');
                Arrays.fill(password,' ');

                try {
                    baos2.close();
                }catch (Exception e) {}

                // Same format as the login request, but the last field is the app's version code;
                // for example, release "13", model "M" and version code 42 give "13;M;42".
                String phoneinit_mos = String.format(Locale.ROOT, "%s;%s;%d", Build.VERSION.RELEASE, Build.MODEL, AttendanceUtils.getVersionCode(getContext()));

                params.put("id", encryptedStudentId);
                params.put("pwd", encryptedPassword);
                params.put("maddr", maddr);
                params.put("mos", phoneinit_mos);
                params.put("locale", AttendanceUtils.getLanguageCode(getContext()));

                return params;
            }
        };

        request.setTag(requestTag);
        requestQueue.add(request);
    }

    /**
     * Does nothing when no dialog has been created yet or the current one is already closed, so
     * each response path can call it unconditionally.
     */
    private void dismissProgress(){
        if(progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }
}
