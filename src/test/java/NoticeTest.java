/*
 * Drives the notice screens under Robolectric against a stub server that is started and logged in
 * as student 20260001 before each test and stopped after it. Rows of the list fragment are read
 * through their view holders once awaitList sees that loading has finished and three rows are
 * bound. Tapping a row starts the detail screen, which is then built from that very intent.
 * Returning to the list must reload it with the read state changed. A token the server refuses
 * must end the list screen, clear the stored token and start registration.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.NoticeDetailActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.NoticeManageActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.NoticeListFragment;
import unnamed.UserPrefs;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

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

  /**
   * Reads one text view of a bound row. findViewHolderForAdapterPosition returns null for a row
   * that is not laid out, so callers first wait in awaitList until all three rows are there.
   */
  private static String rowText(RecyclerView list, int position, int id) {
    return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
  }

  private static void awaitList(NoticeListFragment fragment) {
    // Both conditions are needed. Waiting on loading alone could read an adapter not yet bound.
    // Waiting on the count alone could read the rows of an earlier load while a reload runs, as
    // happens in the tap test.
    AppTestSupport.idleUntil(() -> !fragment.loading && fragment.recyclerView.getChildCount() == 3);
  }

  @Test
  public void theListShowsTheStubsNoticesNewestFirst() {
    NoticeManageActivity activity = Robolectric.buildActivity(NoticeManageActivity.class).setup().get();
    awaitList(activity.listFragment);

    RecyclerView list = activity.listFragment.recyclerView;
    assertEquals("Library hours extended", rowText(list, 0, R.id.notice_row_title_tv));
    assertEquals("Midterm exam schedule", rowText(list, 1, R.id.notice_row_title_tv));
    assertEquals("Welcome to the new semester", rowText(list, 2, R.id.notice_row_title_tv));
    assertEquals("Academic", rowText(list, 1, R.id.notice_row_type_tv));
    assertEquals("2026-04-13", rowText(list, 1, R.id.notice_row_date_tv));
    assertEquals(activity.getString(R.string.notice_unread), rowText(list, 0, R.id.notice_row_read_tv));
  }

  @Test
  public void aTappedNoticeShowsItsContentsAndThenShowsAsRead() {
    ActivityController<NoticeManageActivity> listScreen = Robolectric.buildActivity(NoticeManageActivity.class).setup();
    NoticeListFragment fragment = listScreen.get().listFragment;
    awaitList(fragment);

    // With three notices the middle one is index 1 whether the list runs newest or oldest first,
    // so position 1 here and stub.notices.get(1) below name the same notice.
    fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
    Intent started = shadowOf(listScreen.get()).getNextStartedActivity();
    assertEquals(NoticeDetailActivity.class.getName(), started.getComponent().getClassName());
    // Pausing and stopping the list first lets the later restart follow the lifecycle of a real
    // return from the detail screen.
    listScreen.pause().stop();
    NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class, started).setup().get();
    TextView contents = detail.findViewById(R.id.notice_detail_contents_tv);
    // The contents arrive from the stub after setup, so the test waits for the text instead of
    // reading it at once.
    AppTestSupport.idleUntil(() -> contents.getText().length() > 0);
    assertEquals("Midterm exam schedule", ((TextView) detail.findViewById(R.id.notice_detail_title_tv)).getText().toString());
    assertEquals(stub.notices.get(1).contents, contents.getText().toString());

    listScreen.restart().start().resume();
    // A second notifyList.do call shows that the list reloaded on return. Only after that is row 1
    // expected as read, while row 0, never opened, stays unread.
    AppTestSupport.idleUntil(() -> stub.calls.stream().filter(c -> c.route.equals("notifyList.do")).count() == 2);
    awaitList(fragment);
    assertEquals(listScreen.get().getString(R.string.notice_read), rowText(fragment.recyclerView, 1, R.id.notice_row_read_tv));
    assertEquals(listScreen.get().getString(R.string.notice_unread), rowText(fragment.recyclerView, 0, R.id.notice_row_read_tv));
  }

  @Test
  public void aRefusedTokenLogsTheStudentOut() {
    // Overwrites the token stored by logIn with one the stub does not know.
    UserPrefs.getInstance(AppTestSupport.context()).setToken("expired");
    NoticeManageActivity activity = Robolectric.buildActivity(NoticeManageActivity.class).setup().get();
    AppTestSupport.idleUntil(() -> activity.isFinishing());

    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(RegistStudActivity.class.getName(), started.getComponent().getClassName());
    assertNull(UserPrefs.getInstance(AppTestSupport.context()).getToken());
  }
}
