/*
 * Shows the server's notice list in a RecyclerView and opens a detail screen when a row is tapped.
 * loadNotices starts a POST through requestNotices, guarded by the loading flag. The response
 * listener rebuilds the notices list, sorts it with sortByNumber then sortByDate, and posts
 * message 0 or 1 to handler, which switches between the list and the empty view and refreshes the
 * adapter. Every response or error path ends in dismissProgress, which closes the dialog and
 * clears loading. A token-invalid or incorrect-phone reply wipes stored credentials and restarts
 * at the registration screen.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.NoticeDetailActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_NoticeList.NoticeItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_NoticeList.NoticeRowItem;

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

public class NoticeListFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public NoticeAdapter adapter;
    public RelativeLayout emptyView;

    public Handler handler;

    public ProgressDialog progressDialog;
    /**
     * Raw list handed to the adapter in initViews; the response listener clears and refills this
     * same object, so it must exist before onCreateView runs.
     */
    public ArrayList notices = new ArrayList();
    /**
     * Set by loadNotices and cleared only by dismissProgress; while true, further loadNotices
     * calls do nothing, which prevents overlapping requests and stacked progress dialogs.
     */
    public boolean loading;

    public NoticeListFragment() {
        // The no-argument Handler binds to the looper of the thread constructing the fragment, and
        // the view work in handleMessage runs there.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Message 0 shows the list and hides the empty view, message 1 does the reverse,
                // and both refresh the adapter; any other code only reaches the superclass.
                switch (msg.what) {
                    case 0:
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                        break;
                    case 1:
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Must run before any load, because the handler and loadNotices dereference recyclerView,
     * emptyView and adapter, which are set here.
     */
    private void initViews(View view) {
        emptyView = view.findViewById(R.id.qna_article_no_notices_rl);
        recyclerView = view.findViewById(R.id.qna_article_recycler_list);
        adapter = new NoticeAdapter(notices,getContext());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new NoticeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int viewType, NoticeItem item) {
                // Only NoticeRowItem rows open the detail screen; taps on other NoticeItem kinds
                // are ignored.
                if (item instanceof NoticeRowItem) {
                    NoticeRowItem rowItem = (NoticeRowItem) item;
                    Intent intent = new Intent(getContext(), NoticeDetailActivity.class);
                    intent.putExtra("NOTICE_ROW_ITEM", rowItem);
                    // CLEAR_TOP with SINGLE_TOP reuses a detail activity already in the task
                    // instead of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    /**
     * Tolerates repeated calls and a dialog never shown, because it checks null and isShowing; the
     * token-invalid path reaches it twice, once directly and once from the response finally block.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        this.loading = false;
    }

    /**
     * Clears saved user data and the token, then starts registration with NEW_TASK and CLEAR_TASK
     * so the existing back stack is discarded, and finishes the host activity.
     */
    private void handleTokenInvalid() {
        reportError(getString(R.string.error_api_tokeninvalid));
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
        // With a null parent, layout attributes on the layout's root are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.notice_fragment, null);
        initViews(view);
        return view;
    }

    /**
     * Entry point for a refresh; the request is asynchronous, so the setAdapter call below runs
     * before any response arrives.
     */
    public void loadNotices() {
        if (!this.loading) {
            this.loading = true;
            requestNotices();
            this.recyclerView.setAdapter(this.adapter);
        }
    }

    public final void requestNotices() {
        // The dialog opens before the request is queued and is closed only through
        // dismissProgress.
        progressDialog = ProgressDialog.show(getContext(), getString(R.string.system_in_progress),
                getString(R.string.system_in_request) + "\n" + getString(R.string.waiting));
        String base = ServerConfig.getInstance(getContext()).getBaseUrl();
        // A POST, so the getParams map is sent as the form body.
        Request stringRequest = new StringRequest(Request.Method.POST, base + "/sacApp2/notifyList.do",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            AppLogger.info("responseNoticeList : " + response.toString());
                            JSONObject root = new JSONObject(response);
                            // A missing or non-numeric result reads as 0 through optInt. Code 0 is
                            // an error whose text is in value, 1 carries the notice array, and 2
                            // means no notices; any other code only closes the dialog in finally.
                            int result = root.optInt("result");
                            switch (result) {
                                case 0:
                                    String msg = root.optString("value");
                                    if (!TextUtils.isEmpty(msg)) {
                                        // Both of these codes are treated as a lost session and
                                        // routed to handleTokenInvalid; any other code is mapped
                                        // to a localized message and toasted.
                                        if (!"error.api.tokeninvalid".equalsIgnoreCase(msg) && !"error.api.incorrect_phone".equalsIgnoreCase(msg)) {
                                            String displayMsg = AttendanceUtils.getApiErrorMessage(msg, getContext());
                                            Toast.makeText(getContext(), displayMsg, Toast.LENGTH_SHORT).show();
                                            AppLogger.error("[오류] 공지목록 통신 실패 , result : " + result + " msg : " + msg.toString());
                                            return;
                                        }
                                        handleTokenInvalid();
                                        return;
                                    }
                                    // An empty or missing value falls through to the generic
                                    // network error toast.
                                    Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                    return;
                                case 1:
                                    JSONArray valueArr = root.optJSONArray("value");
                                    // When value is absent or not an array, the previous notices
                                    // are kept and re-sorted rather than cleared.
                                    if (valueArr != null) {
                                        notices.clear();
                                        for (int i = 0; i < valueArr.length(); i++) {
                                            JSONObject notice = valueArr.optJSONObject(i);
                                            NoticeRowItem rowItem = new NoticeRowItem();
                                            // rowRead holds the read flag as 1 or 0.
                                            rowItem.viewType = 0;
                                            // Missing keys read as empty strings or 0 through the
                                            // opt getters, so absent fields do not fail the row.
                                            rowItem.rowType = notice.optString("notify_type");
                                            rowItem.rowTitle = notice.optString("notify_title");
                                            rowItem.rowFileYn = notice.optString("file_yn");
                                            rowItem.rowNumber = notice.optInt("notify_no");
                                            // optBoolean gives true only for a JSON true or the
                                            // string true, so any other value, including a missing
                                            // key, yields 0.
                                            rowItem.rowRead = notice.optBoolean("read_yn") ? 1 : 0;
                                            rowItem.rowDate = notice.optString("notify_date");
                                            notices.add(rowItem);
                                        }
                                    }
                                    // Collections.sort is stable, so sorting by number and then by
                                    // date gives the newest date first, with same-day ties in
                                    // descending notify_no. For two rows on the same day numbered
                                    // 3 and 7, row 7 comes first.
                                    sortByNumber(notices);
                                    sortByDate(notices);
                                    // The visibility switch and adapter refresh are posted to
                                    // handler rather than done here.
                                    if (notices.size() > 0) {
                                        handler.sendEmptyMessage(0);
                                        return;
                                    } else {
                                        handler.sendEmptyMessage(1);
                                        return;
                                    }
                                case 2:
                                    Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                    // notices is left as it was here; only the empty view is
                                    // shown.
                                    handler.sendEmptyMessage(1);
                                    AppLogger.info("공지가 하나도 없다.");
                                    return;
                                default:
                                    return;
                            }
                        } catch (Exception e) {
                            // A malformed body or a failed field access lands here. It is only
                            // logged and no handler message is sent, so the views keep their
                            // previous state.
                            AppLogger.error("[오류] 공지사항 목록 예외 발생 : " + e.getMessage());
                        } finally {
                            // Runs after every branch, including the early returns and the caught
                            // exception, so loading is cleared once the response is handled.
                            dismissProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Timeouts, connection failures and error HTTP statuses arrive here.
                        // Closing the dialog clears loading so that loadNotices can be called
                        // again.
                        reportError(getString(R.string.network_error));
                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }
                }) {
            @Override
            public Map getParams() {
                // Form fields for the POST body; the token is read when Volley builds the body,
                // not when the request object is created.
                Map params = new HashMap();
                params.put("token", UserPrefs.getInstance(getContext()).getToken());
                params.put("locale", AttendanceUtils.getLanguageCode(getContext()));
                return params;
            }
        };
        stringRequest.setRetryPolicy(retryPolicy);
        requestQueue.add(stringRequest);
    }

    /**
     * Orders rows by newest date first by parsing rowDate as yyyy-MM-dd; null or empty lists are
     * left untouched.
     */
    public final void sortByDate(ArrayList list) {
        if (list != null && list.size() != 0) {
            Collections.sort(list, new Comparator<NoticeItem>() {
                @Override
                public int compare(NoticeItem o1, NoticeItem o2) {
                    if (o1 instanceof NoticeRowItem && o2 instanceof NoticeRowItem) {
                        NoticeRowItem left = (NoticeRowItem) o1;
                        NoticeRowItem right = (NoticeRowItem) o2;
                        // parse reads only the leading date pattern, so any text after the day is
                        // ignored and rows from the same day compare equal.
                        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date first = format.parse(left.rowDate);
                            Date second = format.parse(right.rowDate);
                            // Returning 1 when the left date is earlier puts later dates ahead.
                            if (first.before(second)) {
                                return 1;
                            }
                            return second.before(first) ? -1 : 0;
                        } catch (Exception e) {
                            // An unparsable or null rowDate is logged, and the pair is treated as
                            // equal.
                            AppLogger.error("[오류] 공지목록 아이템 날짜순 정렬 실패 : " + e.getMessage());
                            return 0;
                        }
                    }
                    // A pair that is not two NoticeRowItems compares equal.
                    return 0;
                }
            });
        }
    }

    /**
     * Orders rows by descending rowNumber; for numbers 7 and 3, compare(7, 3) returns -1, so 7 is
     * placed first.
     */
    public final void sortByNumber(ArrayList list) {
        if (list != null && list.size() != 0) {
            Collections.sort(list, new Comparator<NoticeItem>() {
                @Override
                public int compare(NoticeItem o1, NoticeItem o2) {
                    if (o1 instanceof NoticeRowItem && o2 instanceof NoticeRowItem) {
                        int first = ((NoticeRowItem) o1).rowNumber;
                        int second = ((NoticeRowItem) o2).rowNumber;
                        if (first < second) {
                            return 1;
                        }
                        if (second < first) {
                            return -1;
                        }
                    }
                    return 0;
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
