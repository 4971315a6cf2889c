/*
 * Lists the lecture summaries read through a local SQLite helper and, once one is tapped, flips a
 * ViewFlipper to a panel of five channel toggles and nine answer buttons. onCreateView opens the
 * database helper before initViews. initViews wires the adapter and buttons, loads the list and
 * clicks the first channel so a channel is preset. Tapping an answer opens a confirmation dialog
 * whose Yes button posts the lecture, channel and answer to the server through Volley.
 * selectedItem, selectedChannel and selectedAnswer carry choices from the click handlers into the
 * request. progressDialog and searching are shared by loading, sending and dismissProgress.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClickerFragment extends BaseFragment {
    public ViewFlipper viewFlipper;
    public RecyclerView recyclerView;
    public LinearLayout selectLayout;
    public RelativeLayout noLectureLayout;

    /**
     * Raw list shared by reference with the adapter; loadItems clears and refills this same
     * instance, so replacing it after initViews would detach it from the adapter.
     */
    public ArrayList items;
    public ClickerAdapter adapter;
    public LectureDatabaseHelper dbHelper;
    public ProgressDialog progressDialog;

    /**
     * Guards startSearch against re-entry; set there and reset only by dismissProgress.
     */
    public boolean searching;
    /**
     * True while the answer panel is showing; kept in step with the ViewFlipper and reported
     * through listener.
     */
    public boolean flipped;
    public OnFlipListener listener;

    /**
     * Lecture tapped in the list; assigned only by the item click handler and read later, when
     * Volley builds the request parameters.
     */
    public LectureSummary selectedItem;

    /**
     * Both selections hold view ids, not positions; 0 means nothing chosen yet.
     */
    public int selectedChannel = 0;
    public int selectedAnswer = 0;
    /**
     * Keyed by view id. SparseArray keeps keys sorted by value, so indexOfKey gives the rank of an
     * id among the registered buttons, and that rank plus one is what the server receives as order
     * or number.
     */
    public final SparseArray<ToggleButton> channelButtons = new SparseArray<>();
    public final SparseArray<Button> answerButtons = new SparseArray<>();

    /**
     * Makes the five toggles act as a single choice: the clicked one is checked and every other
     * registered toggle is unchecked.
     */
    public View.OnClickListener channelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            selectedChannel = id;
            // A ToggleButton flips its own state before its click listener runs, so without this,
            // clicking the channel that is already checked would leave it unchecked.
            channelButtons.get(selectedChannel).setChecked(true);

            for (int i = 0; i < channelButtons.size(); i++) {
                int key = channelButtons.keyAt(i);
                ToggleButton buttonTemp = channelButtons.get(key);
                if (key != selectedChannel) {
                    buttonTemp.setChecked(false);
                }
            }
        }
    };
    public View.OnClickListener answerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Refuses an answer until a channel is chosen; initViews normally presets channel 1
            // through performClick.
            if(selectedChannel == 0) {
                showStatus(getString(R.string.no_turn));
                Toast.makeText(getContext(), getString(R.string.no_turn),Toast.LENGTH_SHORT).show();
                return;

            }
            // Stores the tapped button's id; an id of 0 is treated as no answer.
            int id = v.getId();
            selectedAnswer = id;
            if(selectedAnswer == 0){
                showStatus(getString(R.string.no_answer));
                Toast.makeText(getContext(), getString(R.string.no_answer),Toast.LENGTH_SHORT).show();
                return;
            }

            // indexOfKey returns a negative value for an id not in the map, which sends control to
            // the else branch below. Example: if the ids rank in declaration order, tapping
            // answer3Button after cha2Button gives indexes 1 and 2, shown and sent as channel 2,
            // answer 3.
            final int channelIndex = channelButtons.indexOfKey(selectedChannel);
            final int answerIndex = answerButtons.indexOfKey(selectedAnswer);

            if(channelIndex > -1 && answerIndex > -1) {

                //채널과 답안을 확인하는 팝업
                showStatus(Integer.toString(channelIndex + 1) + getString(R.string.trial) + " " + String.format(getString(R.string.send_answer), Integer.toString(answerIndex + 1)));
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(Integer.toString(channelIndex + 1) + getString(R.string.trial) + " " + String.format(getString(R.string.send_answer), Integer.toString(answerIndex + 1)));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showStatus(getString(R.string.yes));

                        // Only the Yes button sends; the URL is the configured base URL plus the
                        // clicker save path.
                        String url = ServerConfig.getInstance(getContext()).getBaseUrl() + "/sacApp2/clickerSave.do";
                        sendAnswerRequest(url,channelIndex,answerIndex);

                    }
                });

                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showStatus(getString(R.string.no));
                        dialog.dismiss();
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        showStatus(getString(R.string.cancel_btn));
                    }
                });
                // Back cancels the dialog, which only records a status and sends nothing.
                builder.setCancelable(true);
                // Skipped when the activity is finishing, because a dialog shown for a window that
                // is going away can fail.
                if (!getActivity().isFinishing())
                    builder.show();
            }
            else{ // 선택한 차시나 답안 버튼을 찾지 못한 경우
                showStatus(getString(R.string.no_turn_and_no_answer));
                Toast.makeText(getContext(), getString(R.string.no_turn_and_no_answer),Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Builds the list and the selection panel; dbHelper must already exist because this ends by
     * calling loadItems.
     */
    private void initViews(View view) {
        items = new ArrayList();
        adapter = new ClickerAdapter(getContext(), items);

        viewFlipper = view.findViewById(R.id.clicker_viewflipper);

        recyclerView = view.findViewById(R.id.clicker_lv);
        selectLayout = view.findViewById(R.id.clicker_select_ll);
        noLectureLayout = view.findViewById(R.id.clicker_no_lecture_rl);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // Only LectureSummary rows open the answer panel; the instanceof test also rejects null,
        // and other row types are ignored.
        adapter.setOnItemClickListener(new ClickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int section, ListItem item) {
                if (item != null && item instanceof LectureSummary) {
                    selectedItem = (LectureSummary) item;

                    // Animations are set before showNext so that the push-in and push-out
                    // transition plays for this flip.
                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.in_view_push));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.out_view_push));
                    viewFlipper.showNext();
                    flipped = true;
                    if (listener != null) {
                        listener.onFlipChanged(flipped);
                    }
                }
            }
        });

        // Registration starts from empty maps each time a view is built, so no entry refers to a
        // button from an earlier view.
        channelButtons.clear();
        answerButtons.clear();

        // Each button is bound to its shared listener and stored under its own id; the click
        // handlers rely on that id being the key.
        ToggleButton channelButtonTemp = selectLayout.findViewById(R.id.cha1Button);
        channelButtonTemp.setOnClickListener(channelClickListener);
        channelButtons.put(R.id.cha1Button, channelButtonTemp);

        channelButtonTemp = selectLayout.findViewById(R.id.cha2Button);
        channelButtonTemp.setOnClickListener(channelClickListener);
        channelButtons.put(R.id.cha2Button, channelButtonTemp);

        channelButtonTemp = selectLayout.findViewById(R.id.cha3Button);
        channelButtonTemp.setOnClickListener(channelClickListener);
        channelButtons.put(R.id.cha3Button, channelButtonTemp);

        channelButtonTemp = selectLayout.findViewById(R.id.cha4Button);
        channelButtonTemp.setOnClickListener(channelClickListener);
        channelButtons.put(R.id.cha4Button, channelButtonTemp);

        channelButtonTemp = selectLayout.findViewById(R.id.cha5Button);
        channelButtonTemp.setOnClickListener(channelClickListener);
        channelButtons.put(R.id.cha5Button, channelButtonTemp);


        // The nine answer buttons follow the same pattern with answerClickListener.
        Button answerButtonTemp = selectLayout.findViewById(R.id.answer1Button);
        answerButtonTemp.setOnClickListener(answerClickListener);
        answerButtons.put(R.id.answer1Button,answerButtonTemp);

        answerButtonTemp = selectLayout.findViewById(R.id.answer2Button);
        answerButtonTemp.setOnClickListener(answerClickListener);
        answerButtons.put(R.id.answer2Button,answerButtonTemp);

        answerButtonTemp = selectLayout.findViewById(R.id.answer3Button);
        answerButtonTemp.setOnClickListener(answerClickListener);
        answerButtons.put(R.id.answer3Button,answerButtonTemp);

        answerButtonTemp = selectLayout.findViewById(R.id.answer4Button);
        answerButtonTemp.setOnClickListener(answerClickListener);
        answerButtons.put(R.id.answer4Button,answerButtonTemp);

        answerButtonTemp = selectLayout.findViewById(R.id.answer5Button);
        answerButtonTemp.setOnClickListener(answerClickListener);
        answerButtons.put(R.id.answer5Button,answerButtonTemp);

        answerButtonTemp = selectLayout.findViewById(R.id.answer6Button);
        answerButtonTemp.setOnClickListener(answerClickListener);
        answerButtons.put(R.id.answer6Button,answerButtonTemp);

        answerButtonTemp = selectLayout.findViewById(R.id.answer7Button);
        answerButtonTemp.setOnClickListener(answerClickListener);
        answerButtons.put(R.id.answer7Button,answerButtonTemp);

        answerButtonTemp = selectLayout.findViewById(R.id.answer8Button);
        answerButtonTemp.setOnClickListener(answerClickListener);
        answerButtons.put(R.id.answer8Button,answerButtonTemp);

        answerButtonTemp = selectLayout.findViewById(R.id.answer9Button);
        answerButtonTemp.setOnClickListener(answerClickListener);
        answerButtons.put(R.id.answer9Button,answerButtonTemp);


        // The list loads first; performClick then runs channelClickListener, so channel 1 is
        // selected and checked by default.
        loadItems();
        channelButtons.get(R.id.cha1Button).performClick();
    }

    /**
     * Returns the index of the lecture that ends soonest after now, counting only end times later
     * today, with seconds zeroed. Example: at 10:30 with end times 09:00, 11:00 and 13:00 the gaps
     * are none, 30 and 150 minutes, so index 1 is returned. Returns 0 for an empty list or when no
     * lecture is still ahead. A lecture at exactly the current minute is not chosen.
     */
    private int getNearestLectureIndex() {
        if (items != null && items.size() > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Seconds and milliseconds are zeroed so that the comparison below works at minute
            // precision.
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            Date curTime = new Date(cal.getTimeInMillis());

            int nearestIndex = 0;
            long minGap = Long.MAX_VALUE;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof LectureSummary) {
                    LectureSummary lecture = (LectureSummary) items.get(i);
                    if (!TextUtils.isEmpty(lecture.lectureEndTime)) {
                        // Splits an end time such as 10:45 into hour and minute. Entries without
                        // two digit-only parts, such as 10 or 10:4x, are skipped rather than
                        // failing in parseInt.
                        String hourStr = lecture.lectureEndTime.split(":")[0];
                        String minuteStr = lecture.lectureEndTime.split(":").length > 1 ? lecture.lectureEndTime.split(":")[1] : "";
                        if (TextUtils.isEmpty(hourStr) || !TextUtils.isDigitsOnly(hourStr) || TextUtils.isEmpty(minuteStr) || !TextUtils.isDigitsOnly(minuteStr)) {
                            continue;
                        }

                        // Places the end time on today's date. Calendar is lenient by default, so
                        // an hour such as 25 rolls into tomorrow instead of throwing.
                        cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(lecture.lectureEndTime.split(":")[0]));
                        cal.set(Calendar.MINUTE, Integer.parseInt(lecture.lectureEndTime.split(":")[1]));
                        cal.set(Calendar.SECOND, 0);
                        cal.set(Calendar.MILLISECOND, 0);
                        Date lectureTime = new Date(cal.getTimeInMillis());

                        if (curTime.before(lectureTime)) {
                            long gap = lectureTime.getTime() - curTime.getTime();
                            // The strict comparison keeps the earlier-listed lecture when two gaps
                            // are equal.
                            if (gap < minGap) {
                                minGap = gap;
                                nearestIndex = i;
                            }
                        }
                    }
                }
            }
            return nearestIndex;
        }
        return 0;
    }

    /**
     * Also clears searching, so every path that ends a load or a send releases the startSearch
     * guard.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        searching = false;
    }

    /**
     * Reached when the server reports an invalid token or phone: clears stored preferences and the
     * account, then restarts at the registration screen.
     */
    private void logout() {
        showStatus(getString(R.string.error_api_tokeninvalid));

        dismissProgress();
        UserPrefs.getInstance(getContext()).clear();
        AccountStore.getInstance(getContext()).setAccount(null);
        Intent intent = new Intent(getContext(), RegistStudActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this screen
        // after sign-out.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The helper lives as long as the view: it is created here and closed and nulled in
        // onDestroyView. The database version comes from a string resource, so a non-numeric value
        // throws NumberFormatException.
        dbHelper = new LectureDatabaseHelper(getContext(), "lecture.sqlite", null,
                Integer.parseInt(getString(R.string.db_version)));

        // Inflated without a parent, so layout parameters on the root element are not applied.
        View view = inflater.inflate(R.layout.clicker_fragment, null);

        initViews(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the helper after closing makes a repeated destroy a no-op.
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    public boolean isShowingAnswer() {
        return flipped;
    }
    /**
     * Returns from the answer panel to the list; does nothing when the list is already showing.
     */
    public void closeAnswer() {
        if (flipped) {
            viewFlipper.showPrevious();
            flipped = false;
            if (listener != null) {
                listener.onFlipChanged(flipped);
            }
        }
    }

    /**
     * loadItems runs synchronously, and its dismissProgress resets searching before returning, so
     * the flag only blocks a nested call made during the load.
     */
    public void startSearch() {
        if (!searching) {
            searching = true;
            loadItems();
        }
    }

    //서버에 답안에 대한 정보 전송
    public final void sendAnswerRequest(final String url, final int channelIndex, final int answerIndex) {

        progressDialog = ProgressDialog.show(getContext(), getString(R.string.sending),
                getString(R.string.send_answer_progress) + "\n" + getString(R.string.waiting));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            AppLogger.debug("responseClickerAnswer : " + response.toString());

                            // optInt yields 0 when result is missing or not numeric, which falls
                            // into the error case. A result other than 0, 1 or 2 shows nothing,
                            // though the dialog still closes in finally.
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.optInt("result");
                            switch (result) {
                                case 0:
                                    String value = jsonObject.optString("value");
                                    if (!TextUtils.isEmpty(value)) {
                                    // For every non-empty code the mapped message is toasted
                                    // first; the two session codes below then log the user out.
                                    final String apiErrorMsg = AttendanceUtils.getApiErrorMessage(value, getContext());
                                        Toast.makeText(getContext(), apiErrorMsg, Toast.LENGTH_SHORT).show();
                                        if ("error.api.tokeninvalid".equalsIgnoreCase(value) || "error.api.incorrect_phone".equalsIgnoreCase(value)) {
                                            logout();

                                        } else {
                                            // Any other code is shown as status, toasted and
                                            // logged.
                                            final String errorMsg = AttendanceUtils.getApiErrorMessage(value, getContext());
                                            showStatus(errorMsg);
                                            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                            AppLogger.error("[오류] 클리커 전송 오류 : " + value);
                                        }
                                    } else {
                                        AppLogger.error("[오류] 클리커 전송 실패 : " + jsonObject.toString());
                                        showStatus(getString(R.string.send_answer_task_failed));
                                        Toast.makeText(getContext(), getString(R.string.send_answer_task_failed), Toast.LENGTH_SHORT).show();
                                    }
                                    break;

                                case 1:

                                    String errorCode = jsonObject.optString("value");
                                    // A result of 1 with a non-empty value shows that raw value;
                                    // with no value the standard success message is used.
                                    if (!TextUtils.isEmpty(errorCode)) {
                                        showStatus(errorCode);
                                        Toast.makeText(getContext(), errorCode, Toast.LENGTH_SHORT).show();
                                    } else {
                                        showStatus(getString(R.string.send_answer_task_success));
                                        Toast.makeText(getContext(), getString(R.string.send_answer_task_success), Toast.LENGTH_SHORT).show();
                                    }
                                    break;

                                //서버에서 답안 전송에 실패한 경우
                                case 2:
                                    showStatus(getString(R.string.send_answer_task_failed));
                                    Toast.makeText(getContext(), getString(R.string.send_answer_task_failed), Toast.LENGTH_SHORT).show();

                                    break;
                            }
                        } catch (Exception e) {
                            // Covers JSON parse failures and any exception thrown by the handling
                            // above.
                            e.printStackTrace();
                            showStatus(getString(R.string.send_answer_task_failed));
                            Toast.makeText(getContext(), getString(R.string.send_answer_task_failed), Toast.LENGTH_SHORT).show();
                        } finally {
                            dismissProgress();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts and error HTTP statuses land here instead of
                        // onResponse; the dialog is closed the same way.
                        showStatus(getString(R.string.network_error));
                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("lno", String.valueOf(selectedItem.lectureNumber));
                params.put("token", UserPrefs.getInstance(getContext()).getToken());
                params.put("cno", String.valueOf(selectedItem.classNumber));
                params.put("order", String.valueOf(channelIndex + 1)); //인덱스를 1번부터 시작으로 하기 위해서
                params.put("number", String.valueOf(answerIndex + 1)); //인덱스를 1번부터 시작으로 하기 위해서
                params.put("locale", AttendanceUtils.getLanguageCode(getContext()));
                return params;
            }
        };

        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);

    }

    /**
     * Rebuilds the list from the local database synchronously on the calling thread, so the
     * progress dialog is shown and dismissed within this one call.
     */
    public final void loadItems() {
        progressDialog = ProgressDialog.show(getContext(), getString(R.string.searching),
                getString(R.string.waiting));

        items.clear();

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        boolean today = AttendanceUtils.isDailyKeyToday(getContext());
        ArrayList<LectureSummary> result = dbHelper.queryLectureSummaries(db, today);
        db.close();

        // An empty result shows the no-lecture layout in place of the list.
        if (result.size() == 0) {
            noLectureLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noLectureLayout.setVisibility(View.GONE);
            items.addAll(result);
            // After the adapter is notified, the list scrolls so the lecture ending soonest from
            // now sits at the top, or the first row when none remains.
            adapter.notifyDataSetChanged();
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(getNearestLectureIndex(), 0);
        }

        dismissProgress();
    }

    public void setListener(OnFlipListener listener) {
        this.listener = listener;
    }

    /**
     * Notified with the new state each time the answer panel opens or closes.
     */
    public interface OnFlipListener {
        void onFlipChanged(boolean flipped);
    }
}
