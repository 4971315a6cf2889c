/*
 * Screen fragment that shows ten on/off push-notification switches in a RecyclerView, loads their
 * values from the server and posts them back. Loading goes fetchPrefsOnce, then requestUserPref,
 * then populateItems, which rebuilds the shared items list and refreshes the adapter. Saving goes
 * save button, then a confirm dialog, then requestSavePref, which posts the token plus each
 * switch's key and value. On success the handler shows a dialog whose OK button reloads. Both
 * requests share progressDialog and the loading flag through dismissProgress. A tokeninvalid or
 * incorrect_phone reply from either request clears the stored user data and restarts at the
 * registration screen.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_PushSetting.PushSettingItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_PushSetting.PushSettingSwitchItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Relies on BaseFragment for speakText, requestQueue and retryPolicy, which are used here but not
 * declared in this class.
 */
public class PushSettingFragment extends BaseFragment{

    public RecyclerView recyclerView;
    /**
     * Rows for the switch list. populateItems clears and refills this same list instead of
     * replacing it, and requestSavePref reads the current switch values from it when building its
     * parameters.
     */
    public ArrayList<PushSettingItem> items = new ArrayList();

    //Keys
    public static final String PUSH_ATTEND_KEY = "push_attend_yn";
    /**
     * Each key has two uses: populateItems reads it as a field of the loaded JSON object, and
     * requestSavePref sends it back as a POST parameter name. A key must therefore match the
     * server's field name in both directions.
     */
    public static final String PUSH_MIDDLE_KEY = "push_middle_yn";
    public static final String PUSH_LEAVE_KEY = "push_leave_yn";
    public static final String PUSH_AUTH_KEY = "push_auth_yn";
    public static final String PUSH_NOTIFY_KEY = "push_notify_yn";
    public static final String PUSH_SUPPLEMENT_KEY = "push_supplement_yn";
    public static final String PUSH_OBJECTION_KEY = "push_objection_yn";
    public static final String PUSH_CHANGE_PLAN_KEY = "push_change_plan_yn";
    public static final String PUSH_CAUTION_KEY = "push_caution_yn";
    public static final String PUSH_ETC_KEY = "push_etc_yn";

    public PushSettingAdapter adapter;

    /**
     * Set to true only in fetchPrefsOnce and reset only in dismissProgress, which every finishing
     * path of both requests calls. While it is true, further fetchPrefsOnce calls do nothing.
     */
    public boolean loading;
    /**
     * Reassigned by each request when it starts, so dismissProgress always acts on the most
     * recently shown dialog.
     */
    public ProgressDialog progressDialog;

    public Button saveButton, cancelButton;

