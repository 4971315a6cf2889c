/*
 * Runs the Q&A board against a stub server seeded with three articles, the first a notice, and
 * three replies in article 2, logged in as student 20260001. Writing an article passes through a
 * confirm dialog and a success dialog, and the board reloads on resume. Reply actions in the
 * article screen likewise confirm, change the stub, show a success dialog and redraw the reply
 * rows. row finds a reply by number among the container's children, so waits can poll it until a
 * redraw lands. Refusals must happen before any dialog or server call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.QnaBoardActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.QnaBoardViewActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.QnaBoardWriteActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.View.ReplyCustomView.ReplyRowCustomView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.UserPrefs;

/** The Q&A board: writing an article, and replies in an article. */
@RunWith(RobolectricTestRunner.class)
public class QnaBoardTest {

  private StubServer stub;

  @Before
  public void setUp() throws Exception {
    stub = AppTestSupport.startStub();
    AppTestSupport.logIn(stub, "20260001");
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  @Test
  public void writtenArticleAppearsInTheList() {
    ActivityController<QnaBoardActivity> board = Robolectric.buildActivity(QnaBoardActivity.class).setup();
    RecyclerView list = board.get().findViewById(R.id.qna_article_recycler_list);
    // The three rows are the seeded articles, and the write button is pressed only once they are
    // bound.
    AppTestSupport.idleUntil(() -> list.getChildCount() == 3);

    board.get().findViewById(R.id.write_floating_btn).performClick();
    Intent intent = shadowOf(board.get()).getNextStartedActivity();
    QnaBoardWriteActivity write = Robolectric.buildActivity(QnaBoardWriteActivity.class, intent).setup().get();
    ((EditText) write.findViewById(R.id.qna_write_title_et)).setText("Exam room change");
    ((EditText) write.findViewById(R.id.qna_write_contents_et)).setText("Is the final exam still in Hall A?");
    write.findViewById(R.id.qna_write_send_btn).performClick();
    // A fourth stub article shows that the send reached the server, and confirming the success
    // dialog then finishes the write screen.
    confirmAndAwaitSuccess(() -> stub.qnaArticles.size() == 4);
    assertTrue(write.isFinishing());

    // Pausing and resuming the board reloads its list, which then holds four rows.
    board.pause().resume();
    AppTestSupport.idleUntil(() -> list.getChildCount() == 4);
    // Index 3 is the article appended by the send.
    StubServer.QnaArticle added = stub.qnaArticles.get(3);
    assertEquals("20260001", added.writerId);
    assertEquals("Is the final exam still in Hall A?", added.contents);
    // the notice first, then the newest
    assertEquals("Exam room change", ((TextView) list.getChildAt(1).findViewById(R.id.qna_row_title_tv)).getText().toString());
  }

  @Test
  public void emptyArticleIsRefusedBeforeSending() {
    QnaBoardWriteActivity write = Robolectric.setupActivity(QnaBoardWriteActivity.class);
    ((EditText) write.findViewById(R.id.qna_write_title_et)).setText("Only a title");
    write.findViewById(R.id.qna_write_send_btn).performClick();

    assertEquals(write.getString(R.string.qna_article_write_input_text), ShadowToast.getTextOfLatestToast());
    // No confirm dialog may appear while the contents are empty.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertNull(stub.lastCall("qnaWrite.do"));
  }

  @Test
  public void unknownTokenClearsStudentAndReturnsToRegistration() {
    UserPrefs.getInstance(AppTestSupport.context()).setToken("not-a-token");
    QnaBoardActivity board = Robolectric.setupActivity(QnaBoardActivity.class);

    AppTestSupport.idleUntil(board::isFinishing);
    assertEquals(RegistStudActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
    // isEmpty accepts both null and an empty string, so either way of clearing the token passes.
    assertTrue(TextUtils.isEmpty(UserPrefs.getInstance(board).getToken()));
  }

  @Test
  public void replyToTheArticleIsStoredAndShown() {
    QnaBoardViewActivity view = openArticle();
    ((EditText) view.findViewById(R.id.qna_article_reply_root_et)).setText("Same here.");
    view.findViewById(R.id.qna_article_reply_root_send_btn).performClick();

    // Article 2 held three replies, so a fourth is the new one.
    confirmAndAwaitSuccess(() -> stub.qnaArticle(2).replies.size() == 4);
    StubServer.QnaReply reply = stub.qnaArticle(2).replies.get(3);
    // A parent number of -1 marks a top-level reply, the same value addQnaReply takes for one.
    assertEquals(-1, reply.parentNo);
    assertEquals("20260001", reply.writerId);
    AppTestSupport.idleUntil(() -> row(view, reply.no) != null);
    assertEquals("Same here.", contents(row(view, reply.no)));
  }

  @Test
  public void replyToAReplyIsShownUnderIt() {
    QnaBoardViewActivity view = openArticle();
    // Reply 2 is the logged-in student's own reply, under reply 1.
    ReplyRowCustomView thanks = row(view, 2);
    thanks.findViewById(R.id.qna_reply_re_reply_btn_tv).performClick();
    ((EditText) thanks.findViewById(R.id.qna_reply_re_reply_et)).setText("The office confirmed it.");
    thanks.findViewById(R.id.qna_reply_re_reply_send_btn).performClick();

    confirmAndAwaitSuccess(() -> stub.qnaArticle(2).replies.size() == 4);
    StubServer.QnaReply reply = stub.qnaArticle(2).replies.get(3);
    assertEquals(2, reply.parentNo);
    AppTestSupport.idleUntil(() -> row(view, reply.no) != null);
    LinearLayout container = view.findViewById(R.id.qna_article_reply_container_view_ll);
    ReplyRowCustomView parent = row(view, 2);
    ReplyRowCustomView child = row(view, reply.no);
    // A re-reply must sit directly after its parent, one level deeper.
    assertEquals(container.indexOfChild(parent) + 1, container.indexOfChild(child));
    assertEquals(parent.dataItem.depth + 1, child.dataItem.depth);
  }

  @Test
  public void modifyingOwnReplyChangesStubAndScreen() {
    QnaBoardViewActivity view = openArticle();
    ReplyRowCustomView own = row(view, 2);
    own.findViewById(R.id.qna_reply_modify_btn_tv).performClick();
    ((EditText) own.findViewById(R.id.qna_reply_contents_et)).setText("Thanks, sorted now.");
    own.findViewById(R.id.qna_reply_contents_modify_btn).performClick();

    confirmAndAwaitSuccess(() -> "Thanks, sorted now.".equals(StubServer.qnaReply(stub.qnaArticle(2), 2).contents));
    // The redraw replaces the row views, so a different object under number 2 shows the screen was
    // rebuilt before its text is read.
    AppTestSupport.idleUntil(() -> row(view, 2) != own);
    assertEquals("Thanks, sorted now.", contents(row(view, 2)));
  }

  @Test
  public void deletingOwnReplyMarksItDeleted() {
    QnaBoardViewActivity view = openArticle();
    ReplyRowCustomView own = row(view, 2);
    own.findViewById(R.id.qna_reply_delete_btn_tv).performClick();

    confirmAndAwaitSuccess(() -> StubServer.qnaReply(stub.qnaArticle(2), 2).deleted);
    AppTestSupport.idleUntil(() -> row(view, 2) != own);
    // A deleted reply keeps its place but shows the deleted text instead of its contents.
    assertEquals(view.getString(R.string.qna_article_reply_is_deleted), contents(row(view, 2)));
  }

  @Test
  public void anotherStudentsReplyRefusesModify() {
    QnaBoardViewActivity view = openArticle();
    ReplyRowCustomView others = row(view, 1);
    others.findViewById(R.id.qna_reply_modify_btn_tv).performClick();

    assertEquals(view.getString(R.string.qna_article_reply_cannot_modify_not_own_article), ShadowToast.getTextOfLatestToast());
    // The hidden edit button and the absence of any dialog show that the refusal came before an
    // edit or a request.
    assertEquals(View.GONE, others.findViewById(R.id.qna_reply_contents_modify_btn).getVisibility());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void repliesOfTwoThreadsEachStayUnderTheirParent() {
    // a second top-level reply whose child is older than the children of the first
    StubServer.QnaReply second = stub.addQnaReply(stub.qnaArticle(2), -1, "20260002", "Mine was late too.", "20260310091500");
    StubServer.QnaReply child = stub.addQnaReply(stub.qnaArticle(2), second.no, "20260001", "Which bus?", "20260310092000");
    QnaBoardViewActivity view = openArticle();
    AppTestSupport.idleUntil(() -> row(view, child.no) != null);

    LinearLayout container = view.findViewById(R.id.qna_article_reply_container_view_ll);
    List<Integer> order = new ArrayList<>();
    // Collects reply numbers in screen order. Sorting every reply by date alone would move child
    // ahead of 2 and 3, so the expected order proves each thread stays together.
    for (int i = 0; i < container.getChildCount(); i++) {
      order.add(((ReplyRowCustomView) container.getChildAt(i)).dataItem.replyNo);
    }
    // 1 with its replies 2 and 3 by date, then the second thread
    assertEquals(Arrays.asList(1, 2, 3, second.no, child.no), order);
  }

  @Test
  public void rotatedArticleScreenShowsTheArticleWithoutSpinner() {
    ActivityController<QnaBoardViewActivity> view =
        Robolectric.buildActivity(QnaBoardViewActivity.class, openArticle().getIntent()).setup();
    AppTestSupport.idleUntil(() -> row(view.get(), 3) != null);

    // recreate destroys and rebuilds the activity as a rotation does, and the new instance must
    // load the replies again.
    view.recreate();
    AppTestSupport.idleUntil(() -> row(view.get(), 3) != null);
    // The last wait passes only once no shown dialog, such as a loading spinner, is still showing
    // after the rebuild.
    AppTestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
  }

  /** Opens the seeded article 2 ("Late check ...") from the board list, as a tap on its row does. */
  private QnaBoardViewActivity openArticle() {
    QnaBoardActivity board = Robolectric.setupActivity(QnaBoardActivity.class);
    RecyclerView list = board.findViewById(R.id.qna_article_recycler_list);
    AppTestSupport.idleUntil(() -> list.getChildCount() == 3);
    // rows: the notice (1), then newest first: 3, 2
    list.getChildAt(2).performClick();
    Intent intent = shadowOf(board).getNextStartedActivity();
    QnaBoardViewActivity view = Robolectric.buildActivity(QnaBoardViewActivity.class, intent).setup().get();
    // Reply 3 is the last seeded reply, so its row means the replies have loaded.
    AppTestSupport.idleUntil(() -> row(view, 3) != null);
    // Clearing the recorded dialogs makes later checks see only dialogs shown after the article
    // opened; the refusal test relies on this when it expects null.
    ShadowAlertDialog.reset();
    return view;
  }

  /** Confirms the open dialog, waits for the stub to change and for the success dialog, and confirms it. */
  private static void confirmAndAwaitSuccess(java.util.function.BooleanSupplier stubChanged) {
    clickLatestDialog();
    AppTestSupport.idleUntil(stubChanged);
    // ProgressDialog is a subclass of AlertDialog, so the spinner shown while the request runs
    // must be skipped to reach the success dialog.
    AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    clickLatestDialog();
  }

  private static void clickLatestDialog() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Resetting before the click means the next latest dialog can only be one shown after it. This
    // lets confirmAndAwaitSuccess wait for the success dialog instead of finding the confirm
    // dialog again.
    ShadowAlertDialog.reset();
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppTestSupport.idleUntil(() -> true);
  }

  private static ReplyRowCustomView row(QnaBoardViewActivity view, int replyNo) {
    LinearLayout container = view.findViewById(R.id.qna_article_reply_container_view_ll);
    for (int i = 0; i < container.getChildCount(); i++) {
      ReplyRowCustomView row = (ReplyRowCustomView) container.getChildAt(i);
      // Rows are matched by reply number, not by position, because the order changes as replies
      // are added or redrawn. The method returns null while the row is not yet drawn, and callers
      // poll for it.
      if (row.dataItem.replyNo == replyNo) {
        return row;
      }
    }
    return null;
  }

  private static String contents(ReplyRowCustomView row) {
    // Contents are read from the row's edit text, which also carries the deleted text.
    return ((EditText) row.findViewById(R.id.qna_reply_contents_et)).getText().toString();
  }
}
