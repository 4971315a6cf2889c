/*
 * Shows one lecture's attendance record: the lecture header, a count per attendance type, and a
 * list of weekly entries that can be filtered by tapping a count block. fetchAttendanceList posts
 * the lecture number, token and locale to the server, parses the reply into allItems, sorts it,
 * copies it into shownItems for the adapter and fills the counters; reloadAttendance builds the
 * URL and starts that fetch. Tapping a row shows a spoken error, fetches the make-up schedule for
 * a cancelled class into a dialog, or opens the objection screen with the lecture and the row.
 * lectureItem must be set before the view is built, and bindViews must run before any fetch,
 * because the response handlers use the lists, adapter and views it creates. Both fetches share
 * the single progressDialog field.
 */
package unnamed;

import android.app.AlertDialog;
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
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.ObjectionActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingDetailItem.AttendLectureViewingDetailItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingDetailItem.AttendViewingDetailItem;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingList.AttendLectureViewingItem;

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
 * The lists, adapter and view references are recreated in bindViews every time the view is built,
 * so entries appear only after fetchAttendanceList succeeds for that view.
 */
public class AttendanceViewingDetailFragment extends BaseFragment
{
    /**
     * Comes from the one-argument constructor or, after recreation, from the fragment arguments in
     * onCreate. Its name, room, professor and times fill the header, its lectureNo is sent as
     * "lno" in both requests, and it is passed to ObjectionActivity as "LEC_ITEM".
     */
    public AttendLectureViewingItem lectureItem; // 강의 기본정보

    /**
     * Holds whichever progress dialog was shown last by fetchAttendanceList or
     * fetchSupplementSchedule; each of them overwrites it, so dismissProgressDialog can close only
     * the most recent one.
     */
    public ProgressDialog progressDialog;          // 진행상황 표시 다이얼로그
    public LinearLayout totalBlock;                // 전체 블록
    public LinearLayout attendedBlock;             // 출석블록
    public LinearLayout notAttendedBlock;          // 결석블록
    public LinearLayout halfAttendedBlock;         // 반결석 블록
    public LinearLayout latenessBlock;             // 지각 블록
    public LinearLayout earlyLeaveBlock;           // 조퇴 블록
    public LinearLayout restLectureBlock;          // 휴강 블록

    public LinearLayout listBlock;                 // 수강리스트 블록
    public RelativeLayout noLectureLayout;         // 수강내역 없음블록
    public RecyclerView listView;                 // 수강리스트
    public AttendanceDetailAdapter adapter;        // 출결현황 상세보기 adapter

    public TextView unitNameTv;            // 과목명 view
    public TextView locationTv;            // 강의실 view
    public TextView profTv;                // 교수명 view
    public TextView timeRangeTv;           // 주차별 시간 view

    public TextView totalCountTv;          // 전체 수강수 view
    public TextView attendedCountTv;       // 출석 수강수 view
    public TextView notAttendedCountTv;    // 결석 수강수 view
    public TextView halfAttendedCountTv;   // 반결석 수강수 view
    public TextView latenessCountTv;       // 지각 수강수
    public TextView earlyLeaveCountTv;     // 조퇴 수강수 view
    public TextView restLectureCountTv;    // 휴강 수강수 view

    /**
     * Every parsed entry in sorted order; filterItemsByType and the total block read from it, and
     * only the success branch of fetchAttendanceList refills it.
     */
    public ArrayList allItems;                 // 전체 수강내역
    /**
     * The list handed to the adapter. The click listener and the response handler clear and refill
     * this same object before calling notifyDataSetChanged, rather than assigning a new list.
     */
    public ArrayList shownItems;               // 표시되는 수강내역

    /**
     * One listener serves all seven count blocks and picks the filter from the tapped view's id.
     */
    public View.OnClickListener blockClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // The previous selection is dropped first, so each tap shows exactly one category
            // instead of adding to what was already listed.
            shownItems.clear();

            // The hint is spoken and toasted before the list changes; showBlockHint uses the same
            // ids as the switch below.
            showBlockHint(v.getId());

