/*
 * Extends PopQuizItem with a time and a memo, both kept as text.
 */
package unnamed;

/**
 * One pop quiz entry of a lecture: its time ("HH:mm:ss") and memo.
 */
public class LectureItem extends PopQuizItem {
    public String lectureTime;
    public String lectureMemo;
}
