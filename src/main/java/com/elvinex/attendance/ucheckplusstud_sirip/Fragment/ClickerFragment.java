/*
 * Shows the lectures stored in a local SQLite database as a list, and lets the student send a
 * clicker answer for the chosen lecture over HTTP. Picking a lecture stores it and flips a
 * ViewFlipper to an answer pad that has five turn toggles, which act as a radio group, and nine
 * answer buttons. Confirming an answer posts the lecture, class, turn and answer positions
 * together with the token and locale. The result code in the JSON reply decides which message is
 * passed to say and shown as a toast. The turn and answer selections are kept as view IDs, and the
 * flip state is reported to an optional listener. The loading dialog and mProcessLock are shared
 * by list loading and answer sending, and dismissLoadingDialog resets both.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import unnamed.ClickerAdapter;
import unnamed.LectureDatabaseHelper;
import unnamed.BaseFragment;
import unnamed.DividerItemDecoration;
import unnamed.AccountStore;
import unnamed.ServerConfig;
import unnamed.UserPrefs;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import unnamed.AttendanceUtils;
import unnamed.AppLogger;
import unnamed.ListItem;
import unnamed.LectureSummary;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClickerFragment extends BaseFragment {

    /**
     * Callback run each time the flipper moves between the lecture list and the answer pad, with
     * true when the pad is now showing.
     */
    public interface OnViewFlipperStateListener {
        void OnFlipStateChange(final boolean isFlipped);
    }

    /**
     * Set when a lecture is picked in the list. The answer request reads its lectureNumber and
     * classNumber.
     */
    private LectureSummary mCurrentSelectedLectureClickerListItem;
    /**
     * Holds the view ID of the checked turn toggle, not a position, and 0 means no turn is chosen.
     * bindEvent replaces the 0 by clicking the first toggle.
     */
    private int mCurrentTurnIndex = 0;
    /**
     * View ID of the answer button pressed last, where 0 means none.
     */
    private int mCurrentAnswerIndex = 0;

    private ViewFlipper mViewFlipper;
    private RecyclerView mClickerLv;
    private RelativeLayout mClickerEmptyRL;
    private LinearLayout mClickerSelectLL;

    // 차수 토글 버튼 (뷰 ID -> 버튼)
    private final SparseArray<ToggleButton> mTurnToggleButtonArray = new SparseArray<ToggleButton>();

    /**
     * True while the answer pad is showing. The list click sets it and restoreViewFilpper clears
     * it.
     */
    private boolean mIsFlipped;
    /**
     * Keeps refreshList from starting a second load. It is cleared only in dismissLoadingDialog,
     * which runs at the end of setList and after every outcome of an answer request.
     */
    private boolean mProcessLock;
    /**
     * List loading and answer sending share this one dialog reference, so each new show replaces
     * the previous reference.
     */
    private ProgressDialog mLoadingDialog;
    private OnViewFlipperStateListener mListener;

    private ClickerAdapter mClickerListAdapter;
    /**
     * Backing list shared with the adapter. The same instance is cleared and refilled, so
     * notifyDataSetChanged sees the new rows.
     */
    private ArrayList<ListItem> mClickerListItemArr;

    /**
     * Created in onCreateView and closed and set to null in onDestroyView.
     */
    private LectureDatabaseHelper mLectureDB;

    /**
     * Makes the turn toggles act as a radio group, so that exactly the clicked toggle stays
     * checked.
     */
    final private View.OnClickListener mTurnToggleButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The toggle's view ID becomes the current turn, and it is also the toggle's key in
            // mTurnToggleButtonArray.
            mCurrentTurnIndex = v.getId();
            ToggleButton tb = mTurnToggleButtonArray.get(mCurrentTurnIndex);
            // A ToggleButton flips its own state before the listener runs. Without this call, a
            // click on the toggle that is already checked would leave no turn checked.
            tb.setChecked(true);

            ToggleButton item;
            int key;
            // Every other registered toggle is unchecked, which leaves only the current turn
            // checked.
            for (int i = 0; i < mTurnToggleButtonArray.size(); i++) {
                key = mTurnToggleButtonArray.keyAt(i);
                item = mTurnToggleButtonArray.get(key);

                if (key != mCurrentTurnIndex) {
                    item.setChecked(false);
                }
            }
        }
    };

    // 정답 버튼 (뷰 ID -> 버튼)
    private final SparseArray<Button> mAnswerButtonArray = new SparseArray<Button>();
    /**
     * Checks that a turn and an answer are both chosen, then asks for confirmation before sending.
     */
    final private View.OnClickListener mAnswerButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A value of 0 means no turn toggle has been clicked yet.
            if (mCurrentTurnIndex != 0) {
                mCurrentAnswerIndex = v.getId();
                if (mCurrentAnswerIndex != 0) {
                    // indexOfKey gives the position in a SparseArray ordered by key, so these
                    // positions follow ascending resource ID order, and it returns -1 for an ID
                    // that is not registered.
                    final int foundTurnButtonIndex = mTurnToggleButtonArray.indexOfKey(mCurrentTurnIndex);
                    final int foundAnswerButtonindex = mAnswerButtonArray.indexOfKey(mCurrentAnswerIndex);
                    if (foundTurnButtonIndex > -1 && foundAnswerButtonindex > -1) {
                        // Positions are zero-based, so 1 is added for display: turn index 0 with
                        // answer index 2 reads as turn 1, answer 3.
                        say((foundTurnButtonIndex + 1) + "" + getString(R.string.trial) + " " + String.format(getString(R.string.send_answer), (foundAnswerButtonindex + 1) + ""));

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                        builder.setMessage((foundTurnButtonIndex + 1) + "" + getString(R.string.trial) + " " + String.format(getString(R.string.send_answer), (foundAnswerButtonindex + 1) + ""));

                        builder.setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        say(getString(R.string.yes));

                                        // The endpoint is built at confirm time from the
                                        // configured base URL, so a base URL changed in the
                                        // meantime is picked up.
                                        String url = ServerConfig.getInstance(getContext()).getBaseUrl() + "/sacApp2/clickerSave.do";

                                        // Zero-based positions are passed here, and
                                        // requestClickerAnswer turns them into one-based values.
                                        requestClickerAnswer(url, foundTurnButtonIndex, foundAnswerButtonindex);
                                    }
                                });

                        builder.setNegativeButton(getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        say(getString(R.string.no));

                                        dialog.dismiss();
                                    }
                                });

                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                say(getString(R.string.cancel_btn));
                            }
                        });

                        // Back or an outside tap closes the dialog through onCancel, and no
                        // request is sent.
                        builder.setCancelable(true);

                        // Does not show the dialog while the host activity is finishing, because
                        // its window may already be going away.
                        if (!getActivity().isFinishing()) {
                            builder.show();
                        }
                    } else {
                        say(getString(R.string.no_turn_and_no_answer));

                        Toast.makeText(getContext(), getString(R.string.no_turn_and_no_answer), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    say(getString(R.string.no_answer));

                    Toast.makeText(getContext(), getString(R.string.no_answer), Toast.LENGTH_SHORT).show();
                }
            } else {
                say(getString(R.string.no_turn));

                Toast.makeText(getContext(), getString(R.string.no_turn), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public ClickerFragment() {
    }

    public void setOnViewFlipperStateListener(OnViewFlipperStateListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The database version comes from a string resource and is parsed. A value that is not
        // numeric throws NumberFormatException here.
        mLectureDB = new LectureDatabaseHelper(getContext(), "lecture.sqlite", null, Integer.parseInt(getResources().getString(R.string.db_version)));

        // bindEvent wires the adapter, the buttons and the first list load before the view is
        // returned.
        View findListView = inflater.inflate(R.layout.clicker_fragment, null);
        bindEvent(findListView);
        return findListView;
    }

    /**
     * The steps run in a set order: the adapter is attached, both button maps are filled, the list
     * is loaded, and then the first turn is clicked. That click needs its key to be in
     * mTurnToggleButtonArray already.
     */
    private void bindEvent(View view) {
        mClickerListItemArr = new ArrayList<ListItem>();
        mClickerListAdapter = new ClickerAdapter(getContext(), mClickerListItemArr);

        mViewFlipper = (ViewFlipper) view.findViewById(R.id.clicker_viewflipper);
        mClickerLv = (RecyclerView) view.findViewById(R.id.clicker_lv);
        mClickerSelectLL = (LinearLayout) view.findViewById(R.id.clicker_select_ll);
        mClickerEmptyRL = (RelativeLayout) view.findViewById(R.id.clicker_no_lecture_rl);

        mClickerLv.addItemDecoration(new DividerItemDecoration(getContext()));
        mClickerLv.setLayoutManager(new LinearLayoutManager(getContext()));
        mClickerLv.setItemAnimator(new DefaultItemAnimator());
        mClickerLv.setAdapter(mClickerListAdapter);

        mClickerListAdapter.setOnItemClickListener(new ClickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int groupPosition, int childPosition, ListItem viewItem) {
                // Rows that are not LectureSummary, and null rows, do nothing.
                if (viewItem != null) {
                    // Only LectureSummary entries open the answer pad. Other list items
                    // are ignored.
                    if (viewItem instanceof LectureSummary) {
                        // Stored before the flip, so any answer sent from the pad has a lecture to
                        // read.
                        mCurrentSelectedLectureClickerListItem = (LectureSummary) viewItem;

                        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.in_view_push));
                        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.out_view_push));
                        // Moves from the list child to the next child, the answer pad, with a push
                        // animation.
                        mViewFlipper.showNext();
                        // The flag and the listener let the host learn of the flip and later call
                        // restoreViewFilpper to go back.
                        mIsFlipped = true;
                        if (mListener != null) {
                            mListener.OnFlipStateChange(mIsFlipped);
                        }
                    }
                }
            }
        });

        // The maps are final fields that live as long as the fragment. Clearing them drops buttons
        // from an earlier view when onCreateView runs again.
        mTurnToggleButtonArray.clear();
        mAnswerButtonArray.clear();

        // Each turn toggle is registered under its own view ID, which the click listener reads
        // back through v.getId().
        ToggleButton cha1BtnView = (ToggleButton) mClickerSelectLL.findViewById(R.id.cha1Button);
        cha1BtnView.setOnClickListener(mTurnToggleButtonClickListener);
        mTurnToggleButtonArray.put(R.id.cha1Button, cha1BtnView);

        ToggleButton cha2BtnView = (ToggleButton) mClickerSelectLL.findViewById(R.id.cha2Button);
        cha2BtnView.setOnClickListener(mTurnToggleButtonClickListener);
        mTurnToggleButtonArray.put(R.id.cha2Button, cha2BtnView);

        ToggleButton cha3BtnView = (ToggleButton) mClickerSelectLL.findViewById(R.id.cha3Button);
        cha3BtnView.setOnClickListener(mTurnToggleButtonClickListener);
        mTurnToggleButtonArray.put(R.id.cha3Button, cha3BtnView);

        ToggleButton cha4BtnView = (ToggleButton) mClickerSelectLL.findViewById(R.id.cha4Button);
        cha4BtnView.setOnClickListener(mTurnToggleButtonClickListener);
        mTurnToggleButtonArray.put(R.id.cha4Button, cha4BtnView);

        ToggleButton cha5BtnView = (ToggleButton) mClickerSelectLL.findViewById(R.id.cha5Button);
        cha5BtnView.setOnClickListener(mTurnToggleButtonClickListener);
        mTurnToggleButtonArray.put(R.id.cha5Button, cha5BtnView);

        // The nine answer buttons are registered the same way, and the key of each is also the ID
        // the answer listener receives.
        Button ans1BtnView = (Button) mClickerSelectLL.findViewById(R.id.answer1Button);
        ans1BtnView.setOnClickListener(mAnswerButtonClickListener);
        mAnswerButtonArray.put(R.id.answer1Button, ans1BtnView);

        Button ans2BtnView = (Button) mClickerSelectLL.findViewById(R.id.answer2Button);
        ans2BtnView.setOnClickListener(mAnswerButtonClickListener);
        mAnswerButtonArray.put(R.id.answer2Button, ans2BtnView);

        Button ans3BtnView = (Button) mClickerSelectLL.findViewById(R.id.answer3Button);
        ans3BtnView.setOnClickListener(mAnswerButtonClickListener);
        mAnswerButtonArray.put(R.id.answer3Button, ans3BtnView);

        Button ans4BtnView = (Button) mClickerSelectLL.findViewById(R.id.answer4Button);
        ans4BtnView.setOnClickListener(mAnswerButtonClickListener);
        mAnswerButtonArray.put(R.id.answer4Button, ans4BtnView);

        Button ans5BtnView = (Button) mClickerSelectLL.findViewById(R.id.answer5Button);
        ans5BtnView.setOnClickListener(mAnswerButtonClickListener);
        mAnswerButtonArray.put(R.id.answer5Button, ans5BtnView);

        Button ans6BtnView = (Button) mClickerSelectLL.findViewById(R.id.answer6Button);
        ans6BtnView.setOnClickListener(mAnswerButtonClickListener);
        mAnswerButtonArray.put(R.id.answer6Button, ans6BtnView);

        Button ans7BtnView = (Button) mClickerSelectLL.findViewById(R.id.answer7Button);
        ans7BtnView.setOnClickListener(mAnswerButtonClickListener);
        mAnswerButtonArray.put(R.id.answer7Button, ans7BtnView);

        Button ans8BtnView = (Button) mClickerSelectLL.findViewById(R.id.answer8Button);
        ans8BtnView.setOnClickListener(mAnswerButtonClickListener);
        mAnswerButtonArray.put(R.id.answer8Button, ans8BtnView);

        Button ans9BtnView = (Button) mClickerSelectLL.findViewById(R.id.answer9Button);
        ans9BtnView.setOnClickListener(mAnswerButtonClickListener);
        mAnswerButtonArray.put(R.id.answer9Button, ans9BtnView);

        // Loads the list before the first turn is selected.
        setList();

        // 기본으로 1차 선택
        mTurnToggleButtonArray.get(R.id.cha1Button).performClick();
    }

    /**
     * Sends one answer. The progress dialog opened here is closed in the finally of onResponse or
     * in the error listener.
     */
    private void requestClickerAnswer(final String url, final int turnNumber, final int answerNumber) {
        mLoadingDialog = ProgressDialog.show(getContext()
                , getString(R.string.sending)
                , getString(R.string.send_answer_progress) + "\n" + getString(R.string.waiting));


        // A POST StringRequest, whose form body comes from getParams below.
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            AppLogger.info("responseClickerAnswer : " + response.toString());

                            // A reply that is not JSON throws, and the catch below handles it. The
                            // finally still dismisses the dialog.
                            JSONObject responseObj = new JSONObject(response);

                            // optInt returns 0 when result is missing or not numeric, so such
                            // replies take the failure branch. Any code other than 0, 1 or 2 shows
                            // no message and only dismisses the dialog.
                            switch (responseObj.optInt("result")) {
                                case 0: {
                                    // On failure, value carries an API error code. optString
                                    // returns an empty string when value is missing, which leads
                                    // to the generic failure message.
                                    String apiCodeString = responseObj.optString("value");
                                    if (!TextUtils.isEmpty(apiCodeString)) {
                                        Toast.makeText(getContext(), AttendanceUtils.getApiErrorMessage(apiCodeString, getContext()), Toast.LENGTH_SHORT).show();

                                        // These two codes are compared ignoring case. Either one
                                        // means the stored credentials cannot be used, so the user
                                        // is sent back to registration.
                                        if ("error.api.tokeninvalid".equalsIgnoreCase(apiCodeString)
                                                || "error.api.incorrect_phone".equalsIgnoreCase(apiCodeString)) {
                                            tokenInvalidProc();
                                        } else {
                                            String errorMsg = AttendanceUtils.getApiErrorMessage(apiCodeString, getContext());

                                            say(errorMsg);

                                            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();

                                            AppLogger.error("[오류] 클리커 전송 오류 : " + apiCodeString);
                                        }
                                    } else {
                                        AppLogger.error("[오류] 클리커 전송 실패 : " + responseObj.toString());
                                        say(getString(R.string.send_answer_task_failed));

                                        Toast.makeText(getContext(), getString(R.string.send_answer_task_failed), Toast.LENGTH_SHORT).show();
                                    }

                                    break;
                                }

                                case 1: {
                                    // A success message from the server is preferred, and the
                                    // local success string is the fallback when value is empty.
                                    String successMsg = responseObj.optString("value");
                                    if (!TextUtils.isEmpty(successMsg)) {
                                        say(successMsg);

                                        Toast.makeText(getContext(), successMsg, Toast.LENGTH_SHORT).show();
                                    } else {
                                        say(getString(R.string.send_answer_task_success));

                                        Toast.makeText(getContext(), getString(R.string.send_answer_task_success), Toast.LENGTH_SHORT).show();
                                    }

                                    break;
                                }

                                // Result 2 is a plain failure that carries no code.
                                case 2: {
                                    say(getString(R.string.send_answer_task_failed));

                                    Toast.makeText(getContext(), getString(R.string.send_answer_task_failed), Toast.LENGTH_SHORT).show();

                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dismissLoadingDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs on network failures and error HTTP statuses, so the response
                        // branches above do not.
                        say(getString(R.string.network_error));

                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();

                        dismissLoadingDialog();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // The selected lecture is read when the request body is built, not when the dialog
                // was confirmed. It is only assigned when a LectureSummary is picked in
                // the list.
                params.put("lno", String.valueOf(mCurrentSelectedLectureClickerListItem.lectureNumber));

                params.put("token", UserPrefs.getInstance(getContext()).getToken());

                params.put("cno", String.valueOf(mCurrentSelectedLectureClickerListItem.classNumber));

                // Positions become one-based here: the second turn toggle with the fourth answer
                // button is sent as order=2 and number=4.
                params.put("order", String.valueOf(turnNumber + 1));
                params.put("number", String.valueOf(answerNumber + 1));

                // Sends the app's language code, so the server's reply text can match the app's
                // language.
                params.put("locale" , AttendanceUtils.getLanguageCode(getContext())); // ex)ko, en

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are left as Volley builds them.
                return super.getHeaders();
            }
        };

        // retryPolicy and requestQueue are inherited from BaseFragment.
        stringRequest.setRetryPolicy(retryPolicy);

        requestQueue.add(stringRequest);
    }

    /**
     * Reloads the list from the database, switches between the list and the empty view, and
     * scrolls to the lecture that ends soonest.
     */
    private void setList() {
        // The query runs on the calling thread, so this dialog is shown and dismissed within the
        // same call.
        mLoadingDialog = ProgressDialog.show(getContext(), getString(R.string.searching), getString(R.string.waiting));

        mClickerListItemArr.clear();

        SQLiteDatabase mLectureDBReadable = mLectureDB.getReadableDatabase();
        // Whether the daily key is from today is passed to the query as a flag that shapes its
        // result.
        boolean isUpddateInToday = AttendanceUtils.isDailyKeyToday(getContext());
        ArrayList<ListItem> lectureList = mLectureDB.queryLectureSummaries(mLectureDBReadable, isUpddateInToday);
        // Only this readable handle is closed. The helper stays open until onDestroyView.
        mLectureDBReadable.close();

        // With no lectures the empty layout replaces the list.
        if (lectureList.size() == 0) {
            mClickerEmptyRL.setVisibility(View.VISIBLE);
            mClickerLv.setVisibility(View.GONE);
        } else {
            mClickerLv.setVisibility(View.VISIBLE);
            mClickerEmptyRL.setVisibility(View.GONE);

            mClickerListItemArr.addAll(lectureList);
            mClickerListAdapter.notifyDataSetChanged();

            LinearLayoutManager layoutManager = (LinearLayoutManager) mClickerLv.getLayoutManager();
            // The row returned by calcNearListPosition is scrolled to the top with no offset.
            layoutManager.scrollToPositionWithOffset(calcNearListPosition(), 0);
        }

        // Also clears mProcessLock, so refreshList can run again.
        dismissLoadingDialog();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The null check keeps a second onDestroyView from closing the helper twice.
        if (mLectureDB != null) {
            mLectureDB.close();
            mLectureDB = null;
        }
    }

    public boolean getIsFlipped() {
        return mIsFlipped;
    }

    /**
     * Goes back from the answer pad to the list and notifies the listener. It does nothing when
     * the list is already showing, and it keeps the selected lecture and turn.
     */
    public void restoreViewFilpper() {
        if (mIsFlipped) {
            mViewFlipper.showPrevious();
            mIsFlipped = false;
            if (mListener != null) {
                mListener.OnFlipStateChange(mIsFlipped);
            }
        }
    }

    // 현재 시각 이후로 가장 먼저 끝나는 강의의 위치
    private int calcNearListPosition() {
        // Stays 0, the first row, when the list is empty or no lecture ends later today.
        int returningVal = 0;
        Date currentTime, endTime;

        if (mClickerListItemArr == null || mClickerListItemArr.size() <= 0) {
        } else {
            // The current time, truncated to the minute.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());
            // Seconds are zeroed on both sides so the comparison works per minute, matching
            // lectureEndTime, which has only hours and minutes.
            calendar.set(Calendar.SECOND, 0);
            currentTime = new Date(calendar.getTimeInMillis());

            // Smallest positive gap between now and an end time found so far, starting at the
            // largest long.
            long diffTime = Long.MAX_VALUE, tempDiffTime;

            LectureSummary selectedLectureListItem;

            for (int tempIndex = 0; tempIndex < mClickerListItemArr.size(); ++tempIndex) {
                if (mClickerListItemArr.get(tempIndex) instanceof LectureSummary) {
                    selectedLectureListItem = (LectureSummary) mClickerListItemArr.get(tempIndex);
                    // Lectures with no end time are skipped.
                    if (TextUtils.isEmpty(selectedLectureListItem.lectureEndTime)) {
                        continue;
                    }

                    // The end time is split on the colon, and the first two parts are used as hour
                    // and minute. A part that is empty or has non-digits skips the lecture.
                    String hourStr = selectedLectureListItem.lectureEndTime.split(":")[0];
                    String minuteStr = selectedLectureListItem.lectureEndTime.split(":")[1];
                    if (TextUtils.isEmpty(hourStr) || !TextUtils.isDigitsOnly(hourStr) || TextUtils.isEmpty(minuteStr) || !TextUtils.isDigitsOnly(minuteStr)) {
                        continue;
                    }

                    // Builds today's date with the lecture's end hour and minute.
                    calendar = Calendar.getInstance();
                    calendar.setTime(new Date());
                    calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(selectedLectureListItem.lectureEndTime.split(":")[0]));
                    calendar.set(Calendar.MINUTE, Integer.parseInt(selectedLectureListItem.lectureEndTime.split(":")[1]));
                    calendar.set(Calendar.SECOND, 0);
                    endTime = new Date(calendar.getTimeInMillis());

                    // Only end times strictly after now count, so a lecture ending in the current
                    // minute is passed over. Example: at 10:20 with ends 10:00, 10:50 and 11:30,
                    // the gaps are 30 and 70 minutes, so the 10:50 row wins.
                    if (currentTime.before(endTime)) {
                        tempDiffTime = endTime.getTime() - currentTime.getTime();
                        if (tempDiffTime < diffTime) {
                            diffTime = tempDiffTime;
                            returningVal = tempIndex;
                        }
                    }
                } else {
                    continue;
                }
            }
        }

        return returningVal;
    }

    /**
     * Clears the stored session and restarts at the registration screen.
     */
    private void tokenInvalidProc() {
        // The message is passed to say before the session is cleared.
        say(getString(R.string.error_api_tokeninvalid));

        // Dismissed before leaving, so the dialog does not outlive the finishing activity.
        dismissLoadingDialog();

        // 저장된 사용자 정보 초기화
        UserPrefs.getInstance(getContext()).clear();

        // Clears the stored account together with the user preferences.
        AccountStore.getInstance(getContext()).setAccount(null);

        Intent returningIntent = new Intent(getContext(), RegistStudActivity.class);

        // NEW_TASK together with CLEAR_TASK removes the current task's activities, so Back cannot
        // return to this screen.
        returningIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(returningIntent);

        getActivity().finish();
    }

    private void dismissLoadingDialog() {
        // Dismisses only a dialog that is still showing, so repeated calls are harmless.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        // The lock is released here on every path, so each finished load or request allows another
        // refresh.
        mProcessLock = false;
    }

    /**
     * Ignores calls while a load is in progress. Otherwise it takes the lock, and setList releases
     * it through dismissLoadingDialog.
     */
    public void refreshList() {
        if (!mProcessLock) {
            mProcessLock = true;

            setList();
        }
    }
}