            // The type codes here match the counters in fetchAttendanceList: "1" attended, "4"
            // absent, "6" half absent, "2" late, "3" early leave and "5" cancelled. An id outside
            // these seven cases leaves the list empty.
            switch (v.getId())
            {
                case R.id.attend_viewing_detail_total_block_ll :
                    // The total block shows every entry, including ones whose type matches none of
                    // the six codes, such as "7".
                    shownItems.addAll(allItems);
                    break;
                case R.id.attend_viewing_detail_attended_block_ll :
                    shownItems.addAll(filterItemsByType("1"));
                    break;
                case R.id.attend_viewing_detail_not_attended_block_ll :
                    shownItems.addAll(filterItemsByType("4"));
                    break;
                case R.id.attend_viewing_detail_half_attended_block_ll :
                    shownItems.addAll(filterItemsByType("6"));
                    break;
                case R.id.attend_viewing_detail_lateness_block_ll :
                    shownItems.addAll(filterItemsByType("2"));
                    break;
                case R.id.attend_viewing_detail_early_leave_block_ll :
                    shownItems.addAll(filterItemsByType("3"));
                    break;
                case R.id.attend_viewing_detail_rest_lecture_block_ll :
                    shownItems.addAll(filterItemsByType("5"));
                    break;
            }

            // A full refresh is used because the whole contents of shownItems may have changed.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Used when the system recreates the fragment; lectureItem then stays null until onCreate
     * reads it from the arguments.
     */
    public AttendanceViewingDetailFragment()
    {
    }

