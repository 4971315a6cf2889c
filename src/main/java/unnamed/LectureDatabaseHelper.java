/*
 * Keeps lecture timetable rows in two SQLite tables with the same columns: lecture_list, which
 * holds the daily list and the attendance states, and lecture_list_week, which holds the weekly
 * list. insertLectures copies a list of JSON lecture objects into one of the two tables inside a
 * transaction, and the two clear methods empty them. The three query methods read rows back as
 * LectureSummary, AttendanceItem or WeekLecture objects. When reading the week table, two of them
 * keep only today's rows by comparing day_week with Calendar.DAY_OF_WEEK. updateAttendanceState
 * writes one attendance code into lecture_list, and any schema version change drops both tables
 * and rebuilds them empty.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Every read and write method takes the SQLiteDatabase as a parameter instead of opening one
 * itself, so the caller chooses the handle and decides when it is closed.
 */
public class LectureDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Kept so that onUpgrade and onDowngrade can reach AccountStore before they drop the tables.
     */
    public Context context;

    public LectureDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
    {
        // The version passed here decides whether onUpgrade or onDowngrade runs, and both of them
        // wipe all stored lectures.
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * 강의 리스트 테이블을 비운다.
     * @param database 대상 DB
     * @return DB가 없으면 false
     */
    public boolean clearLectures(SQLiteDatabase database)
    {
        // With a null handle no SQL runs, and the false return tells the caller that nothing was
        // deleted.
        if(database == null)
        {
            return false;
        }

        // DELETE with no WHERE removes every row. SQLite keeps the AUTOINCREMENT counter in
        // sqlite_sequence, so new _id values continue from the old maximum rather than restarting
        // at 1.
        String delete_query = "DELETE FROM lecture_list;";
        database.execSQL(delete_query);

        return true;
    }

    /**
     * 주간 강의 테이블을 비운다.
     * @param database 대상 DB
     * @return DB가 없으면 false
     */
    public boolean clearWeekLectures(SQLiteDatabase database)
    {
        if(database == null)
        {
            return false;
        }

        // Works like clearLectures but on the weekly table. The two tables are emptied
        // independently, so clearing one leaves the other untouched.
        String delete_query = "DELETE FROM lecture_list_week;";
        database.execSQL(delete_query);

        return true;
    }

    /**
     * 강의 목록을 저장한다. mode 가 1이면 lecture_list, 0이면 lecture_list_week 테이블에 넣는다.
     * @param database 대상 DB
     * @param data JSONObject 강의 목록
     * @return 모두 저장되면 true
     */
    public boolean insertLectures(SQLiteDatabase database, List data, int mode)
    {
        // Returns false before a transaction is started, so there is nothing to roll back.
        if(database == null)
        {
            return false;
        }

        //데이터가 없던가
        if(data == null)
        {
            // A null list is rejected, but an empty list is not: the loop runs zero times, an
            // empty transaction commits and the method returns true.
            return false;
        }

        // A ClassCastException from an item that is not a JSONObject lands in the catch below,
        // which rolls back the items already inserted in this call.
        try
        {
            //트랜잭션 시작하고
            database.beginTransaction();

            //리스트만큼 돌린다.
            for(Object item : data)
            {
                //JSONObject 객체를 얻어온다.
                JSONObject item_object = (JSONObject)item;

                // A fresh ContentValues is created for each item so that no value carries over
                // from the previous lecture.
                ContentValues contentValues = new ContentValues();

                //번호 넣기 전에 파싱해놓고
                int lecture_no = item_object.optInt("lecture_no");
                // optInt gives 0 for a missing or non-numeric key, so the NOT NULL integer columns
                // receive 0 instead of causing the insert to fail.
                int class_no = item_object.optInt("class_no");
                int seq = item_object.optInt("seq");
                int lecture_type =item_object.optInt("lecture_type");
                int cur_week = item_object.optInt("cur_week");
                int total_week = item_object.optInt("total_week");

                // optString gives "" for a missing key, and on Android a JSON null comes back as
                // the text "null". This is why queryLectureDetails treats "null" the same as an
                // empty value.
                String curriculum_nm = item_object.optString("curriculum_nm");
                String day_week = item_object.optString("day_week");
                String start_time = item_object.optString("start_time");
                String end_time = item_object.optString("end_time");
                String room_nm = item_object.optString("room_nm");
                String room_cd = item_object.optString("room_cd");
                String teacher_nm = item_object.optString("teacher_nm");
                String ap_type = item_object.optString("ap_type");
                String battery_date = item_object.optString("battery_date");
                String battery_life = item_object.optString("battery_life");
                String start_gyosi = item_object.optString("start_gyosi");
                String end_gyosi = item_object.optString("end_gyosi");
                String attend_use_yn = item_object.optString("attend_use_yn");
                String auto_attend_yn = item_object.optString("auto_attend_yn");
                String out_check_yn = item_object.optString("out_check_yn");
                String attend_smin = item_object.optString("attend_smin");
                String attend_emin = item_object.optString("attend_emin");
                String out_smin = item_object.optString("out_smin");
                String out_emin = item_object.optString("out_emin");
                String later_min = item_object.optString("later_min");
                // The empty check turns a missing state code into "", so the NOT NULL state
                // columns always receive a string and a lecture with no attendance yet still
                // inserts.
                String state_cd_attend = (TextUtils.isEmpty(item_object.optString("state_cd_attend"))) ? "" : item_object.optString("state_cd_attend");
                String state_cd_middle = (TextUtils.isEmpty(item_object.optString("state_cd_middle"))) ? "" : item_object.optString("state_cd_middle");
                String state_cd_leave = (TextUtils.isEmpty(item_object.optString("state_cd_leave"))) ? "" : item_object.optString("state_cd_leave");
                String state_cd_cert = (TextUtils.isEmpty(item_object.optString("state_cd_cert"))) ? "" : item_object.optString("state_cd_cert");

                //LOCAL NAME, MAC ADDRESS 는 JSONArray 이므로 ';' 로 이어 붙인 문자열로 저장한다.
                String local_name_list = AttendanceUtils.joinJsonArray(item_object.optJSONArray("local_name"), ";");
                // The ";" used here must match the separator that queryLectureDetails passes to
                // splitToList. queryWeekLectures returns this joined text without splitting it.
                String mac_address_list = AttendanceUtils.joinJsonArray(item_object.optJSONArray("b_maddr"), ";");

                //쿼리할 아이템 선언하고
                contentValues.put("lecture_number", lecture_no);
                // JSON keys and column names differ, for example curriculum_nm becomes
                // curriculum_name and later_min stays later_min. Every NOT NULL column from
                // onCreate except _id is filled below, so a new schema column needs a matching put
                // here or every insert will fail.
                contentValues.put("curriculum_name", curriculum_nm);
                contentValues.put("day_week", day_week);
                contentValues.put("lecture_start_time", start_time);
                contentValues.put("lecture_end_time", end_time);
                contentValues.put("room_name", room_nm);
                contentValues.put("room_cd", room_cd);
                contentValues.put("teacher_name", teacher_nm);
                contentValues.put("class_number", class_no);
                contentValues.put("ap_type", ap_type);
                contentValues.put("seq", seq);
                contentValues.put("battery_date", battery_date);
                contentValues.put("battery_life", battery_life);
                contentValues.put("lecture_type", lecture_type);
                contentValues.put("cur_week", cur_week);
                contentValues.put("total_week", total_week);
                contentValues.put("start_gyosi", start_gyosi);
                contentValues.put("end_gyosi", end_gyosi);
                contentValues.put("attend_use_yn", attend_use_yn);
                contentValues.put("auto_attend_yn", auto_attend_yn);
                contentValues.put("out_check_yn", out_check_yn);
                contentValues.put("attend_smin", attend_smin);
                contentValues.put("attend_emin", attend_emin);
                contentValues.put("out_smin", out_smin);
                contentValues.put("out_emin", out_emin);
                contentValues.put("later_min", later_min);
                contentValues.put("state_cd_attend", state_cd_attend);
                contentValues.put("state_cd_middle", state_cd_middle);
                contentValues.put("state_cd_leave", state_cd_leave);
                contentValues.put("state_cd_cert", state_cd_cert);
                contentValues.put("local_name_list", local_name_list);
                contentValues.put("mac_address_list", mac_address_list);

                // These lines only log; nothing between here and the switch changes what gets
                // stored.
                AppLogger.debug("들아가는 강의명 : " + curriculum_nm + "---------------");
                AppLogger.debug("mac 주소 : " + mac_address_list);
                if(item_object.optJSONArray("b_maddr") != null)
                {
                    AppLogger.debug("mac : " + item_object.optJSONArray("b_maddr"));
                }
                else
                {
                    AppLogger.debug("맥주소 없음");
                }

                AppLogger.debug("local name 주소 : " + local_name_list);
                if(item_object.optJSONArray("local_name") != null)
                {
                    AppLogger.debug("local_name : " + item_object.optJSONArray("local_name"));
                }
                else
                {
                    AppLogger.debug("local name 없음");
                }
                AppLogger.debug("----------------------------------------------------------");

                //insert 하고 (1: lecture_list, 0: lecture_list_week)

                long result = -1;

                // A mode other than 1 or 0 leaves result at -1. The first item then takes the
                // failure path, so nothing is inserted and the method returns false.
                switch(mode)
                {
                    case 1:
                        // SQLiteDatabase.insert reports failures such as constraint violations by
                        // returning -1, not by throwing, so the check below is what catches them.
                        result = database.insert("lecture_list", null, contentValues);
                    break;
                    case 0:
                        result = database.insert("lecture_list_week", null, contentValues);
                    break;
                    default:
                    break;
                }

                //결과값 체크하고
                if(result == -1)
                {
                    // Ending the transaction without setTransactionSuccessful rolls back the rows
                    // inserted earlier in this call, so each call either stores all items or none.
                    database.endTransaction();
                    return false;
                }
            }

            //트랜잭션 커밋하고
            database.setTransactionSuccessful();
            // The commit happens only after every item has been inserted successfully.
            database.endTransaction();
        }
        catch (Exception e)
        {
            // Any exception thrown inside the loop ends here. Ending the transaction unmarked
            // undoes the partial batch.
            AppLogger.debug("SQLite 데이터 Insert실패 : " + e.getMessage());

            database.endTransaction();
            return false;
        }

        // Reached only when every item in data was inserted and committed.
        return true;
    }

    //강의 리스트 가져오기
    public ArrayList queryLectureSummaries(SQLiteDatabase database, boolean use_daily_list)
    {
        String query_text;

        // Returned even when the query fails, so the caller receives an empty or partial list
        // instead of an exception.
        ArrayList summary_list = new ArrayList();

        //데이터를 받아와서 세팅한다.
        try
        {
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Only the weekly
            // branch uses it, comparing it as text with day_week; on a Wednesday the filter is
            // day_week = '4'.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());

            //라쿼리
            if(use_daily_list)
            {
                // The daily branch reads all of lecture_list with no day filter. It sorts by the
                // start time as text, so times must be zero-padded: "9:00" would sort after
                // "10:00", while "09:00" sorts before it.
                query_text =
                        " SELECT " +
                        " lecture_number, " +
                        " curriculum_name, " +
                        " teacher_name, " +
                        " room_name, " +
                        " lecture_start_time, " +
                        " lecture_end_time, " +
                        " day_week, " +
                        " lecture_type, " +
                        " attend_use_yn, " +
                        " class_number, " +
                        " out_check_yn " +
                        " FROM lecture_list " +
                        " ORDER BY lecture_start_time";
            }
            else
            {
                // The weekly branch reads only today's rows from lecture_list_week and uses the
                // same start-time ordering.
                query_text =
                        " SELECT " +
                        " lecture_number, " +
                        " curriculum_name, " +
                        " teacher_name, " +
                        " room_name, " +
                        " lecture_start_time, " +
                        " lecture_end_time, " +
                        " day_week, " +
                        " lecture_type, " +
                        " attend_use_yn, " +
                        " class_number, " +
                        " out_check_yn " +
                        " FROM lecture_list_week " +
                        " WHERE day_week = '" + cal.get(Calendar.DAY_OF_WEEK) + "' " +
                        " ORDER BY lecture_start_time";
            }

            //fetch it
            Cursor matchCursor = database.rawQuery(query_text, null);

            while(matchCursor.moveToNext())
            {
                //새로 생성하고
                LectureSummary new_summary = new LectureSummary();
                // viewType 0 marks these rows as summaries, while queryWeekLectures sets 1 on its
                // WeekLecture rows.
                new_summary.viewType = 0;

                //세팅하고
                new_summary.lectureNumber = matchCursor.getInt(matchCursor.getColumnIndex("lecture_number"));
                // Each column read here is in the SELECT list, so getColumnIndex finds it.
                new_summary.lectureType = matchCursor.getInt(matchCursor.getColumnIndex("lecture_type"));
                new_summary.classNumber = matchCursor.getInt(matchCursor.getColumnIndex("class_number"));

                new_summary.subjectName = matchCursor.getString(matchCursor.getColumnIndex("curriculum_name"));
                new_summary.teacherName = matchCursor.getString(matchCursor.getColumnIndex("teacher_name"));

                new_summary.classRoomName = matchCursor.getString(matchCursor.getColumnIndex("room_name"));
                new_summary.lectureStartTime = matchCursor.getString(matchCursor.getColumnIndex("lecture_start_time"));
                new_summary.lectureEndTime = matchCursor.getString(matchCursor.getColumnIndex("lecture_end_time"));
                new_summary.dayOfWeek = matchCursor.getString(matchCursor.getColumnIndex("day_week"));

                new_summary.attendUseYN = matchCursor.getString(matchCursor.getColumnIndex("attend_use_yn"));
                new_summary.outCheckYN = matchCursor.getString(matchCursor.getColumnIndex("out_check_yn"));

                //아이템 전달할 객체에 삽입하고
                summary_list.add(new_summary);
            }

            //닫는다.
            matchCursor.close();
        }
        catch (Exception e)
        {
            // The failure is only logged. Whatever summaries were added before the error stay in
            // the returned list.
            AppLogger.debug("get clicker or popquiz data failed : " + e.getMessage());
        }

        return summary_list;
    }

    /**
     * 강의 리스트를 가져온다.
     * @param database 대상 DB
     * @param use_daily_list true 이면 lecture_list 전체, false 이면 lecture_list_week 에서 오늘 요일 것
     * @return 가져온 강의 리스트를 반환한다.
     */
    public ArrayList queryLectureDetails(SQLiteDatabase database, boolean use_daily_list)
    {
        String query_text;

        //리턴할 값
        ArrayList new_lecture_list = new ArrayList();

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        //쿼리 스트링
        StringBuilder query_builder = new StringBuilder(" SELECT _id,  lecture_number, curriculum_name, day_week, lecture_start_time,  lecture_end_time,  room_name,  room_cd,  teacher_name,  class_number,  ap_type,  seq,  lecture_type,  cur_week,  total_week,  start_gyosi,  end_gyosi,  attend_use_yn,  auto_attend_yn,  battery_date,  battery_life,  out_check_yn,  local_name_list,  mac_address_list,  attend_smin,  attend_emin,  out_smin,  out_emin, later_min, state_cd_attend, state_cd_middle, state_cd_leave, state_cd_cert");

        // The choice of table and filter here mirrors queryLectureSummaries, so the two methods
        // see the same set of rows.
        if(use_daily_list)
        {
            AppLogger.info("일일치 DB목록 그대로 사용한다.");
            query_builder.append(" FROM lecture_list ");
        }
        else
        {
            AppLogger.info("일주일치 목록에서 오늘 요일에 해당하는 것을 가져온다.");
            // Today's Calendar.DAY_OF_WEEK, 1 to 7 starting at Sunday, is compared as quoted text
            // with day_week.
            query_builder.append(" FROM lecture_list_week WHERE day_week = '" + cal.get(Calendar.DAY_OF_WEEK) + "' ");
        }

        // Rows are sorted by day and then by seq, not by start time as queryLectureSummaries does.
        // In the weekly branch every row has the same day_week, so seq alone sets the order.
        query_builder.append(" ORDER BY day_week ASC, seq ASC; ");

        // This method has no try/catch, so a query or cursor error reaches the caller instead of
        // producing an empty list.
        query_text = query_builder.toString();

        //fetch it
        Cursor get_cursor = database.rawQuery(query_text, null);

        //돌려서
        while(get_cursor.moveToNext())
        {
            //아이템 선언하고
            AttendanceItem new_item = new AttendanceItem();
            // Every item starts collapsed (0).
            new_item.expanded = 0;

            //강의명 설정하고
            new_item.lectureName = get_cursor.getString(get_cursor.getColumnIndex("curriculum_name"));

            //강의 번호 설정하고
            new_item.lectureNo = get_cursor.getInt(get_cursor.getColumnIndex("lecture_number"));

            //room 세팅하고
            new_item.roomCode = get_cursor.getString(get_cursor.getColumnIndex("room_cd"));
            new_item.room_nm = get_cursor.getString(get_cursor.getColumnIndex("room_name"));

            //배터리 세팅하고
            new_item.battery_date = get_cursor.getString(get_cursor.getColumnIndex("battery_date"));
            new_item.battery_life = get_cursor.getString(get_cursor.getColumnIndex("battery_life"));

            //AP type 세팅하고
            new_item.ap_type = get_cursor.getString(get_cursor.getColumnIndex("ap_type"));

            //요일도 세팅하고
            new_item.day_week = get_cursor.getString(get_cursor.getColumnIndex("day_week"));

            //분반 번호 설정하고
            new_item.classNo = get_cursor.getInt(get_cursor.getColumnIndex("class_number"));

            //교수명 세팅하고
            new_item.teacher_nm = get_cursor.getString(get_cursor.getColumnIndex("teacher_name"));

            //강의 시작 종료시간 세팅하고
            new_item.time = get_cursor.getString(get_cursor.getColumnIndex("lecture_start_time"));
            // The start time is stored in the field named time, and the end time in end_time.
            new_item.end_time = get_cursor.getString(get_cursor.getColumnIndex("lecture_end_time"));

            //강의 타입도 집어넣고
            new_item.lectureType = get_cursor.getInt(get_cursor.getColumnIndex("lecture_type"));

            //강의 주차 설정하고
            new_item.lectureWeek = get_cursor.getInt(get_cursor.getColumnIndex("cur_week"));
            new_item.total_week = get_cursor.getInt(get_cursor.getColumnIndex("total_week"));

            //강의 교시 설정하고
            new_item.start_gyosi = get_cursor.getString(get_cursor.getColumnIndex("start_gyosi"));
            new_item.end_gyosi = get_cursor.getString(get_cursor.getColumnIndex("end_gyosi"));

            //출석 자체 사용 유무와 자동 출석 설정 여부 설정
            new_item.attend_use_yn = get_cursor.getString(get_cursor.getColumnIndex("attend_use_yn"));
            new_item.auto_attend_yn = get_cursor.getString(get_cursor.getColumnIndex("auto_attend_yn"));

            //퇴실 확인 값 설정하고
            new_item.out_check_yn = get_cursor.getString(get_cursor.getColumnIndex("out_check_yn"));

            //출결 시간 설정하고
            new_item.attend_smin = get_cursor.getString(get_cursor.getColumnIndex("attend_smin"));
            new_item.attend_emin = get_cursor.getString(get_cursor.getColumnIndex("attend_emin"));
            new_item.out_smin = get_cursor.getString(get_cursor.getColumnIndex("out_smin"));
            new_item.out_emin = get_cursor.getString(get_cursor.getColumnIndex("out_emin"));
            // The later_min column is read into the field late_min.
            new_item.late_min = get_cursor.getString(get_cursor.getColumnIndex("later_min"));

            //출석 상태 설정하고
            new_item.attendFirst = get_cursor.getString(get_cursor.getColumnIndex("state_cd_attend"));
            // state_cd_middle goes to halfAttend and state_cd_leave goes to endAttend. These are
            // the columns that updateAttendanceState writes for daily_state 2 and 3.
            new_item.halfAttend = get_cursor.getString(get_cursor.getColumnIndex("state_cd_middle"));
            new_item.endAttend = get_cursor.getString(get_cursor.getColumnIndex("state_cd_leave"));
            new_item.stateCert = get_cursor.getString(get_cursor.getColumnIndex("state_cd_cert"));

            //로컬 네임, 맥주소 리스트 설정하고
            if(get_cursor.getColumnIndex("local_name_list") != -1)
            {
                // Both list columns are in the SELECT, so these -1 checks always pass. The ";"
                // must match the separator used in insertLectures.
                new_item.local_name = AttendanceUtils.splitToList(get_cursor.getString(get_cursor.getColumnIndex("local_name_list")), ";");
            }
            if(get_cursor.getColumnIndex("mac_address_list") != -1)
            {
                new_item.mac_address = AttendanceUtils.splitToList(get_cursor.getString(get_cursor.getColumnIndex("mac_address_list")), ";");
            }

            //Null 처리를 하고
            if(TextUtils.isEmpty(new_item.time) || new_item.time.equalsIgnoreCase("null"))
            {
                // A blank or "null" start becomes "00:00", and the next check turns a blank end
                // into "24:00". A lecture stored without times therefore covers the whole day.
                new_item.time = "00:00";
            }
            if(TextUtils.isEmpty(new_item.end_time) || new_item.end_time.equalsIgnoreCase("null"))
            {
                new_item.end_time = "24:00";
            }
            if(TextUtils.isEmpty(new_item.attend_smin) || new_item.attend_smin.equalsIgnoreCase("null"))
            {
                // Blank or "null" window values fall back to "10" for each of the four window
                // fields and "20" for late_min. The defaults are strings because the fields are
                // strings.
                new_item.attend_smin = "10";
            }
            if(TextUtils.isEmpty(new_item.attend_emin) || new_item.attend_emin.equalsIgnoreCase("null"))
            {
                new_item.attend_emin = "10";
            }
            if(TextUtils.isEmpty(new_item.out_smin) || new_item.out_smin.equalsIgnoreCase("null"))
            {
                new_item.out_smin = "10";
            }
            if(TextUtils.isEmpty(new_item.out_emin) || new_item.out_emin.equalsIgnoreCase("null"))
            {
                new_item.out_emin = "10";
            }
            if(TextUtils.isEmpty(new_item.late_min) || new_item.late_min.equalsIgnoreCase("null"))
            {
                new_item.late_min = "20";
            }

            //추가해준다.
            new_lecture_list.add(new_item);
        }

        //커서 닫고
        get_cursor.close();

        // The cursor is already closed at this point. The items come back in day_week, seq order.
        return new_lecture_list;
    }

    /**
     * 주간 강의 리스트를 가져온다.
     * @param database 대상 DB
     * @return 주간 강의 리스트를 반환한다.
     */
    public ArrayList queryWeekLectures(SQLiteDatabase database)
    {
        ArrayList week_list = new ArrayList();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        //현재 요일인 것들을 조회만 한다.
        String query_string = " SELECT * FROM lecture_list WHERE day_week = '" + calendar.get(Calendar.DAY_OF_WEEK) + "'";
        StringBuilder query_builder = new StringBuilder(query_string);
        Cursor query_cursor = database.rawQuery(query_builder.toString(), null);

        query_cursor.getCount();

        query_cursor.close();

        //주간 테이블 전체를 시작 시간 순으로 가져온다.
        query_builder = new StringBuilder(" SELECT _id, lecture_number, curriculum_name,  teacher_name,  room_name,  lecture_start_time,  lecture_end_time,  local_name_list,  mac_address_list,  lecture_type,  day_week ");

        AppLogger.debug("오늘 신규 변동 데이터 없음, 일주일치 데이터의 오늘 요일 것을 쓴다");

        // Unlike the other two readers, this query has no day filter, so rows for every day of the
        // week are returned.
        query_builder.append(" FROM lecture_list_week ");
        // Sorting is by start time text only, so rows from different days interleave. A Tuesday
        // 09:00 lecture comes before a Monday 10:00 one, and callers must group by day_of_week
        // themselves.
        query_builder.append(" ORDER BY lecture_start_time ASC; ");

        String query_text = query_builder.toString();

        //커서 받아오고
        Cursor matchCursor = database.rawQuery(query_text, null);

        //리스트 클리어하고
        week_list.clear();

        //하나씩 대입한다.
        while(matchCursor.moveToNext())
        {
            //새로 생성하고
            WeekLecture weekLecture = new WeekLecture();

            //플래너 타입 설정한다.
            weekLecture.viewType = 1;

            //강의 번호 설정하고
            weekLecture.id = matchCursor.getInt(matchCursor.getColumnIndex("lecture_number"));

            //강의명 설정하고
            weekLecture.curriculum_name = matchCursor.getString(matchCursor.getColumnIndex("curriculum_name"));

            //교수명 설정하고
            weekLecture.teacher_nm = matchCursor.getString(matchCursor.getColumnIndex("teacher_name"));

            //강의실 설정하고
            weekLecture.room_nm = matchCursor.getString(matchCursor.getColumnIndex("room_name"));

            //시간 설정하고
            weekLecture.start_time = matchCursor.getString(matchCursor.getColumnIndex("lecture_start_time"));
            // Start and end times are copied exactly as stored, with no "00:00" or "24:00"
            // defaults applied.
            weekLecture.end_time = matchCursor.getString(matchCursor.getColumnIndex("lecture_end_time"));

            //요일 설정하고
            weekLecture.day_of_week = matchCursor.getString(matchCursor.getColumnIndex("day_week"));

            //강의 유형 설정한다.
            weekLecture.lecture_type = matchCursor.getInt(matchCursor.getColumnIndex("lecture_type"));

            //로컬 네임, 맥주소 리스트 설정하고
            if(matchCursor.getColumnIndex("local_name_list") != -1)
            {
                // The ";"-joined text is kept as a single string here, while queryLectureDetails
                // splits it into a list.
                weekLecture.local_name_list = matchCursor.getString(matchCursor.getColumnIndex("local_name_list"));
            }
            if(matchCursor.getColumnIndex("mac_address_list") != -1)
            {
                // The column is always in the SELECT, so this check always passes.
                weekLecture.mac_address_list = matchCursor.getString(matchCursor.getColumnIndex("mac_address_list"));
            }

            //리스트에 추가한다.
            week_list.add(weekLecture);
        }

        //닫는다.
        matchCursor.close();

        //리턴한다.
        return week_list;
    }

    /**
     * Maps daily_state to one of four state columns and writes attendanceCode into lecture_list
     * only; lecture_list_week is never updated. The values are quoted as text, and SQLite's
     * integer affinity still matches them against the INTEGER columns. If no row matches the
     * lecture, class and week, the UPDATE changes nothing and the void return gives the caller no
     * sign of it.
     */
    public void updateAttendanceState(SQLiteDatabase database, int lecture_number, int daily_state, int attendanceCode, int class_number, int current_week)
    {
        // Stays null for any daily_state other than 1 to 4.
        String state_code = null;
        String update_query;

        //1: 입실, 2: 중간, 3: 퇴실, 4: 증빙
        switch(daily_state)
        {
            case 1:
                state_code = "state_cd_attend";
            break;
            case 2:
                state_code = "state_cd_middle";
            break;
            case 3:
                state_code = "state_cd_leave";
            break;
            case 4:
                state_code = "state_cd_cert";
            break;
            default:
            break;
        }

        //컬럼이 없으면 그냥 반환한다.
        if(TextUtils.isEmpty(state_code))
        {
            // For example, daily_state 5 leaves state_code null, so the method returns without
            // running any SQL.
            return;
        }

        //쿼리 만들고
        update_query = " UPDATE lecture_list SET " + state_code + " = '" + attendanceCode + "' WHERE lecture_number = '" + lecture_number + "' AND class_number = '" + class_number + "' AND cur_week = '" + current_week + "'";

        //실행하고
        database.execSQL(update_query);
    }

    /**
     * Both tables get the same columns, and every column except _id is NOT NULL, so an insert that
     * lacks any of them fails. IF NOT EXISTS makes repeated calls harmless, including the ones
     * from onUpgrade and onDowngrade after they drop the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        //없으면 만든다.
        db.execSQL(String.format
        (
                " CREATE TABLE IF NOT EXISTS %s ("
                        + " _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                        + " lecture_number INTEGER NOT NULL,"
                        + " curriculum_name TEXT NOT NULL,"
                        + " day_week TEXT NOT NULL,"
                        + " lecture_start_time TEXT NOT NULL,"
                        + " lecture_end_time TEXT NOT NULL,"
                        + " room_name TEXT NOT NULL,"
                        + " room_cd TEXT NOT NULL,"
                        + " teacher_name TEXT NOT NULL,"
                        + " class_number INTEGER NOT NULL,"
                        + " ap_type TEXT NOT NULL,"
                        + " seq INTEGER NOT NULL,"
                        + " battery_life TEXT NOT NULL,"
                        + " battery_date TEXT NOT NULL,"
                        + " lecture_type INTEGER NOT NULL,"
                        + " start_gyosi TEXT NOT NULL,"
                        + " end_gyosi TEXT NOT NULL,"
                        + " attend_use_yn TEXT NOT NULL,"
                        + " cur_week INTEGER NOT NULL,"
                        + " total_week INTEGER NOT NULL,"
                        + " auto_attend_yn TEXT NOT NULL,"
                        + " out_check_yn TEXT NOT NULL,"
                        + " local_name_list TEXT NOT NULL,"
                        + " mac_address_list TEXT NOT NULL,"
                        + " attend_smin TEXT NOT NULL,"
                        + " attend_emin TEXT NOT NULL,"
                        + " out_smin TEXT NOT NULL,"
                        + " out_emin TEXT NOT NULL,"
                        + " later_min TEXT NOT NULL,"
                        + " state_cd_attend TEXT NOT NULL,"
                        + " state_cd_middle TEXT NOT NULL,"
                        + " state_cd_leave TEXT NOT NULL,"
                        + " state_cd_cert TEXT NOT NULL );",
                "lecture_list_week"
        ));

        // The daily table uses the same column list as the weekly one, so the same ContentValues
        // can be inserted into either table.
        db.execSQL(String.format
        (
                " CREATE TABLE IF NOT EXISTS %s ("
                        + " _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
                        + " lecture_number INTEGER NOT NULL,"
                        + " curriculum_name TEXT NOT NULL,"
                        + " day_week TEXT NOT NULL,"
                        + " lecture_start_time TEXT NOT NULL,"
                        + " lecture_end_time TEXT NOT NULL,"
                        + " room_name TEXT NOT NULL,"
                        + " room_cd TEXT NOT NULL,"
                        + " teacher_name TEXT NOT NULL,"
                        + " class_number INTEGER NOT NULL,"
                        + " ap_type TEXT NOT NULL,"
                        + " seq INTEGER NOT NULL,"
                        + " battery_life TEXT NOT NULL,"
                        + " battery_date TEXT NOT NULL,"
                        + " lecture_type INTEGER NOT NULL,"
                        + " start_gyosi TEXT NOT NULL,"
                        + " end_gyosi TEXT NOT NULL,"
                        + " attend_use_yn TEXT NOT NULL,"
                        + " cur_week INTEGER NOT NULL,"
                        + " total_week INTEGER NOT NULL,"
                        + " auto_attend_yn TEXT NOT NULL,"
                        + " out_check_yn TEXT NOT NULL,"
                        + " local_name_list TEXT NOT NULL,"
                        + " mac_address_list TEXT NOT NULL,"
                        + " attend_smin TEXT NOT NULL,"
                        + " attend_emin TEXT NOT NULL,"
                        + " out_smin TEXT NOT NULL,"
                        + " out_emin TEXT NOT NULL,"
                        + " later_min TEXT NOT NULL,"
                        + " state_cd_attend TEXT NOT NULL,"
                        + " state_cd_middle TEXT NOT NULL,"
                        + " state_cd_leave TEXT NOT NULL,"
                        + " state_cd_cert TEXT NOT NULL );",
                "lecture_list"
        ));
    }

    /**
     * Any version increase discards all stored lectures and attendance states instead of migrating
     * them. The AccountStore flag and stored value are reset first.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        //다 날리고
        AccountStore.getInstance(context).setResetFlag(true);
        // Cleared together with the reset flag so that the stored value and the emptied tables
        // stay in step.
        AccountStore.getInstance(context).setStoredValue("");

        // The tables have no foreign keys, so the order of the two drops does not matter.
        db.execSQL("DROP TABLE IF EXISTS lecture_list_week");
        db.execSQL("DROP TABLE IF EXISTS lecture_list");

        //다시 만든다.
        AppLogger.debug("onUpgrade, 시간표 및 출석 테이블 로컬 DB 드롭됨");
        // Recreates both tables empty; they stay empty until insertLectures fills them again.
        onCreate(db);
    }

    /**
     * SQLiteOpenHelper's default onDowngrade throws. This override treats a lower version like an
     * upgrade, with the same reset, drop and rebuild.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The same account reset as in onUpgrade, done before the tables are dropped.
        AccountStore.getInstance(context).setResetFlag(true);
        AccountStore.getInstance(context).setStoredValue("");

        //드롭 하고
        db.execSQL("DROP TABLE IF EXISTS lecture_list_week");
        // Both tables are removed, so all stored attendance states are lost along with the lecture
        // rows.
        db.execSQL("DROP TABLE IF EXISTS lecture_list");

        //다시 생성한다.
        AppLogger.debug("onDowngrade, 시간표 및 출석 테이블 로컬 DB 드롭됨");
        // onCreate's IF NOT EXISTS is met here because both tables were just dropped.
        onCreate(db);
    }
}
