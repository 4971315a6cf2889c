/*
 * Starts NFCAttendanceActivity with the extras an NFC tag launch carries, using a logged-in
 * student and a local stub server. Each test waits until the result row is visible or another
 * screen is started. It then checks the message, the icon, the attendances the stub recorded, or
 * the cleared session. setUp empties the stub's attendance list, so every count starts at zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.NFCAttendanceActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistUnivActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Calendar;

import unnamed.AttendanceUtils;
import unnamed.ServerConfig;
import unnamed.UserPrefs;

/** NFC attendance: started from outside with the tag's extras, it checks in at the stub and shows the verdict. */
@RunWith(RobolectricTestRunner.class)
public class NFCAttendanceActivityTest {

  private StubServer stub;

  @Before
  public void setUp() throws IOException {
    stub = AppTestSupport.startStub();
    // Cleared so the size checks below count only this test's check-ins.
    stub.attendances.clear();
    AppTestSupport.logIn(stub, "20260001");
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  /**
   * A test can override a single extra with a later putExtra, as the empty NFC_MAC test does.
   */
  private static Intent tagIntent(String tag) {
    return new Intent(AppTestSupport.context(), NFCAttendanceActivity.class)
        .putExtra("NFC_MAC", "02:00:00:00:01:00").putExtra("NFC_TAG", tag).putExtra("NFC_TYPE", "A");
  }

  private NFCAttendanceActivity tap(String tag) {
    NFCAttendanceActivity activity = Robolectric.buildActivity(NFCAttendanceActivity.class, tagIntent(tag)).setup().get();
    // The result row becomes visible only once the server's answer has been shown.
    AppTestSupport.idleUntil(() -> activity.findViewById(R.id.nfc_result_row_ll).getVisibility() == View.VISIBLE);
    return activity;
  }

  private String message(NFCAttendanceActivity activity) {
    return ((TextView) activity.findViewById(R.id.nfc_result_msg_tv)).getText().toString();
  }

  @Test
  public void tagOfTheRoomInLectureIsRecordedAndShown() {
    // Same number scheme as in the clicker tests: 1000 plus today's day of week picks the lecture
    // running now.
    StubServer.Lecture running = stub.lecture(1000 + StubServer.now().get(Calendar.DAY_OF_WEEK));

    NFCAttendanceActivity activity = tap(running.nfcTag);

    assertEquals(1, stub.attendances.size());
    assertEquals(running.lectureNo, stub.attendances.get(0).lectureNo);
    // The expected text is built from the stub's own verdict for the stored attendance, mapped
    // through the same message lookup the activity uses.
    String verdict = AttendanceUtils.getApiErrorMessage(StubServer.verdict(stub.attendances.get(0)), activity);
    assertTrue(message(activity), message(activity).startsWith(activity.getString(R.string.nfc_judgement) + verdict));
    assertTrue(message(activity), message(activity).contains(activity.getString(R.string.nfc_lecture_name) + running.name));
  }

  @Test
  public void unknownTagShowsTheServersError() {
    // The stub does not know this tag and answers with a data-not-found code; the activity shows
    // its message and the red cross icon.
    NFCAttendanceActivity activity = tap("TAG-UNKNOWN");

    assertEquals(AttendanceUtils.getApiErrorMessage("error.api.data_not_found", activity), message(activity));
    ImageView icon = activity.findViewById(R.id.nfc_result_icon_iv);
    assertEquals(R.drawable.x_red, shadowOf(icon.getDrawable()).getCreatedFromResId());
    assertTrue(stub.attendances.isEmpty());
  }

  @Test
  public void aRefusedTokenClearsTheSessionAndOpensUniversityRegistration() {
    // The stub refuses this token, so the activity clears the token and server URL, opens
    // university registration and finishes.
    UserPrefs.getInstance(AppTestSupport.context()).setToken("expired-token");

    NFCAttendanceActivity activity = Robolectric.buildActivity(NFCAttendanceActivity.class, tagIntent("TAG-R100")).setup().get();
    AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

    assertEquals(RegistUnivActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertNull(UserPrefs.getInstance(activity).getToken());
    assertEquals("", ServerConfig.getInstance(activity).getServerUrl());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void withAnEmptyNfcMacTheScreenCloses() {
    // With an empty MAC the activity finishes during setup, and nfcAttend.do is never called.
    NFCAttendanceActivity activity = Robolectric.buildActivity(NFCAttendanceActivity.class,
        tagIntent("TAG-R100").putExtra("NFC_MAC", "")).setup().get();

    assertTrue(activity.isFinishing());
    assertEquals(null, stub.lastCall("nfcAttend.do"));
  }
}
