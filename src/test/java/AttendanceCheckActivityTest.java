/*
 * Robolectric tests of the attendance home screen run against the stub server. Each test starts
 * the stub and logs in one student, then builds the activity, whose start triggers a sync;
 * syncedActivity waits until the list shows rows before a test acts. Failure tests change
 * conditions partway through, using a different reply server, a stopped stub, an unknown token, or
 * a failed log written to the log database before launch. The stub records calls and attendances,
 * so the tests assert both what the screen shows and what reached the server.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import com.sun.net.httpserver.HttpServer;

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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Calendar;

import unnamed.AccountStore;
import unnamed.AttendDialog;
import unnamed.AttendanceUtils;
import unnamed.CipherUtil;
import unnamed.FailedLogDbHelper;
import unnamed.FingerprintHelper;
import unnamed.CipherKeyStore;
import unnamed.ServerConfig;
import unnamed.UserPrefs;

/** The home screen: sync with the stub, today's list, checking in through the auth-code dialog. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceCheckActivityTest {

  private StubServer stub;
  private StubServer.Student student;

  @Before
  public void setUp() throws IOException {
    stub = AppTestSupport.startStub();
    // Recorded attendances are cleared so that each test sees only its own check-ins.
    stub.attendances.clear();
    student = AppTestSupport.logIn(stub, "20260001");
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  private AttendanceCheckActivity syncedActivity() {
    AttendanceCheckActivity activity = Robolectric.buildActivity(AttendanceCheckActivity.class).setup().get();
    ListView list = activity.findViewById(R.id.attendance_check_list);
    // Waits for rows, not only an adapter, since the screen counts as synced only once it lists
    // lectures.
    AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
    return activity;
  }

  private int count(String table) {
    // The database is closed in finally even if the query fails; try-with-resources closes the
    // cursor before that.
    SQLiteDatabase db = SQLiteDatabase.openDatabase(
        AppTestSupport.context().getDatabasePath("lecture.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
    try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
      cursor.moveToFirst();
      return cursor.getInt(0);
    } finally {
      db.close();
    }
  }

  /**
   * Counts calls to getInfo.json, which these tests treat as one sync each.
   */
  private int getInfoCalls() {
    int n = 0;
    for (StubServer.Call call : stub.calls) {
      if (call.route.equals("getInfo.json")) {
        n++;
      }
    }
    return n;
  }

  /** The list row of today's all-day lecture (running now), and its lecture at the stub. */
  private View runningRow(AttendanceCheckActivity activity) {
    ListView list = activity.findViewById(R.id.attendance_check_list);
    String name = runningLecture().name;
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (name.equals(((TextView) row.findViewById(R.id.attendance_item_name_tv)).getText().toString())) {
        return row;
      }
    }
    throw new AssertionError("no row for " + name);
  }

  private StubServer.Lecture runningLecture() {
    // The stub numbers this lecture 1000 plus today's Calendar.DAY_OF_WEEK; on a Tuesday (3) it is
    // lecture 1003.
    return stub.lecture(1000 + StubServer.now().get(Calendar.DAY_OF_WEEK));
  }

  /** Opens the row, presses its entry button and waits until the dialog asks for the code. */
  private Dialog openEntryDialog(AttendanceCheckActivity activity) {
    View row = runningRow(activity);
    // The header click opens the row, so that its first button can be pressed.
    row.findViewById(R.id.attendance_item_header_ll).performClick();
    row.findViewById(R.id.attendance_item_first_btn).performClick();
    Dialog dialog = ShadowDialog.getLatestDialog();
    // idleFor moves the clock forward one second, which also runs delayed posts the dialog
    // schedules before showing the code input.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertEquals(View.VISIBLE, dialog.findViewById(R.id.attendance_check_authcode_inner_input_ll).getVisibility());
    return dialog;
  }

  private void submitCode(Dialog dialog, String code) {
    ((EditText) dialog.findViewById(R.id.attendance_check_authcode_input_et)).setText(code);
    dialog.findViewById(R.id.attendance_check_authcode_input_btn).performClick();
  }

  @Test
  public void syncLandsTheWeekAndTodayInTheDatabaseAndTheList() {
    AttendanceCheckActivity activity = syncedActivity();

    // The week table holds every stub lecture, while lecture_list and the list view hold only
    // today's lectures.
    assertEquals(stub.lectures.size(), count("lecture_list_week"));
    assertEquals(stub.todaysLectures().size(), count("lecture_list"));
    ListView list = activity.findViewById(R.id.attendance_check_list);
    assertEquals(stub.todaysLectures().size(), list.getAdapter().getCount());
    assertNotNull(runningRow(activity));
    // The current week is stored as a string.
    assertEquals(String.valueOf(StubServer.CURRENT_WEEK), UserPrefs.getInstance(activity).getUserCurrentWeek());
  }

  @Test
  public void globalNoticeShowsUntilDontShowAgain() {
    ActivityController<AttendanceCheckActivity> controller = Robolectric.buildActivity(AttendanceCheckActivity.class).setup();
    AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(stub.globalNotices.get(0).title, shadowOf(notice).getTitle().toString());

    notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The dialog record is reset so that any notice shown on the next sync would be seen as new.
    ShadowAlertDialog.reset();
    ListView list = controller.get().findViewById(R.id.attendance_check_list);
    AppTestSupport.idleUntil(() -> list.getAdapter() != null);
    Object firstList = list.getAdapter();
    // Pausing and resuming syncs again; waiting for a different adapter shows that this sync
    // finished without showing a notice.
    controller.pause().resume();
    AppTestSupport.idleUntil(() -> list.getAdapter() != firstList);

    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void dismissingNoticeThirteenDoesNotHideNoticeOne() {
    // Only "13" is recorded as dismissed, yet the stub's first notice must still appear.
    UserPrefs.getInstance(AppTestSupport.context()).appendNoMoreGlobalNotifyNo("13");

    Robolectric.buildActivity(AttendanceCheckActivity.class).setup();
    AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

    assertEquals(stub.globalNotices.get(0).title,
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
  }

  @Test
  public void refreshSyncsAgainAtMostOnceIn30Seconds() {
    AttendanceCheckActivity activity = syncedActivity();
    int syncs = getInfoCalls();

    shadowOf(activity).clickMenuItem(R.id.refresh_menu_item);
    // Also waits for the week-update request to clear, so the first refresh is fully over before
    // the second one.
    AppTestSupport.idleUntil(() -> getInfoCalls() == syncs + 1
        && !AccountStore.getInstance(activity).isWeekUpdateRequested());
    // An immediate second refresh falls inside the 30-second window, so it must be refused with a
    // toast and make no call.
    shadowOf(activity).clickMenuItem(R.id.refresh_menu_item);
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(activity.getString(R.string.prevent_ddos), ShadowToast.getTextOfLatestToast());
    assertEquals(syncs + 1, getInfoCalls());
  }

  @Test
  public void aCarrierBlockedStudentWithoutSimIsRefusedAndTheScreenCloses() {
    // Blocking is switched on for both the university and the student, so the app refuses the
    // student before syncing.
    stub.university.carrierBlockYn = "Y";
    AppTestSupport.storeUniversity(stub);
    UserPrefs.getInstance(AppTestSupport.context()).setIsCarrierCheck("Y");

    AttendanceCheckActivity activity = Robolectric.buildActivity(AttendanceCheckActivity.class).setup().get();
    AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(shadowOf(refusal).getMessage().toString().startsWith(
        String.format(activity.getString(R.string.error_empty_device_not_allowed), stub.university.notAllowedMessage)));
    // Confirming the refusal finishes the activity, and no getInfo.json call was ever made.
    refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(activity.isFinishing());
    assertNull(stub.lastCall("getInfo.json"));
  }

  @Test
  public void entryWithTheRightCodeIsRecordedAndShownInTheRow() {
    AttendanceCheckActivity activity = syncedActivity();
    Dialog dialog = openEntryDialog(activity);

    // Uses the running lecture's correct code; the wait needs both the stub's record and the
    // dialog's result panel.
    submitCode(dialog, runningLecture().authCode);
    AppTestSupport.idleUntil(() -> !stub.attendances.isEmpty()
        && dialog.findViewById(R.id.attendance_check_dialog_result_ll).getVisibility() == View.VISIBLE);

    StubServer.Attendance recorded = stub.attendances.get(0);
    assertEquals(student.id, recorded.studentId);
    assertEquals(runningLecture().lectureNo, recorded.lectureNo);
    // The stub records request type 1 for this entry.
    assertEquals(1, recorded.requestType);
    // The row's state text must contain the tag for the attend type the stub assigned.
    String state = AttendanceUtils.getAttendStateTag(activity, recorded.attendType);
    shadowOf(Looper.getMainLooper()).idle();
    TextView states = runningRow(activity).findViewById(R.id.attendance_item_state_tv);
    assertTrue(states.getText().toString(), states.getText().toString().contains(state));
  }

  @Test
  public void wrongCodeShowsTheServersError() {
    AttendanceCheckActivity activity = syncedActivity();
    Dialog dialog = openEntryDialog(activity);

    // Picks a code that always differs from the right one: "1111" if the right code is "0000",
    // otherwise "0000".
    submitCode(dialog, runningLecture().authCode.equals("0000") ? "1111" : "0000");
    AppTestSupport.idleUntil(() -> dialog.findViewById(R.id.attendance_check_dialog_result_ll).getVisibility() == View.VISIBLE);

    assertEquals(AttendanceUtils.getApiErrorMessage("error.api.auth_code_incorrect", activity),
        ((TextView) dialog.findViewById(R.id.attendance_check_dialog_result_message_tv)).getText().toString());
    assertTrue(stub.attendances.isEmpty());
  }

  @Test
  public void aPageThatIsNotTheServersReplyShowsAFailure() throws IOException {
    AttendanceCheckActivity activity = syncedActivity();
    Dialog dialog = openEntryDialog(activity);
    // This server answers any path with an HTML page. The app is pointed at it only after the
    // dialog opened, so the sync had already used the stub.
    HttpServer portal = AppTestSupport.serve("<html>Wi-Fi login</html>");
    ServerConfig.getInstance(activity).setServerUrl("http://127.0.0.1:" + portal.getAddress().getPort());
    try {
      submitCode(dialog, runningLecture().authCode);
      AppTestSupport.idleUntil(() -> dialog.findViewById(R.id.attendance_check_dialog_result_ll).getVisibility() == View.VISIBLE);
    } finally {
      // Stopped in finally so that the port is freed even if the wait times out.
      portal.stop(0);
    }

    assertEquals(activity.getString(R.string.error_api_unknown),
        ((TextView) dialog.findViewById(R.id.attendance_check_dialog_result_message_tv)).getText().toString());
  }

  @Test
  public void noReplyFromTheServerShowsTheNetworkError() {
    AttendanceCheckActivity activity = syncedActivity();
    Dialog dialog = openEntryDialog(activity);
    // The stub stops after the dialog is open, so the code request gets no reply at all.
    stub.stop();

    submitCode(dialog, runningLecture().authCode);
    AppTestSupport.idleUntil(() -> dialog.findViewById(R.id.attendance_check_dialog_result_ll).getVisibility() == View.VISIBLE);

    assertEquals(activity.getString(R.string.network_error),
        ((TextView) dialog.findViewById(R.id.attendance_check_dialog_result_message_tv)).getText().toString());
  }

  @Test
  public void closingTheDialogStopsFingerprintListening() {
    AttendanceCheckActivity activity = syncedActivity();
    AttendDialog dialog = (AttendDialog) openEntryDialog(activity);
    // As startFingerprint starts it on a device with a key store (Robolectric has none).
    dialog.fingerprintHelper = new FingerprintHelper(activity.getSystemService(FingerprintManager.class),
        dialog.fingerprintIcon, dialog.fingerprintText, dialog);
    dialog.fingerprintHelper.startListening(null);
    // Kept in a local variable, so the check does not depend on the helper's field after the
    // dialog closes.
    CancellationSignal listening = dialog.fingerprintHelper.cancellationSignal;

    dialog.findViewById(R.id.attendance_check_authcode_input_cancel_btn).performClick();

    assertFalse(dialog.isShowing());
    assertTrue(listening.isCanceled());
  }

  @Test
  public void emptyCodeSendsNothing() {
    AttendanceCheckActivity activity = syncedActivity();
    Dialog dialog = openEntryDialog(activity);

    // A code of only whitespace counts as empty: the app shows a toast and sends nothing.
    submitCode(dialog, "  ");
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

    assertEquals(activity.getString(R.string.no_insert_data), ShadowToast.getTextOfLatestToast());
    assertNull(stub.lastCall("attendCheck.do"));
  }

  @Test
  public void refusedTokenSendsTheStudentToRegistration() {
    // The stub never issued this token, so it refuses the first request.
    UserPrefs.getInstance(AppTestSupport.context()).setToken("expired-token");

    AttendanceCheckActivity activity = Robolectric.buildActivity(AttendanceCheckActivity.class).setup().get();
    AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(RegistStudActivity.class.getName(), next.getComponent().getClassName());
    // The refusal also clears the stored token and the student name.
    assertNull(UserPrefs.getInstance(activity).getToken());
    assertNull(UserPrefs.getInstance(activity).getStudentName());
  }

  @Test
  public void removingFailedLogsDeletesThem() throws Exception {
    // The failed-log row is built from a serialized string, encrypted with a key created from
    // StubServer.VERSION_KEY and the key store's init vector, then Base64-encoded into log_data of
    // log_list.
    String iv = new String(CipherKeyStore.getInstance().getInitVector(), StandardCharsets.UTF_8);
    ByteArrayOutputStream serialized = new ByteArrayOutputStream();
    try (ObjectOutputStream out = new ObjectOutputStream(serialized)) {
      out.writeObject("entry of lecture 2001");
    }
    ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
    CipherUtil.encrypt(CipherUtil.createKey(StubServer.VERSION_KEY), iv, serialized.toByteArray(), encrypted);
    FailedLogDbHelper helper = failedLogs();
    ContentValues row = new ContentValues();
    row.put("log_data", Base64.getEncoder().encodeToString(encrypted.toByteArray()));
    helper.getWritableDatabase().insert("log_list", null, row);
    helper.close();

    AttendanceCheckActivity activity = Robolectric.buildActivity(AttendanceCheckActivity.class).setup().get();
    // Waits for the log-send dialog in particular, since other alert dialogs, such as a notice,
    // may appear first.
    AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
        && activity.getString(R.string.log_send_dialog_default_message)
            .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    // The negative button on the log-send dialog leads to a second dialog, whose positive button
    // removes the logs.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    helper = failedLogs();
    // The log table ends up empty and the screen stays open.
    assertEquals(0, helper.getFailedLogs(helper.getReadableDatabase()).size());
    helper.close();
    assertFalse(activity.isFinishing());
  }

  /**
   * Opened with the log_db_version resource, under the same file name, log.sqlite, as the rows
   * written above.
   */
  private FailedLogDbHelper failedLogs() {
    return new FailedLogDbHelper(AppTestSupport.context(), "log.sqlite", null,
        Integer.parseInt(AppTestSupport.context().getString(R.string.log_db_version)));
  }
}
