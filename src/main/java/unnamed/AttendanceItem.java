/*
 * Plain holder for one lecture's schedule, room, attendance-window settings and recorded states;
 * callers fill it field by field, and AttendanceListAdapter displays it.
 */
package unnamed;

import java.util.ArrayList;

/** A lecture of LectureDatabaseHelper.queryLectureDetails, with its attendance states. */
public class AttendanceItem {
    /**
     * 0 means closed and 1 means open; AttendanceListAdapter flips this value and applies it again
     * whenever a row is rebound.
     */
    public int expanded;
    public int lectureNo;
    public int classNo;
    public int lectureType;
    public int lectureWeek;
    public int total_week;
    public String lectureName;
    public String roomCode;
    public String room_nm;
    public String battery_date;
    public String battery_life;
    public String ap_type;
    public String day_week;
    public String teacher_nm;
    public String time;
    public String end_time;
    public String start_gyosi;
    public String end_gyosi;
    public String attend_use_yn;
    public String auto_attend_yn;
    public String out_check_yn;
    public String attend_smin;
    public String attend_emin;
    public String out_smin;
    public String out_emin;
    public String late_min;
    /**
     * attendFirst, halfAttend and endAttend are empty until a state is recorded; otherwise they
     * hold integer state codes that the list adapter parses.
     */
    public String attendFirst;
    public String halfAttend;
    public String endAttend;
    public String stateCert;
    public ArrayList local_name;
    public ArrayList mac_address;
}
