/*
 * Builds one JSONObject per server lecture, with the keys insertLectures reads, taking the current
 * and total week from StubServer's constants. It opens lecture.sqlite at the version in
 * R.string.db_version, inserts the rows, and then records the present time in AccountStore as the
 * day-download time.
 */
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AccountStore;
import unnamed.LectureDatabaseHelper;

/** Today's lectures in the app's database, as the day download stores them. */
final class TodaysLectures {

  private TodaysLectures() {
  }

  /** Stores the lectures in lecture_list and marks today's day data as downloaded. */
  static void store(Context context, List<StubServer.Lecture> lectures) throws Exception {
    List<Object> rows = new ArrayList<>();
    for (StubServer.Lecture lecture : lectures) {
      rows.add(new JSONObject()
          .put("lecture_no", lecture.lectureNo).put("class_no", lecture.classNo).put("seq", lecture.seq)
          .put("lecture_type", lecture.lectureType).put("cur_week", StubServer.CURRENT_WEEK)
          .put("total_week", StubServer.TOTAL_WEEK).put("curriculum_nm", lecture.name)
          .put("day_week", String.valueOf(lecture.dayWeek)).put("start_time", lecture.start)
          .put("end_time", lecture.end).put("room_nm", lecture.room).put("room_cd", lecture.roomCd)
          .put("teacher_nm", lecture.teacher));
    }
    // The version is read from the app's own resource, so it matches the version the app itself
    // opens the database with.
    LectureDatabaseHelper helper = new LectureDatabaseHelper(context, "lecture.sqlite", null,
        Integer.parseInt(context.getString(R.string.db_version)));
    SQLiteDatabase db = helper.getWritableDatabase();
    // A false return means the rows were not inserted, and it becomes an AssertionError so the
    // test stops here.
    if (!helper.insertLectures(db, rows, 1)) {
      throw new AssertionError("lectures not stored");
    }
    db.close();
    // The stamp uses the same yyyyMMddHHmmss form as the timestamps StubServer writes.
    AccountStore.getInstance(context).setDayDownloadTime(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
  }
}