    private static final int MESSAGE_SAVE_SUCCESS = 0;
    /**
     * Uses the no-argument Handler constructor, which binds to the Looper of the thread that
     * creates the fragment. A save success is posted here as an empty message, so the dialog is
     * built from the handler's queue rather than inside the Volley callback.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SAVE_SUCCESS:
                    speakText(getString(R.string.push_save_success_msg));

                    // The dialog's OK button calls fetchPrefsOnce, so the switches are reloaded
                    // from what the server stored rather than left as edited.
                    AlertDialog.Builder successDialog = new AlertDialog.Builder(getContext());

                    successDialog.setTitle(getString(R.string.dialog_tag));
                    successDialog.setMessage(getString(R.string.push_save_success_msg));
                    successDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            fetchPrefsOnce();
                        }
                    });
                    // Does not show the dialog while the host activity is finishing.
                    if (!getActivity().isFinishing()) {
                        successDialog.show();
                    }
                    break;
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent and not attached here; the fragment framework attaches the
        // returned view.
        View view = inflater.inflate(R.layout.push_setting_fragment, null);
        initViews(view);

        return view;
    }

    private void initViews(View view){
        recyclerView = view.findViewById(R.id.qna_article_recycler_list);

        //cancel , save btn
        cancelButton = view.findViewById(R.id.push_setting_cancel_btn);
        saveButton = view.findViewById(R.id.push_setting_save_btn);

        // The adapter starts with the empty items list; rows appear only after a load response
        // reaches populateItems.
        adapter = new PushSettingAdapter(items, getContext());
        //Divider
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        //linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Only announces a toggle and does not save anything. The text is the formatted
        // state-change string with the row title, followed by the on or off phrase. The value is
        // compared to "Y" ignoring case, so "y" gives the on phrase and "N" or anything else gives
        // the off phrase.
        adapter.setOnSwitchChangeListener(new PushSettingAdapter.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(PushSettingSwitchItem item) {

                StringBuilder sb = new StringBuilder();
                sb.append(String.format(getString(R.string.tts_push_item_state_change), item.title));
                sb.append( item.value.equalsIgnoreCase("Y") ?
                        getString(R.string.tts_push_item_state_on) :
                        getString(R.string.tts_push_item_state_off)
                );

                speakText(sb.toString());
            }
        });

        // Saving needs two taps: the save button opens a confirm dialog and only its OK button
        // calls requestSavePref. The negative button has a null listener, so it just closes the
        // dialog.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakText(getString(R.string.push_save_confirm_msg));

                AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getContext());
                confirmDialog.setTitle(getString(R.string.dialog_tag));
                confirmDialog.setMessage(getString(R.string.push_save_confirm_msg));
                confirmDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestSavePref();
                    }
                });
                confirmDialog.setNegativeButton(getString(R.string.cancel_btn), null);
                if (!getActivity().isFinishing()) {
                    confirmDialog.show();
                }
            }
        });

        // Finishes the activity without sending any request, so switch changes that were never
        // saved are not sent to the server.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    /**
     * Leaves the dialog alone when it is null or no longer showing, so a second call after
     * handleTokenInvalid has already dismissed it does no harm. It always resets loading, which
     * lets fetchPrefsOnce run again.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        loading = false;
    }

    /**
     * Closes the progress dialog first so it is not left open while the screen is replaced. It
     * then clears the stored prefs and user info and opens the registration activity with NEW_TASK
     * and CLEAR_TASK, which removes the existing task's activities. Finally it finishes this
     * activity.
     */
    private void handleTokenInvalid() {
        // TTS 음성 출력
        speakText(getString(R.string.error_api_tokeninvalid));

        dismissProgress();

        UserPrefs.getInstance(getContext()).clear();
        AccountStore.getInstance(getContext()).setUserInfo(null);

        Intent intent = new Intent(getContext(), RegistStudActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * requestUserPref only queues an asynchronous request, so loading stays true until that
     * request's response or error path calls dismissProgress. setAdapter runs at once, before any
     * response, and the rows are filled in later by populateItems.
     */
    public void fetchPrefsOnce() {
        if (!loading) {
            loading = true;
            requestUserPref();
            recyclerView.setAdapter(adapter);
        }
    }

    //ArrayList 에 데이터 넣어주는 부분
    public final void populateItems(JSONObject prefs) {
        // Clearing first means each load replaces the rows rather than adding to them, so the list
        // always ends with exactly ten switch rows. They appear in the order of the add calls
        // below: attend, middle, leave, auth, notify, supplement, objection, change plan, caution,
        // etc.
        items.clear();

        // optString returns an empty string for a key the JSON lacks; the value lines below turn
        // that into "N".
        KeyValue attend = new KeyValue(PUSH_ATTEND_KEY, prefs.optString(PUSH_ATTEND_KEY));
        KeyValue middle = new KeyValue(PUSH_MIDDLE_KEY, prefs.optString(PUSH_MIDDLE_KEY));
        KeyValue leave = new KeyValue(PUSH_LEAVE_KEY, prefs.optString(PUSH_LEAVE_KEY));
        KeyValue auth = new KeyValue(PUSH_AUTH_KEY, prefs.optString(PUSH_AUTH_KEY));
        KeyValue notify = new KeyValue(PUSH_NOTIFY_KEY, prefs.optString(PUSH_NOTIFY_KEY));
        KeyValue supplement = new KeyValue(PUSH_SUPPLEMENT_KEY, prefs.optString(PUSH_SUPPLEMENT_KEY));
        KeyValue objection = new KeyValue(PUSH_OBJECTION_KEY, prefs.optString(PUSH_OBJECTION_KEY));
        KeyValue changePlan = new KeyValue(PUSH_CHANGE_PLAN_KEY, prefs.optString(PUSH_CHANGE_PLAN_KEY));
        KeyValue caution = new KeyValue(PUSH_CAUTION_KEY, prefs.optString(PUSH_CAUTION_KEY));
        KeyValue etc = new KeyValue(PUSH_ETC_KEY, prefs.optString(PUSH_ETC_KEY));


        //출석
        PushSettingSwitchItem attendPush = new PushSettingSwitchItem();
        // Every row gets viewType 0.
        attendPush.viewType = 0;
        attendPush.key = attend.key;
        // Reduces any server value to "Y" or "N". For example, "" becomes "N", "y" or "Y" becomes
        // "Y", and "1" or "true" becomes "N" because only a case-insensitive match on "Y" counts
        // as on. Every row below applies the same rule.
        attendPush.value = (TextUtils.isEmpty(attend.value) ? "N" : attend.value).equalsIgnoreCase("Y") ? "Y" : "N";
        attendPush.title = getString(R.string.push_attend_title_msg);
        attendPush.description = getString(R.string.push_attend_description_msg);

        // Key, title and description come from the middle entry; the value is normalized the same
        // way as the attend row.
        PushSettingSwitchItem middlePush = new PushSettingSwitchItem();
        middlePush.viewType = 0;
        middlePush.key = middle.key;
        middlePush.value = (TextUtils.isEmpty(middle.value) ? "N" : middle.value).equalsIgnoreCase("Y") ? "Y" : "N";
        middlePush.title = getString(R.string.push_middle_title_msg);
        middlePush.description = getString(R.string.push_middle_description_msg);

        //조퇴
        PushSettingSwitchItem leavePush = new PushSettingSwitchItem();
        leavePush.viewType = 0;
        leavePush.key = leave.key;
        leavePush.value = (TextUtils.isEmpty(leave.value) ? "N" : leave.value).equalsIgnoreCase("Y") ? "Y" : "N";
        leavePush.title = getString(R.string.push_leave_title_msg);
        leavePush.description = getString(R.string.push_leave_description_msg);

        // Auth row, built in the same four steps as the rows above.
        PushSettingSwitchItem authPush = new PushSettingSwitchItem();
        authPush.viewType = 0;
        authPush.key = auth.key;
        authPush.value = (TextUtils.isEmpty(auth.value) ? "N" : auth.value).equalsIgnoreCase("Y") ? "Y" : "N";
        authPush.title = getString(R.string.push_auth_title_msg);
        authPush.description = getString(R.string.push_auth_description_msg);

        // Notify row, built in the same four steps as the rows above.
        PushSettingSwitchItem notifyPush = new PushSettingSwitchItem();
        notifyPush.viewType = 0;
        notifyPush.key = notify.key;
        notifyPush.value = (TextUtils.isEmpty(notify.value) ? "N" : notify.value).equalsIgnoreCase("Y") ? "Y" : "N";
        notifyPush.title = getString(R.string.push_notify_title_msg);
        notifyPush.description = getString(R.string.push_notify_description_msg);

        //보충
        PushSettingSwitchItem supPush = new PushSettingSwitchItem();
        supPush.viewType = 0;
        supPush.key = supplement.key;
        supPush.value = (TextUtils.isEmpty(supplement.value) ? "N" : supplement.value).equalsIgnoreCase("Y") ? "Y" : "N";
        supPush.title = getString(R.string.push_supplement_title_msg);
        supPush.description = getString(R.string.push_supplement_description_msg);

        //이의 제기
        PushSettingSwitchItem objectionPush = new PushSettingSwitchItem();
        objectionPush.viewType = 0;
        objectionPush.key = objection.key;
        objectionPush.value = (TextUtils.isEmpty(objection.value) ? "N" : objection.value).equalsIgnoreCase("Y") ? "Y" : "N";
        objectionPush.title = getString(R.string.push_objection_title_msg);
        objectionPush.description = getString(R.string.push_objection_description_msg);

        //학사일정 변경 안내
        PushSettingSwitchItem changePlanPush = new PushSettingSwitchItem();
        changePlanPush.viewType = 0;
        changePlanPush.key = changePlan.key;
        changePlanPush.value = (TextUtils.isEmpty(changePlan.value) ? "N" : changePlan.value).equalsIgnoreCase("Y") ? "Y" : "N";
        changePlanPush.title = getString(R.string.push_change_plan_title_msg);
        changePlanPush.description = getString(R.string.push_change_plan_description_msg);

        //유의(주의)사항 안내
        PushSettingSwitchItem cautionPush = new PushSettingSwitchItem();
        cautionPush.viewType = 0;
        cautionPush.key = caution.key;
        cautionPush.value = (TextUtils.isEmpty(caution.value) ? "N" : caution.value).equalsIgnoreCase("Y") ? "Y" : "N";
        cautionPush.title = getString(R.string.push_caution_title_msg);
        cautionPush.description = getString(R.string.push_caution_description_msg);

        //기타
        PushSettingSwitchItem etcPush = new PushSettingSwitchItem();
        etcPush.viewType = 0;
        etcPush.key = etc.key;
        etcPush.value = (TextUtils.isEmpty(etc.value) ? "N" : etc.value).equalsIgnoreCase("Y") ? "Y" : "N";
        etcPush.title = getString(R.string.push_etc_title_msg);
        etcPush.description = getString(R.string.push_etc_description_msg);

        //arrayList 담기
        items.add(attendPush);
        items.add(middlePush);
        items.add(leavePush);
        items.add(authPush);
        items.add(notifyPush);
        items.add(supPush);
        items.add(objectionPush);
        items.add(changePlanPush);
        items.add(cautionPush);
        items.add(etcPush);

        // Needed because the list was changed in place; without this call the adapter would keep
        // showing the old rows. It makes the adapter rebind every row.
        adapter.notifyDataSetChanged();
    }

    /**
     * POSTs the stored token and reads the JSON field result. 0 means an error code is in value, 1
     * means the preferences object is in value, and 2 means there are none; any other number falls
     * through with no message. Every path through the response ends in dismissProgress via
     * finally. A transport error takes the user away from this screen.
     */
    public final void requestUserPref() {
        // Shows the progress dialog and keeps it in the field so dismissProgress can close it
        // later.
        progressDialog = ProgressDialog.show(getContext(), getString(R.string.system_in_progress), getString(R.string.system_in_request) + "\n" + getString(R.string.waiting));
        String serverUrl = ServerConfig.getInstance(getContext()).getServerUrl();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl + "/sacApp2/viewUserPref.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    AppLogger.debug("requestUserPref : " + response.toString());
                    JSONObject root = new JSONObject(response);
                    // optInt gives 0 when result is missing or not numeric, so a JSON body without
                    // a usable result takes the error branch.
                    int result = root.optInt("result");
                    switch (result) {
                        case 0:
                            String msg = root.optString("value");
                            if (!TextUtils.isEmpty(msg)) {
                                // Both codes are handled as a lost session by handleTokenInvalid;
                                // any other code is turned into a message by
                                // AttendanceUtils.getApiErrorMessage.
                                if ("error.api.tokeninvalid".equalsIgnoreCase(msg) || "error.api.incorrect_phone".equalsIgnoreCase(msg)) {
                                    handleTokenInvalid();
                                } else {
                                    String errorMsg = AttendanceUtils.getApiErrorMessage(msg, getContext());

                                    // TTS 음성 출력
                                    speakText(errorMsg);
                                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();

                                    AppLogger.error("[\uc624\ub958] \uc0ac\uc6a9\uc790 \ud658\uacbd\uc124\uc815 \ud1b5\uc2e0 \uc2e4\ud328 , result : " + result + " msg : " + msg.toString() );
                                }
                            } else {
                                // TTS 음성 출력
                                speakText(getString(R.string.network_error));
                                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 1:
                            // optJSONObject returns null when value is absent or not an object; in
                            // that case the rows are not rebuilt and no message is shown.
                            JSONObject value = root.optJSONObject("value");
                            if (value != null) {
                                AppLogger.error("value : " + value.toString());

                                populateItems(value);
                            }
                            break;
                        case 2:
                            // TTS 음성 출력
                            speakText(getString(R.string.no_data));
                            Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                            AppLogger.debug("\ud658\uacbd\uc124\uc815\uac12\uc774 \ud558\ub098\ub3c4 \uc5c6\ub2e4.");
                            break;
                    }
                } catch (Exception e) {
                    // Reached when the body is not valid JSON or a step above throws; it logs the
                    // exception, speaks the network error text and shows no toast.
                    AppLogger.error("[\uc624\ub958] \ud658\uacbd\uc124\uc815 \ubaa9\ub85d \uc608\uc678 \ubc1c\uc0dd : " + e.getMessage());

                    // TTS 음성 출력
                    speakText(getString(R.string.network_error));
                } finally {
                    // Runs after every branch, including handleTokenInvalid, which has already
                    // dismissed the dialog; dismissProgress copes with that repeat call.
                    dismissProgress();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load leaves this screen: the alert is built with setCancelable(false),
                // so back or an outside tap cannot close it and OK is the only way out. OK opens
                // AttendanceCheckActivity with CLEAR_TOP and SINGLE_TOP, which reuse an existing
                // instance lower in the stack, and finishes this activity.
                dismissProgress();

                // TTS 음성 출력
                speakText(getString(R.string.unable_yet_warning));
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

                alert.setCancelable(false);
                alert.setTitle(getString(R.string.dialog_tag));
                alert.setMessage(getString(R.string.unable_yet_warning));
                alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // TTS 음성 출력
                        speakText(getString(R.string.ok));

                        Intent intent = new Intent(getContext(), AttendanceCheckActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
                if (!getActivity().isFinishing()) {
                    alert.show();
                }
            }
        }) {
            // Volley reads these form parameters when it builds the request body, so the token is
            // read then rather than when requestUserPref is called.
            @Override
            public Map<String, String> getParams() {
                // 서버에 요청 파라미터 전송
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", UserPrefs.getInstance(getContext()).getToken());
                return params;
            }
        };

        // retryPolicy and requestQueue are inherited fields; the request is sent only once it is
        // added to the queue.
        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);
    }

