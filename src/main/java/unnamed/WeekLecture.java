/*
 * Plain holder for one row of the week timetable; day_of_week keeps the Calendar.DAY_OF_WEEK
 * number as a string, which TimeTableFragment parses to order the days.
 */
package unnamed;

/** A lecture of LectureDatabaseHelper.queryWeekLectures (viewType 1). */
public class WeekLecture extends ListItem {
    public int id;
    public int lecture_type;
    public String curriculum_name;
    public String teacher_nm;
    public String room_nm;
    public String start_time;
    public String end_time;
    public String day_of_week;
    public String local_name_list;
    public String mac_address_list;
}
