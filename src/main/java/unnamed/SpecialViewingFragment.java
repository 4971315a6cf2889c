/*
 * Shows the special lectures fetched from the server as a list, or an empty-state layout when
 * there are none. View setup builds the adapter over lectureItems and sends a POST request at
 * once. The Volley listener reads the JSON result code, fills and sorts lectureItems, then posts
 * to handler to switch the visible views. lectureItems is shared by the adapter, the listener and
 * the sort, so it is cleared before each request. An invalid-token or wrong-phone reply clears
 * stored user data and restarts at the registration screen.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.SpecialViewingDetailActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_SpecialLecture.SpecialLectureItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_SpecialLecture.SpecialLectureViewingItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * requestQueue and requestTag are not declared here, so they come from BaseFragment or a class
 * above it.
 */
public class SpecialViewingFragment extends BaseFragment {
    public RelativeLayout noLectureLayout;
    public RecyclerView recyclerView;
    public SpecialLectureAdapter adapter;
    /**
     * The same instance is handed to the adapter, so it must be changed in place rather than
     * replaced, or the adapter would keep showing the old list.
     */
    public ArrayList lectureItems;
    /**
     * A new dialog is made by each requestLectures call; it is null until the first request.
     */
    public ProgressDialog progressDialog;
    /**
     * Set to true only in refresh and cleared by dismissProgressDialog, so the first load from
     * initViews does not set it.
     */
    public boolean loading;

