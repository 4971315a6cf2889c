/*
 * Tests the timetable, a lecture's attendance detail, the make-up plan dialog and the objection
 * form against a StubServer that each test starts fresh, with one student logged in. Tests build
 * activities with Robolectric and wait with AppTestSupport.idleUntil until the server's data shows
 * in the views. They then check both the screen and what the server kept: the form fields of the
 * last call to a route, or the objections it saved. The helpers open
 * AttendanceViewingDetailActivity directly, with an AttendLectureViewingItem copied from the
 * server's lecture, so most tests never pass through the timetable.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.AttendanceViewingDetailActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.ObjectionActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.TimeTableActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_AttendViewingList.AttendLectureViewingItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;


/** The timetable, a lecture's attendance detail, the make-up plan and the objection. */
@RunWith(RobolectricTestRunner.class)
public class TimeTableAttendanceTest {

  /**
   * A new server per test, built and seeded in its constructor, so objections and attendance edits
   * made by one test do not reach the next.
   */
  private StubServer stub;
  private Context context;

  @Before
  public void setUp() throws Exception {
    stub = AppTestSupport.startStub();
    // Every route the screens call here first looks up the student by token, so the login must
    // come before any activity is built.
    AppTestSupport.logIn(stub, "20260001");
    context = AppTestSupport.context();
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  @Test
  public void timetableShowsTheWeekAndItsLectureOpensTheDetailWithCountsAndFilters() throws Exception {
    // The seeded week holds an all-day seminar on every day plus Data Structures on Monday at
    // 09:00. The asserts therefore expect the Monday header first, Data Structures at row 2 after
    // the seminar, and the Sunday header second-last, ahead of Sunday's one seminar row.
    AppTestSupport.storeWeek(stub.lectures);
    TimeTableActivity timetable = Robolectric.buildActivity(TimeTableActivity.class).setup().get();
    RecyclerView list = timetable.findViewById(R.id.timetable_list);

    assertEquals(context.getString(R.string.day_string_mon_short), AppTestSupport.texts(AppTestSupport.row(list, 0)).get(0));
    assertEquals("09:00~10:15", AppTestSupport.texts(AppTestSupport.row(list, 2)).get(0));
    assertEquals("Data Structures", AppTestSupport.texts(AppTestSupport.row(list, 2)).get(1));
    assertEquals(context.getString(R.string.day_string_sun_short), AppTestSupport.texts(AppTestSupport.row(list, list.getAdapter().getItemCount() - 2)).get(0));

    AppTestSupport.row(list, 2).performClick();
    // Robolectric records the started intent instead of launching it, so the test builds the
    // detail from that intent itself.
    Intent opened = shadowOf(timetable).getNextStartedActivity();
    assertEquals(AttendanceViewingDetailActivity.class.getName(), opened.getComponent().getClassName());

    AttendanceViewingDetailActivity detail = Robolectric.buildActivity(AttendanceViewingDetailActivity.class, opened).setup().get();
    TextView total = detail.findViewById(R.id.attend_viewing_detail_total_cnt_tv);
    // The counts come from attendList.do after setup returns. Lecture 2001 has three seeded weeks:
    // week 1 attended (type 1), week 2 cancelled (type 5) and week 3 late (type 2). That gives a
    // total of 3, attended 1, lateness 1, rest 1 and not attended 0.
    AppTestSupport.idleUntil(() -> "3".equals(total.getText().toString()));

    // The detail asks by the lectureNo that the timetable row carried into the intent.
    assertEquals("2001", stub.lastCall("attendList.do").params.get("lno"));
    assertEquals("Data Structures", AppTestSupport.text(detail, R.id.attendance_viewing_lecture_detail_unit_name_tv));
    assertEquals("Room 301", AppTestSupport.text(detail, R.id.attendance_viewing_lecture_detail_location_tv));
    assertEquals("1", AppTestSupport.text(detail, R.id.attend_viewing_detail_attended_cnt_tv));
    assertEquals("1", AppTestSupport.text(detail, R.id.attend_viewing_detail_lateness_cnt_tv));
    assertEquals("1", AppTestSupport.text(detail, R.id.attend_viewing_detail_rest_lecture_cnt_tv));
    assertEquals("0", AppTestSupport.text(detail, R.id.attend_viewing_detail_not_attended_cnt_tv));
    RecyclerView rows = detail.findViewById(R.id.attendance_viewing_detail_list);
    assertEquals(3, rows.getAdapter().getItemCount());
    // Rows run newest week first, so row 0 is week 3, the late one.
    assertEquals(context.getString(R.string.lecture_week_format, 3), AppTestSupport.texts(AppTestSupport.row(rows, 0)).get(0));

    // Tapping the lateness block filters the list to that state and shows a hint toast; of the
    // three rows only week 3 is left.
    detail.findViewById(R.id.attend_viewing_detail_lateness_block_ll).performClick();
    assertEquals(1, rows.getAdapter().getItemCount());
    assertEquals(context.getString(R.string.attend_state_tag_lateness), AppTestSupport.texts(AppTestSupport.row(rows, 0)).get(1));
    assertEquals(context.getString(R.string.attend_viewing_detail_subj_lateness_hint), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aReloadWithoutHistoryLeavesNoRowOfTheOldList() {
    // openDetail returns once the adapter holds all three rows of lecture 2001.
    AttendanceViewingDetailActivity detail = openDetail(2001, 3);
    RecyclerView rows = detail.findViewById(R.id.attendance_viewing_detail_list);
    // Row 0 is fetched while the data still exists, so the null check below shows that the reload
    // dropped an existing row, not that none was ever made.
    AppTestSupport.row(rows, 0);
    // With no history left, attendList.do answers result 2 with an empty value, the no-data reply
    // the detail must turn into its empty view.
    stub.attendances.removeIf(a -> a.lectureNo == 2001);

    shadowOf(detail).clickMenuItem(R.id.refresh_menu_item);
    View empty = detail.findViewById(R.id.attendance_no_lecture_rl);
    AppTestSupport.idleUntil(() -> empty.getVisibility() == View.VISIBLE);

    // The empty view alone is not enough: a holder still bound at position 0 would mean the
    // adapter kept the old rows.
    assertNull(rows.findViewHolderForAdapterPosition(0));
  }

  @Test
  public void theDetailAndItsObjectionRebuiltAfterRotationShowTheirLecture() {
    ActivityController<AttendanceViewingDetailActivity> detail = detailController(2001);
    RecyclerView rows = detail.get().findViewById(R.id.attendance_viewing_detail_list);
    // The objection is opened from row 0 (week 3, objection status 1) before either activity is
    // rebuilt.
    AppTestSupport.idleUntil(() -> rows.getAdapter().getItemCount() == 3);
    AppTestSupport.row(rows, 0).performClick();
    ActivityController<ObjectionActivity> objection = Robolectric.buildActivity(ObjectionActivity.class,
        shadowOf(detail.get()).getNextStartedActivity()).setup();

    // recreate() destroys and rebuilds each activity as a configuration change does, so the
    // lecture name must come back from saved state or the intent, not from fields set before.
    detail.recreate();
    objection.recreate();

    assertEquals("Data Structures", AppTestSupport.text(detail.get(), R.id.attendance_viewing_lecture_detail_unit_name_tv));
    assertEquals("Data Structures", AppTestSupport.text(objection.get(), R.id.objection_lecture_unit_name_tv));
  }

  @Test
  public void anEmptyWeekShowsTheEmptyView() {
    AppTestSupport.storeWeek(new ArrayList<>());
    TimeTableActivity timetable = Robolectric.buildActivity(TimeTableActivity.class).setup().get();

    assertEquals(View.VISIBLE, timetable.findViewById(R.id.timetable_no_lecture_rl).getVisibility());
    assertEquals(View.GONE, timetable.findViewById(R.id.timetable_list).getVisibility());
  }

  @Test
  public void aCancelledLectureRowShowsTheMakeUpPlan() {
    AttendanceViewingDetailActivity detail = openDetail(2001, 3);
    RecyclerView rows = detail.findViewById(R.id.attendance_viewing_detail_list);

    // Row 1 is week 2, the cancelled week. Tapping it asks supplementList.do for the make-up plan,
    // which the server keeps as special lecture 3001 for lecture 2001, class 1, week 2.
    AppTestSupport.row(rows, 1).performClick();
    // A ProgressDialog is also an AlertDialog, so the wait ignores it until the plan dialog itself
    // is the latest one.
    AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

    AlertDialog plan = ShadowAlertDialog.getLatestAlertDialog();
    StubServer.Call call = stub.lastCall("supplementList.do");
    assertEquals("2", call.params.get("lecture_week"));
    assertEquals("1", call.params.get("cno"));
    assertEquals(context.getString(R.string.supp_dialog_tag), shadowOf(plan).getTitle().toString());
    // The server sends start and end as yyyyMMddHHmm00 built from the special lecture's date and
    // times; the dialog shows them reformatted, with the room on a second line.
    assertEquals("2026-03-11 18:00 ~ 2026-03-11 19:15\nRoom 301", shadowOf(plan).getMessage().toString());
  }

  @Test
  public void anObjectionWithReasonTextAndFileIsRecordedAndTheRowShowsItInProgress() throws Exception {
    ActivityController<AttendanceViewingDetailActivity> detailController = detailController(2001);
    AttendanceViewingDetailActivity detail = detailController.get();
    RecyclerView rows = detail.findViewById(R.id.attendance_viewing_detail_list);
    // The controller is kept so that, after the submit, the detail can be taken through stop and
    // restart.
    AppTestSupport.idleUntil(() -> rows.getAdapter().getItemCount() == 3);

    AppTestSupport.row(rows, 0).performClick();
    ObjectionActivity objection = Robolectric.buildActivity(ObjectionActivity.class,
        shadowOf(detail).getNextStartedActivity()).setup().get();
    Spinner reasons = objection.findViewById(R.id.objection_reason_spinner);
    // The four reasons arrive from objectionCode.do. Selection index 1 exists only once they are
    // loaded, and with the seeded order it is reason code 02.
    AppTestSupport.idleUntil(() -> reasons.getAdapter().getCount() == 4);

    reasons.setSelection(1);
    ((EditText) objection.findViewById(R.id.objection_text_et)).setText("I was at the clinic.");
    objection.findViewById(R.id.objection_file_btn).performClick();
    // The file button starts an activity for a result; Robolectric records it, and receiveResult
    // below answers it with a file Uri, as a picker would.
    Intent picker = shadowOf(objection).getNextStartedActivityForResult().intent;
    // The file sits in the app's cache dir, so the app can open it through the file Uri it
    // receives.
    File note = new File(context.getCacheDir(), "note.txt");
    try (FileOutputStream out = new FileOutputStream(note)) {
      out.write("doctor's note".getBytes(StandardCharsets.UTF_8));
    }
    shadowOf(objection).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(note)));
    assertEquals("note.txt", AppTestSupport.text(objection, R.id.objection_file_name_tv));

    objection.findViewById(R.id.objection_submit_btn).performClick();
    // Waiting for the activity to finish ties the asserts below to the submit having completed.
    AppTestSupport.idleUntil(objection::isFinishing);

    assertEquals(1, stub.objections.size());
    StubServer.Objection saved = stub.objections.get(0);
    assertEquals(2001, saved.lectureNo);
    // Week 3 comes from the tapped row 0. The file bytes match because objectionSave.do
    // Base64-decodes file_data; a bad Base64 value would have been refused.
    assertEquals(3, saved.week);
    assertEquals("02", saved.reasonCode);
    assertEquals("I was at the clinic.", saved.text);
    assertEquals("note.txt", saved.fileName);
    assertEquals("doctor's note", new String(saved.file, StandardCharsets.UTF_8));

    // objectionSave.do set the row's objection status to 2. Taking the detail through stop and
    // back to resume lets it reload, and row 0's fifth text must then read as in progress.
    detailController.pause().stop().restart().start().resume();
    String inProgress = context.getString(R.string.objection_processing);
    AppTestSupport.idleUntil(() -> AppTestSupport.texts(AppTestSupport.row(rows, 0)).get(4).equals(inProgress));
  }

  @Test
  public void objectionActivityWithoutItsItemsShowsNoDataAndCloses() {
    // With no extras the activity has nothing to object to, and it must toast, finish and never
    // create its fragment.
    ObjectionActivity objection = Robolectric.buildActivity(ObjectionActivity.class, new Intent()).setup().get();

    assertEquals(context.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    assertTrue(objection.isFinishing());
    assertNull(objection.objectionFragment);
  }

  @Test
  public void anAttendedRowOffersNoObjection() {
    AttendanceViewingDetailActivity detail = openDetail(2001, 3);
    RecyclerView rows = detail.findViewById(R.id.attendance_viewing_detail_list);

    // Row 2 is week 1, marked attended. Although its seeded objection status is 1, the tap must
    // only toast and start no activity.
    AppTestSupport.row(rows, 2).performClick();

    assertEquals(context.getString(R.string.attendance_list_error), ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(detail).getNextStartedActivity());
  }

  @Test
  public void anObjectionToAFinishedRowShowsTheServersMessage() {
    // Lecture 2002 also has three seeded weeks. Row 1 is week 2, whose objection status 3 makes
    // objectionSave.do answer error.api.objection_is_finished.
    AttendanceViewingDetailActivity detail = openDetail(2002, 3);
    RecyclerView rows = detail.findViewById(R.id.attendance_viewing_detail_list);
    AppTestSupport.row(rows, 1).performClick();
    ObjectionActivity objection = Robolectric.buildActivity(ObjectionActivity.class,
        shadowOf(detail).getNextStartedActivity()).setup().get();
    Spinner reasons = objection.findViewById(R.id.objection_reason_spinner);
    AppTestSupport.idleUntil(() -> reasons.getAdapter().getCount() == 4);

    // Index 0 is the valid code 01, so the refusal can only come from the row's status.
    reasons.setSelection(0);
    ((EditText) objection.findViewById(R.id.objection_text_et)).setText("Please check again.");
    objection.findViewById(R.id.objection_submit_btn).performClick();
    String finished = context.getString(R.string.error_api_objection_is_finished);
    // The app shows its own string for the server's error code. The server records nothing, and
    // the activity must stay open.
    AppTestSupport.idleUntil(() -> finished.equals(ShadowToast.getTextOfLatestToast()));

    assertTrue(stub.objections.isEmpty());
    assertFalse(objection.isFinishing());
  }

  // ------------------------------------------------------------------ helpers

  /** Stores the lectures in lecture_list_week as the week sync does. */
  private ActivityController<AttendanceViewingDetailActivity> detailController(int lectureNo) {
    // The item is built from the server's own lecture, so the detail and the server agree on
    // number, name and room; an unknown lectureNo gives null here and a NullPointerException on
    // the next line.
    StubServer.Lecture lecture = stub.lecture(lectureNo);
    AttendLectureViewingItem item = new AttendLectureViewingItem();
    item.lectureNo = lecture.lectureNo;
    item.unitName = lecture.name;
    item.location = lecture.room;
    item.professorName = lecture.teacher;
    item.startTime = lecture.start;
    item.endTime = lecture.end;
    // The extra key has to match the one the detail activity reads. setup() runs create, start and
    // resume in one call, and the returned controller can drive later lifecycle steps.
    Intent intent = new Intent(context, AttendanceViewingDetailActivity.class).putExtra("ATTEND_LEC_ITEM", item);
    return Robolectric.buildActivity(AttendanceViewingDetailActivity.class, intent).setup();
  }

  private AttendanceViewingDetailActivity openDetail(int lectureNo, int rowCount) {
    AttendanceViewingDetailActivity detail = detailController(lectureNo).get();
    RecyclerView rows = detail.findViewById(R.id.attendance_viewing_detail_list);
    // Returns only once the adapter holds rowCount items, so callers can tap rows straight away.
    AppTestSupport.idleUntil(() -> rows.getAdapter().getItemCount() == rowCount);
    return detail;
  }
}
