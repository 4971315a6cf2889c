/*
 * Builds and sends an objection against one attendance record of one lecture. onCreateView shows
 * the lecture and record, connects the reason spinner to the reasons list and the file and submit
 * buttons, then loadReasons fills that list from objectionCode.do. The file button starts a picker
 * through the activity, which hands the result to onFileResult. That stores the file's name and
 * Base64 content in fileName and fileData. submitObjection checks that a reason and text are
 * present, posts everything to objectionSave.do and finishes the activity on success. Both
 * requests share handleError and carry BaseFragment's requestTag.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingDetailItem.AttendLectureViewingDetailItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingList.AttendLectureViewingItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_ObjectionCode.ObjectionReasonSpinnerItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The objection form for one attendance row: the lecture and the row, a reason from objectionCode.do,
 * a text and an optional file, sent to objectionSave.do.
 */
public class ObjectionFragment extends BaseFragment {

    /** ObjectionActivity hands picker results with this code to onFileResult. */
    public static final int FILE_REQUEST_CODE = 1818;

    /**
     * Supplies the lecture number for the save request and the summary texts at the top.
     */
    public AttendLectureViewingItem lectureItem;
    /**
     * Supplies classNo and lectureWeek for the save request and the week, state and time shown for
     * the record.
     */
    public AttendLectureViewingDetailItem detailItem;
    public boolean cascade;

    public Spinner reasonSpinner;
    public EditText objectionEt;
    public TextView fileNameTv;
    public ProgressDialog progressDialog;

    /**
     * The spinner adapter wraps this same list, so loadReasons refills it in place and then calls
     * notifyDataSetChanged.
     */
    public ArrayList<ObjectionReasonSpinnerItem> reasons = new ArrayList<>();
    public ArrayAdapter<ObjectionReasonSpinnerItem> reasonAdapter;

    /**
     * Stays empty until onFileResult reads a file. When none was picked, the empty name and data
     * are still sent as form fields.
     */
    public String fileName = "";
    public String fileData = "";

    public ObjectionFragment() {
    }

    public ObjectionFragment(AttendLectureViewingItem lectureItem, AttendLectureViewingDetailItem detailItem, boolean cascade) {
        this.lectureItem = lectureItem;
        this.detailItem = detailItem;
        this.cascade = cascade;
        // The items are also put in the arguments as Parcelables under LEC_ITEM and
        // LEC_DETAIL_ITEM, which onCreateView reads back when the fields are null.
        setArguments(new Bundle());
        getArguments().putParcelable("LEC_ITEM", lectureItem);
        getArguments().putParcelable("LEC_DETAIL_ITEM", detailItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment that the system rebuilds through the no-argument constructor reads its items
        // back from the arguments.
        if (lectureItem == null) lectureItem = getArguments().getParcelable("LEC_ITEM");
        if (detailItem == null) detailItem = getArguments().getParcelable("LEC_DETAIL_ITEM");
        // The container supplies layout params, but attachToRoot is false because the fragment
        // manager adds the view.
        View view = inflater.inflate(R.layout.objection_fragment, container, false);

        ((TextView) view.findViewById(R.id.objection_lecture_unit_name_tv)).setText(lectureItem.unitName);
        ((TextView) view.findViewById(R.id.objection_lecture_location_tv)).setText(lectureItem.location);
        ((TextView) view.findViewById(R.id.objection_lecture_prof_tv)).setText(lectureItem.professorName);
        ((TextView) view.findViewById(R.id.objection_lecture_time_range_tv)).setText(lectureItem.startTime + "~" + lectureItem.endTime);

        ((TextView) view.findViewById(R.id.objection_row_week_tv)).setText(getString(R.string.lecture_week_format, detailItem.lectureWeek));
        ((TextView) view.findViewById(R.id.objection_row_state_tv)).setText(AttendanceDetailAdapter.getAttendTypeText(getContext(), detailItem.attendType));
        ((TextView) view.findViewById(R.id.objection_row_attend_time_tv)).setText(AttendanceDetailAdapter.formatTime(detailItem.attendTime));

        reasonSpinner = view.findViewById(R.id.objection_reason_spinner);
        objectionEt = view.findViewById(R.id.objection_text_et);
        fileNameTv = view.findViewById(R.id.objection_file_name_tv);

        // By default ArrayAdapter shows each item's toString(). Both overrides put reasonLabel
        // into the row instead, in the closed spinner and in the drop-down.
        reasonAdapter = new ArrayAdapter<ObjectionReasonSpinnerItem>(getContext(), android.R.layout.simple_spinner_item, reasons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return labelled(super.getView(position, convertView, parent), position);
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return labelled(super.getDropDownView(position, convertView, parent), position);
            }

            private View labelled(View row, int position) {
                ((TextView) row).setText(getItem(position).reasonLabel);
                return row;
            }
        };
        // The closed spinner and its open list use different platform row layouts; labelled casts
        // both to TextView.
        reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reasonSpinner.setAdapter(reasonAdapter);

        ((Button) view.findViewById(R.id.objection_file_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // The activity's onActivityResult forwards only this request code to onFileResult.
                getActivity().startActivityForResult(intent, FILE_REQUEST_CODE);
            }
        });

