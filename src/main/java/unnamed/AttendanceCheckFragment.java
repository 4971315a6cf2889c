/*
 * Shows the day's lectures from a local SQLite database in an expanding list and runs the
 * attendance check for each one. loadAttendance reads the items, builds the adapter through
 * setupAdapter, switches between the list and the empty layout, and scrolls to the next upcoming
 * lecture found by findClosestLectureIndex. Tapping an attendance button opens an AttendDialog,
 * and its recorded result comes back through forwardAttendanceResult into saveAttendanceState,
 * which updates the matching in-memory items and writes the same change to the database. The
 * items, adapter and dbHelper fields are shared by these steps, so loadAttendance must run after
 * onCreateView has bound the views.
 */
package unnamed;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.View.ExpandingListView.ExpandingListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AttendanceCheckFragment extends BaseFragment {
    public RelativeLayout noLectureLayout;
    public ExpandingListView attendanceListView;
    /**
     * Raw list filled by queryLectureDetails; every loop here checks instanceof AttendanceItem and
     * skips other entries, so the list may hold other row types.
     */
    public ArrayList items;
    /**
     * Replaced by each load and each save; onDestroyView closes the current one and sets it to
     * null.
     */
    public LectureDatabaseHelper dbHelper;
    public AttendanceListAdapter adapter;

    /**
     * Static bridge used by the dialog listeners: the dialog's requestId becomes attendRequestType
     * and its resultCode becomes attendType.
     */
    public static void forwardAttendanceResult(AttendanceCheckFragment fragment, int lectureNo, int requestId, int resultCode, int classNo, int lectureWeek) {
        fragment.saveAttendanceState(lectureNo, requestId, resultCode, classNo, lectureWeek);
    }

    private void bindViews(View view) {
        attendanceListView = (ExpandingListView) view.findViewById(R.id.attendance_check_list);
        noLectureLayout = (RelativeLayout) view.findViewById(R.id.attendance_no_lecture_rl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the view is not attached here; the fragment framework
        // attaches the returned root.
        View root = inflater.inflate(R.layout.attendance_check_fragment, null);
        // Binding before returning lets loadAttendance use attendanceListView and noLectureLayout.
        bindViews(root);
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers a fragment that never loaded or saved, and nulling the field stops
        // a later saveAttendanceState from closing the same helper again.
        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    // Index of the lecture starting soonest after now today, or 0 if none
    public final int findClosestLectureIndex() {
        // Null or empty items return 0, the same value as "no lecture still to come", so the
        // selection then lands on the first row.
        if (items == null || items.size() <= 0) return 0;
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        // Zeroing the seconds makes the comparison work per minute, so at 10:30:45 the reference
        // becomes 10:30:00. Milliseconds are not reset.
        now.set(Calendar.SECOND, 0);
        Date currentTime = new Date(now.getTimeInMillis());
        int closestIndex = 0;
        // Starting at Long.MAX_VALUE lets the first positive difference always replace it.
        long minDiff = Long.MAX_VALUE;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof AttendanceItem) {
                AttendanceItem item = (AttendanceItem) items.get(i);
                // Items with an empty time are skipped and can never be selected.
                if (!TextUtils.isEmpty(item.time)) {
                    // Splitting "9:05" gives "9" and "05"; a time without a colon leaves minStr
                    // empty, and "9:05:30" is read as 9:05 with the seconds ignored.
                    String hourStr = item.time.split(":")[0];
                    String minStr = item.time.split(":").length > 1 ? item.time.split(":")[1] : "";
                    // Both parts must be non-empty and all digits before parseInt runs, so a value
                    // like "9:5a" is skipped instead of throwing.
                    if (!TextUtils.isEmpty(hourStr) && TextUtils.isDigitsOnly(hourStr)
                            && !TextUtils.isEmpty(minStr) && TextUtils.isDigitsOnly(minStr)) {
                        Calendar lectureStart = Calendar.getInstance();
                        lectureStart.setTime(new Date());
                        // "9:05" becomes today's date at 09:05:00.
                        lectureStart.set(Calendar.HOUR_OF_DAY, Integer.parseInt(item.time.split(":")[0]));
                        lectureStart.set(Calendar.MINUTE, Integer.parseInt(item.time.split(":")[1]));
                        lectureStart.set(Calendar.SECOND, 0);
                        Date lectureTime = new Date(lectureStart.getTimeInMillis());
                        // Only lectures later than the reference minute count. At 10:30:45, a
                        // 10:45 lecture gives 900,000 ms and an 11:00 lecture gives 1,800,000 ms,
                        // so the 10:45 row wins.
                        if (currentTime.before(lectureTime)) {
                            long diff = lectureTime.getTime() - currentTime.getTime();
                            // The strict comparison keeps the earlier index when two lectures
                            // start at the same minute.
                            if (diff < minDiff) {
                                minDiff = diff;
                                closestIndex = i;
                            }
                        }
                    }
                }
            }
        }
        // If every lecture has already started, no index was chosen and 0 is returned.
        return closestIndex;
    }

    public int getListCount() {
        // Returns 0 until the list view has been bound; after that it reports the size of items.
        return attendanceListView != null ? items.size() : 0;
    }

    public final void setupAdapter() {
        // A new adapter is built on each load, and its listener connects row taps to speech and to
        // the attendance dialogs.
        adapter = new AttendanceListAdapter(getContext(), items);
        adapter.setItemListener(new AttendanceListAdapter.AttendItemListener() {
            @Override
            public void onItemClick(AttendanceItem item) {
                // Puts the lecture name into the string resource template and speaks the result
                // through BaseFragment.speak.
                AttendanceCheckFragment.this.speak(String.format(AttendanceCheckFragment.this.getResources().getString(R.string.tts_open_attend_block), item.lectureName));
            }

            @Override
            public void onAttendAttempt(int requestId, final AttendanceItem item) {
                // Items with lectureType 3 or 6 bypass the switch and reach the refusal message at
                // the end. Request ids 1, 2 and 3 open a dialog, and any other id returns with no
                // feedback.
                if (item.lectureType != 3 && item.lectureType != 6) {
                    switch (requestId) {
                        // The three cases differ only in the spoken prompt and the dialog title;
                        // each passes its requestId to the dialog, which returns it in
                        // onAttendRecorded.
                        case 1:
                            AttendanceCheckFragment.this.speak(item.lectureName + AttendanceCheckFragment.this.getResources().getString(R.string.tts_try_first_attend));
                            String dialogTitle = AttendanceCheckFragment.this.getString(R.string.attendant_first_btn);
                            final AttendDialog dialog = new AttendDialog(AttendanceCheckFragment.this.getContext(), dialogTitle, item, requestId);
                            dialog.setListener(new AttendDialog.AttendListener() {
                                @Override
                                public void onAttendResult(int resultCode, String message) {
                                    // Only the message is spoken here; the state is saved only
                                    // when onAttendRecorded fires.
                                    AttendanceCheckFragment.this.speak(message);
                                }

                                @Override
                                public void onAttendRecorded(int lectureNo, int requestId, int resultCode, int classNo, int lectureWeek) {
                                    AppLogger.info("출석체크 완료, lno : " + lectureNo + " attendType : " + resultCode);
                                    // Sends the result to saveAttendanceState, which updates the
                                    // list row and the database.
                                    AttendanceCheckFragment.forwardAttendanceResult(AttendanceCheckFragment.this, lectureNo, requestId, resultCode, classNo, lectureWeek);
                                }
                            });
                            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling the dialog speaks the ok string as feedback.
                                    AttendanceCheckFragment.this.speak(AttendanceCheckFragment.this.getResources().getString(R.string.ok));
                                }
                            });
                            // The dialog opens only while the activity is not finishing and this
                            // dialog is not already showing. Both branches return, so the refusal
                            // message below is never reached from here.
                            if (!(AttendanceCheckFragment.this.getActivity().isFinishing() || dialog.isShowing())) {
                                dialog.show();
                                return;
                            }
                            return;
                        case 2:
                            AttendanceCheckFragment.this.speak(item.lectureName + AttendanceCheckFragment.this.getResources().getString(R.string.tts_try_half_attend));
                            String halfTitle = AttendanceCheckFragment.this.getString(R.string.attendant_half_btn);
                            final AttendDialog halfDialog = new AttendDialog(AttendanceCheckFragment.this.getContext(), halfTitle, item, requestId);
                            halfDialog.setListener(new AttendDialog.AttendListener() {
                                @Override
                                public void onAttendResult(int resultCode, String message) {
                                    AttendanceCheckFragment.this.speak(message);
                                }

                                @Override
                                public void onAttendRecorded(int lectureNo, int requestId, int resultCode, int classNo, int lectureWeek) {
                                    AppLogger.info("중간체크 완료, lno : " + lectureNo + " attendType : " + resultCode);
                                    AttendanceCheckFragment.forwardAttendanceResult(AttendanceCheckFragment.this, lectureNo, requestId, resultCode, classNo, lectureWeek);
                                }
                            });
                            halfDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    AttendanceCheckFragment.this.speak(AttendanceCheckFragment.this.getResources().getString(R.string.ok));
                                }
                            });
                            if (!(AttendanceCheckFragment.this.getActivity().isFinishing() || halfDialog.isShowing())) {
                                halfDialog.show();
                                return;
                            }
                            return;
                        case 3:
                            AttendanceCheckFragment.this.speak(item.lectureName + AttendanceCheckFragment.this.getResources().getString(R.string.tts_try_end_attend));
                            String endTitle = AttendanceCheckFragment.this.getString(R.string.attendant_end_btn);
                            final AttendDialog endDialog = new AttendDialog(AttendanceCheckFragment.this.getContext(), endTitle, item, requestId);
                            endDialog.setListener(new AttendDialog.AttendListener() {
                                @Override
                                public void onAttendResult(int resultCode, String message) {
                                    AttendanceCheckFragment.this.speak(message);
                                }

                                @Override
                                public void onAttendRecorded(int lectureNo, int requestId, int resultCode, int classNo, int lectureWeek) {
                                    AppLogger.info("중간체크 완료, lno : " + lectureNo + " attendType : " + resultCode);
                                    AttendanceCheckFragment.forwardAttendanceResult(AttendanceCheckFragment.this, lectureNo, requestId, resultCode, classNo, lectureWeek);
                                }
                            });
                            endDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    AttendanceCheckFragment.this.speak(AttendanceCheckFragment.this.getResources().getString(R.string.ok));
                                }
                            });
                            if (!(AttendanceCheckFragment.this.getActivity().isFinishing() || endDialog.isShowing())) {
                                endDialog.show();
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
                // Reached only for lectureType 3 or 6: the same message is spoken and shown as a
                // short toast.
                AttendanceCheckFragment.this.speak(AttendanceCheckFragment.this.getString(R.string.cannot_attend_in_rest_tag));
                Toast.makeText(AttendanceCheckFragment.this.getContext(), AttendanceCheckFragment.this.getString(R.string.cannot_attend_in_rest_tag), Toast.LENGTH_SHORT).show();
            }
        });
        // Attaching the adapter is what fills the list with items.
        attendanceListView.setAdapter(adapter);
    }

    public final void saveAttendanceState(int lectureNo, int attendRequestType, int attendType, int classNo, int lectureWeek) {
        // The check ignores case, so "n" also matches. When it matches, neither the list nor the
        // database is updated.
        if (UserPrefs.getInstance(getContext()).getNewUnivVersionUserYN().equalsIgnoreCase("N")) {
            return;
        }

        AttendanceItem item;
        if (items != null && items.size() > 0) {
            int i = 0;
            while (i < items.size()) {
                // Every entry matching lecture number, class and week is updated. The adapter
                // is notified once per match.
                if ((items.get(i) instanceof AttendanceItem)
                        && (item = (AttendanceItem) items.get(i)).lectureNo == lectureNo
                        && item.classNo == classNo && item.lectureWeek == lectureWeek) {
                    // Types 1 and 4 both write attendFirst, 2 writes halfAttend and 3 writes
                    // endAttend, each as the text of attendType (2 becomes "2"). An unknown type
                    // only logs a warning, but the adapter is still notified and the database
                    // write below still runs with that type.
                    switch (attendRequestType) {
                        case 1:
                            item.attendFirst = String.valueOf(attendType);
                            break;
                        case 2:
                            item.halfAttend = String.valueOf(attendType);
                            break;
                        case 3:
                            item.endAttend = String.valueOf(attendType);
                            break;
                        case 4:
                            item.attendFirst = String.valueOf(attendType);
                            break;
                        default:
                            AppLogger.warn("출석 상태 기록 실패, attendRequestType : " + attendRequestType);
                            break;
                    }
                    adapter.notifyDataSetChanged();
                }
                i++;
            }
        }
        // dbHelper is reassigned on every call: the previous helper is closed first, and onDestroyView closes the last one.
        if (dbHelper != null) dbHelper.close();
        // The helper opens "lecture.sqlite" with a version parsed from the db_version string
        // resource, the same arguments loadAttendance uses.
        dbHelper = new LectureDatabaseHelper(getContext(), "lecture.sqlite", null, Integer.parseInt(getString(R.string.db_version)));
        // The database write runs whether or not any in-memory item matched, so the stored state
        // can change even when no row is shown for it.
        dbHelper.updateAttendanceState(dbHelper.getWritableDatabase(), lectureNo, attendRequestType, attendType, classNo, lectureWeek);
    }

    public void loadAttendance(boolean isFirstLoad) {
        // Stored in the field so that onDestroyView closes it and the next save can close it
        // before replacing it.
        dbHelper = new LectureDatabaseHelper(getContext(), "lecture.sqlite", null, Integer.parseInt(getString(R.string.db_version)));
        // Any exception thrown while reading or binding ends the load silently, with no change to
        // visibility or selection.
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // isFirstLoad is passed unchanged to the query, which decides which lecture rows come
            // back.
            items = dbHelper.queryLectureDetails(db, isFirstLoad);
            // Only the database handle is closed after the read; the helper itself stays open in
            // dbHelper.
            db.close();
            // The adapter is set before the empty check, so the list has an adapter even when it
            // is hidden.
            setupAdapter();
            if (items.size() == 0) {
                attendanceListView.setVisibility(View.GONE);
                noLectureLayout.setVisibility(View.VISIBLE);
                return;
            }
            attendanceListView.setVisibility(View.VISIBLE);
            noLectureLayout.setVisibility(View.GONE);
            // Scrolls to the lecture starting soonest, or to the first row when none is still to
            // come.
            attendanceListView.setSelection(findClosestLectureIndex());
        } catch (Exception e) {
        }
    }
}