    /**
     * Message 0 shows the list and message 1 shows the empty layout, and both notify the adapter.
     * The response callback posts here instead of changing views itself.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    recyclerView.setVisibility(View.GONE);
                    noLectureLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    break;

                case 0:
                    recyclerView.setVisibility(View.VISIBLE);
                    noLectureLayout.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SpecialViewingFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, layout parameters from the container are not applied; the framework
        // attaches the returned view itself.
        View body = inflater.inflate(R.layout.special_viewing_fragment, null);

        // initViews also starts the first load, so the request goes out while the view is being
        // created.
        initViews(body);

        return body;
    }

    private void initViews(View bodyView) {
        recyclerView = (RecyclerView) bodyView.findViewById(R.id.special_viewing_list);
        noLectureLayout = (RelativeLayout) bodyView.findViewById(R.id.special_no_lecture_rl);

        // Created before the adapter because the adapter is given this exact list.
        lectureItems = new ArrayList<SpecialLectureItem>();

        adapter = new SpecialLectureAdapter(getContext(), lectureItems);

        adapter.setOnItemClickListener(new SpecialLectureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int eventKind, SpecialLectureItem item) {
                // Only eventKind 0 opens the detail screen, and only for SpecialLectureViewingItem
                // rows; other kinds and item types are ignored.
                if (eventKind == 0) {
                    if (item instanceof SpecialLectureViewingItem) {
                        SpecialLectureViewingItem viewItem = (SpecialLectureViewingItem) item;

                        Intent intent = new Intent(getContext(), SpecialViewingDetailActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses a detail activity already on the back
                        // stack and closes those above it, instead of stacking a second one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        // The detail screen must read the item under this same SPECIAL_LEC_ITEM
                        // key.
                        intent.putExtra("SPECIAL_LEC_ITEM", viewItem);

                        startActivity(intent);
                        // Must follow startActivity so the fade and hold animations replace the
                        // default transition.
                        getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
                    }
                }
            }
        });

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // Runs last, after the adapter and layout manager are attached, so the results have
        // somewhere to show.
        loadLectures();
    }

    private void dismissProgressDialog() {
        // The null check covers the case where no request has been sent yet.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // loading is cleared whether or not a dialog was showing, which lets refresh run again.
        loading = false;
    }

    private void requestLectures(String url) {
        // The list is emptied before the request is sent, and the adapter is told at once, so no
        // row of the old list stays shown if the request fails.
        progressDialog = ProgressDialog.show(getContext(), getString(R.string.special_lecture_list_header_title), getString(R.string.special_lecture_attendance_list_searching) + "\n" + getString(R.string.waiting));
        lectureItems.clear();
        adapter.notifyDataSetChanged();

        // The body comes from getParams below; Volley delivers both listeners on the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            AppLogger.log("responseSpecialResultList : " + response.toString());

                            JSONObject jsonObject = new JSONObject(response);
                            // optInt yields 0 when result is missing or not a number, so such a
                            // reply takes case 0.
                            int apiResult = jsonObject.optInt("result");
                            switch (apiResult) {
                                case 0:
                                    // An absent value leads to the generic network error branch
                                    // below.
                                    String valueString = jsonObject.optString("value");

                                    if (!TextUtils.isEmpty(valueString)) {
                                        //check error code for token
                                        if ("error.api.tokeninvalid".equalsIgnoreCase(valueString) || "error.api.incorrect_phone".equalsIgnoreCase(valueString)) {
                                            redirectToRegistration();
                                        } else {
                                            // Other codes are turned into display text by
                                            // AttendanceUtils, passed to reportMessage and shown
                                            // as a toast.
                                            String errMsg = AttendanceUtils.getApiErrorMessage(valueString, getContext());
                                            reportMessage(errMsg);
                                            Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
                                        }

                                    } else {

                                        speak(getString(R.string.network_error));
                                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                        AppLogger.error("[오류] 특강 출결 상세 데이터 통신 실패 , result : " + apiResult + " msg : " + valueString.toString());
                                    }

                                    break;
                                case 1: // lecture time
                                    // optJSONArray returns null when value is missing or is not an
                                    // array, and that case is handled as no data.
                                    JSONArray array = jsonObject.optJSONArray("value");
                                    if (array != null) {
                                        // Each element becomes a row with viewType 0; an element
                                        // that is not an object makes optJSONObject return null,
                                        // which jumps to the catch block below.
                                        for (int i = 0; i < array.length(); i++) {
                                            SpecialLectureViewingItem item = new SpecialLectureViewingItem();
                                            item.viewType = 0;
                                            item.startTime = array.optJSONObject(i).optString("start_time"); //start time
                                            item.endTime = array.optJSONObject(i).optString("end_time"); //end time
                                            item.curriculumName = array.optJSONObject(i).optString("curriculum_nm");
                                            item.teacherName = array.optJSONObject(i).optString("teacher_nm");
                                            item.roomName = array.optJSONObject(i).optString("room_nm");
                                            // Read with optInt, so a missing lecture number
                                            // becomes 0.
                                            item.lectureNo = array.optJSONObject(i).optInt("lecture_no");
                                            item.lectureDate = array.optJSONObject(i).optString("lecture_date"); //date
                                            item.lectureType = array.optJSONObject(i).optString("s_lecture_type");

                                            lectureItems.add(item);
                                        }

                                        // Sorting comes before the message, so the adapter is
                                        // notified once, with the final order.
                                        sortByStartTime(lectureItems);
                                        // An empty array still takes this branch: the sort returns
                                        // early and the empty list is shown instead of the
                                        // no-lecture layout.
                                        handler.sendEmptyMessage(0);
                                    } else {
                                        speak(getString(R.string.no_data));
                                        handler.sendEmptyMessage(1);
                                    }
                                    break;
                                // Result 2 is handled the same way as a missing array.
                                case 2:
                                    speak(getString(R.string.no_data));
                                    handler.sendEmptyMessage(1);
                                    break;
                                // Other result codes only close the dialog, through the finally
                                // block.
                                default:
                                    break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            speak(getString(R.string.network_error));
                            Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        } finally {
                            dismissProgressDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        speak(getString(R.string.network_error));
                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();

                        // lectureItems stays empty, as it was cleared before sending, and no view
                        // visibility changes.
                        dismissProgressDialog();
                    }
                }
        ) {
            // Volley calls this to build the form-encoded POST body from the stored token and the
            // current language code.
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("token", UserPrefs.getInstance(getContext()).getToken());
                params.put("locale", AttendanceUtils.getLanguageCode(getContext()));

                return params;
            }

            // Returns Volley's default headers unchanged.
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }
        };

        // The tag lets this request be found in the queue by requestTag.
        stringRequest.setTag(requestTag);
        requestQueue.add(stringRequest);
    }

    private void loadLectures() {
        // Both initViews and refresh load through here, appending the fixed endpoint path to the
        // server URL from ServerConfig.
        String url = ServerConfig.getInstance(getContext()).getServerUrl() + "/sacApp2/lectureReplace.do";

        requestLectures(url);
    }

    private void redirectToRegistration() {
        // The dialog is closed here because the activity is finished below.
        speak(getString(R.string.error_api_tokeninvalid));
        dismissProgressDialog();

        // Stored prefs and the account are cleared before the registration screen opens, so it
        // starts without the old user data.
        UserPrefs.getInstance(getContext()).clear();
        AccountStore.getInstance(getContext()).setAccount(null);

        Intent intent = new Intent(getContext(), RegistStudActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task, so Back cannot return to this screen; finish
        // then closes the current activity as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);
        getActivity().finish();
    }

    public void refresh() {
        // A call made while a refresh-started load is running is dropped, not queued.
        if (loading) {
            return;
        }

        loading = true;
        loadLectures();
    }

    /**
     * Sorts in place, latest start first, keyed on lectureDate + " " + startTime parsed as
     * "yyyyMMdd HH:mm". Null or empty lists are left untouched.
     */
    public final void sortByStartTime(ArrayList list) {
        if (list == null || list.size() == 0) return;

        // Latest start first
        Collections.sort(list, new Comparator<SpecialLectureItem>() {
            private int compareItems(SpecialLectureItem lhs, SpecialLectureItem rhs) {
                if (lhs instanceof SpecialLectureViewingItem && rhs instanceof SpecialLectureViewingItem) {
                    SpecialLectureViewingItem lhsItem = (SpecialLectureViewingItem) lhs;
                    SpecialLectureViewingItem rhsItem = (SpecialLectureViewingItem) rhs;
                    int result = 0;

                    DateFormat inputFormat;
                    // A new format is made for each comparison; lectureDate must give eight digits
                    // of year, month and day, and startTime must give hours and minutes, joined by
                    // a space.
                    inputFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
                    try {
                        Date lhsDate = inputFormat.parse(lhsItem.lectureDate + " " + lhsItem.startTime);
                        Date rhsDate = inputFormat.parse(rhsItem.lectureDate + " " + rhsItem.startTime);

                        // This reverses the natural order: for the same day, lhs 09:00 and rhs
                        // 10:30 give lhs before rhs, so 1 is returned and rhs sorts first; equal
                        // times return 0.
                        if (lhsDate.before(rhsDate)) {
                            result = 1;
                        } else if (rhsDate.before(lhsDate)) {
                            result = -1;
                        }
                    } catch (Exception e) {
                        AppLogger.error("[오류] 특강출결조회 아이템 시간순 정렬 실패 : " + e.getMessage());
                    }
                    return result;
                }

                // An item that is not a SpecialLectureViewingItem compares as equal to every other
                // item.
                return 0;
            }

            @Override
            public int compare(SpecialLectureItem lhs, SpecialLectureItem rhs) {
                return compareItems(lhs, rhs);
            }
        });
    }


}