    public AttendanceViewingDetailFragment(AttendLectureViewingItem item)
    {
        lectureItem = item;
        // The bundle is created here because getArguments returns null until setArguments has been
        // called. Storing the item in it is what lets a recreated fragment get its lecture back,
        // which is why the item is put as a Parcelable.
        setArguments(new Bundle());
        getArguments().putParcelable("ATTEND_LEC_ITEM", item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system rebuilds through the no-argument constructor reads its lecture
        // back from the arguments.
        if (lectureItem == null) lectureItem = getArguments().getParcelable("ATTEND_LEC_ITEM");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflating with a null parent means the root layout's own layout parameters are not
        // resolved against the container; the view is returned only after bindViews has wired it.
        View view = inflater.inflate(R.layout.attendance_viewing_detail_fragment, null);
        bindViews(view);
        return view;
    }

    /**
     * Looks up every header, counter, block and list view, attaches the block and row listeners,
     * fills the header from lectureItem and creates fresh lists and a fresh adapter. The counters
     * and the list get their values only when fetchAttendanceList succeeds.
     */
    private void bindViews(View view)
    {
        // 제목 border
        unitNameTv = (TextView) view.findViewById(R.id.attendance_viewing_lecture_detail_unit_name_tv);
        locationTv = (TextView) view.findViewById(R.id.attendance_viewing_lecture_detail_location_tv);
        profTv = (TextView) view.findViewById(R.id.attendance_viewing_lecture_detail_prof_tv);
        timeRangeTv = (TextView) view.findViewById(R.id.attendance_viewing_lecture_detail_time_range_tv);

        totalCountTv = (TextView) view.findViewById(R.id.attend_viewing_detail_total_cnt_tv);
        attendedCountTv = (TextView) view.findViewById(R.id.attend_viewing_detail_attended_cnt_tv);
        notAttendedCountTv = (TextView) view.findViewById(R.id.attend_viewing_detail_not_attended_cnt_tv);
        halfAttendedCountTv = (TextView) view.findViewById(R.id.attend_viewing_detail_half_attended_cnt_tv);
        latenessCountTv = (TextView) view.findViewById(R.id.attend_viewing_detail_lateness_cnt_tv);
        earlyLeaveCountTv = (TextView) view.findViewById(R.id.attend_viewing_detail_early_leave_cnt_tv);
        restLectureCountTv = (TextView) view.findViewById(R.id.attend_viewing_detail_rest_lecture_cnt_tv);

        totalBlock = (LinearLayout) view.findViewById(R.id.attend_viewing_detail_total_block_ll);
        attendedBlock = (LinearLayout) view.findViewById(R.id.attend_viewing_detail_attended_block_ll);
        notAttendedBlock = (LinearLayout) view.findViewById(R.id.attend_viewing_detail_not_attended_block_ll);
        halfAttendedBlock = (LinearLayout) view.findViewById(R.id.attend_viewing_detail_half_attended_block_ll);
        latenessBlock = (LinearLayout) view.findViewById(R.id.attend_viewing_detail_lateness_block_ll);
        earlyLeaveBlock = (LinearLayout) view.findViewById(R.id.attend_viewing_detail_early_leave_block_ll);
        restLectureBlock = (LinearLayout) view.findViewById(R.id.attend_viewing_detail_rest_lecture_block_ll);

        listBlock = (LinearLayout) view.findViewById(R.id.attendance_viewing_detail_list_block_ll);
        noLectureLayout = (RelativeLayout) view.findViewById(R.id.attendance_no_lecture_rl);
        listView = (RecyclerView) view.findViewById(R.id.attendance_viewing_detail_list);

        // All seven blocks share blockClickListener, which tells them apart by view id, so a new
        // block needs an id case both there and in showBlockHint.
        totalBlock.setOnClickListener(blockClickListener);
        attendedBlock.setOnClickListener(blockClickListener);
        notAttendedBlock.setOnClickListener(blockClickListener);
        halfAttendedBlock.setOnClickListener(blockClickListener);
        latenessBlock.setOnClickListener(blockClickListener);
        earlyLeaveBlock.setOnClickListener(blockClickListener);
        restLectureBlock.setOnClickListener(blockClickListener);

        // lectureItem must be set before the view is created, because these lines dereference it.
        // The no-argument constructor leaves it null until onCreate reads it from the arguments.
        unitNameTv.setText(lectureItem.unitName);         // unit
        locationTv.setText(lectureItem.location);         // location
        profTv.setText(lectureItem.professorName);
        // The time range is shown as start and end joined by "~" with no spaces.
        timeRangeTv.setText(lectureItem.startTime+"~"+lectureItem.endTime);

        // New lists are made for each view and the adapter below receives this new shownItems, so
        // the listener and the response handler always work on the lists passed to the current
        // adapter.
        allItems = new ArrayList();
        shownItems = new ArrayList();

        adapter = new AttendanceDetailAdapter(getContext(), shownItems);
        adapter.setOnItemClickListener(new AttendanceDetailAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(final int position, final int viewType, final AttendViewingDetailItem item)
            {
                // Only rows with viewType 0 react, and fetchAttendanceList gives that view type to
                // every item it creates. The checks run in order: type "1" with objection status
                // below 2 shows an error, any type "5" fetches the make-up schedule, a status of
                // "-1" shows the expired message, and everything else opens the objection screen.
                // For example, type "1" with status "-1" gets the first error, not the expired
                // one, since -1 is below 2.
                if (viewType == 0)
                {
                    // objectionStatus is parsed as an integer only when attendType is "1", because
                    // && stops at a false left side. Type "1" with status "2" passes the first
                    // test and, being neither type "5" nor status "-1", reaches
                    // startObjectionActivity.
                    AttendLectureViewingDetailItem itemTemp = (AttendLectureViewingDetailItem)item;

                    // 출석(1) 상태에서 이의신청 상태가 2 미만이면 오류 안내
                    if (itemTemp.attendType.equalsIgnoreCase("1") && (Integer.parseInt(itemTemp.objectionStatus) < 2 ))
                    {
                        speak(getString(R.string.attendance_list_error));
                        Toast.makeText(getContext(), getString(R.string.attendance_list_error), Toast.LENGTH_SHORT).show();
                    }
                    else if (itemTemp.attendType.equalsIgnoreCase("5"))
                    {
                        // The make-up list URL is the configured base URL plus a fixed path; the
                        // row's class number and week are sent with it, and the answer appears in
                        // a dialog, not in this list.
                        StringBuilder serverUrl = new StringBuilder(ServerConfig.getInstance(getContext()).getBaseUrl());
                        serverUrl.append("/sacApp2/supplementList.do");

                        // 보강 목록 URL, 강의번호, 강의주차
                        fetchSupplementSchedule(serverUrl.toString(), itemTemp.classNo, String.valueOf(itemTemp.lectureWeek));
                    }
                    else if ("-1".equalsIgnoreCase(itemTemp.objectionStatus))
                    {
                        // Reached only by rows that got past the first two tests, so an expired
                        // status blocks the objection screen for every type other than "5".
                        speak(getString(R.string.attendance_list_expired_error));
                        Toast.makeText(getContext(), getString(R.string.attendance_list_expired_error), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        // Passing false leaves OBJECTION_CASCADE_FLAG off, so a tapped row always
                        // opens the single-row objection.
                        startObjectionActivity(itemTemp, false);
                    }
                }
            }
        });

        // A LinearLayoutManager built from only a context lays the rows out vertically in one
        // column.
        listView.setLayoutManager( new LinearLayoutManager(getContext()));
        listView.setItemAnimator( new DefaultItemAnimator());
        listView.setAdapter( adapter );
    }

    /** 이의신청 화면 표시 */
    public final void startObjectionActivity(final AttendLectureViewingDetailItem detailItem, final boolean showRangePicker)
    {
        Intent i = new Intent(getContext(), ObjectionActivity.class);
        // With SINGLE_TOP and CLEAR_TOP, an ObjectionActivity already in the task receives the new
        // extras through onNewIntent and the activities above it are closed, instead of a second
        // copy being stacked.
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // lectureItem is the fragment's lecture, and detailItem is the tapped row. Both travel as
        // extras, so their types must be Serializable or Parcelable.
        i.putExtra("LEC_ITEM", this.lectureItem);    // 출석현황 강의정보 객체
        i.putExtra("LEC_DETAIL_ITEM", detailItem);   // 출석현황 강의상세정보 객체
        // The boolean carries showRangePicker under this key; the row click handler passes false.
        i.putExtra("OBJECTION_CASCADE_FLAG", showRangePicker);   // 일괄소명 여부

        startActivity(i);
    }

    /** 출결현황 다시 받아오기 */
    public void reloadAttendance()
    {
        // The reload is announced by speech before the request starts.
        speak(getResources().getString(R.string.reload));

        // Any dialog still open is closed first, because fetchAttendanceList overwrites
        // progressDialog with a new one and the old dialog could then no longer be reached through
        // the field.
        dismissProgressDialog();

        final StringBuilder serverUrl = new StringBuilder(ServerConfig.getInstance(getContext()).getBaseUrl());
        // This path differs from the make-up schedule path; the lecture and token go in the POST
        // parameters, not in the URL.
        serverUrl.append("/sacApp2/attendList.do");

        fetchAttendanceList(serverUrl.toString());
    }

    /**
     * Runs when the server reports an invalid token or a changed device. It closes the progress
     * dialog, clears the stored user data and the access token, starts RegistStudActivity in a new
     * task that clears the old one, and finishes the host activity, so back navigation cannot
     * return to this screen.
     */
    private void redirectToRegistration()
    {
        dismissProgressDialog();

        speak(getResources().getString(R.string.error_api_tokeninvalid));
        UserPrefs.getInstance(getContext()).clear();
        AccountStore.getInstance(getContext()).setAccessToken(null);
        Intent i = new Intent(getContext(), RegistStudActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(i);
        // After finish, getActivity().isFinishing() is true, which is what stops
        // fetchSupplementSchedule from showing its dialog after a redirect.
        getActivity().finish();
    }

    /**
     * Does nothing when no dialog was shown or it is already closed, so the response handlers can
     * call it in finally even after redirectToRegistration has closed it.
     */
    public final void dismissProgressDialog()
    {
        if (  progressDialog != null && progressDialog.isShowing() )
        {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a progress dialog, then queues a POST to url with lno, token and locale. The listener
     * clears the lists and reads the integer "result": 0 reports an error or redirects to
     * registration, 1 parses and shows the entries, 2 shows the no-history layout. The dialog is
     * closed on every path, in the finally block or in the error listener.
     */
    public final void fetchAttendanceList(String url)
    {
        // A new dialog is created for each call and replaces the field; title and message are the
        // same as in fetchSupplementSchedule.
        progressDialog = ProgressDialog.show(getContext(),
                getString(R.string.attendance_list_header_title),
                getString(R.string.attendance_list_searching) + "\n" + getString(R.string.waiting));

        Request<String> req = new StringRequest(
                Request.Method.POST,
                url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            // The lists are emptied before parsing, so any reply, including a
                            // failed one, removes the old entries; the count views are rewritten
                            // only in the success branch.
                            allItems.clear();
                            shownItems.clear();
                            adapter.notifyDataSetChanged();

                            JSONObject jsonResponse = new JSONObject(response);
                            // optInt returns 0 when "result" is missing or not a number, so such a
                            // reply takes the failure branch and, with no "value", ends in the
                            // generic network error. A code other than 0, 1 or 2 matches no case
                            // and only leaves the emptied list.
                            int resultCode = jsonResponse.optInt("result");

                            switch(resultCode)
                            {
                                case 0: // 0:fail
                                    // optString returns an empty string when "value" is missing,
                                    // which leads to the generic network error below.
                                    final String errorCode = jsonResponse.optString("value");
                                    if (!TextUtils.isEmpty(errorCode))
                                    {
                                        // These two codes both send the user to registration; any
                                        // other code is turned into a message by AttendanceUtils,
                                        // then spoken, toasted and logged.
                                        if (  "error.api.tokeninvalid".equalsIgnoreCase(errorCode)      // 잘못된 token
                                           || "error.api.incorrect_phone".equalsIgnoreCase(errorCode) ) // 디바이스 변경 인증 요청
                                        {
                                            redirectToRegistration();
                                        }
                                        else
                                        {
                                            final String apiErrMsg = AttendanceUtils.getApiErrorMessage(errorCode, getContext());
                                            speak(apiErrMsg);
                                            Toast.makeText(getContext(), apiErrMsg, Toast.LENGTH_SHORT).show();
                                            AppLogger.log("[오류] 출결조회 통신 실패 , result : " + resultCode + " msg : " + errorCode.toString());
                                        }
                                    }
                                    else
                                    {
                                        speak(getString(R.string.network_error));
                                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 1: // 1:success
                                    // optJSONArray returns null when "value" is missing or not an
                                    // array, which takes the no-data branch below; an empty array
                                    // takes this branch instead and shows an empty list with all
                                    // counts at zero.
                                    JSONArray list = jsonResponse.optJSONArray("value");

                                    if (list != null)
                                    {
                                        int attendCount = 0;
                                        int notAttCount = 0;
                                        int lateCount = 0;
                                        int etCount = 0;
                                        int restCount = 0;
                                        int halfAttCount = 0;
                                        int totalCount = 0;

                                        // Each element must be a JSON object: otherwise
                                        // optJSONObject returns null, the field reads below throw
                                        // into the outer catch, and a network error is reported.
                                        for (int i = 0; i < list.length(); i++)
                                        {
                                            // Missing fields become 0 for lecture_week and empty
                                            // strings for the others through the opt getters, so
                                            // attendType is never null and a missing type counts
                                            // only toward the total.
                                            AttendLectureViewingDetailItem item = new AttendLectureViewingDetailItem();

                                            item.viewType = 0;
                                            item.lectureWeek = list.optJSONObject(i).optInt("lecture_week");        // 주차
                                            item.attendType = list.optJSONObject(i).optString("attend_type");      // 출석상태
                                            item.classNo = list.optJSONObject(i).optString("class_no");        // 강의번호
                                            item.objectionStatus = list.optJSONObject(i).optString("objection_status");  // 이의신청 상태
                                            item.attendTime = list.optJSONObject(i).optString("attend_time");       // 출석 시간
                                            item.leaveTime = list.optJSONObject(i).optString("leave_time");        // 퇴실 시간

                                            // 전체 강의수 카운트
                                            totalCount += 1;

                                            // Each entry adds one to the total and at most one to
                                            // a type counter. For types "1", "1", "4" and "7" the
                                            // total is 4, attended 2 and absent 1, and the "7"
                                            // entry is counted only in the total, so the type
                                            // counters can add up to less than the total.
                                            if (item.attendType.equalsIgnoreCase("1"))             // 출석
                                            {
                                                attendCount += 1;
                                            }
                                            else if (item.attendType.equalsIgnoreCase("4"))        // 결석
                                            {
                                                notAttCount += 1;
                                            }
                                            else if (item.attendType.equalsIgnoreCase("2"))        // 지각
                                            {
                                                lateCount += 1;
                                            }
                                            else if (item.attendType.equalsIgnoreCase("3"))        // 조퇴
                                            {
                                                etCount += 1;
                                            }
                                            else if (item.attendType.equalsIgnoreCase("5"))        // 휴강
                                            {
                                                restCount += 1;
                                            }
                                            else if (item.attendType.equalsIgnoreCase("6"))        // 반결석
                                            {
                                                halfAttCount += 1;
                                            }
                                            else
                                            {
                                                item.attendType.equalsIgnoreCase("7");             // 예외 (별도 집계 없음)
                                            }

                                            allItems.add(item);
                                        }

                                        // Collections.sort is stable, so sorting by class number
                                        // first and by week second leaves the list ordered by
                                        // week, highest first, with entries of the same week
                                        // ordered by class number, highest first. Swapping these
                                        // two calls would swap which key wins.
                                        sortByClassNo(allItems);
                                        sortByLectureWeek(allItems);

                                        // shownItems is filled only after both sorts, so the list
                                        // starts out showing every entry, as under the total
                                        // block, whatever block was tapped before the fetch.
                                        shownItems.addAll(allItems);

                                        totalCountTv.setText(String.valueOf(totalCount));
                                        attendedCountTv.setText(String.valueOf(attendCount));
                                        notAttendedCountTv.setText(String.valueOf(notAttCount));
                                        halfAttendedCountTv.setText(String.valueOf(halfAttCount));
                                        latenessCountTv.setText(String.valueOf(lateCount));
                                        earlyLeaveCountTv.setText(String.valueOf(etCount));
                                        restLectureCountTv.setText(String.valueOf(restCount));

                                        // Notifying after the counters are set refreshes the list
                                        // with the newly added entries.
                                        adapter.notifyDataSetChanged();

                                        // The list and the empty layout are switched together so
                                        // that only one of them shows.
                                        listBlock.setVisibility(View.VISIBLE);
                                        noLectureLayout.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        // Reached when "value" is absent or not an array; the
                                        // lists were already emptied above.
                                        speak(getString(R.string.no_data));
                                        Toast.makeText(getContext(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();

                                        listBlock.setVisibility(View.GONE);
                                        noLectureLayout.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 2: // 2:success(no attend history)
                                    // Result 2 means success without history; the empty layout
                                    // replaces the list, but unlike the null-array case nothing is
                                    // toasted.
                                    speak(getString(R.string.tts_no_attend_history));
                                    listBlock.setVisibility(View.GONE);
                                    noLectureLayout.setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                        catch (Exception e)
                        {
                            // Any exception from parsing, the field reads or the sort lands here
                            // and is reported as a network error. Because shownItems is filled
                            // only after sorting, an exception before that leaves the list empty
                            // while allItems may already hold entries.
                            e.printStackTrace();
                            speak(getString(R.string.network_error));
                            Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }
                        finally
                        {
                            // The dialog is closed whatever happened above, including after
                            // redirectToRegistration, whose own dismissal makes this call do
                            // nothing.
                            dismissProgressDialog();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Transport failures and error statuses get the same spoken and toasted
                        // message as a reply that could not be parsed.
                        speak(getString(R.string.network_error));
                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        dismissProgressDialog();
                    }
                }
        )
        {
            @Override
            public Map getHeaders() throws AuthFailureError
            {
                // No headers are added; the default request headers are used.
                return super.getHeaders();
            }

            @Override
            public Map getParams()
            {
                Map param = new HashMap();
                param.put("lno", String.valueOf(lectureItem.lectureNo));
                param.put("token", UserPrefs.getInstance(getContext()).getToken());
                    param.put("locale", AttendanceUtils.getLanguageCode(getContext()));

                return param;
            }
        };

        // The tag groups this fragment's requests so they can be cancelled together through the
        // queue's cancelAll.
        req.setTag(requestTag);
        requestQueue.add(req);
    }

    /** 필터별 아이템 구분 */
    public final ArrayList filterItemsByType(String type)
    {
        // Returns a new list of the entries in allItems whose attendType equals type, ignoring
        // case, in their sorted order. Elements of other item types are skipped, no match gives an
        // empty list, and allItems itself is never changed here.
        ArrayList rtnItems = new ArrayList();

        for (Object element : allItems)
        {
            AttendViewingDetailItem item = (AttendViewingDetailItem) element;

            if (item instanceof AttendLectureViewingDetailItem)
            {
                AttendLectureViewingDetailItem itemTemp = (AttendLectureViewingDetailItem) item;

                if (itemTemp.attendType.equalsIgnoreCase(type))
                {
                    rtnItems.add(itemTemp);
                }
            }
        }

        return rtnItems;
    }

    /** 보강 일정 조회 후 다이얼로그로 표시 */
    public final void fetchSupplementSchedule(String url, String cno, String lectureWeek)
    {
        // Shows the same progress dialog as the attendance fetch, then posts the token, lno, class
        // number, week and locale; the reply is shown in an alert dialog titled with
        // supp_dialog_tag.
        progressDialog = ProgressDialog.show(getContext(),
                getString(R.string.attendance_list_header_title),
                getString(R.string.attendance_list_searching) + "\n" + getString(R.string.waiting));

        Request<String> req = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        try
                        {
                            // The builder is created before parsing so every result branch can set
                            // its message; an exception before the show call below means no dialog
                            // appears.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                            builder.setTitle(getString(R.string.supp_dialog_tag));
                            // A null listener on the positive button just closes the dialog when
                            // it is tapped.
                            builder.setPositiveButton(getString(R.string.ok), null);

                            JSONObject jsonResponse = new JSONObject(response);
                            int resultCode = jsonResponse.optInt("result");

                            switch(resultCode)
                            {
                                case 0: // 0:fail
                                    // This branch gives the builder no message, so after the
                                    // switch a dialog with only the title and the OK button is
                                    // still shown next to the toast, unless redirectToRegistration
                                    // has finished the activity. Unlike fetchAttendanceList, the
                                    // error code is not logged here.
                                    final String errorCode = jsonResponse.optString("value");
                                    if (!TextUtils.isEmpty(errorCode))
                                    {
                                        if (  "error.api.tokeninvalid".equalsIgnoreCase(errorCode)      // 잘못된 token
                                                || "error.api.incorrect_phone".equalsIgnoreCase(errorCode) ) // 디바이스 변경 인증 요청
                                        {
                                            redirectToRegistration();
                                        }
                                        else
                                        {
                                            final String apiErrMsg = AttendanceUtils.getApiErrorMessage(errorCode, getContext());
                                            speak(apiErrMsg);
                                            Toast.makeText(getContext(), apiErrMsg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else
                                    {
                                        speak(getString(R.string.network_error));
                                        Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case 1: // 1:success
                                    // A missing or non-array "value", an empty array and result 2
                                    // all end with the no-plan message; only a non-empty array
                                    // builds the list of sessions.
                                    JSONArray list = jsonResponse.optJSONArray("value");

                                    if (list != null)
                                    {
                                        StringBuilder msg = new StringBuilder("");

                                        if (list.length() > 0)
                                        {
                                            // One formatter is used both to parse and to format,
                                            // which is why the parse pattern is applied again at
                                            // the start of each pass after the display pattern was
                                            // set in the previous one.
                                            SimpleDateFormat sdf = new SimpleDateFormat();

                                            for (int i = 0; i < list.length(); i++)
                                            {
                                                // Times arrive as fourteen digits in the order year,
                                                // month, day, hour, minute, second and are shown as
                                                // "yyyy-MM-dd HH:mm", so the seconds are dropped.
                                                sdf.applyPattern("yyyyMMddHHmmss");

                                                // optString gives an empty string for a missing key;
                                                // an empty or malformed time makes parse throw, and
                                                // that session is skipped.
                                                String sTime = list.optJSONObject(i).optString("start_time");        // 시작 시간
                                                String eTime = list.optJSONObject(i).optString("end_time");          // 종료 시간
                                                String room = list.optJSONObject(i).optString("room_nm");            // 강의실

                                                try
                                                {
                                                    Date date1 = sdf.parse(sTime);
                                                    Date date2 = sdf.parse(eTime);

                                                    sdf.applyPattern("yyyy-MM-dd HH:mm");

                                                    // Each session becomes one line with the time range
                                                    // and one with the room name.
                                                    msg.append(sdf.format(date1) + " ~ " + sdf.format(date2));
                                                    msg.append("\n");
                                                    msg.append(room);

                                                    // Sessions are separated by a blank line, with none
                                                    // added after the last one.
                                                    if (i < list.length() - 1)
                                                    {
                                                        msg.append("\n\n");
                                                    }
                                                }
                                                catch (Exception ex)
                                                {
                                                    // A session whose times cannot be parsed is logged
                                                    // and left out; if every session fails, the dialog
                                                    // message is empty.
                                                    AppLogger.log("failed to parse supplement lecture date " + ex.getMessage());
                                                }
                                            }
                                        }
                                        else
                                        {
                                            msg.append(getString(R.string.supp_dialog_no_plan));
                                        }

                                        builder.setMessage(msg.toString());
                                    }
                                    else
                                    {
                                        builder.setMessage(getString(R.string.supp_dialog_no_plan));
                                    }

                                    break;
                                case 2: // 2:success(no data)
                                    builder.setMessage(getString(R.string.supp_dialog_no_plan));
                                    break;
                            }

                            // The dialog is shown only while the host activity is not finishing,
                            // which also skips it after redirectToRegistration has called finish.
                            if ( !getActivity().isFinishing() )
                            {
                                builder.show();
                            }
                        }
                        catch (Exception e)
                        {
                            // Exceptions here are only printed, so a malformed reply closes the
                            // progress dialog without any message to the user.
                            e.printStackTrace();
                        }
                        finally
                        {
                            dismissProgressDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // An error without a message is reported with attendance_list_rest_error,
                        // any other error with the generic network error.
                        if (TextUtils.isEmpty(error.getMessage()))
                        {
                            speak(getString(R.string.attendance_list_rest_error));
                            Toast.makeText(getContext(), getString(R.string.attendance_list_rest_error), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            speak(getString(R.string.network_error));
                            Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                        }

                        dismissProgressDialog();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return super.getHeaders();
            }

            @Override
            public Map<String, String> getParams() {
                // These values are read when Volley sends the request; cno and lectureWeek are the
                // arguments passed to fetchSupplementSchedule, while lno still comes from
                // lectureItem.
                HashMap param = new HashMap();

                param.put("token", UserPrefs.getInstance(getContext()).getToken());
                param.put("lno", String.valueOf(lectureItem.lectureNo));
                param.put("cno", cno);
                param.put("lecture_week", lectureWeek);

                param.put("locale", AttendanceUtils.getLanguageCode(getContext()));                 // 언어정보

                return param;
            }
        };
        req.setTag(requestTag);
        requestQueue.add(req);
    }

    /** 출결현황 상세보기 hint */
    public final void showBlockHint(int vid)
    {
        // Hints are spoken and toasted only when the fragment is added. An unrecognised id
        // produces no hint.
        if ( isAdded() )
        {
            // Each case speaks and toasts the same string resource, and the ids are the ones
            // blockClickListener switches on.
            switch(vid)
            {
                case R.id.attend_viewing_detail_total_block_ll :
                    speak(getString(R.string.attend_viewing_detail_subj_total_hint));
                    Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_total_hint), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.attend_viewing_detail_attended_block_ll :
                    speak(getString(R.string.attend_viewing_detail_subj_attended_hint));
                    Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_attended_hint), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.attend_viewing_detail_not_attended_block_ll :
                    speak(getString(R.string.attend_viewing_detail_subj_not_attended_hint));
                    Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_not_attended_hint), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.attend_viewing_detail_half_attended_block_ll :
                    speak(getString(R.string.attend_viewing_detail_subj_half_attended_hint));
                    Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_half_attended_hint), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.attend_viewing_detail_lateness_block_ll :
                    speak(getString(R.string.attend_viewing_detail_subj_lateness_hint));
                    Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_lateness_hint), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.attend_viewing_detail_early_leave_block_ll :
                    speak(getString(R.string.attend_viewing_detail_subj_early_leave_hint));
                    Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_early_leave_hint), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.attend_viewing_detail_rest_lecture_block_ll :
                    speak(getString(R.string.attend_viewing_detail_subj_rest_lecture_hint));
                    Toast.makeText(getContext(), getString(R.string.attend_viewing_detail_subj_rest_lecture_hint), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /** list를 강의번호순으로 정렬 */
    public final void sortByClassNo(ArrayList list)
    {
        // Null or empty input returns at once without sorting.
        if ((list == null) || (list.size() == 0))
        {
            return;
        }

        // The comparator returns 1 when the first class number is smaller, so larger numbers come
        // first: 3, 10, 7 sorts to 10, 7, 3. Parsing to int matters, because comparing the strings
        // would put "7" ahead of "10".
        Collections.sort(list, new Comparator<AttendViewingDetailItem>() {

            @Override
            public int compare(AttendViewingDetailItem o1, AttendViewingDetailItem o2)
            {
                int rtn = 0;

                // A pair in which either element is of another item type is treated as equal.
                if ((o1 instanceof AttendLectureViewingDetailItem) && (o2 instanceof AttendLectureViewingDetailItem))
                {
                    // class_no is stored in classNo and parsed as an int here. A non-numeric
                    // value throws out of Collections.sort into the response handler's catch, so
                    // the counters and the list visibility are not updated for that response and
                    // the list is left empty.
                    int cno1 = Integer.parseInt(( (AttendLectureViewingDetailItem) o1 ).classNo);
                    int cno2 = Integer.parseInt(((AttendLectureViewingDetailItem) o2).classNo);

                    if (cno1 < cno2) rtn = 1;
                    else if (cno2 < cno1) rtn = -1;
                }

                return rtn;
            }
        });
    }

    /** list를 강의주차순으로 정렬 */
    public final void sortByLectureWeek(ArrayList list)
    {
        // As in sortByClassNo, null or empty input is left as it is.
        if ((list == null) || (list.size() == 0))
        {
            return;
        }

        Collections.sort(list, new Comparator<AttendViewingDetailItem>() {

            @Override
            public int compare(AttendViewingDetailItem o1, AttendViewingDetailItem o2)
            {
                int rtn = 0;

                if ((o1 instanceof AttendLectureViewingDetailItem) && (o2 instanceof AttendLectureViewingDetailItem))
                {
                    int week1 = ( (AttendLectureViewingDetailItem) o1 ).lectureWeek;
                    int week2 = ( (AttendLectureViewingDetailItem) o2 ).lectureWeek;

                    // Descending by week: weeks 1, 3, 2 become 3, 2, 1. Because the sort is
                    // stable, entries with the same week keep the class-number order from
                    // sortByClassNo, and a missing week, read as 0, sorts after every positive
                    // week.
                    if (week1 < week2) rtn = 1;
                    else if (week2 < week1) rtn = -1;
                }

                return rtn;
            }
        });
    }
}
