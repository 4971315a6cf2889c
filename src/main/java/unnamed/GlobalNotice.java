/*
 * Plain holder for one notice's title, contents, number and start and end dates, all kept as
 * strings.
 */
package unnamed;

public class GlobalNotice {
    public String title;
    public String contents;
    public String no;
    public String startDate;
    public String endDate;
}
