/*
 * Holds one lecture as a list entry. ClickerAdapter shows its subject, its start and end times
 * joined by " - ", and teacher and room joined by " / ". The other fields travel with the tapped
 * item.
 */
package unnamed;

/** A lecture of LectureDatabaseHelper.queryLectureSummaries (viewType 0). */
public class LectureSummary extends ListItem {
    public int lectureNumber;
    public int lectureType;
    public int classNumber;
    public String subjectName;
    public String teacherName;
    public String classRoomName;
    public String lectureStartTime;
    public String lectureEndTime;
    public String dayOfWeek;
    public String attendUseYN;
    public String outCheckYN;
}
