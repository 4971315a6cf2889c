/*
 * Checks SpecialLectureViewingActivity and SpecialViewingDetailActivity under Robolectric, logged
 * in as student 20260001 against a StubServer that setUp starts and tearDown stops. The list test
 * reads the three lectures the server returns and opens the first through its own click, so the
 * detail gets the intent the list builds. It then checks the detail's header, counts, rows and
 * lateness filter. The other tests feed the detail a hand-built SpecialLectureViewingItem under
 * SPECIAL_LEC_ITEM, make a refresh fail, and rebuild the detail with recreate.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.SpecialLectureViewingActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.SpecialViewingDetailActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_SpecialLecture.SpecialLectureViewingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.ServerConfig;

/** The special and make-up lectures and the attendance of one of them. */
@RunWith(RobolectricTestRunner.class)
public class SpecialLectureTest {

  private StubServer stub;
  private Context context;

  @Before
  public void setUp() throws Exception {
    stub = AppTestSupport.startStub();
    AppTestSupport.logIn(stub, "20260001");
    context = AppTestSupport.context();
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  @Test
  public void theListIsNewestFirstAndALectureShowsItsHeaderAttendanceAndFilteredCounts() {
    SpecialLectureViewingActivity list = Robolectric.buildActivity(SpecialLectureViewingActivity.class).setup().get();
    RecyclerView lectures = list.findViewById(R.id.special_viewing_list);
    // Waits until the adapter holds all three lectures before any row is read.
    AppTestSupport.idleUntil(() -> lectures.getAdapter().getItemCount() == 3);

    // Row order is checked by the first text of each row.
    assertEquals("Career Talk Series", AppTestSupport.texts(AppTestSupport.row(lectures, 0)).get(0));
    assertEquals("Library Workshop", AppTestSupport.texts(AppTestSupport.row(lectures, 1)).get(0));
    assertEquals("Data Structures", AppTestSupport.texts(AppTestSupport.row(lectures, 2)).get(0));
    // The second text of the third row must be the supplement tag.
    assertEquals(context.getString(R.string.attend_suppliment_lecture_tag),
        AppTestSupport.texts(AppTestSupport.row(lectures, 2)).get(1));

    AppTestSupport.row(lectures, 0).performClick();
    // The intent the list started is fed into a new detail activity, so the detail reads the extra
    // the list attached.
    Intent opened = shadowOf(list).getNextStartedActivity();
    SpecialViewingDetailActivity detail = Robolectric.buildActivity(SpecialViewingDetailActivity.class, opened).setup().get();
    // A total count of 3 marks the detail load as finished.
    AppTestSupport.idleUntil(() -> "3".equals(AppTestSupport.text(detail, R.id.special_viewing_detail_total_cnt_tv)));

    // The detail asks attendList2.do for lno 3002, the same lectureNo the rotation test uses for
    // Career Talk Series.
    assertEquals("3002", stub.lastCall("attendList2.do").params.get("lno"));
    assertEquals("Career Talk Series", AppTestSupport.text(detail, R.id.special_viewing_lecture_detail_unit_name_tv));
    assertEquals("Hall B", AppTestSupport.text(detail, R.id.special_viewing_lecture_detail_location_tv));
    assertEquals("Dr. Seo", AppTestSupport.text(detail, R.id.special_viewing_lecture_detail_prof_tv));
    assertEquals("14:00~16:00", AppTestSupport.text(detail, R.id.special_viewing_lecture_detail_time_range_tv));
    assertEquals("1", AppTestSupport.text(detail, R.id.special_viewing_detail_attended_cnt_tv));
    assertEquals("1", AppTestSupport.text(detail, R.id.special_viewing_detail_lateness_cnt_tv));
    assertEquals("1", AppTestSupport.text(detail, R.id.special_viewing_detail_cant_attend_cnt_tv));
    RecyclerView rows = detail.findViewById(R.id.special_viewing_detail_list);
    // The third text of a row holds its date: row 0 shows a date only, row 2 a date and a time.
    assertEquals("2026-03-27", AppTestSupport.texts(AppTestSupport.row(rows, 0)).get(2));
    assertEquals("2026-03-25 14:01", AppTestSupport.texts(AppTestSupport.row(rows, 2)).get(2));

    // Tapping the lateness block narrows the list to its single late row and shows the lateness
    // hint as a toast.
    detail.findViewById(R.id.special_viewing_detail_lateness_block_ll).performClick();
    assertEquals(1, rows.getAdapter().getItemCount());
    assertEquals(context.getString(R.string.attend_state_tag_lateness), AppTestSupport.texts(AppTestSupport.row(rows, 0)).get(1));
    assertEquals(context.getString(R.string.attend_viewing_detail_subj_lateness_hint), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aFailedRefreshLeavesNoRowOfTheOldList() {
    SpecialLectureViewingActivity list = Robolectric.buildActivity(SpecialLectureViewingActivity.class).setup().get();
    RecyclerView lectures = list.findViewById(R.id.special_viewing_list);
    AppTestSupport.idleUntil(() -> lectures.getChildCount() > 0);
    // The server URL is changed only after the first load, so only the refresh fails.
    ServerConfig.getInstance(context).setServerUrl("http://127.0.0.1:1/app");

    shadowOf(list).clickMenuItem(R.id.refresh_menu_item);
    // Waits on the fragment's loading flag, so the row count is read after the failure has been
    // handled.
    AppTestSupport.idleUntil(() -> !list.lectureFragment.loading);

    assertEquals(context.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    // No child rows remain, so the old list is not kept on screen after a failed refresh.
    assertEquals(0, lectures.getChildCount());
  }

  @Test
  public void aLectureWithoutAttendanceShowsTheEmptyLayout() {
    // Only viewType, lectureNo and curriculumName are set; every other field keeps its default.
    SpecialLectureViewingItem item = new SpecialLectureViewingItem();
    item.viewType = 0;
    item.lectureNo = 3003;
    item.curriculumName = "Library Workshop";
    Intent intent = new Intent(context, SpecialViewingDetailActivity.class).putExtra("SPECIAL_LEC_ITEM", item);
    SpecialViewingDetailActivity detail = Robolectric.buildActivity(SpecialViewingDetailActivity.class, intent).setup().get();
    View empty = detail.findViewById(R.id.special_no_lecture_rl);

    // The empty layout only appears after the detail's load, so the test waits for it.
    AppTestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE);

    assertEquals(View.GONE, detail.findViewById(R.id.special_viewing_detail_list_block_ll).getVisibility());
    // The request to attendList2.do is still made; the empty layout follows from its reply.
    assertTrue(stub.lastCall("attendList2.do") != null);
  }

  @Test
  public void aLectureDetailRebuiltAfterRotationShowsItsLecture() {
    // Unlike the empty-layout test, viewType is left at its default here.
    SpecialLectureViewingItem item = new SpecialLectureViewingItem();
    item.lectureNo = 3002;
    item.curriculumName = "Career Talk Series";
    Intent intent = new Intent(context, SpecialViewingDetailActivity.class).putExtra("SPECIAL_LEC_ITEM", item);
    ActivityController<SpecialViewingDetailActivity> detail = Robolectric.buildActivity(SpecialViewingDetailActivity.class, intent).setup();

    // recreate destroys the activity and builds it again from the same intent and saved state, so
    // the header has to come back from those alone.
    detail.recreate();

    assertEquals("Career Talk Series", AppTestSupport.text(detail.get(), R.id.special_viewing_lecture_detail_unit_name_tv));
  }
}
