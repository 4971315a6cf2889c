/*
 * Runs the launch screen: on each resume it checks runtime permissions, then either shows a
 * permission prompt or routes the user onward using the stored server settings and user details.
 * If any required server value is empty, it writes a fixed set of demo settings and opens the
 * attendance screen; if a name, token and student number are stored, it posts a token refresh;
 * otherwise it opens student registration. The Volley callbacks never navigate themselves: they
 * post numbered messages to the shared handler, which shows errors, logs the user out on an
 * invalid token, offers ignore, retry or close after a network failure, or continues to the
 * fingerprint or attendance screen. onCreate must run first because it sets the context, request
 * queue and retry policy that the handler and the request rely on.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvinex.attendance.ucheckplusstud_sirip.Gcm.MyFirebaseMessagingService;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.AccountStore;
import unnamed.AppLogger;
import unnamed.AttendanceUtils;
import unnamed.RootChecker;
import unnamed.ServerConfig;
import unnamed.UserPrefs;

public class IntroActivity extends BaseFragmentActivity {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult ignores results that
     * carry any other code.
     */
    public final int permissionRequestCode = 1818;
    /**
     * Socket timeout for the token refresh request, used in onCreate with zero retries, so a
     * silent server fails after about ten seconds and ends up in handler case 4.
     */
    public final int timeoutMillis = 10_000;

    /**
     * Built once when the class is initialised and shared by every instance; its contents depend
     * on the device API level at that moment.
     */
    public static IntroActivity.PermissionList permissions = new IntroActivity.PermissionList();
    /**
     * Becomes true on the first matching permission result and is never reset, so later button
     * taps on this activity instance no longer call requestPermissions.
     */
    public boolean permissionRequested;

    /**
     * Splash content, hidden when permissions are missing so that the permission introduction
     * layout can take its place.
     */
    public RelativeLayout splashLayout;
    public LinearLayout permissionIntroLayout;
    public Button permissionIntroButton;


    /**
     * Queue and policy for token refresh requests; both stay null until onCreate builds them, so
     * requestTokenRefresh must not run before that.
     */
    public RequestQueue tokenRequestQueue;
    public RetryPolicy tokenRetryPolicy;
    public Context activityContext;
    /**
     * Created with the no-argument constructor, so messages are delivered on the looper of the
     * thread that constructs the activity; the what codes follow the comment on handleMessage.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {                    // msg.what => 0(토큰 갱신 실패 응답), 1(토큰 갱신 성공), 2(오류 응답), 3(지문 인증 필요), 4(토큰 갱신 요청 실패)
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: // 토큰 갱신 api 응답 result 값이 0
                    String errorCode = (String) msg.obj;

                    // An empty error code shows nothing and leaves the intro screen open; only the
                    // token-invalid code triggers a logout.
                    if (!TextUtils.isEmpty(errorCode)) {
                        Toast.makeText(getActivityContext(IntroActivity.this), AttendanceUtils.getApiErrorMessage(errorCode, getActivityContext(IntroActivity.this)), Toast.LENGTH_SHORT).show();
                        // 토큰 갱신 작업 중 토큰 무효 상태를 발견하였기 때문에 (api 응답 결과가 error.api.tokeninvalid 면), 로컬 저장된 사용자 정보를 전부 삭제
                        if (errorCode.equalsIgnoreCase("error.api.tokeninvalid")) {
                            AppLogger.info("토큰 무효, 재로그인 필요");
                            // Wipes the stored user preferences and the account before sending the
                            // user to registration.
                            UserPrefs.getInstance(getActivityContext(IntroActivity.this)).clear();
                            AccountStore.getInstance(getActivityContext(IntroActivity.this)).setAccount(null);
                            Intent intent = new Intent(getActivityContext(IntroActivity.this), RegistStudActivity.class);
                            // CLEAR_TASK together with NEW_TASK removes this and every other
                            // activity of the task, so back cannot return to the intro screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                    break;
                case 1: // 토큰 갱신 성공 => 지문 인증 여부 확인 후 출석강의 조회
                    // Reached after the one-second delay on a successful refresh; continues to the
                    // fingerprint check or the attendance screen.
                    runAttendanceCheck(IntroActivity.this);
                    break;
                case 2: // 토큰 갱신 api 응답 result 값이 2 => 오류 메시지 표시 후 종료
                    String apiResErrorMsg = (String) msg.obj;
                    if (!TextUtils.isEmpty(apiResErrorMsg)) {
                        Toast.makeText(getActivityContext(IntroActivity.this), AttendanceUtils.getApiErrorMessage(apiResErrorMsg, getActivityContext(IntroActivity.this)), Toast.LENGTH_SHORT).show();
                    }

                    // Closes the intro screen even when the message was empty, as it is with the
                    // generic "error" text sent for empty or unparsable responses.
                    finish();
                    break;
                case 3: // 지문 인증이 필요할 때
                    Intent intent = new Intent(IntroActivity.this, FingerPrintCheckActivity.class);
                    // Tells the fingerprint screen which destination follows a successful check.
                    intent.putExtra("NEXT_ACTIVITY_ID", "HOME");
                    startActivity(intent);
                    finish();
                    break;
                case 4:
                    // 토큰 갱신 요청이 실패한 경우: 무시, 재시도, 종료 중 선택
                    speak(getString(R.string.error_cont_ignore));
                    // 경고창 표시
                    AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
                    ad.setCancelable(false);
                    ad.setTitle(getString(R.string.dialog_tag));
                    ad.setMessage(getString(R.string.error_cont_ignore));
                    // Ignore skips the refresh and goes on with whatever token is already stored.
                    ad.setPositiveButton(getString(R.string.ignore), new DialogInterface.OnClickListener() {  //무시하고 다음 단계진행
                        public void onClick(DialogInterface dialog, int which) {
                            speak(getString(R.string.ignore));
                            runAttendanceCheck(IntroActivity.this);
                        }
                    });
                    ad.setNeutralButton(getString(R.string.retry_btn), new DialogInterface.OnClickListener() {   //재시도 누르면 다시 토큰 갱신
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry sends a fresh refresh request; a second failure posts case 4
                            // again and builds a new dialog.
                            retryTokenRefresh(IntroActivity.this, getContext());
                        }
                    });
                    ad.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {  //종료 누르면 종료
                        public void onClick(DialogInterface dialog, int which) {
                            speak(getString(R.string.close));
                            finish();
                        }
                    });

                    // activity가 finishing 중인지 체크하고 finishing된 activity에는 alert.show() 가 수행되지 않도록 한다
                    if (!isFinishing()) {
                        ad.show();
                    } else {
                        finish();
                    }


                    break;
                default:
                    // Covers any other code, such as an unrecognised server result forwarded by
                    // the response parser.
                    finish();
                    break;
            }
        }
    };

    /**
     * Static bridges that let the anonymous handler and listeners reach instance methods; each one
     * only forwards to the named method.
     */
    public static void runAttendanceCheck(IntroActivity introActivity) {
        introActivity.checkAttendanceStatus();
    }

    public static void retryTokenRefresh(IntroActivity introActivity, Context context) {
        introActivity.requestTokenRefresh(context);
    }

    public static void retryPermissionRequest(IntroActivity introActivity) {
        introActivity.requestRuntimePermissions();
    }

    /**
     * activityContext is null until onCreate assigns it.
     */
    public static Context getActivityContext(IntroActivity introActivity) {
        return introActivity.activityContext;
    }

    public static Handler getHandler(IntroActivity introActivity) {
        return introActivity.handler;
    }

    /**
     * 로컬 쉐어 프리퍼런스에 사용자 정보들이 저장되어있는지 검사하는 메서드
     *
     * @return 이름, 토큰, 학번이 저장되어있으면 true, 하나라도 없으면 false
     */
    private boolean hasStoredUserInfo() {
        UserPrefs prefs = UserPrefs.getInstance(IntroActivity.this);
        String studentName = prefs.getStudentName();
        String phoneToken = prefs.getToken();
        String studentId = prefs.getSNumber();
        // All three values must be non-empty. For example, a stored name and token with an empty
        // student number gives false and sends the user to registration.
        return (!TextUtils.isEmpty(studentName) && !TextUtils.isEmpty(phoneToken) && !TextUtils.isEmpty(studentId));
    }

    public final void checkAttendanceStatus() {
        AppLogger.info("지문 인증 여부 확인");
        // Only a case-insensitive "Y" turns the fingerprint step on; null, empty or any other
        // value goes straight to the attendance screen.
        String fidoYn = ServerConfig.getInstance(getContext()).getFidoYn();
        if (!TextUtils.isEmpty(fidoYn) && fidoYn.equalsIgnoreCase("Y")) {
            AppLogger.debug("지문 인증 필요.");
            // 지문 인증 진행
            handler.sendEmptyMessage(3);
        } else {
            AppLogger.debug("지문 인증 불필요");
            // 출석강의 조회로 넘어간다.
            startActivity(new Intent(this, AttendanceCheckActivity.class));
            finish();
        }
    }

    /**
     * 런타임 권한들이 부여되었는지 검사하는 메서드
     *
     * @return 권한 부여됨: true, 권한 부여되지 않음: false
     */
    public final boolean hasAllPermissions() {
        // Below API 23, permissions are granted at install time, so every check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 6.0 미만에 대해 처리하지 않음.
            return true;
        } else {
            // Counts the granted permissions and succeeds only when the count equals the list
            // length. With three permissions and two granted, 2 != 3, so the method returns false.
            int verifyResult = 0;
            for (int i = 0; i < permissions.getPermissionArray().length; i++) {
                if (ContextCompat.checkSelfPermission(this, permissions.getPermissionArray()[i]) == PackageManager.PERMISSION_GRANTED) {
                    verifyResult = verifyResult + 1;
                }
            }
            if (verifyResult == permissions.getPermissionArray().length) return true;
        }

        return false;
    }

    /**
     * 권한을 요청하는 메서드 - 앱이 권한을 필요로 할 때만 호출한다.
     */
    public final void requestRuntimePermissions() {
        // The system dialog is requested only until the first result arrives; after that this call
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionRequested) { // 한번도 권한 요청하지 않은 경우
            requestPermissions(permissions.getPermissionArray(), permissionRequestCode);
        }
    }

    /**
     * 서버 설정과 저장된 사용자 정보를 확인해 다음 화면으로 이동하는 메서드
     */
    public final void proceedAfterLogin() {
        AppLogger.info("처리 완료. 홈 화면으로 이동.");
        ServerConfig serverConfig =ServerConfig.getInstance(IntroActivity.this);
        String url = serverConfig.getUrl();
        String solutionCode = serverConfig.getSolutionCode();
        String serverUrl = serverConfig.getServerUrl();

        // If any one of the three server values is empty, the stored config is replaced by fixed
        // demo settings, and the attendance screen opens directly with no token refresh or
        // registration.
        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(solutionCode) || TextUtils.isEmpty(serverUrl)) {
            // 서버 정보 초기화
            serverConfig.clear();

            //설정 값 전환
            serverConfig.setSchoolCode("DEMO");
            serverConfig.setSchoolName("예시학원");
            serverConfig.setSchoolNameEn("Example Academy");
            serverConfig.setServerUrl("https://portal.campus.example/app");
            serverConfig.setNfcYn("N");
            serverConfig.setBeaconYn("N");
            serverConfig.setNotice("-");
            serverConfig.setHomepageUrl("https://portal.campus.example");
            serverConfig.setGpsYn("N");
            serverConfig.setContactUrl("http://pf.kakao.com/_example");
            serverConfig.setFidoYn("Y");
            Intent intent = new Intent(getContext(), AttendanceCheckActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing attendance activity in the task instead
            // of stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else {

            if (hasStoredUserInfo()) {
                // The refresh result arrives asynchronously, so the intro screen stays up until
                // the handler routes it.
                AppLogger.info("사용자 정보 존재 확인됨. 토큰 갱신 시도.");
                // 자동 로그인을 위해 토큰 갱신 통신을 시작한다.
                requestTokenRefresh(IntroActivity.this);
            } else { // 로컬 저장소에 사용자 정보가 없다면, 등록 페이지로 이동
                AppLogger.info("사용자 정보 없음, 학생등록 화면으로 이동.");
                startActivity(new Intent(IntroActivity.this, RegistStudActivity.class));
                finish(); // intro 화면은 종료한다.
            }
        }



    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro);
        speak(getResources().getString(R.string.tts_ucheck_start));
        // Handler cases and response callbacks read activityContext through getActivityContext, so it
        // must be set before any request is sent.
        activityContext = this;
        lockDrawer();

        //retryPolicy 세팅(10초 타임아웃)
        tokenRequestQueue = Volley.newRequestQueue(activityContext);
        // A timeout of 10000 ms, zero retries and a backoff multiplier of 1.0 make a single
        // attempt only.
        tokenRetryPolicy = new DefaultRetryPolicy(timeoutMillis, 0, 1.0f);

        // 권한 처리에 필요한 위젯들 초기화
        splashLayout = findViewById(R.id.splash_intro_rl);
        permissionIntroLayout = findViewById(R.id.runtime_permission_introduce_ll);

        permissionIntroButton = findViewById(R.id.runtime_permission_introduce_btn);
        // The button on the permission layout asks for permissions again through
        // requestRuntimePermissions.
        permissionIntroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryPermissionRequest(IntroActivity.this);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Processes only the first result for this request code; inside this method the
        // permissions parameter hides the static list of the same name.
        if (requestCode == permissionRequestCode && !permissionRequested) { // 한번도 권한 요청 하지 않은 경우에만 실행
            // 한 번이라도 권한을 요청한 상태로 바뀌면, 동일 화면에서 중복으로 메서드가 실행되지 않도록
            permissionRequested = true;
            // 권한 처리
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // 1개의 권한이라도 거절당하면, 애플리케이션 종료
                    Toast.makeText(activityContext, getString(R.string.reject_permission_error), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
            AppLogger.info("6.0+ 런타임 요청 권한 상태 허용됨 확인");
            // All granted: the onResume that follows (the permission screen paused this one) routes.
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 6.0 이상에서는 권한들이 모두 허용되었는지에 따라 구분 처리한다.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasAllPermissions()) {
                proceedAfterLogin();
            } else {
                // Missing permissions swap the splash for the permission introduction; nothing is
                // requested until the button is tapped.
                splashLayout.setVisibility(View.GONE);
                permissionIntroLayout.setVisibility(View.VISIBLE);
            }
        } else {
            proceedAfterLogin();
        }
    }


    public static class PermissionList {
        public List permissionNames;

        public PermissionList() {
            // READ_PHONE_STATE is always requested. API 33 and above add POST_NOTIFICATIONS, while
            // older versions add both external storage permissions, giving two or three entries.
            permissionNames = new ArrayList<String>(Arrays.asList(Manifest.permission.READ_PHONE_STATE));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionNames.add(Manifest.permission.POST_NOTIFICATIONS);
            } else {
                permissionNames.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionNames.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        public String[] getPermissionArray() {
            // Because permissionNames is a raw List, the array is rebuilt from its contents on
            // each call and cast back to String[].
            return (String[]) permissionNames.toArray(new String[0]);
        }
    }


    /**
     * Posts the stored token, a rooted flag and the locale to the server's refreshToken endpoint;
     * every outcome is handed to the handler as a message number instead of being acted on here.
     */
    public final synchronized void requestTokenRefresh(Context context) {
        AppLogger.debug("responseRefreshToken 호출됨");
        // 토큰 갱신 API 호출 -> 로컬 쉐어드 프리퍼런스에 저장된 사용자 정보로 자동 로그인
        String refreshTokenUrl = ServerConfig.getInstance(context).getServerUrl() + "/sacApp2/refreshToken.do";
        Request<String> refreshTokenRequest = new StringRequest(
                Request.Method.POST, refreshTokenUrl,     // POST 요청, 응답 리스너와 오류 리스너
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(final String response) {
                        try { // 응답 => result, value(token, role, user_id, user_nm, user_no, carrier_check)
                            AppLogger.info("responseRefreshToken 수신");
                            // An empty response, like any exception caught below, sends the handler
                            // an error (case 2), which closes the intro screen.
                            if (!TextUtils.isEmpty(response)) {

                                JSONObject apiRes = new JSONObject(response);
                                // A missing or non-numeric result reads as 0, which is handled as
                                // an error code carrying the value text.
                                int apiResult = apiRes.optInt("result");
                                JSONObject apiResValueObj = apiRes.optJSONObject("value");
                                switch (apiResult) {
                                    case 0:
                                    case 2:
                                        // 에러 발생. -> 여기서는 handler로 간다.
                                        handler.sendMessage(Message.obtain(handler, apiResult, apiRes.optString("value")));
                                        break;
                                    case 1:
                                        // 사용자 정보 설정
                                        String refreshedToken = apiResValueObj.optString("token");
                                        String role = apiResValueObj.optString("role");
                                        String userId = apiResValueObj.optString("user_id");
                                        String userName = apiResValueObj.optString("user_nm");
                                        String studentNumber = apiResValueObj.optString("user_no");
                                        String carrierCheckStep = apiResValueObj.optString("carrier_check");

                                        UserPrefs userPrefs = UserPrefs.getInstance(getActivityContext(IntroActivity.this));
                                        userPrefs.setToken(refreshedToken);
                                        userPrefs.setRole(role);
                                        userPrefs.setUserID(userId);
                                        userPrefs.setSNumber(studentNumber);
                                        userPrefs.setStudentName(userName);
                                        userPrefs.setIsCarrierCheck(carrierCheckStep);

                                        // 토큰 갱신 시 푸쉬 토큰을 같이 업데이트 한다
                                        MyFirebaseMessagingService.fetchFcmToken(IntroActivity.this.getContext());

                                        AppLogger.info("토큰 갱신 완료");
                                        // Success is delivered after a one-second delay, while
                                        // results 0 and 2 are delivered at once.
                                        handler.sendEmptyMessageDelayed(apiResult, 1000);
                                        break;
                                    default:
                                        AppLogger.debug("[오류] 알수없는 결과코드 : " + apiRes.optString("value"));
                                        // Unknown result codes are forwarded under their own
                                        // number with the text "error".
                                        handler.sendMessage(Message.obtain(handler, apiResult, "error"));
                                        break;
                                }
                            } else {
                                handler.sendMessage(Message.obtain(handler, 2, "error"));
                            }
                        } catch (Exception e) {
                            // 응답 처리 중 오류는 오류 응답으로 처리한다.
                            handler.sendMessage(Message.obtain(handler, 2, "error"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Any Volley error, including the ten-second timeout, shows the ignore, retry
                    // or close dialog one second later.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 실패시 handler : 토큰 갱신 실패 다이얼로그 표시
                        handler.sendEmptyMessageDelayed(4, 1000);
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {  // POST 요청 파라미터
                Map<String, String> commandsMap = new HashMap<>();
                // Read when Volley builds the request body, so it uses the token stored at send
                // time.
                commandsMap.put("token", UserPrefs.getInstance(context).getToken());
                commandsMap.put("is_rooted", RootChecker.isRooted() ? "Y" : "N");
                commandsMap.put("locale", AttendanceUtils.getLanguageCode(IntroActivity.this.getContext()));
                // Logs only whether a token exists, masking its value.
                AppLogger.debug("리프레시 토큰시 사용하는 토큰 : " + (TextUtils.isEmpty(commandsMap.get("token")) ? "없음" : "****"));
                return commandsMap;
            }
        };

        // Attaches the single-attempt policy from onCreate before queueing the request.
        refreshTokenRequest.setRetryPolicy(tokenRetryPolicy);
        tokenRequestQueue.add(refreshTokenRequest);

    }
}
