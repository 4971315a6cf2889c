/*
 * Shows one notice. The list row's title, type and date appear at once. requestContents then posts
 * to notifyContents.do and replaces them with the server's values, adding the contents. reload and
 * the loading flag keep at most one request in flight, and dismissProgress closes the dialog and
 * clears that flag on every outcome. An invalid token or wrong phone reply wipes the stored user
 * data and restarts at registration in a new task. speak, retryPolicy and requestQueue come from
 * BaseFragment.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_NoticeList.NoticeRowItem;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One notice: title, type and date from the list row, contents from notifyContents.do.
 */
public class NoticeDetailFragment extends BaseFragment {

    /**
     * Read by onCreateView for the first display and by getParams for notify_no, so it must be set
     * before the view is created.
     */
    public NoticeRowItem row;
    public TextView titleView;
    public TextView typeView;
    public TextView dateView;
    public TextView contentsView;
    public ProgressDialog progressDialog;
    /**
     * True from reload until dismissProgress, which every response path calls.
     */
    public boolean loading;

    public NoticeDetailFragment() {
    }

    public NoticeDetailFragment(NoticeRowItem row) {
        this.row = row;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so no layout params from a container are applied to the root.
        View view = inflater.inflate(R.layout.notice_detail_fragment, null);
        titleView = view.findViewById(R.id.notice_detail_title_tv);
        typeView = view.findViewById(R.id.notice_detail_type_tv);
        dateView = view.findViewById(R.id.notice_detail_date_tv);
        contentsView = view.findViewById(R.id.notice_detail_contents_tv);

        titleView.setText(row.rowTitle);
        typeView.setText(row.rowType);
        dateView.setText(row.rowDate);

        // Each time the view is created a fetch starts, unless one is still running.
        reload();
        return view;
    }

    public void reload() {
        // A second call while a request is running does nothing. For example, two quick reloads
        // send only one request.
        if (!loading) {
            loading = true;
            requestContents();
        }
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when no dialog is showing, so reload works again after any outcome.
        loading = false;
    }

    private void handleTokenInvalid() {
        // Speaks the message before anything is cleared, while strings and context are still
        // available.
        speak(getString(R.string.error_api_tokeninvalid));
        dismissProgress();
        // Removes the stored user data and resets the day download time, so the app starts from
        // registration again.
        UserPrefs.getInstance(getContext()).clear();
        AccountStore.getInstance(getContext()).setDayDownloadTime(null);
        Intent intent = new Intent(getContext(), RegistStudActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the current back stack, so Back cannot return
        // to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The hosting activity is finished as well, in case it is not part of the cleared task.
        getActivity().finish();
    }

    public final void requestContents() {
        // The dialog opens before the request is queued and is closed by dismissProgress on
        // success, failure or exception.
        progressDialog = ProgressDialog.show(getContext(), getString(R.string.system_in_progress),
                getString(R.string.system_in_request) + "\n" + getString(R.string.waiting));
        // The base address comes from ServerConfig at call time, so a changed server setting
        // applies to the next request.
        String base = ServerConfig.getInstance(getContext()).getServerUrl();
        StringRequest request = new StringRequest(Request.Method.POST, base + "/sacApp2/notifyContents.do",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            AppLogger.debug("responseNoticeContents : " + response);
                            JSONObject root = new JSONObject(response);
                            // optInt gives 0 when "result" is missing, which sends the reply into
                            // the error branch. 1 carries the notice object and 2 means no data;
                            // any other value only closes the dialog.
                            int result = root.optInt("result");
                            switch (result) {
                                case 0:
                                    String value = root.optString("value");
                                    // An empty error code is shown as a general network error.
                                    if (TextUtils.isEmpty(value)) {
                                        speak(getString(R.string.network_error));
                                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                    } else if ("error.api.tokeninvalid".equalsIgnoreCase(value)
                                            || "error.api.incorrect_phone".equalsIgnoreCase(value)) {
                                        handleTokenInvalid();
                                    } else {
                                        // Other codes are turned into localized text by
                                        // AttendanceUtils, then spoken, shown and logged with the
                                        // result.
                                        String message = AttendanceUtils.getApiErrorMessage(value, getContext());
                                        speak(message);
                                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                                        AppLogger.error("notice contents failed, result : " + result + " msg : " + value);
                                    }
                                    break;
                                case 1:
                                    // On success "value" is an object, unlike the string it holds
                                    // on error.
                                    JSONObject notice = root.optJSONObject("value");
                                    // optString gives an empty string for missing keys, so a
                                    // missing field blanks the text taken from the list row.
                                    titleView.setText(notice.optString("notify_title"));
                                    typeView.setText(notice.optString("notify_type"));
                                    dateView.setText(notice.optString("notify_date"));
                                    contentsView.setText(notice.optString("notify_contents"));
                                    break;
                                case 2:
                                    Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (Exception e) {
                            // Any parse or view error is logged and spoken. The finally block
                            // still closes the dialog.
                            AppLogger.error("notice contents exception : " + e.getMessage());
                            speak(getString(R.string.network_error));
                        } finally {
                            // Runs after every branch, including the token reset, which has
                            // already called it; the isShowing check and the flag make a second
                            // call harmless.
                            dismissProgress();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Called when Volley gives up under retryPolicy, for example on a timeout
                        // or an HTTP error status.
                        speak(getString(R.string.network_error));
                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        dismissProgress();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", UserPrefs.getInstance(getContext()).getToken());
                // The notice is identified by the list row's number.
                params.put("notify_no", String.valueOf(row.rowNumber));
                params.put("locale", AttendanceUtils.getLanguageCode(getContext()));
                return params;
            }
        };
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
    }
}
