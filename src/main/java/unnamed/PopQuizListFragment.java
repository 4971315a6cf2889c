/*
 * onCreateView builds the database helper and wires the RecyclerView to a ClickerAdapter that
 * shares the items list, then fills the list with loadLectures. loadLectures and reload need
 * dbHelper, recyclerView, noLectureLayout and adapter, so they only work between onCreateView and
 * onDestroyView. A tap passes the lecture's name, number and class number to PopQuizActivity as
 * extras.
 */
package unnamed;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.PopQuizActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.util.ArrayList;

/**
 * Today's lectures from the local database, read as the clicker reads them; a tap opens the pop
 * quiz of that lecture.
 */
public class PopQuizListFragment extends BaseFragment {

    public RecyclerView recyclerView;
    public RelativeLayout noLectureLayout;
    /**
     * This is the same list object the adapter holds, so loadLectures refills it in place rather
     * than replacing it, and the adapter sees the new rows.
     */
    public ArrayList items = new ArrayList();
    public ClickerAdapter adapter;
    public LectureDatabaseHelper dbHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The version is parsed from the db_version string resource with Integer.parseInt, so a
        // non-numeric value throws NumberFormatException here.
        dbHelper = new LectureDatabaseHelper(getContext(), "lecture.sqlite", null,
                Integer.parseInt(getString(R.string.db_version)));
        View view = inflater.inflate(R.layout.popquiz_list_fragment, null);

        recyclerView = view.findViewById(R.id.popquiz_list_lv);
        noLectureLayout = view.findViewById(R.id.popquiz_list_no_lecture_rl);
        adapter = new ClickerAdapter(getContext(), items);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ClickerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, int section, ListItem item) {
                // Only LectureSummary rows open a quiz. Taps on any other ListItem kind do
                // nothing.
                if (item instanceof LectureSummary) {
                    LectureSummary lecture = (LectureSummary) item;
                    Intent intent = new Intent(getContext(), PopQuizActivity.class);
                    intent.putExtra("LECTURE_NAME", lecture.subjectName);
                    intent.putExtra("LECTURE_NUMBER", lecture.lectureNumber);
                    intent.putExtra("CLASS_NO", lecture.classNumber);
                    startActivity(intent);
                }
            }
        });

        loadLectures();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closed here to match its creation in onCreateView, and nulled so the fragment no longer
        // holds it once its view is gone.
        dbHelper.close();
        dbHelper = null;
    }

    public void reload() {
        loadLectures();
    }

    private void loadLectures() {
        // Cleared first, so a reload replaces the rows instead of appending to them.
        items.clear();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The flag from AttendanceUtils.isDailyKeyToday is handed to the query. The database is
        // closed as soon as the rows have been copied into items.
        items.addAll(dbHelper.queryLectureSummaries(db, AttendanceUtils.isDailyKeyToday(getContext())));
        db.close();

        // Exactly one of the two views is visible. With zero lectures the list is GONE and
        // noLectureLayout shows; with one or more it is the reverse.
        recyclerView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        noLectureLayout.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }
}