    /**
     * 사용자 환경설정 정보를 저장하는 요청
     */
    public final void requestSavePref() {
        // Has the same result handling as requestUserPref, with three differences. Result 1 posts
        // MESSAGE_SAVE_SUCCESS to the handler instead of parsing a value. An exception is only
        // logged. A transport error keeps the user on this screen.
        progressDialog = ProgressDialog.show(getContext(), getString(R.string.system_in_progress), getString(R.string.system_in_request) + "\n" + getString(R.string.waiting));
        String serverUrl = ServerConfig.getInstance(getContext()).getServerUrl();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, serverUrl + "/sacApp2/saveUserPref.do", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    AppLogger.debug("requestSavePref : " + response.toString());
                    JSONObject root = new JSONObject(response);

                    // A body without a numeric result again counts as 0 and takes the error
                    // branch.
                    int result = root.optInt("result");

                    switch (result) {
                        case 0:
                            String msg = root.optString("value");
                            if (!TextUtils.isEmpty(msg)) {
                                if ("error.api.tokeninvalid".equalsIgnoreCase(msg) || "error.api.incorrect_phone".equalsIgnoreCase(msg)) {
                                    handleTokenInvalid();
                                } else {
                                    String errorMsg = AttendanceUtils.getApiErrorMessage(msg, getContext());

                                    // TTS 음성 출력
                                    speakText(errorMsg);
                                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();

                                    AppLogger.error("[\uc624\ub958] \uc0ac\uc6a9\uc790 \ud658\uacbd\uc124\uc815 \ud1b5\uc2e0 \uc2e4\ud328 , result : " + result + " msg : " + msg.toString() );
                                }
                            } else {
                                // TTS 음성 출력
                                speakText(getString(R.string.network_error));
                                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();

                            }
                            break;
                        // Only posts the message; the success dialog and the reload after OK
                        // happen in messageHandler.
                        case 1:
                            //환경설정 저장이 잘 됬다는 메시지 다이얼로그 띄우기
                            messageHandler.sendEmptyMessage(MESSAGE_SAVE_SUCCESS);
                            break;
                    }
                } catch (Exception e) {
                    // An unparsable response is only logged, with no speech or toast; finally
                    // still closes the progress dialog.
                    AppLogger.error("[\uc624\ub958] \ud658\uacbd\uc124\uc815 \ubaa9\ub85d \uc608\uc678 \ubc1c\uc0dd : " + e.getMessage());
                } finally {
                    dismissProgress();
                }
            }
        }, new Response.ErrorListener() {

            // After a failed save the screen stays open and items still holds the edited switches,
            // so the user can press save again.
            @Override
            public void onErrorResponse(VolleyError error) {
                // TTS 음성 출력
                speakText(getString(R.string.network_error));
                Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();

                dismissProgress();
            }
        }) {
            // Sends the token plus one parameter per switch row, named by its key. With the ten
            // rows from populateItems that makes eleven parameters, such as push_attend_yn=Y. The
            // values are those in items when Volley builds the body, not when the save was
            // confirmed. Because the map is a HashMap, a key that appeared twice would keep only
            // its last value.
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("token", UserPrefs.getInstance(getContext()).getToken());
                if (items != null) {
                    for (PushSettingItem item : items) {
                        // Only switch rows are sent; any other PushSettingItem in the list adds no
                        // parameter.
                        if (item instanceof PushSettingSwitchItem) {
                            PushSettingSwitchItem switchItem = (PushSettingSwitchItem) item;
                            // An empty switch value is sent as "N"; any other value is sent
                            // exactly as stored on the item.
                            params.put(switchItem.key, TextUtils.isEmpty(switchItem.value) ? "N" : switchItem.value);
                        }
                    }
                }
                return params;
            }
        };

        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);
    }
}
