/*
 * Shows one lecture's pop quiz memos in a list and lets the student add a new memo on the second
 * panel of a ViewFlipper. Creating the view builds the list and at once posts the list request;
 * its callback clears the shared items list, refills it from the JSON reply, sorts it by time and
 * posts message 0 to the handler, which switches between the list and the empty-state layout. The
 * add button flips to the input panel, and the insert button sends the memo through uploadMemo,
 * whose success dialog flips back. Both requests share progressDialog and end in dismissProgress,
 * which also clears the loading flag that refresh checks; an invalid-session reply clears the
 * stored credentials and restarts at the registration screen.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopQuizFragment extends BaseFragment {

    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced, and the adapter sees every change once notified.
     */
    public ArrayList items;
    public RecyclerView recyclerView;
    public PopQuizAdapter adapter;
    /**
     * A value of -1 in either this or classNo makes fetchPopQuizList and uploadMemo return without
     * sending anything.
     */
    public int lectureNo;
    public int classNo;
    /**
     * Set only by refresh and cleared by dismissProgress, so a refresh that arrives while a load
     * is still open is dropped.
     */
    public boolean loading;
    /**
     * One field serves both the list load and the memo upload; whichever dialog was assigned last
     * is the one dismissProgress closes.
     */
    public ProgressDialog progressDialog;
    public EditText inputField;
    public ViewFlipper flipper;
    public RelativeLayout insertLayout;
    public Button insertButton;
    public RelativeLayout addButtonLayout;
    public RelativeLayout noLectureLayout;
    /**
     * True while the flipper shows the input panel; the add button sets it and hideInsertPanel
     * clears it.
     */
    public boolean inserting;

    /**
     * Redraws the list after the response callbacks have filled items; with an empty list it hides
     * the RecyclerView and shows the no-lecture layout instead.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only code 0 is handled, and every sender in this class posts 0.
            if (msg.what == 0) {
                if (items != null && items.size() != 0) {
                    noLectureLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(0);
                } else {
                    noLectureLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Told true when the input panel is flipped in and false when it is flipped back out.
     */
    public interface OnInputVisibilityListener {
        void onInputVisibilityChanged(boolean visible);
    }

    public OnInputVisibilityListener listener;

    public void setListener(OnInputVisibilityListener listener) {
        this.listener = listener;
    }

    /**
     * lectureNo and classNo stay 0 here, and only -1 makes the two requests skip, so requests
     * built after this constructor send 0 for both.
     */
    public PopQuizFragment() {}

    public PopQuizFragment(int lectureNo, int classNo) {
        this.lectureNo = lectureNo;
        this.classNo = classNo;
    }

    /**
     * Runs on every onCreateView, so items and adapter are created afresh and wired to the new
     * views before the first load starts at the end.
     */
    private void initViews(View root) {
        items = new ArrayList();
        adapter = new PopQuizAdapter(getContext(), items);
        flipper = (ViewFlipper) root.findViewById(R.id.popquiz_viewflipper);
        recyclerView = (RecyclerView) root.findViewById(R.id.popquiz_lv);
        insertLayout = (RelativeLayout) root.findViewById(R.id.popquiz_insert_rl);
        noLectureLayout = (RelativeLayout) root.findViewById(R.id.popquiz_no_lecture_rl);
        inputField = (EditText) root.findViewById(R.id.popquiz_insert_et);
        insertButton = (Button) root.findViewById(R.id.popquiz_insert_btn);
        addButtonLayout = (RelativeLayout) root.findViewById(R.id.popquiz_add_btn_rl);

        // 구분선 추가
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        // 레이아웃 매니저 설정
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new PopQuizAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int viewType, PopQuizItem item) {
                // 필요시 클릭 처리
            }
        });

        // Flips forward to the input panel with the push animations and reports the new visibility
        // to the listener.
        addButtonLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                flipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.in_view_push));
                flipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.out_view_push));
                flipper.showNext();
                inserting = true;
                if (listener != null) listener.onInputVisibilityChanged(inserting);
            }
        });

        // Empty text only shows a message and sends nothing; non-empty text opens a dialog the
        // user cannot cancel, and that dialog stays up until a callback of uploadMemo calls
        // dismissProgress.
        insertButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String input = inputField.getText().toString();
                if (!TextUtils.isEmpty(input)) {
                    progressDialog = ProgressDialog.show(getContext(), getString(R.string.sending), getString(R.string.waiting));
                    progressDialog.setCancelable(false);
                    uploadMemo(input);
                } else {
                    showMessage(getString(R.string.no_insert_data));
                    Toast.makeText(getContext(), getContext().getString(R.string.no_insert_data), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 팝퀴즈 리스트 로딩
        loadPopQuizList();
    }

    /**
     * Called at the end of every request path, so clearing loading here is what lets refresh start
     * another load.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        loading = false;
    }

    private void loadPopQuizList() {
        fetchPopQuizList();
    }

    /**
     * Clears the stored preferences and the account token, then starts the registration screen
     * with NEW_TASK and CLEAR_TASK so the current back stack is dropped, and finishes the host
     * activity.
     */
    private void redirectToLogin() {
        showMessage(getString(R.string.error_api_tokeninvalid));
        dismissProgress();
        UserPrefs.getInstance(getContext()).clear();
        AccountStore.getInstance(getContext()).setToken(null);
        Intent intent = new Intent(getContext(), RegistStudActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout_ attributes are not applied against
        // the container.
        View root = inflater.inflate(R.layout.popquiz_fragment, null);
        initViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public boolean isInsertShown() {
        return inserting;
    }

    /**
     * Example: two calls in a row send one request, because the second finds loading true; the
     * next call succeeds only after a callback has run dismissProgress.
     */
    public void refresh() {
        if (!loading) {
            loading = true;
            loadPopQuizList();
        }
    }

    /**
     * Posts the token, lno, cno and locale to the list endpoint; the JSON reply carries an int
     * result and a value that is either an error key or an array of entries.
     */
    public final void fetchPopQuizList() {
        if (lectureNo == -1 || classNo == -1) {
            return;
        }

        progressDialog = ProgressDialog.show(getContext(), getString(R.string.searching), getString(R.string.waiting));

        Request request = new StringRequest(Request.Method.POST,
                ServerConfig.getInstance(getContext()).getBaseUrl() + "/sacApp2/popquizList.do",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            AppLogger.debug("responsePopQuizList : " + response.toString());
                            // The old entries are dropped and the adapter told before parsing, so
                            // after any reply, an error one included, the previous entries are
                            // gone.
                            items.clear();
                            adapter.notifyDataSetChanged();
                            JSONObject root = new JSONObject(response);
                            // optInt yields 0 when result is missing or not a number, so such a
                            // reply takes the error branch; when value is an array, msg holds its
                            // text form and only reaches the log.
                            int result = root.optInt("result");
                            String msg = root.optString("value");

                            // Result 0 is an error, 1 carries entries and 2 means no entries; any
                            // other code changes nothing but still reaches dismissProgress.
                            switch (result) {
                                case 0:
                                    if (msg != null && !TextUtils.isEmpty(msg)) {
                                        // Either of these two keys means the stored session is no
                                        // longer accepted, so the user is sent back to
                                        // registration instead of being shown a message.
                                        if ("error.api.tokeninvalid".equalsIgnoreCase(msg)
                                                || "error.api.incorrect_phone".equalsIgnoreCase(msg)) {
                                            redirectToLogin();
                                        } else {
                                            String errorMessage = AttendanceUtils.getApiErrorMessage(msg, getContext());
                                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                            showMessage(errorMessage);
                                            AppLogger.error("[오류] 팝퀴즈 데이터 전송 통신 실패 , result : " + result + " msg : " + msg);
                                        }
                                    } else {
                                        showMessage(getString(R.string.network_error));
                                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 1:
                                    // Each element becomes a LectureItem of view type 0 with its
                                    // lecture_time and lecture_memo; an element that is not an
                                    // object makes optJSONObject return null, the field read then
                                    // throws, and the catch below handles it.
                                    JSONArray dataList = root.optJSONArray("value");
                                    if (dataList != null) {
                                        for (int i = 0; i < dataList.length(); i++) {
                                            LectureItem entry = new LectureItem();
                                            entry.viewType = 0;
                                            entry.lectureTime = dataList.optJSONObject(i).optString("lecture_time");
                                            entry.lectureMemo = dataList.optJSONObject(i).optString("lecture_memo");
                                            items.add(entry);
                                        }
                                        // Sorting happens before the redraw message, so the list
                                        // appears already ordered by lecture time.
                                        sortItems(items);
                                        handler.sendEmptyMessage(0);
                                    } else {
                                        AppLogger.error("[오류] 팝퀴즈 데이터 전송 통신 실패 , result : " + result + " msg : " + msg);
                                    }
                                    break;
                                // items was cleared above and nothing is added, so the handler
                                // shows the no-lecture layout.
                                case 2:
                                    handler.sendEmptyMessage(0);
                                    break;
                            }
                            // Closes the dialog and clears loading on every result code; the catch
                            // does the same when parsing fails.
                            dismissProgress();
                        } catch (Exception e) {
                            // Any parse failure is reported, redraws what the list holds, and still
                            // closes the dialog and clears the loading flag.
                            showMessage(getString(R.string.network_error));
                            Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessage(0);
                            dismissProgress();
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure leaves the list as it was and sends no redraw
                        // message.
                        showMessage(getString(R.string.network_error));
                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }
                }) {

            @Override
            public Map getParams() {
                Map map = new HashMap();
                map.put("token", UserPrefs.getInstance(getContext()).getToken());
                map.put("lno", String.valueOf(lectureNo));
                map.put("cno", String.valueOf(classNo));
                map.put("locale", AttendanceUtils.getLanguageCode(getContext()));
                return map;
            }
        };
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
    }

    /**
     * Expects the caller to have opened progressDialog already, which is why the -1 guard
     * dismisses it before returning.
     */
    public final void uploadMemo(String input) {
        if (lectureNo == -1 || classNo == -1) {
            dismissProgress();
            return;
        }

        Request request = new StringRequest(Request.Method.POST,
                ServerConfig.getInstance(getContext()).getBaseUrl() + "/sacApp2/popquizSave.do",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            AppLogger.debug("responseSavePopQuiz : " + response.toString());
                            JSONObject root = new JSONObject(response);
                            int result = root.optInt("result");
                            String msg = root.optString("value");

                            // Result 0 is an error or invalid session, 1 a saved memo and 2 a
                            // rejected save whose value key is mapped to a readable message.
                            switch (result) {
                                case 0:
                                    if (msg != null && !TextUtils.isEmpty(msg)) {
                                        if ("error.api.tokeninvalid".equalsIgnoreCase(msg)
                                                || "error.api.incorrect_phone".equalsIgnoreCase(msg)) {
                                            redirectToLogin();
                                        } else {
                                            String errorMessage = AttendanceUtils.getApiErrorMessage(msg, getContext());
                                            showMessage(errorMessage);
                                            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                            AppLogger.error("[오류] 팝퀴즈 데이터 전송 통신 실패 , result : " + result + " msg : " + msg);
                                        }
                                    } else {
                                        showMessage(getString(R.string.network_error));
                                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                // Clears the input and hides the keyboard before the dialog, and
                                // only the dialog's confirm button flips the panel back through
                                // hideInsertPanel.
                                case 1:
                                    dismissProgress();
                                    inputField.setText("");
                                    ((InputMethodManager) getActivity().getSystemService(
                                            Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputField.getWindowToken(), 0);
                                    showMessage(getString(R.string.success));
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(getString(R.string.dialog_tag));
                                    builder.setMessage(getString(R.string.success));
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialoginterface, int i) {
                                            showMessage(getString(R.string.confirm_btn));
                                            hideInsertPanel();
                                        }
                                    });
                                    // The dialog is skipped while the activity is finishing, so it
                                    // is never attached to a window that is being torn down.
                                    if (!getActivity().isFinishing()) {
                                        builder.show();
                                    }
                                    break;
                                case 2:
                                    showMessage(AttendanceUtils.getApiErrorMessage(msg, getContext()));
                                    Toast.makeText(getContext(), AttendanceUtils.getApiErrorMessage(msg, getContext()), Toast.LENGTH_SHORT).show();
                                    AppLogger.error("[오류] 팝퀴즈 데이터 전송 실패 : " + root.toString());
                                    break;
                            }
                        } catch (Exception e) {
                            showMessage(getString(R.string.network_error));
                            dismissProgress();
                        } finally {
                            dismissProgress();
                        }
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showMessage(getString(R.string.network_error));
                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }
                }) {

            @Override
            public Map getParams() {
                Map map = new HashMap();
                map.put("lno", String.valueOf(lectureNo));
                map.put("token", UserPrefs.getInstance(getContext()).getToken());
                map.put("cno", String.valueOf(classNo));
                // The memo text is the input captured when uploadMemo was called, not what the
                // field holds when the request is built.
                map.put("memo", input);
                map.put("locale", AttendanceUtils.getLanguageCode(getContext()));
                return map;
            }

        };
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
    }

    /**
     * Flips back only while inserting is true, so repeated calls cannot move the flipper past the
     * list panel.
     */
    public void hideInsertPanel() {
        if (inserting) {
            flipper.showPrevious();
            inserting = false;
            if (listener != null) listener.onInputVisibilityChanged(false);
        }
    }

    /**
     * Sorts in place by lecture time, earliest first; Collections.sort is stable, so items that
     * compare equal keep their order.
     */
    public final void sortItems(ArrayList list) {
        if (list == null || list.size() == 0) {
            return;
        }
        Collections.sort(list, new Comparator<PopQuizItem>() {
            @Override
            public int compare(PopQuizItem o1, PopQuizItem o2) {
                // Pairs that are not both LectureItem compare equal and keep their relative order.
                if (o1 instanceof LectureItem && o2 instanceof LectureItem) {
                    LectureItem l1 = (LectureItem) o1;
                    LectureItem l2 = (LectureItem) o2;
                    // 강의시간대별 오름차순 정렬
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                    Date l1time;
                    Date l2time;
                    try {
                        l1time = formatter.parse(l1.lectureTime);
                        l2time = formatter.parse(l2.lectureTime);
                        if (l1time.before(l2time)) return -1;
                        else if (l2time.before(l1time)) return 1;
                        else return 0;

                    } catch (Exception e) {
                        AppLogger.error("[오류] 팝퀴즈 강의시간대별 정렬 실패 : " + e.getMessage());
                    }
                    // A time that fails to parse makes the pair compare equal, after the failure
                    // is logged.
                    return 0;
                } else {
                    return 0;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
