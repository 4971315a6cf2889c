/*
 * Tests LectureDatabaseHelper on a real SQLite file. Lecture JSON shaped like server data is
 * inserted through insertLectures, and then the detail, summary and week queries read it back.
 * Each test opens a fresh writable database with the version from resources, and closes it
 * afterwards. TODAY and OTHER_DAY come from the current calendar, so lectures dated today are
 * always told apart from one on a different day.
 */
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AttendanceItem;
import unnamed.LectureDatabaseHelper;
import unnamed.LectureSummary;
import unnamed.WeekLecture;

@RunWith(RobolectricTestRunner.class)
public class LectureDatabaseHelperTest {
    /**
     * Calendar's day of week as a string, from "1" for Sunday to "7" for Saturday, in the form the
     * lecture JSON uses.
     */
    private static final String TODAY = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
    /**
     * Any day other than today: "3" when today is "2", otherwise "2".
     */
    private static final String OTHER_DAY = TODAY.equals("2") ? "3" : "2";

    private LectureDatabaseHelper helper;
    private SQLiteDatabase db;

    @Before
    public void openDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // The version is read from the same resource the app uses, so no upgrade runs against an
        // older layout.
        helper = new LectureDatabaseHelper(context, "lecture.sqlite", null, Integer.parseInt(context.getString(R.string.db_version)));
        db = helper.getWritableDatabase();
    }

    @After
    public void closeDatabase() {
        helper.close();
    }

    /** A lecture object as getInfo.json sends it in daydata and weekdata. */
    private static JSONObject lecture(int lectureNo, int classNo, String day, String start, String end) throws Exception {
        return new JSONObject()
                .put("lecture_no", lectureNo).put("class_no", classNo).put("seq", 1).put("lecture_type", 1)
                .put("cur_week", 5).put("total_week", 15).put("curriculum_nm", "Lecture " + lectureNo)
                .put("day_week", day).put("start_time", start).put("end_time", end)
                .put("room_nm", "Room 101").put("room_cd", "R101").put("teacher_nm", "Teacher")
                .put("ap_type", "B").put("battery_date", "").put("battery_life", "")
                .put("start_gyosi", "1").put("end_gyosi", "2").put("attend_use_yn", "Y")
                .put("auto_attend_yn", "N").put("out_check_yn", "Y")
                .put("attend_smin", "").put("attend_emin", "15").put("out_smin", "10").put("out_emin", "10")
                .put("later_min", "20").put("state_cd_attend", "").put("state_cd_middle", "")
                .put("state_cd_leave", "").put("state_cd_cert", "")
                .put("local_name", new JSONArray().put("beacon-a").put("beacon-b"))
                .put("b_maddr", new JSONArray().put("AA:BB:CC:DD:EE:01"));
    }

    @Test
    public void insertedLecturesComeBackFromTheQueries() throws Exception {
        List<JSONObject> day = Arrays.asList(lecture(101, 1, TODAY, "09:00", "10:30"));
        List<JSONObject> week = Arrays.asList(lecture(202, 2, OTHER_DAY, "08:00", "09:00"), lecture(101, 1, TODAY, "09:00", "10:30"));
        // The third argument chooses where rows go; in this test 1 is used for today's list and 0
        // for the week list.
        assertEquals(true, helper.insertLectures(db, day, 1));
        assertEquals(true, helper.insertLectures(db, week, 0));

        // Only the lecture inserted for today comes back, even though lecture 101 is also in the
        // week list.
        ArrayList details = helper.queryLectureDetails(db, true);
        assertEquals(1, details.size());
        AttendanceItem item = (AttendanceItem) details.get(0);
        assertEquals(101, item.lectureNo);
        assertEquals("Lecture 101", item.lectureName);
        assertEquals("09:00", item.time);
        // The JSON sent an empty attend_smin, yet "10" is expected here.
        assertEquals("10", item.attend_smin);
        assertEquals(Arrays.asList("beacon-a", "beacon-b"), item.local_name);

        ArrayList summaries = helper.queryLectureSummaries(db, false);
        assertEquals(1, summaries.size());
        LectureSummary summary = (LectureSummary) summaries.get(0);
        assertEquals(101, summary.lectureNumber);
        assertEquals(1, summary.classNumber);
        assertEquals("10:30", summary.lectureEndTime);

        // Both week lectures come back, with lecture 202 on OTHER_DAY first.
        ArrayList weekLectures = helper.queryWeekLectures(db);
        assertEquals(2, weekLectures.size());
        assertEquals(202, ((WeekLecture) weekLectures.get(0)).id);
        assertEquals(OTHER_DAY, ((WeekLecture) weekLectures.get(0)).day_of_week);
    }

    @Test
    public void aFailedInsertEndsItsTransaction() throws Exception {
        // A third argument of 2 makes insertLectures return false; the test then checks that no
        // transaction is left open on the shared db.
        assertEquals(false, helper.insertLectures(db, Arrays.asList(lecture(101, 1, TODAY, "09:00", "10:30")), 2));

        assertEquals(false, db.inTransaction());
    }

    @Test
    public void updateAttendanceStateChangesOnlyTheNamedRow() throws Exception {
        // Two rows share lecture 101 and differ only in class number, so the update must match on
        // both.
        helper.insertLectures(db, Arrays.asList(lecture(101, 1, TODAY, "09:00", "10:30"), lecture(101, 2, TODAY, "11:00", "12:00")), 1);

        helper.updateAttendanceState(db, 101, 2, 5, 2, 5);

        ArrayList details = helper.queryLectureDetails(db, true);
        AttendanceItem first = (AttendanceItem) details.get(0);
        AttendanceItem second = (AttendanceItem) details.get(1);
        assertEquals("", first.halfAttend);
        // Only the class 2 row gets halfAttend "5"; attendFirst stays empty on that row, and the
        // class 1 row keeps its empty halfAttend.
        assertEquals("5", second.halfAttend);
        assertEquals("", second.attendFirst);
    }
}
