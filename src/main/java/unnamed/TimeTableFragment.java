/*
 * Reads this week's lectures from the local lecture database, orders them Monday to Sunday, and
 * flattens them into one list with a short day name inserted before each day's first lecture. An
 * inner adapter shows that list with two view types, day rows and lecture rows. Tapping a lecture
 * row builds an attendance item from it and opens the detail activity. loadWeek runs from
 * onCreateView after the list and empty-state views are found, because it writes to both; with no
 * lectures, only the empty-state layout is visible.
 */
package unnamed;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.AttendanceViewingDetailActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingList.AttendLectureViewingItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * This week's lectures from lecture_list_week, grouped by day (Monday first) under a day header.
 * Tapping a lecture opens its attendance detail.
 */
public class TimeTableFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public RelativeLayout noLectureLayout;
    /** Day headers (String) and the lectures of that day (WeekLecture), in display order. */
    public ArrayList rows = new ArrayList();

    public TimeTableFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.timetable_fragment, container, false);

        recyclerView = view.findViewById(R.id.timetable_list);
        noLectureLayout = view.findViewById(R.id.timetable_no_lecture_rl);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reads the fragment's rows field directly, so it can be attached before
        // loadWeek fills rows.
        recyclerView.setAdapter(new TimeTableAdapter());

        loadWeek();
        return view;
    }

    private void loadWeek() {
        // The database is opened with the version from the db_version resource and closed right
        // after the query, since the results are already in the returned list.
        LectureDatabaseHelper dbHelper = new LectureDatabaseHelper(getContext(), "lecture.sqlite", null,
                Integer.parseInt(getString(R.string.db_version)));
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ArrayList lectures = dbHelper.queryWeekLectures(db);
        db.close();

        // queryWeekLectures orders by start time only; a stable sort by day keeps that order within a day.
        Collections.sort(lectures, new Comparator<WeekLecture>() {
            @Override
            public int compare(WeekLecture lhs, WeekLecture rhs) {
                // The subtraction cannot overflow because dayOrder only returns 0 to 6.
                return dayOrder(lhs.day_of_week) - dayOrder(rhs.day_of_week);
            }
        });

        // Cleared first so that loading again does not append to the previous week.
        rows.clear();
        // Starts as null so the first lecture always gets a header; days "2", "2", "4" give header
        // for 2, lecture, lecture, header for 4, lecture.
        String day = null;
        for (Object element : lectures) {
            WeekLecture lecture = (WeekLecture) element;
            if (!lecture.day_of_week.equals(day)) {
                day = lecture.day_of_week;
                rows.add(AttendanceUtils.getShortDayName(day, getContext()));
            }
            rows.add(lecture);
        }

        // The whole list is notified because rows was rebuilt in place.
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        noLectureLayout.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Calendar.DAY_OF_WEEK ("1" Sunday .. "7" Saturday) as 0 for Monday .. 6 for Sunday. */
    private static int dayOrder(String day) {
        // Adds five and takes the remainder by seven: "2" (Monday) gives 0, "7" (Saturday) gives
        // 5, "1" (Sunday) gives 6. A non-numeric day throws NumberFormatException.
        return (Integer.parseInt(day) + 5) % 7;
    }

    /**
     * Copies the lecture's number, name, room, teacher and times into an AttendLectureViewingItem
     * passed as the ATTEND_LEC_ITEM extra, and replaces the opening animation with fade and hold.
     */
    private void openDetail(WeekLecture lecture) {
        AttendLectureViewingItem item = new AttendLectureViewingItem();
        item.lectureNo = lecture.id;
        item.unitName = lecture.curriculum_name;
        item.location = lecture.room_nm;
        item.professorName = lecture.teacher_nm;
        item.startTime = lecture.start_time;
        item.endTime = lecture.end_time;

        Intent intent = new Intent(getContext(), AttendanceViewingDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("ATTEND_LEC_ITEM", item);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    private class TimeTableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 marks WeekLecture rows and 0 marks the String day headers; onCreateViewHolder
            // and onBindViewHolder both branch on this value.
            return rows.get(position) instanceof WeekLecture ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = viewType == 1 ? R.layout.timetable_lecture_row : R.layout.timetable_day_row;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // A bare anonymous ViewHolder is enough because binding finds the TextViews by id each
            // time.
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            View view = holder.itemView;
            if (getItemViewType(position) == 0) {
                ((TextView) view.findViewById(R.id.timetable_day_row_tv)).setText((String) rows.get(position));
                return;
            }

            WeekLecture lecture = (WeekLecture) rows.get(position);
            ((TextView) view.findViewById(R.id.timetable_lecture_row_time_tv)).setText(lecture.start_time + "~" + lecture.end_time);
            ((TextView) view.findViewById(R.id.timetable_lecture_row_title_tv)).setText(lecture.curriculum_name);
            ((TextView) view.findViewById(R.id.timetable_lecture_row_room_tv)).setText(lecture.room_nm);
            ((TextView) view.findViewById(R.id.timetable_lecture_row_teacher_tv)).setText(lecture.teacher_nm);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time, so the lecture opened is the one the row
                    // shows now.
                    openDetail((WeekLecture) rows.get(holder.getAdapterPosition()));
                }
            });
        }
    }
}
