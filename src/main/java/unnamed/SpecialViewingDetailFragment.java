/*
 * Shows one special lecture's attendance detail: a header with its name, room, teacher and time
 * range, six count blocks, and a list of attendance records. After inflation, bindViews wires the
 * views and the adapter, then calls fetchAttendList, which POSTs the lecture number, token and
 * locale through Volley. The response handler rebuilds allItems, sorts it newest first, copies it
 * into filteredItems and fills in the counts. Tapping a block refills filteredItems from allItems
 * by attend_type code, and the adapter redraws from that same list. The isLoading flag is set when
 * a fetch starts and cleared by hideLoadingDialog, so fetchAttendList will not start a second
 * request while one is pending.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingDetailItem.AttendLectureViewingDetailItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingDetailItem.AttendViewingDetailItem;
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

public class SpecialViewingDetailFragment extends BaseFragment {

    /**
     * The system uses this constructor when it recreates the fragment, so lectureItem stays null
     * until onCreate reads it back from the arguments.
     */
    public SpecialViewingDetailFragment() { }

    public TextView unitNameTv;
    public TextView locationTv;
    public TextView professorTv;
    public TextView timeRangeTv;

    public TextView totalCountTv;
    public TextView attendedCountTv;
    public TextView notAttendedCountTv;
    public TextView latenessCountTv;
    public TextView earlyLeaveCountTv;
    public TextView cantAttendCountTv;

    public LinearLayout totalBlock;
    public LinearLayout attendedBlock;
    public LinearLayout notAttendedBlock;
    public LinearLayout latenessBlock;
    public LinearLayout earlyLeaveBlock;
    public LinearLayout cantAttendBlock;

    public LinearLayout listBlock;
    public RelativeLayout noLectureView;

    public ProgressDialog loadingDialog;
    /**
     * Set by fetchAttendList and cleared only in hideLoadingDialog, which both Volley listeners
     * reach.
     */
    public boolean isLoading;

    public AttendanceDetailAdapter adapter;
    public RecyclerView recyclerView;

    /**
     * Every record from the last response, sorted newest first; block taps filter from here and
     * never change it.
     */
    public ArrayList allItems;
    /**
     * The list the adapter was built with, so it must be changed in place; assigning a new list
     * would leave the adapter drawing the old one.
     */
    public ArrayList filteredItems;

    public SpecialLectureViewingItem lectureItem;

    /**
     * The item is both kept in the field and put into the arguments, so a recreated instance can
     * still find its lecture.
     */
    public SpecialViewingDetailFragment(SpecialLectureViewingItem pItem) {
        super();
        lectureItem = pItem;
        setArguments(new Bundle());
        getArguments().putParcelable("SPECIAL_LEC_ITEM", pItem);
    }


    /**
     * The adapter was given filteredItems itself, so the list is cleared and refilled in place and
     * never reassigned; notifyDataSetChanged() then redraws it.
     */
    public View.OnClickListener blockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int clickedId = v.getId();
            // Clearing comes first, so an id with no matching case leaves the list empty instead
            // of stale.
            filteredItems.clear();

            // The block's hint message is shown before the list is refilled.
            onBlockClicked(clickedId);
            switch (clickedId) {
                case R.id.special_viewing_detail_attended_block_ll:
                    filteredItems.addAll(filterByType("1"));
                    break;
                case R.id.special_viewing_detail_cant_attend_block_ll:
                    filteredItems.addAll(filterByType("7"));
                    break;
                case R.id.special_viewing_detail_early_leave_block_ll:
                    filteredItems.addAll(filterByType("3"));
                    break;
                case R.id.special_viewing_detail_lateness_block_ll:
                    filteredItems.addAll(filterByType("2"));
                    break;
                case R.id.special_viewing_detail_not_attended_block_ll:
                    filteredItems.addAll(filterByType("4"));
                    break;
                // The total block copies every record, including any whose code matches none of
                // the other five blocks.
                case R.id.special_viewing_detail_total_block_ll:
                    filteredItems.addAll(allItems);
                    break;
            }

            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Returns a new list of the records whose attend_type code (kept in attendType) equals
     * pFilter, in allItems order. Items of any other subclass are skipped.
     */
    private ArrayList filterByType(String pFilter) {
        // A new local list that shadows the field of the same name, so adding here does not touch
        // what the adapter shows until the caller copies it in.
        ArrayList filteredItems = new ArrayList<AttendViewingDetailItem>();
        for(Object iItem : allItems) {
            AttendViewingDetailItem item = (AttendViewingDetailItem) iItem;
            // Only this subclass carries attendType; any other item is skipped rather than failing
            // the cast.
            if(item instanceof AttendLectureViewingDetailItem)
                if(((AttendLectureViewingDetailItem) item).attendType.equalsIgnoreCase(pFilter))
                    filteredItems.add(item);
        }

        return filteredItems;
    }

    private void onBlockClicked(int pResId) {
        // getString needs an attached fragment, so a click that arrives after detaching does
        // nothing here.
        if (!isAdded())
            return;

        switch (pResId) {
            case R.id.special_viewing_detail_total_block_ll:
                showError(getString(R.string.attend_viewing_detail_subj_total_hint));
                Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_total_hint), Toast.LENGTH_SHORT).show();
                break;
            case R.id.special_viewing_detail_attended_block_ll:
                showError(getString(R.string.attend_viewing_detail_subj_attended_hint));
                Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_attended_hint), Toast.LENGTH_SHORT).show();
                break;
            case R.id.special_viewing_detail_not_attended_block_ll:
                showError(getString(R.string.attend_viewing_detail_subj_not_attended_hint));
                Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_not_attended_hint), Toast.LENGTH_SHORT).show();
                break;
            case R.id.special_viewing_detail_lateness_block_ll:
                showError(getString(R.string.attend_viewing_detail_subj_lateness_hint));
                Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_lateness_hint), Toast.LENGTH_SHORT).show();
                break;
            case R.id.special_viewing_detail_early_leave_block_ll:
                showError(getString(R.string.attend_viewing_detail_subj_early_leave_hint));
                Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_early_leave_hint), Toast.LENGTH_SHORT).show();
                break;
            case R.id.special_viewing_detail_cant_attend_block_ll:
                showError(getString(R.string.attend_viewing_detail_subj_cant_attend_hint));
                Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_cant_attend_hint), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The order matters: views are found first, then listeners and header text are set, and the
     * lists and adapter are built before fetchAttendList. That call must come last because the
     * response handler clears and fills allItems and filteredItems and notifies the adapter.
     */
    private void bindViews(View pRoot) {
        unitNameTv = (TextView)pRoot.findViewById(R.id.special_viewing_lecture_detail_unit_name_tv);
        locationTv = (TextView)pRoot.findViewById(R.id.special_viewing_lecture_detail_location_tv);
        professorTv = (TextView)pRoot.findViewById(R.id.special_viewing_lecture_detail_prof_tv);
        timeRangeTv = (TextView)pRoot.findViewById(R.id.special_viewing_lecture_detail_time_range_tv);

        totalCountTv = (TextView)pRoot.findViewById(R.id.special_viewing_detail_total_cnt_tv);
        attendedCountTv = (TextView)pRoot.findViewById(R.id.special_viewing_detail_attended_cnt_tv);
        notAttendedCountTv = (TextView)pRoot.findViewById(R.id.special_viewing_detail_not_attended_cnt_tv);
        latenessCountTv = (TextView)pRoot.findViewById(R.id.special_viewing_detail_lateness_cnt_tv);
        earlyLeaveCountTv = (TextView)pRoot.findViewById(R.id.special_viewing_detail_early_leave_cnt_tv);
        cantAttendCountTv = (TextView)pRoot.findViewById(R.id.special_viewing_detail_cant_attend_cnt_tv);

        totalBlock = (LinearLayout)pRoot.findViewById(R.id.special_viewing_detail_total_block_ll);
        attendedBlock = (LinearLayout)pRoot.findViewById(R.id.special_viewing_detail_attended_block_ll);
        notAttendedBlock = (LinearLayout)pRoot.findViewById(R.id.special_viewing_detail_not_attended_block_ll);
        latenessBlock = (LinearLayout)pRoot.findViewById(R.id.special_viewing_detail_lateness_block_ll);
        earlyLeaveBlock = (LinearLayout)pRoot.findViewById(R.id.special_viewing_detail_early_leave_block_ll);
        cantAttendBlock = (LinearLayout)pRoot.findViewById(R.id.special_viewing_detail_cant_attend_block_ll);

        listBlock = (LinearLayout)pRoot.findViewById(R.id.special_viewing_detail_list_block_ll);
        noLectureView = (RelativeLayout)pRoot.findViewById(R.id.special_no_lecture_rl);

        recyclerView = (RecyclerView) pRoot.findViewById(R.id.special_viewing_detail_list);


        totalBlock.setOnClickListener(blockClickListener);
        attendedBlock.setOnClickListener(blockClickListener);
        notAttendedBlock.setOnClickListener(blockClickListener);
        latenessBlock.setOnClickListener(blockClickListener);
        earlyLeaveBlock.setOnClickListener(blockClickListener);
        cantAttendBlock.setOnClickListener(blockClickListener);

        // lectureItem must be non-null here; the constructor or onCreate sets it, and onCreate
        // runs before onCreateView.
        unitNameTv.setText(lectureItem.curriculumName);
        locationTv.setText(lectureItem.roomName);
        professorTv.setText(lectureItem.teacherName);
        // Start and end times are joined with "~"; a null part would appear as the text "null".
        timeRangeTv.setText(lectureItem.startTime + "~" + lectureItem.endTime);
        
        // 1) 리스트 준비
        allItems = new ArrayList<AttendViewingDetailItem>();
        // Both lists are recreated each time the view is built, so records from an earlier view
        // are dropped.
        filteredItems = new ArrayList<AttendViewingDetailItem>();

        // 2) 어댑터 설정
        adapter = new AttendanceDetailAdapter(getContext(), filteredItems);
        adapter.setOnItemClickListener(new AttendanceDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int itemViewType, AttendViewingDetailItem pItem) {

            }
        });
        // 3) 레이아웃 매니저 설정 및 리사이클러 뷰 어댑터 설정
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // A fetch starts every time the view is created, for example when the user returns to this
        // fragment.
        fetchAttendList();
    }

    /**
     * isLoading is cleared even when the dialog is null or already dismissed, so the next fetch is
     * never blocked by a dialog that never showed.
     */
    private void hideLoadingDialog() {
        if(this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        this.isLoading = false;
    }

    /**
     * Used when the server rejects the token or phone: it clears stored user data and the saved
     * account, then replaces the whole task with the registration screen.
     */
    private void logoutAndRedirect() {
        showError(getString(R.string.error_api_tokeninvalid));
        
        hideLoadingDialog();

        UserPrefs.getInstance(getContext()).clear();
        AccountStore.getInstance(getContext()).setAccount(null);
        
        // 로그인 화면으로 이동한다.
        Intent moveintent = new Intent(getContext(), RegistStudActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to screens that
        // were opened while logged in.
        moveintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(moveintent);
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system rebuilds through the no-argument constructor reads its lecture
        // back from the arguments.
        if (lectureItem == null) lectureItem = getArguments().getParcelable("SPECIAL_LEC_ITEM");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's layout_* attributes are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.special_viewing_detail_fragment, null);
        bindViews(view);

        return view;
    }

    public void fetchAttendList() {
        // A call made while a request is pending is dropped, not queued.
        if(isLoading)
            return;

        isLoading = true;

        ServerConfig serverConfig = ServerConfig.getInstance(getContext());
        // The endpoint path is added to the configured server base URL.
        String requestURL = new StringBuilder(serverConfig.getServerUrl()).append("/sacApp2/attendList2.do").toString();
        requestAttendList(requestURL);
    }

    /**
     * The progress dialog opened here is closed by hideLoadingDialog on every path through both
     * listeners, and that also clears isLoading.
     */
    public final void requestAttendList(String pRequestURL) {
        loadingDialog = ProgressDialog.show(getContext(),
                getString(R.string.attendance_list_header_title),
                getString(R.string.attendance_list_searching) + "\n" + getString(R.string.waiting));

        // A POST, so getParams is sent as the form body.
        Request request = new StringRequest(Request.Method.POST, pRequestURL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String pResponse) {
                    AppLogger.debug("responseSpecialResultList : " + pResponse.toString());
                    try {
                        // Clearing and redrawing before parsing means an error, or a response with
                        // no data, leaves an empty list instead of rows from the last fetch.
                        allItems.clear();
                        filteredItems.clear();
                        adapter.notifyDataSetChanged();

                        JSONObject jsonObject = new JSONObject(pResponse);

                        // optInt gives 0 when "result" is missing or not numeric, so such a
                        // response takes the error branch; any value other than 0, 1 or 2 changes
                        // nothing and only closes the dialog.
                        switch (jsonObject.optInt("result")) {
                            case 0:
                                String errorMessage = jsonObject.optString("value");
                                if(!TextUtils.isEmpty(errorMessage)) {
                                    // These two codes end the session through logoutAndRedirect.
                                    // Any other code is turned into display text by
                                    // AttendanceUtils.getApiErrorMessage.
                                    if ("error.api.tokeninvalid".equalsIgnoreCase(errorMessage) || "error.api.incorrect_phone".equalsIgnoreCase(errorMessage)) {
                                        logoutAndRedirect();
                                    } else {
                                        errorMessage = AttendanceUtils.getApiErrorMessage(errorMessage, getContext());
                                        showError(errorMessage);
                                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                else {
                                    // Reached when result is 0 but "value" is empty or missing.
                                    showError(getString(R.string.network_error));
                                    Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                    AppLogger.error("[오류] 특강 출결 목록 데이터 통신 실패 , result : " + jsonObject.optInt("result") + " msg : " + errorMessage.toString());
                                }
                                break;
                            case 1:
                                // The counts are local, so each response sets the six count views
                                // from scratch.
                                int allCount = 0;
                                int attendedCount = 0;
                                int notAttendedCount = 0;
                                int latenessCount = 0;
                                int earlyLeaveCount = 0;
                                int cantAttendCount = 0;
                                // optJSONArray gives null when "value" is missing or is not an
                                // array, which takes the no-data branch below.
                                JSONArray jsonArray = jsonObject.optJSONArray("value");
                                if (jsonArray != null) {
                                    AttendLectureViewingDetailItem lectureViewingDetailItem;
                                    // For records with attend_type "1", "2" and "1", the loop ends
                                    // with allCount 3, attendedCount 2 and latenessCount 1.
                                    for (int i = 0; i < jsonArray.length(); i++){
                                        lectureViewingDetailItem = new AttendLectureViewingDetailItem();
                                        // Every record gets view type 0.
                                        lectureViewingDetailItem.viewType = 0;
                                        // attendType carries the attend_type code;
                                        // filterByType and the counts below compare against it.
                                        lectureViewingDetailItem.attendType = jsonArray.optJSONObject(i).optString("attend_type");
                                        // attendTime is read as a string; sortByAttendDate parses
                                        // it later.
                                        lectureViewingDetailItem.attendTime = jsonArray.optJSONObject(i).optString("attend_time");
                                        allCount++;

                                        // Each code here matches the one its block passes to
                                        // filterByType. A code outside these five adds only to
                                        // allCount.
                                        if (lectureViewingDetailItem.attendType.equalsIgnoreCase("1"))
                                            attendedCount++;
                                        else if (lectureViewingDetailItem.attendType.equalsIgnoreCase("4"))
                                            notAttendedCount++;
                                        else if (lectureViewingDetailItem.attendType.equalsIgnoreCase("2"))
                                            latenessCount++;
                                        else if (lectureViewingDetailItem.attendType.equalsIgnoreCase("3"))
                                            earlyLeaveCount++;
                                        else if (lectureViewingDetailItem.attendType.equalsIgnoreCase("7"))
                                            cantAttendCount++;
                                        
                                        allItems.add(lectureViewingDetailItem);
                                    }

                                    // Sorting happens before the copy, and filterByType keeps
                                    // allItems order, so every filtered view is also newest first.
                                    sortByAttendDate(allItems);
                                    filteredItems.addAll(allItems);
                                    
                                    totalCountTv.setText(String.valueOf(allCount));
                                    attendedCountTv.setText(String.valueOf(attendedCount));
                                    notAttendedCountTv.setText(String.valueOf(notAttendedCount));
                                    latenessCountTv.setText(String.valueOf(latenessCount));
                                    earlyLeaveCountTv.setText(String.valueOf(earlyLeaveCount));
                                    cantAttendCountTv.setText(String.valueOf(cantAttendCount));
                                    
                                    adapter.notifyDataSetChanged();
                                    // An array that is present but empty still takes this branch:
                                    // the list block shows with zero rows and every count at 0.
                                    listBlock.setVisibility(View.VISIBLE);
                                    noLectureView.setVisibility(View.GONE);
                                }
                                else {

                                    showError(getString(R.string.no_data));
                                    Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();

                                    listBlock.setVisibility(View.GONE);
                                    noLectureView.setVisibility(View.VISIBLE);
                                }

                                break;
                            // Unlike the null-array case above, this path shows no toast and
                            // leaves the count views as they were.
                            case 2:
                                AppLogger.debug("특강 출결 데이터가 하나도 없습니다.");
                                showError(getString(R.string.no_data));

                                listBlock.setVisibility(View.GONE);
                                noLectureView.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                    catch (Exception e) {
                        // Any parse or runtime failure ends here, after the lists were already
                        // cleared.
                        showError(getString(R.string.network_error));
                        e.printStackTrace();
                    }
                    finally {
                        // finally closes the dialog and clears isLoading even when an exception
                        // was caught.
                        hideLoadingDialog();
                    }
                }
            }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Transport or HTTP failures leave the lists as they were when the request started;
            // hideLoadingDialog then allows another fetch.
            showError(getString(R.string.network_error));
            Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();

            hideLoadingDialog();
        }
    }){
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return super.getHeaders();
        }

        @Override
        public Map<String, String> getParams() {
            // These three values are sent as the form body of the POST.
            Map<String, String> params = new HashMap<String, String>();
            params.put("lno",String.valueOf(lectureItem.lectureNo));
            params.put("token",UserPrefs.getInstance(getContext()).getToken());
            // The language code lets the server return text in the device's language.
            params.put("locale", AttendanceUtils.getLanguageCode(getContext())); //Language Setting

            return params;
        }
    };

    // The retry policy is attached before queuing. Volley runs the request in the background and
    // calls the listeners back on the main thread.
    request.setRetryPolicy(retryPolicy);
    requestQueue.add(request);

}

    /**
     * Sorts in place, newest attend time first. A null or empty list returns at once.
     */
    public final void sortByAttendDate(ArrayList pList) {
        if(pList == null || pList.size() == 0)
            return;

        Collections.sort(pList, new Comparator<AttendViewingDetailItem>() {
            @Override
            public int compare(AttendViewingDetailItem pItem1, AttendViewingDetailItem pItem2) {
                // If either item is not a lecture item, the pair compares as equal.
                if(pItem1 instanceof AttendLectureViewingDetailItem && pItem2 instanceof AttendLectureViewingDetailItem) {
                    AttendLectureViewingDetailItem item1 = (AttendLectureViewingDetailItem) pItem1;
                    AttendLectureViewingDetailItem item2 = (AttendLectureViewingDetailItem) pItem2;

                    // Times are parsed as 14 digits: year, month, day, hour, minute and second.
                    DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

                    try {
                        Date firstDate;
                        Date secondDate;

                        if (!TextUtils.isEmpty(item1.attendTime)) {
                            String dateString = item1.attendTime;
                            // An 8-character value is treated as a date only; padding it with
                            // "000000" makes it parse as midnight of that day.
                            if (dateString.length() == 8)
                                dateString = dateString + "000000";
                            firstDate = formatter.parse(dateString);

                        } else {
                            // An empty attend time is compared as this fixed timestamp.
                            firstDate = formatter.parse("19990101010101");
                        }

                        if (!TextUtils.isEmpty(item2.attendTime)) {
                            String dateString = item2.attendTime;
                            if (dateString.length() == 8)
                                dateString = dateString + "000000";
                            secondDate = formatter.parse(dateString);

                        } else {
                            secondDate = formatter.parse("19990101010101");
                        }

                        // The result is reversed on purpose: when the first item is earlier, 1 is
                        // returned, which moves it after the later one.
                        if (firstDate.before(secondDate))
                            return 1;
                        else if (secondDate.before(firstDate))
                            return -1;
                        else
                            return 0;
                    } catch (Exception e) {
                        // When parsing fails, the error is logged and the pair falls through to
                        // return 0.
                        AppLogger.error("sortAttendListItemWithAttendDate compare failed : " + e.getMessage());
                    }
                }
                return 0;
            }
        });
    }
}
