/*
 * Plain data holder for one reply; callers set every public field directly.
 */
package unnamed;

/**
 * One reply of a Q&A article. bbsNo is the article number (bbs_no); parentReplyNo is -1 for a
 * top-level reply; depth is the level in the reply tree (0 = top).
 */
public class QnaReplyItem {

    public int bbsNo;
    public int replyNo;
    /**
     * Starts at -1, so a new item counts as top-level until a parent number is assigned.
     */
    public int parentReplyNo = -1;
    public String replyContents;
    public String deleteYn;
    public String writeUserName;
    public String writeDate;
    public String userNo;
    public int depth;

    public QnaReplyItem() {
    }
}
