/*
 * Runs the attendance screen's sync with the server and shows the result in an
 * AttendanceCheckFragment. onResume, a refresh tap or a date change calls checkStudentInfo, which
 * calls requestInfo; a successful response then passes through checkAppVersion, processWeekData,
 * processDayData, processExtendsData and completeSync, which ends in checkFailedLogs and
 * onProcessComplete. Each failing step hands its message to showApiError, which hides the loading
 * indicator and, for token-related codes, wipes the stored account and opens registration. The
 * serviceBlocked flag, set by checkCarrierBlock, stops checkStudentInfo from syncing. The
 * AccountStore week flag and stored day download time decide what the request asks for and what
 * gets saved.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.common.io.BaseEncoding;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.nio.charset.Charset;
import java.security.Key;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AccountStore;
import unnamed.AppLogger;
import unnamed.AttendanceCheckFragment;
import unnamed.AttendanceUtils;
import unnamed.BeaconInfo;
import unnamed.CipherUtil;
import unnamed.FailedLogDbHelper;
import unnamed.GlobalNotice;
import unnamed.CipherKeyStore;
import unnamed.LectureDatabaseHelper;
import unnamed.ServerConfig;
import unnamed.DrawerMenuItem;
import unnamed.ObjectUtil;
import unnamed.UserPrefs;

public class AttendanceCheckActivity extends BaseFragmentActivity {

    /**
     * Set at the end of onCreate. handleInvalidToken and the no-student branch of checkStudentInfo
     * pass it to AccountStore, and handleInvalidToken also builds its registration intent from it.
     */
    public Context activityContext;

    /**
     * Set by the first refresh tap and cleared by RefreshResetHandler after longDelayMillis; while
     * it is true, further taps only show a toast.
     */
    public boolean refreshPending;
    /**
     * Used by scheduleExitReset, so a second back press within 2000 ms closes the screen.
     */
    public final long shortDelayMillis = 2000L;
    /**
     * Used by scheduleRefreshReset: one manual refresh is allowed per 30000 ms.
     */
    public final long longDelayMillis = 30000L;
    /**
     * True between a first back press and either a second press or the ExitResetHandler message.
     */
    public boolean exitPending;

    /**
     * Holds the most recent update dialog that checkAppVersion created, whether blocking or
     * optional.
     */
    public AlertDialog versionDialog;

    /**
     * Raw list of JSONObject rows from the response's "daydata" array, filled by processDayData
     * and written by saveDayData.
     */
    public ArrayList dayDataList = new ArrayList();
    /**
     * Raw list of JSONObject rows from the response's "weekdata" array, filled by processWeekData
     * and written by saveWeekData.
     */
    public ArrayList weekDataList = new ArrayList();

    /**
     * Lets the server's week "download" flag trigger a re-download only once per pass. Without it,
     * processWeekData would keep recursing while the same response still reports download = 1.
     * onProcessComplete clears it.
     */
    public boolean weekCheckPending;

    /**
     * While true, checkStudentInfo only logs and starts no sync. Each checkCarrierBlock call sets
     * or clears it.
     */
    public boolean serviceBlocked;
    /**
     * Created in onCreate. completeSync and onProcessComplete use it only while isAdded() is true.
     */
    public AttendanceCheckFragment attendanceFragment;

    /**
     * Clears exitPending only for message code 1818, the code that scheduleExitReset posts.
     */
    public class ExitResetHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 1818)
            {
                exitPending = false;
            }
        }
    }

    /**
     * Clears refreshPending only for message code 1819, the code that scheduleRefreshReset posts.
     */
    public class RefreshResetHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 1819)
            {
                refreshPending = false;
            }
        }
    }

    /**
     * Handles message 4, which requestInfo's error listener posts 1000 ms after a failed request.
     * It shows a dialog that cannot be cancelled and offers ignore, retry or close.
     */
    public Handler messageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                // The only case, so the missing break lets nothing fall through.
                case 4:
                    speak(getString(R.string.error_cont_ignore));

                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setCancelable(false);
                    dialog.setTitle(getString(R.string.dialog_tag));
                    dialog.setMessage(getString(R.string.error_cont_ignore));
                    dialog.setPositiveButton(getString(R.string.ignore), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            speak(getString(R.string.ignore));
                            setLoadingVisibility(View.GONE);
                            // Ignoring skips the server steps and shows whatever the local lecture
                            // database already holds, followed by the failed-log check.
                            completeSync(true);
                        }
                    });
                    dialog.setNeutralButton(getString(R.string.retry_btn), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            // Retrying sends the request again directly. Unlike checkStudentInfo,
                            // it does not make the loading indicator visible first.
                            requestInfo();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1)
                        {
                            speak(getString(R.string.close));
                            finish();
                        }
                    });

                    // Builder.show needs a live window, so a finishing activity just finishes
                    // instead of showing the dialog.
                    if(!isFinishing())
                    {
                        dialog.show();
                    }
                    else
                    {
                        finish();
                    }
            }
        }
    };

    /**
     * A new Handler is made on each call and bound to the calling thread's Looper, so the reset
     * runs on that thread after 2000 ms.
     */
    public final void scheduleExitReset()
    {
        new ExitResetHandler().sendEmptyMessageDelayed(1818, shortDelayMillis);
    }

    /**
     * Same pattern as scheduleExitReset, with a 30000 ms delay.
     */
    public final void scheduleRefreshReset()
    {
        new RefreshResetHandler().sendEmptyMessageDelayed(1819, longDelayMillis);
    }

    /**
     * Reached through showApiError for token, phone or duplicate-MAC error codes. It wipes the
     * stored student data and nulls the day download time, so the next registered sync downloads
     * the day's data again.
     */
    public final void handleInvalidToken()
    {
        AppLogger.info("토큰 무효 처리 실시");
        UserPrefs.getInstance(activityContext).clear();
        AccountStore.getInstance(activityContext).setDayDownloadTime(null);

        Intent intent = new Intent(activityContext, RegistStudActivity.class);
        // NEW_TASK together with CLEAR_TASK empties the current task, so the registration screen
        // becomes its only activity and back cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        setLoadingVisibility(View.GONE);
        finish();
    }

    /**
     * Order matters: the carrier check runs before the fragment is attached and before
     * activityContext is set, and the first sync waits until onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Cleared before the carrier check below, because it can set the flag again synchronously.
        serviceBlocked = false;

        hasStudentInfo();   //사용자 등록정보 존재 여부

        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

        if(tm != null)
        {
            // With a SIM operator present, blocking is checked through the service-state listener.
            // Without one, it is checked at once with no service state.
            if (!TextUtils.isEmpty(tm.getSimOperator()))
            {   //유심이 있을 때, 또는 국가코드를 알 수 있을 때 상태 변화 리스너 등록
                this.setListener(new BaseActivityListener()
                {
                    @Override
                    public void onServiceStateChanged(ServiceState serviceState, TelephonyManager telephonyManager)
                    {
                        AppLogger.info("사용자 휴대폰 서비스 상태 콜백 호출 : " + serviceState.getState());
                        // For a registered student, only losing service (out of service or
                        // emergency only) triggers the block check; an in-service state leaves
                        // serviceBlocked as it is.
                        if(hasStudentInfo() && (serviceState.getState() == ServiceState.STATE_EMERGENCY_ONLY || serviceState.getState() == ServiceState.STATE_OUT_OF_SERVICE))
                        {
                            checkCarrierBlock(serviceState, telephonyManager);
                        }
                        else if(TextUtils.isEmpty(telephonyManager.getSimOperator()))
                        {   //유심없이 테스트폰으로 국가코드 확인하는 경우에만 사용됨
                            // With an empty operator, the check runs on every state change,
                            // whatever the state.
                            checkCarrierBlock(serviceState, telephonyManager);
                        }
                    }

                    @Override
                    public void onDateChanged()
                    {
                        // A date change forces both the week and the day download, then resyncs
                        // through the normal entry point.
                        AccountStore.getInstance(getContext()).setWeekUpdateRequested(true);
                        AccountStore.getInstance(getContext()).setDayDownloadTime(null);
                        checkStudentInfo();
                    }

                    @Override
                    public void onMenuItemClick(int position, int itemType, DrawerMenuItem item)
                    {}
                });
            }
            else
            {
                AppLogger.error("사용자 통신사 정보가 없다.");
                // A null state means checkCarrierBlock adds only the network details to the
                // dialog, with no state name.
                checkCarrierBlock(null, tm);
            }
        }
        else
        {
            AppLogger.error("TelephonyManager 획득에 실패했다.");
        }

        attendanceFragment = new AttendanceCheckFragment();
        replaceFragment(attendanceFragment);

        // Assigned after checkCarrierBlock may already have run above. Code that uses
        // activityContext must run after this line.
        activityContext = this;

        getSupportActionBar().setTitle(getString(R.string.menu_check_attendance));
        setTitleText(getString(R.string.its_today_schedule_tag));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        speak(String.format(getResources().getString(R.string.tts_move_to_screen), getResources().getString(R.string.menu_check_attendance)));
        setLoadingVisibility(View.GONE);
        checkStudentInfo();
    }

    /**
     * True only when the name, token and student number are all non-empty. A null or "" value for
     * any of them counts as no registration.
     */
    public final boolean hasStudentInfo()
    {
        UserPrefs pref = UserPrefs.getInstance(getContext());

        String name, token, sNumber;

        name = pref.getStudentName();
        token = pref.getToken();
        sNumber = pref.getSNumber();

        return (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(sNumber));
    }

    /**
     * Blocks service only when the server-wide flag and the student's own flag are both set. Each
     * call overwrites serviceBlocked, so a later call with a flag cleared unblocks the screen.
     */
    public final void checkCarrierBlock(ServiceState serviceState, TelephonyManager telephonyManager)
    {
        AppLogger.info("공 휴대폰 체크 실시");

        // check carrier block flag
        ServerConfig serverConfig = ServerConfig.getInstance(getContext());
        UserPrefs userPrefs = UserPrefs.getInstance(getContext());

        AppLogger.info("대학 공휴대폰 체크상태 : " + serverConfig.getCarrierBlockYn() + "  /  개인별 공휴대폰 체크상태 : " + userPrefs.getIsCarrierCheck());

        // carrier full block flag
        boolean serverBlock = !(TextUtils.isEmpty(serverConfig.getCarrierBlockYn()) || serverConfig.getCarrierBlockYn().equalsIgnoreCase("N"));

        // carrier full block flag for a person
        boolean personalBlock = !(TextUtils.isEmpty(userPrefs.getIsCarrierCheck()) || userPrefs.getIsCarrierCheck().equalsIgnoreCase("N"));

        if (serverBlock && personalBlock)
        {
            // request service blocked.
            serviceBlocked = true;
            AppLogger.info("공 휴대폰 금지 정책에 의해 서비스 거절됨 " + serviceBlocked);

            StringBuilder details = new StringBuilder("");

            // This may be null. The service state is null when called from onCreate.
            if(telephonyManager != null)
            {
                // Each network field falls back to "n/a" when empty, so the dialog always has
                // three labelled lines.
                details.append("Country : " + (TextUtils.isEmpty(telephonyManager.getNetworkCountryIso()) ? "n/a" : telephonyManager.getNetworkCountryIso()) + "\n");
                details.append("OperatorId : " + (TextUtils.isEmpty(telephonyManager.getNetworkOperator()) ? "n/a" : telephonyManager.getNetworkOperator()) + "\n");
                details.append("NetworkName : " + (TextUtils.isEmpty(telephonyManager.getNetworkOperatorName()) ? "n/a" : telephonyManager.getNetworkOperatorName()) + "\n");
                details.append("\n");
            }

            // Adds a readable name for the service state. Unknown codes are shown as their raw
            // number.
            if(serviceState != null)
            {
                switch (serviceState.getState())
                {
                    case ServiceState.STATE_IN_SERVICE:
                        details.append("IN_SERVICE");
                        break;
                    case ServiceState.STATE_OUT_OF_SERVICE:
                        details.append("OUT_OF_SERVICE");
                        break;
                    case ServiceState.STATE_EMERGENCY_ONLY:
                        details.append("EMERGENCY_ONLY");
                        break;
                    case ServiceState.STATE_POWER_OFF:
                        details.append("POWER_OFF");
                        break;
                    default:
                        details.append("UNKNOWN STATE : " + serviceState.getState());
                }
            }

            showDeviceNotAllowed(details.toString());
        }
        else
        {
            serviceBlocked = false;
        }
    }

    /**
     * The message is the formatted not-allowed text with the server's argument, a blank line, then
     * the details. The dialog cannot be cancelled, and its only button finishes the activity.
     */
    public final void showDeviceNotAllowed(String details)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.dialog_tag));
        builder.setMessage(String.format(getString(R.string.error_empty_device_not_allowed), ServerConfig.getInstance(getContext()).getNotAllowedMessageArg()) + "\n\n" + details);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });

        // An exception while showing the dialog is only logged, and the activity then stays open
        // with serviceBlocked set.
        try
        {
            if(!isFinishing())
            {
                builder.show();
            }
        }
        catch (Exception e)
        {
            AppLogger.error("공단말 불허 팝업 예외 : " + e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.refresh_menu_item_v2, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The refresh item starts a throttled sync. The event still goes on to the superclass.
        if(item.getItemId() == R.id.refresh_menu_item)
        {
            onRefreshRequested();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The first tap in a 30000 ms window forces week and day downloads and resyncs. For example, a
     * tap 10 s after a refresh only shows the prevent_ddos toast.
     */
    public final void onRefreshRequested()
    {
        if(!refreshPending)
        {
            refreshPending = true;
            scheduleRefreshReset();

            speak(getResources().getString(R.string.reload));

            AccountStore.getInstance(getContext()).setWeekUpdateRequested(true);
            AccountStore.getInstance(getContext()).setDayDownloadTime(null);

            checkStudentInfo();
        }
        else
        {
            Toast.makeText(getContext(), getString(R.string.prevent_ddos), Toast.LENGTH_SHORT).show();
            speak(getString(R.string.prevent_ddos));
        }
    }

    /**
     * The single entry point for a sync, called from onResume, onRefreshRequested and the
     * date-change callback.
     */
    public final void checkStudentInfo()
    {
        if(!serviceBlocked)
        {
            AppLogger.info("화면 갱신 개시");
            if(hasStudentInfo())
            {
                AppLogger.info("사용자 정보 존재");
                setLoadingVisibility(View.VISIBLE);
                requestInfo();
            }
            else
            {
                AppLogger.info("사용자 정보 없음");
                // Clears any partial registration data, so the registration screen starts from
                // nothing.
                UserPrefs.getInstance(getContext()).clear();
                AccountStore.getInstance(activityContext).setDayDownloadTime(null);

                speak(getResources().getString(R.string.no_student_information));
                Toast.makeText(getContext(), getString(R.string.no_student_information) + "\n" + getString(R.string.certificate_warning), Toast.LENGTH_SHORT).show();

                goToRegistration();
            }
        }
        else
        {
            AppLogger.error("공단말, 서비스 거부됨");
        }
    }

    public final void goToRegistration()
    {
        Intent intent = new Intent(getContext(), RegistStudActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a registration screen that is already in the task
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
        finish();
    }

    /**
     * Acts only when super.onKeyDown returns true. Back then needs two presses within 2000 ms to
     * finish. Other keys return the result of a second super.onKeyDown call.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (super.onKeyDown(keyCode, event))
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_BACK:
                    if (!exitPending)
                    {
                        exitPending = true;

                        Toast.makeText(getContext(), getString(R.string.exit), Toast.LENGTH_SHORT).show();
                        speak(getString(R.string.exit));

                        scheduleExitReset();
                    }
                    else
                    {
                        exitPending = false;
                        finish();
                    }

                    // Back always returns false here, whether it started or completed the double
                    // press.
                    return false;
            }

            return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    /**
     * Puts every value into the URL path, joined by underscores, and posts with an empty body.
     * Result 1 goes to checkAppVersion, results 0 and 2 go to showApiError, and a transport error
     * posts message 4.
     */
    public final void requestInfo()  //설명 : 학생 출석 정보 싱크를 맞추기 위해 떄때마다 정보 받음
    {
        AppLogger.info("통합 API 요청 개시");
        ServerConfig serverConfig = ServerConfig.getInstance(getContext());
        String url = serverConfig.getServerUrl();
        String suuid = UserPrefs.getInstance(getContext()).getSNumber();
        String token = UserPrefs.getInstance(getContext()).getToken();
        String device = "S";
        String osver = Build.VERSION.RELEASE;
        String model = Build.MODEL;

        String name;

        try
        {
            byte[] namebytes = model.getBytes();
            // Base64.DEFAULT ends its output with a newline, which trim removes so the name fits
            // into the path.
            name = Base64.encodeToString(namebytes,  Base64.DEFAULT).trim();
        }
        catch (Exception e)
        {
            AppLogger.error("failed to encoding model name : " + e.getMessage());
            name = "unknown";
        }

        String appver = String.valueOf(AttendanceUtils.getVersionCode(getContext()));
        // An empty value means no day data is stored yet; processDayData treats it as needing a
        // download too.
        String newac = TextUtils.isEmpty(AccountStore.getInstance(getContext()).getDayDownloadTime()) ? "" : AccountStore.getInstance(getContext()).getDayDownloadTime();
        // "Y" asks the server for the week's lectures, as set by refresh, a date change, or a week
        // save that has not yet succeeded.
        String week = AccountStore.getInstance(getContext()).isWeekUpdateRequested() ? "Y" : "N";
        String language = AttendanceUtils.getLanguageCode(getContext());

        // Eleven values fill the eleven %s slots: the fourth is always empty and the eighth is
        // always "as2". For example, suuid "123" and token "t" begin the path
        // "/sacApp2/json/123_S_t__…".
        url += String.format("/sacApp2/json/%s_%s_%s_%s_%s_%s_%s_%s_%s_%s_%s@getInfo.json", suuid, device, token, "", osver, name, appver, "as2", newac, week, language);

        AppLogger.error("url : " + url);

        Request<String> getInfoReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    AppLogger.info("responseGetInfo : " +  response.toString());
                    if(!TextUtils.isEmpty(response))
                    {
                        try
                        {
                            JSONObject outer = new JSONObject(response);
                            // optInt returns 0 when "result" is missing or not a number, so such a
                            // response takes the error branch.
                            int result = outer.optInt("result");

                            // Result codes other than 0, 1 and 2 fall out of the switch and
                            // nothing more happens.
                            switch(result)
                            {
                                case 0:
                                    String errorMessage = outer.optString("value");

                                    if(!TextUtils.isEmpty(errorMessage))
                                    {
                                        // The server's "value" text is treated as an error key, so
                                        // token-type codes here lead to re-registration.
                                        showApiError(errorMessage);
                                    }
                                    else
                                    {
                                        showApiError("error.api.system_err");
                                    }
                                    break;
                                case 1: // 버전체크 후 정상 케이스, 나머지 업데이트에 대해 확인 실시
                                    AppLogger.debug("responseGetInfo : 통신 결과 성공");
                                    checkAppVersion(outer);
                                    break;
                                case 2:
                                    showApiError("error.api.data_not_found");
                                    break;
                            }
                        }
                        catch(Exception e)
                        {
                            AppLogger.error("getInfo 알 수 없는 오류" + e.getMessage());
                            showApiError("error.api.system_err");
                        }
                    }
                }
                catch(Exception e)
                {
                    setLoadingVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The 1000 ms delay goes through messageHandler, which shows the ignore, retry or
                // close dialog.
                messageHandler.sendEmptyMessageDelayed(4, 1000L);
            }
        })
        {
            // Always empty: all request data travels in the URL built above.
            @Override
            public Map<String, String> getParams()
            {
                Map<String, String> param = new HashMap<> ();
                return param;
            };
        };

        getInfoReq.setRetryPolicy(retryPolicy);
        requestQueue.add(getInfoReq);
    }

    /**
     * The key is stored before the version is compared, because failed-log decryption reads it
     * from CipherKeyStore. Beacons are stored on every response. After that, the current version
     * decides between a blocking update dialog, an optional one, or going straight on to the week
     * data.
     */
    public final void checkAppVersion(final JSONObject outer)    //설명 : 앱 최신, 강제 업데이트 확인
    {
        try
        {
            AppLogger.info("responseGetInfo : 버젼체크 매번 실시.");
            JSONObject version = outer.optJSONObject("version");
            String keyS = version.optString("key");

            if(!TextUtils.isEmpty(keyS))
            {
                // Stored before any parsing that can throw, so a later version or beacon error
                // still leaves the new key in place.
                byte[] key = keyS.getBytes(Charset.forName("UTF-8"));
                CipherKeyStore.getInstance().setKey(key);

                JSONObject essential = version.optJSONObject("essential");
                JSONObject latest = version.optJSONObject("latest");

                // A non-numeric version string makes Integer.valueOf throw; the catch below passes
                // the exception message to showApiError.
                int essentialVer = Integer.valueOf(essential.optString("version"));
                int latestVer = Integer.valueOf(latest.optString("version"));
                int currentVer = AttendanceUtils.getVersionCode(getContext());

                AppLogger.info("버전체크결과\n필수버전 : " + essentialVer + " 최신버전 : " + latestVer + " 현재버전 : " + currentVer);

                ArrayList<BeaconInfo> beaconList = new ArrayList<>();
                JSONArray beaconArray = version.optJSONArray("m_beacon");

                // A missing "m_beacon" array makes the loop throw, which ends in showApiError
                // before any version decision.
                for(int i = 0; i < beaconArray.length(); i++)
                {
                    JSONObject beacon = beaconArray.optJSONObject(i);
                    BeaconInfo item = new BeaconInfo();

                    item.apType = beacon.optString("ap_type");
                    item.localAddress = beacon.optString("local_address");
                    item.macAddress = beacon.optString("mac_address");

                    beaconList.add(item);
                }

                ServerConfig.getInstance(getContext()).setBeaconList(beaconList);

                // For example, with current 5: essential 6 gives the blocking dialog; essential 4
                // and latest 6 give the optional dialog; latest 5 or lower goes straight on.
                if(currentVer < essentialVer)
                {   // 강제 업데이트
                    speak(getResources().getString(R.string.version_upgrade_dialog_essential_message));

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.version_upgrade_dialog_essential_title));
                    builder.setMessage(getString(R.string.version_upgrade_dialog_essential_message));
                    builder.setPositiveButton(getString(R.string.version_upgrade_dialog_market_button_title), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            speak(getResources().getString(R.string.version_upgrade_dialog_market_button_title));

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id="+ getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            // After opening the store page, the activity finishes, so the sync
                            // goes no further.
                            finish();
                        }
                    });

                    builder.setNegativeButton(getString(R.string.version_upgrade_dialog_exit_button_title), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            speak(getResources().getString(R.string.version_upgrade_dialog_exit_button_title));
                            finish();
                        }
                    });

                    versionDialog = builder.create();
                    if(!isFinishing())
                    {
                        versionDialog.show();
                    }
                }
                else if(currentVer < latestVer)
                {   // 선택 업데이트
                    speak(getResources().getString(R.string.version_upgrade_dialog_message));

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setCancelable(false);
                    builder.setTitle(getString(R.string.version_upgrade_dialog_title));
                    builder.setMessage(getString(R.string.version_upgrade_dialog_message));
                    builder.setPositiveButton(getString(R.string.version_upgrade_dialog_market_button_title), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            speak(getResources().getString(R.string.version_upgrade_dialog_market_button_title));

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id="+ getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            // The store opens but the activity stays, and processWeekData does not
                            // run from this button.
                            startActivity(intent);
                        }
                    });

                    builder.setNegativeButton(getString(R.string.version_upgrade_dialog_close_button_title), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            AppLogger.info("responseGetInfo : 버젼체크 통과.. 업데이트 있으나 속행");
                            speak(getResources().getString(R.string.version_upgrade_dialog_close_button_title));
                            // Only the close button of the optional dialog lets the sync go on.
                            processWeekData(outer);
                        }
                    });

                    versionDialog = builder.create();
                    versionDialog.show();
                }
                else if(currentVer >= latestVer)
                {   // 통과
                    AppLogger.info("responseGetInfo : 버젼체크 통과.. 최신버전");
                    processWeekData(outer);   // 일주일치 업데이트
                }
            }
            else
            {
                // An empty key ends the pass without storing beacons or comparing versions.
                showApiError("버전체크 암호화 키 다운로드 실패 : " + keyS);
            }
        }
        catch (Exception e)
        {
            showApiError(e.getMessage());
        }
    }

    /**
     * Works in two modes chosen by the AccountStore week flag. For example, with the flag off and
     * download = 1, it sets the flag and calls itself; that call saves the week, clears the flag
     * and calls itself again; the third call sees weekCheckPending and moves on to processDayData.
     */
    public final void processWeekData(JSONObject outer)  //개설 : 1/1주일치 검사 => 1/1일치 검사
    {
        try
        {
            AppLogger.info("responseGetInfo : 일주일치 데이터 프로세스 개시..");
            boolean bUpdateRequested = AccountStore.getInstance(getContext()).isWeekUpdateRequested();
            if(bUpdateRequested)
            {
                AppLogger.info("responseGetInfo : 일주일치 데이터 업데이트 필요..");
                // The lecture database is made ready before the week rows are cleared and written.
                ensureLectureDb();
                weekDataList.clear();

                JSONArray weekDataArray = outer.optJSONArray("weekdata");
                if(weekDataArray != null)
                {
                    for (int i = 0; i < weekDataArray.length(); i++)
                    {
                        JSONObject weekdata = weekDataArray.optJSONObject(i);
                        weekDataList.add(weekdata);
                    }
                }

                // On success, the week flag is cleared and the method calls itself again to reach
                // the day step. On failure, the flag stays set, so the next request sends week "Y"
                // again.
                if(saveWeekData())
                {
                    AppLogger.info("responseGetInfo : 일주일치 데이터 로컬 DB기록 성공");
                    speak(getString(R.string.lecture_information_request_complete));
                    Toast.makeText(getContext(), getString(R.string.lecture_information_request_complete), Toast.LENGTH_SHORT).show();
                    AccountStore.getInstance(getContext()).setWeekUpdateRequested(false);
                    processWeekData(outer);
                    return;
                }
                else
                {
                    AppLogger.info("responseGetInfo : 일주일치 데이터 로컬 DB기록 실패");
                    showApiError(getString(R.string.error));
                    return;
                }
            }
            else
            {
                AppLogger.info("responseGetInfo : 일주일치 데이터 업데이트 필요성 검사..");
                JSONArray weekdownyn = outer.optJSONArray("weekdownyn");
                if(weekdownyn != null && weekdownyn.length() > 0)
                {
                    AppLogger.info("responseGetInfo : 사용자 주차 정보 기억..");
                    // Only the first array element is read. optInt gives 0 for a missing value, so
                    // the stored week becomes "0".
                    String curweek = String.valueOf(weekdownyn.getJSONObject(0).optInt("cur_week"));
                    String totalweek = String.valueOf(weekdownyn.getJSONObject(0).optInt("total_week"));
                    UserPrefs pref = UserPrefs.getInstance(getContext());
                    pref.setUserCurrentWeek(curweek);
                    pref.setUserTotalWeek(totalweek);

                    boolean weekDownyn = weekdownyn.getJSONObject(0).optInt("download") == 1 ? true : false;

                    if(weekDownyn && weekCheckPending == false)
                    {
                        // Turns false into true, so a second download = 1 in the same pass goes to
                        // processDayData.
                        weekCheckPending = !weekCheckPending;
                        AppLogger.info("responseGetInfo : 검사결과 일주일 데이터 업데이트 필요 확인됨..");
                        AccountStore.getInstance(getContext()).setWeekUpdateRequested(weekDownyn);
                        processWeekData(outer);
                        return;
                    }
                    else
                    {
                        AppLogger.info("responseGetInfo : 검사결과 일주일 데이터 업데이트 불필요..");
                        processDayData(outer);
                        return;
                    }
                }
                else
                {
                    // The pass ends here with an error, which also hides the loading indicator.
                    AppLogger.error("[오류] 일주일 업데이트 여부를 알 수 있는 값이 없다.");
                    showApiError(getString(R.string.error));
                    return ;
                }
            }
        }
        catch (Exception e)
        {
            showApiError(e.getMessage());
        }
    }

    /**
     * Opens the database and calls the helper's onCreate on it directly. Any exception is
     * swallowed, and the helper is closed in every case.
     */
    public final void ensureLectureDb()
    {
        LectureDatabaseHelper dbhelper = new LectureDatabaseHelper(getContext(), "lecture.sqlite", null, Integer.parseInt(getString(R.string.db_version)));

        try
        {
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            dbhelper.onCreate(db);
            db.close();
        }
        catch (Exception e)
        {
        }
        finally
        {
            dbhelper.close();
        }
    }

    /**
     * Logs every row, then replaces the stored week lectures with weekDataList using mode 0. It
     * returns insertLectures' result, or false when an exception also hides the loading indicator.
     */
    public final boolean saveWeekData()
    {
        //debugging
        for(int i = 0; i < weekDataList.size(); i++)
        {
            AppLogger.error("------------------------------------------");
            AppLogger.error("포지션 : " + i);
            AppLogger.error("강의명 : " + ((JSONObject)weekDataList.get(i)).optString("curriculum_nm"));
            AppLogger.error("요일값 : " + ((JSONObject)weekDataList.get(i)).optString("day_week"));
            AppLogger.error("------------------------------------------");
        }

        LectureDatabaseHelper dbhelper = new LectureDatabaseHelper(getContext(), "lecture.sqlite", null, Integer.parseInt(getString(R.string.db_version)));

        boolean ret = false;

        try
        {
            SQLiteDatabase db = dbhelper.getWritableDatabase();

            dbhelper.clearWeekLectures(db);
            ret = dbhelper.insertLectures(db, weekDataList, 0);
            db.close();
        }
        catch (Exception e)
        {
            AppLogger.error("[오류] 한 주 데이터 로컬DB insert 실패 error : " + e.getMessage());
            setLoadingVisibility(View.GONE);
            return ret;
        }
        finally
        {
            dbhelper.close();
        }

        return ret;
    }

    /**
     * Day rows are saved when no download time is stored or the server sends "Y". In either case,
     * processExtendsData follows, so the sync goes on even when the day save fails.
     */
    public final void processDayData(JSONObject outer)
    {
        try
        {
            AppLogger.info("responseGetInfo : 일일 데이터 프로세스 개시..");
            JSONArray daydownynArray = outer.optJSONArray("daydownyn");
            String newac = TextUtils.isEmpty(AccountStore.getInstance(getContext()).getDayDownloadTime()) ? "" : AccountStore.getInstance(getContext()).getDayDownloadTime();
            // A missing "daydownyn" array or empty first element throws here, which ends in
            // showApiError.
            boolean daydownyn = daydownynArray.optJSONObject(0).optString("day_download_yn").equalsIgnoreCase("Y") ? true : false;

            String currTime = daydownynArray.optJSONObject(0).optString("curr_time");
            if(!TextUtils.isEmpty(currTime))
            {
                try
                {
                    // Server time comes as yyyyMMddHHmmss text and is shown in the title as
                    // yyyy-MM-dd. A parse failure only leaves the title as it was.
                    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    Date date = df.parse(currTime);
                    df.applyPattern("yyyy-MM-dd");
                    String today = df.format(date);

                    setTitleText(getString(R.string.its_today_schedule_tag) + " (" + today + ")");
                }
                catch (Exception e)
                {
                    AppLogger.error("currTime parse failed. " + e.getMessage());
                }
            }

            // For example, a stored time with "N" from the server skips the download, while an
            // empty stored time downloads even with "N".
            if(TextUtils.isEmpty(newac) || daydownyn)
            {
                AppLogger.info("responseGetInfo : 일일 데이터 업데이트 필요..");
                dayDataList.clear();

                JSONArray dayDataArray = outer.optJSONArray("daydata");
                // A missing "daydata" array still reaches saveDayData with an empty list, which
                // clears the stored day lectures.
                if(dayDataArray != null)
                {
                    AppLogger.error("daydata : " + outer.toString());
                    for (int i = 0; i < dayDataArray.length(); i++)
                    {
                        JSONObject daydata = dayDataArray.getJSONObject(i);
                        dayDataList.add(daydata);
                    }
                }
                else
                {
                    AppLogger.error("daydata : " + outer.toString());
                    AppLogger.error("[오류] 일일치 업데이트를 받아야 함에도 데이터가 없다.");
                }

                AppLogger.info("1일치 데이터 요청 통신 완료, 총 " + dayDataList.size() + "건");

                if(saveDayData())
                {
                    AppLogger.info("1일치 강좌 다운로드 성공, 최종 1일치 데이터 받은 시간 기록 : " + currTime + " : " + (new SimpleDateFormat("yyyy년MM월dd일 HH시mm분ss초")).format(new Date()));
                    // Recorded only when the save succeeded, so a failed save is downloaded again
                    // at the next sync.
                    AccountStore.getInstance(getContext()).setDayDownloadTime(currTime);
                }
                else
                {
                    AppLogger.error("[오류] 1일치 강좌 다운로드 Insert 실패, 배열길이 :" + dayDataList.size());
                }
            }
            else
            {
                AppLogger.info("responseGetInfo : 일일 데이터 업데이트 불필요..");
            }

            // Runs whether the day data was downloaded, skipped or failed to save.
            processExtendsData(outer);
        }
        catch (Exception e)
        {
            showApiError(e.getMessage());
        }
    }

    /**
     * Replaces the stored day lectures with dayDataList using mode 1. An exception returns false
     * without logging.
     */
    public final boolean saveDayData()
    {
        LectureDatabaseHelper dbhelper = new LectureDatabaseHelper(getContext(), "lecture.sqlite", null, Integer.parseInt(getString(R.string.db_version)));

        boolean ret = false;

        try
        {
            SQLiteDatabase db = dbhelper.getWritableDatabase();

            dbhelper.clearLectures(db);
            ret = dbhelper.insertLectures(db, dayDataList, 1);
            db.close();
        }
        catch (Exception e)
        {
            return ret;
        }
        finally
        {
            dbhelper.close();
        }

        return ret;
    }

    /**
     * The presence of "extendsData" alone decides the stored "Y"/"N" flag. Notices are parsed only
     * when the array has entries, and completeSync always runs afterwards.
     */
    public final void processExtendsData(JSONObject outer)
    {
        JSONObject extendsData = outer.optJSONObject("extendsData");

        if(extendsData != null)
        {
            UserPrefs.getInstance(getContext()).setNewUnivVersionUserYN("Y");

            JSONArray global_notify_value = extendsData.optJSONArray("global_notify_value");
            if(global_notify_value != null && global_notify_value.length() > 0)
            {
                AppLogger.info("전역 공지가 있다. " + global_notify_value.length() + " 건");
                parseGlobalNotices(global_notify_value);
            }
            else
            {
                AppLogger.info("전역 공지가 없다.");
            }
        }
        else
        {
            UserPrefs.getInstance(getContext()).setNewUnivVersionUserYN("N");
        }

        completeSync(true);
    }

    /**
     * Keeps only notices whose start is before now, whose end is after now, and whose number is
     * not in the dismissed list. A null child leaves null dates, so parsing throws and that notice
     * is dropped.
     */
    public final void parseGlobalNotices(JSONArray global_notify_value)
    {
        if(global_notify_value != null)
        {
            ArrayList<GlobalNotice> list = new ArrayList<GlobalNotice>();

            for(int i = 0; i < global_notify_value.length(); i++)
            {
                GlobalNotice item = new GlobalNotice();
                try
                {
                    JSONObject child = global_notify_value.optJSONObject(i);

                    if(child != null)
                    {
                        item.title = child.optString("global_notify_title");
                        item.contents = child.optString("global_notify_contents");
                        item.no = String.valueOf(child.optInt("global_notify_no"));
                        item.startDate = child.optString("global_notify_start_date");
                        item.endDate = child.optString("global_notify_end_date");
                    }
                }
                catch (Exception e)
                {
                }

                try
                {
                    Calendar now = Calendar.getInstance();
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();

                    DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
                    String nomoreNo = UserPrefs.getInstance(getContext()).getNoMoreGlobalNotifyNo();

                    now.setTime(new Date());
                    start.setTime(df.parse(item.startDate));
                    end.setTime(df.parse(item.endDate));

                    // The dismissed numbers are a semicolon-separated list, wrapped in semicolons
                    // so matches are whole numbers only. For example, with "3;7", notice 7 matches
                    // ";7;" and is skipped, while notice 37 does not match.
                    if(start.before(now) && end.after(now) && (";" + nomoreNo + ";").contains(";" + item.no + ";") == false)
                    {
                        list.add(item);
                    }
                }
                catch (Exception e)
                {
                    AppLogger.error("failed to parse date");
                }
            }

            if(list.size() > 0)
            {
                showGlobalNotices(list);
            }
        }
    }

    /**
     * Builds and shows one dialog per notice in the same loop, so several notices stack at once.
     * "Don't show again" records the notice number, and close only dismisses.
     */
    public final void showGlobalNotices(ArrayList<GlobalNotice> list)
    {
        for(int i = 0; i < list.size(); i++)
        {
            speak(list.get(i).title + " " + list.get(i).contents);

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setTitle(list.get(i).title);
            dialog.setMessage(list.get(i).contents);

            final String noticeNo = list.get(i).no;

            dialog.setPositiveButton(getString(R.string.nomore_show), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    speak(getResources().getString(R.string.nomore_show));
                    UserPrefs.getInstance(getContext()).appendNoMoreGlobalNotifyNo(noticeNo);
                }
            });

            dialog.setNegativeButton(getString(R.string.close), null);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    speak(getResources().getString(R.string.close));
                }
            });

            if(!isFinishing())
            {
                dialog.create().show();
            }
        }
    }

    /**
     * Reloads the fragment's attendance while it is attached, then checks for stored failed logs,
     * which ends the pass.
     */
    public final void completeSync(boolean bNew)
    {
        updateUserInfo();

        if (attendanceFragment.isAdded())
        {
            attendanceFragment.loadAttendance(bNew);
        }

        checkFailedLogs();
    }

    /**
     * Returns null when opening or reading the log database throws an SQLiteException; callers
     * treat null the same as no logs.
     */
    public final SparseArray loadFailedLogs()
    {
        SparseArray logs = null;

        try
        {
            FailedLogDbHelper dbhelper = new FailedLogDbHelper(this, "log.sqlite", null, Integer.parseInt(getString(R.string.log_db_version)));

            SQLiteDatabase db = dbhelper.getReadableDatabase();
            logs = dbhelper.getFailedLogs(db);
            db.close();

            dbhelper.close();
        }
        catch(SQLiteException e)
        {
        }

        return logs;
    }

    /**
     * OK passes the logs to uploadFailedLogs with deletion off. Remove asks for confirmation
     * through RemoveLogListener. onProcessComplete runs right away, without waiting for either
     * button.
     */
    public final void checkFailedLogs()
    {
        final SparseArray logs = loadFailedLogs();

        if(logs != null && logs.size() > 0)
        {
            AppLogger.info("저장된 실패 출결 정보 발견, 처리 필요");
            speak(getString(R.string.log_send_dialog_default_message));

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
            dialog.setTitle(getString(R.string.notification));
            dialog.setMessage(getString(R.string.log_send_dialog_default_message));
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface arg0, int arg1)
                {
                    speak(getString(R.string.ok));
                    uploadFailedLogs(logs, false);
                }
            });
            dialog.setNegativeButton(getString(R.string.remove), new RemoveLogListener(this, logs));

            if(!isFinishing())
            {
                dialog.create().show();
            }
        }
        else
        {
            AppLogger.info("저장된 실패 출결 정보가 없다.");
        }

        onProcessComplete();
    }

    /**
     * Clearing weekCheckPending lets the next sync trigger a week download again. The spoken
     * summary includes the fragment's row count and the current time.
     */
    public final void onProcessComplete()
    {
        String token = UserPrefs.getInstance(getContext()).getToken();
        AppLogger.info("프로세스완료, 완료시 기록된 사용자 로그인 토큰 : " + (TextUtils.isEmpty(token) ? "" : "****"));
        weekCheckPending = false;
        setLoadingVisibility(View.GONE);

        if (attendanceFragment.isAdded())
        {
            speak(new StringBuilder(getResources().getString(R.string.tts_attend_proc_complete)).append(String.format(getResources().getString(R.string.tts_attend_proc_complete_count), String.valueOf(attendanceFragment.getListCount()))).append(String.format(getResources().getString(R.string.tts_attend_proc_complete_time), getDateTimeText())).toString());
        }
    }

    /**
     * Each stored entry is Base64 text of an encrypted, serialized object. With deleteLogs
     * true, each non-null entry is deleted from the log database.
     */
    public final void uploadFailedLogs(SparseArray logs, boolean deleteLogs)   //설명 : 저장된 암호화 로그를 복호화 후 역직렬화
    {
        if(logs != null && logs.size() > 0)
        {
            SparseArray failedEventSet = new SparseArray();

            for (int i = 0; i < logs.size(); i++)
            {
                String encodedLog = (String)logs.get(logs.keyAt(i));

                // The key and IV come from CipherKeyStore. The key is the one stored by
                // checkAppVersion, so this needs a version check earlier in the process.
                Key key = CipherUtil.createKey(new String(CipherKeyStore.getInstance().getKey(), Charset.forName("UTF-8")));
                String initVector = new String(CipherKeyStore.getInstance().getInitVector(), Charset.forName("UTF-8"));

                byte[] encryptedLog = BaseEncoding.base64().decode(encodedLog);

                ByteArrayOutputStream targetStream = new ByteArrayOutputStream();

                // Entries that fail to decrypt or deserialize are left out of failedEventSet, so
                // the removal path never deletes them.
                if (CipherUtil.decrypt(key, initVector, encryptedLog, targetStream))
                {
                    ByteArrayInputStream bis = new ByteArrayInputStream(targetStream.toByteArray());

                    try
                    {
                        ObjectInput in = new ObjectInputStream(bis);
                        // Keeps the database key, so a later delete removes the matching row.
                        failedEventSet.put(logs.keyAt(i), ObjectUtil.cast(in.readObject()));
                        in.close();
                    }
                    catch (ClassNotFoundException e)
                    {
                    }
                    catch (IOException e)
                    {
                    }
                }
            }

            if (failedEventSet.size() <= 0)
            {
                AppLogger.info("암호화된 출결 데이터 없음");
                return;
            }

            int num = failedEventSet.size();
            AppLogger.info("실패된 항목 출석 체크 개시, 사이즈 : " + num);
            setLoadingVisibility(View.VISIBLE);

            for (int i = 0; i < num; i++)
            {
                try
                {
                    int key = failedEventSet.keyAt(i);
                    // Entries that deserialize to null are skipped and stay in the database.
                    if (failedEventSet.get(key) == null)
                    {
                        AppLogger.info((i) + " 번 실패 항목 항목 데이터 null, continue");
                    }
                    else
                    {
                        if (deleteLogs == false)
                        {
                            ObjectUtil.cast(failedEventSet.get(key));
                            throw null;
                        }
                        else
                        {
                            AppLogger.info((i) + " 번 실패 항목 항목 데이터 파기됨, continue ");
                            deleteFailedLog(key);
                        }
                    }
                }
                catch (Exception e)
                {
                    AppLogger.error("출석 기록 오류 : " + i + " msg : " + e.getMessage() + " obj : " + failedEventSet);
                }
            }

            setLoadingVisibility(View.GONE);
        }
    }

    /**
     * Deletes the log row whose key is num. A false result from deleteLog shows a removal-failed
     * toast.
     */
    public final void deleteFailedLog(int num)
    {
        FailedLogDbHelper dbhelper = new FailedLogDbHelper(getContext(), "log.sqlite", null, Integer.parseInt(getString(R.string.log_db_version)));

        SQLiteDatabase db = dbhelper.getWritableDatabase();

        boolean ret = dbhelper.deleteLog(db, num);
        db.close();

        if(ret == true)
        {
            AppLogger.info("실패강좌 이미 처리된 항목이라 삭제함 ID : "+ num);
        }
        else
        {
            Toast.makeText(getContext(), getString(R.string.log_send_task_failed_remove_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An empty message does nothing, not even hide the loading indicator. The three account codes,
     * in any case, show a toast and re-register; other messages go through getApiErrorMessage into
     * an error dialog.
     */
    public final void showApiError(String msg)
    {
        if(!TextUtils.isEmpty(msg))
        {
            if("error.api.tokeninvalid".equalsIgnoreCase(msg) || "error.api.incorrect_phone".equalsIgnoreCase(msg) || "error.api.mac_dup_check".equalsIgnoreCase(msg))
            {
                Toast.makeText(getContext(), AttendanceUtils.getApiErrorMessage(msg, getContext()), Toast.LENGTH_SHORT).show();
                speak(AttendanceUtils.getApiErrorMessage(msg, getContext()));
                handleInvalidToken();
            }
            else
            {
                String tmsg = AttendanceUtils.getApiErrorMessage(msg, getContext());
                speak(tmsg);
                showMessageDialog(getString(R.string.error), tmsg, false, true);
                AppLogger.error("통신 실패,  msg : " + msg);
            }

            setLoadingVisibility(View.GONE);
        }
    }
}