        ((Button) view.findViewById(R.id.objection_submit_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitObjection();
            }
        });

        // Reasons load after the adapter is attached, so the spinner updates when they arrive.
        loadReasons();
        return view;
    }

    /** The picked file: its name and its content in Base64, sent with the objection. */
    public void onFileResult(Intent data) {
        // The Uri comes from the picker's result intent that the activity passes on.
        Uri uri = data.getData();
        ContentResolver resolver = getContext().getContentResolver();
        try {
            // The last path segment is the fallback name. For example, a file Uri ending in
            // "Download/note.pdf" gives "note.pdf". Content Uris take the provider's display name
            // when the query returns one.
            String name = uri.getLastPathSegment();
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }
                    cursor.close();
                }
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads the whole file into memory in 8 KB chunks before encoding it.
            InputStream in = resolver.openInputStream(uri);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();

            // Both fields change only after the whole file was read, so a failed pick keeps the
            // earlier file.
            fileName = name;
            // NO_WRAP produces one line without line breaks, which is sent as a single form field.
            fileData = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            fileNameTv.setText(fileName);
        } catch (Exception e) {
            // Any failure while querying or reading is logged, spoken and shown. The earlier
            // selection stays in place.
            AppLogger.error("objection file read failed : " + e.getMessage());
            speak(getString(R.string.objection_file_error));
            Toast.makeText(getContext(), getString(R.string.objection_file_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void loadReasons() {
        String url = ServerConfig.getInstance(getContext()).getServerUrl() + "/sacApp2/objectionCode.do";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // result 0 carries an error code in "value", 1 an array of objects
                            // with objection_cd and objection_nm, and 2 means no reasons.
                            switch (root.optInt("result")) {
                                case 0:
                                    handleError(root.optString("value"));
                                    break;
                                case 1:
                                    JSONArray list = root.optJSONArray("value");
                                    // The list is cleared before refilling, so loading again does
                                    // not duplicate reasons.
                                    reasons.clear();
                                    // A missing array leaves the list empty.
                                    for (int i = 0; list != null && i < list.length(); i++) {
                                        ObjectionReasonSpinnerItem item = new ObjectionReasonSpinnerItem();
                                        item.reasonCode = list.optJSONObject(i).optString("objection_cd");
                                        item.reasonLabel = list.optJSONObject(i).optString("objection_nm");
                                        reasons.add(item);
                                    }
                                    reasonAdapter.notifyDataSetChanged();
                                    break;
                                case 2:
                                    speak(getString(R.string.no_data));
                                    Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (Exception e) {
                            AppLogger.error("objection reasons failed : " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures are spoken and shown; the form stays open with whatever
                        // reasons it has.
                        speak(getString(R.string.network_error));
                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", UserPrefs.getInstance(getContext()).getToken());
                params.put("locale", AttendanceUtils.getLanguageCode(getContext()));
                return params;
            }
        };
        // Tagged with BaseFragment's requestTag like the save request.
        request.setTag(requestTag);
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
    }

    private void submitObjection() {
        // getSelectedItem is null while the reasons list is empty, which the check below rejects.
        final ObjectionReasonSpinnerItem reason = (ObjectionReasonSpinnerItem) reasonSpinner.getSelectedItem();
        // Trimmed, so text made only of spaces counts as empty.
        final String text = objectionEt.getText().toString().trim();
        if (reason == null || TextUtils.isEmpty(text)) {
            speak(getString(R.string.objection_input_required));
            Toast.makeText(getContext(), getString(R.string.objection_input_required), Toast.LENGTH_SHORT).show();
            return;
        }

        // Opened before the request is queued. The response's finally block or the error listener
        // closes it.
        progressDialog = ProgressDialog.show(getContext(), getString(R.string.menu_objection), getString(R.string.waiting));
        String url = ServerConfig.getInstance(getContext()).getServerUrl() + "/sacApp2/objectionSave.do";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            // Only result 1 counts as saved; any other value passes "value" to
                            // handleError.
                            if (root.optInt("result") == 1) {
                                speak(getString(R.string.objection_save_success));
                                Toast.makeText(getContext(), getString(R.string.objection_save_success), Toast.LENGTH_SHORT).show();
                                // Finishing the hosting activity closes the form after a
                                // successful save.
                                getActivity().finish();
                            } else {
                                handleError(root.optString("value"));
                            }
                        } catch (Exception e) {
                            AppLogger.error("objection save failed : " + e.getMessage());
                        } finally {
                            // Runs on every path, including after the activity was asked to finish
                            // and after an exception.
                            dismissProgressDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissProgressDialog();
                        speak(getString(R.string.network_error));
                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                // Volley builds the body from these when it sends the request; the reason and text
                // are the ones checked in submitObjection.
                Map<String, String> params = new HashMap<>();
                params.put("token", UserPrefs.getInstance(getContext()).getToken());
                // lno comes from the lecture item; cno and lecture_week come from the attendance
                // record.
                params.put("lno", String.valueOf(lectureItem.lectureNo));
                params.put("cno", detailItem.classNo);
                params.put("lecture_week", String.valueOf(detailItem.lectureWeek));
                params.put("objection_cd", reason.reasonCode);
                params.put("objection_text", text);
                // fileName and fileData are read when the body is built, so they are empty strings
                // if no file was picked.
                params.put("file_nm", fileName);
                params.put("file_data", fileData);
                params.put("locale", AttendanceUtils.getLanguageCode(getContext()));
                return params;
            }
        };
        request.setTag(requestTag);
        request.setRetryPolicy(retryPolicy);
        requestQueue.add(request);
    }

    /**
     * Shared by both requests. An empty code means a general network error. An invalid token or
     * wrong phone resets the stored login and restarts at registration. Any other code is turned
     * into localized text and spoken and shown.
     */
    private void handleError(String errorCode) {
        if (TextUtils.isEmpty(errorCode)) {
            speak(getString(R.string.network_error));
            Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else if ("error.api.tokeninvalid".equalsIgnoreCase(errorCode) || "error.api.incorrect_phone".equalsIgnoreCase(errorCode)) {
            // The dialog is closed before the activity is finished, so it is not left attached to
            // a closing window.
            dismissProgressDialog();
            speak(getString(R.string.error_api_tokeninvalid));
            // Clears the user data and the stored token, so the registration screen starts without
            // an old login.
            UserPrefs.getInstance(getContext()).clear();
            AccountStore.getInstance(getContext()).setToken(null);
            Intent intent = new Intent(getContext(), RegistStudActivity.class);
            // NEW_TASK with CLEAR_TASK removes the current back stack, so Back cannot return to
            // the form.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            getActivity().finish();
        } else {
            // AttendanceUtils maps the server code to a localized message.
            String message = AttendanceUtils.getApiErrorMessage(errorCode, getContext());
            speak(message);
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void dismissProgressDialog() {
        // Called from several paths, including after a token reset already closed the dialog, so
        // it checks first that the dialog exists and is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
