/*
 * Tests how IntroActivity chooses the next screen. Before each test, setUp starts a stub server. A
 * test may log a student in, change ServerConfig or swap in a one-reply HTTP server. It then runs
 * the activity, advancing the main looper clock in 100 ms steps, until a screen is started, a
 * dialog appears or the activity finishes. Tests read the chosen screen from the recorded start
 * intents. They also check the stored prefs and the calls the stub recorded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.FingerPrintCheckActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.Duration;

import unnamed.ServerConfig;
import unnamed.UserPrefs;

/** The start: IntroActivity checks the permissions, refreshes the stored student's token at the stub and routes. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

  /**
   * The two runtime permissions the activity asks for; tests that expect routing grant both up
   * front.
   */
  private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS};

  private StubServer stub;

  @Before
  public void setUp() throws IOException {
    stub = AppTestSupport.startStub();
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  /** Starts IntroActivity with the permissions held and returns the screen it opens (the clock runs for its delays). */
  private Intent start() {
    // Permissions are granted before the activity is built, so its first check passes and the
    // permission panel is skipped.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    ShadowActivity intro = shadowOf(Robolectric.buildActivity(IntroActivity.class).setup().get());
    AppTestSupport.idleUntil(() -> {
      // The looper clock is advanced on every poll so that posted delays in the activity run out.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return intro.peekNextStartedActivity() != null;
    });
    // getNextStartedActivity removes the intent it returns, while peekNextStartedActivity above
    // only looks at it.
    return intro.getNextStartedActivity();
  }

  @Test
  public void storedStudentIsRefreshedAndOpensAttendanceCheck() {
    StubServer.Student student = AppTestSupport.logIn(stub, "20260001");
    // Kept so the test can show that the refresh call replaced the student's token at the stub.
    String oldToken = student.token;

    Intent next = start();

    assertEquals(AttendanceCheckActivity.class.getName(), next.getComponent().getClassName());
    assertNotEquals(oldToken, student.token);
    UserPrefs prefs = UserPrefs.getInstance(AppTestSupport.context());
    assertEquals(student.token, prefs.getToken());
    assertEquals(student.number, prefs.getSNumber());
    assertEquals(student.name, prefs.getStudentName());
  }

  @Test
  public void tokenTheStubDoesNotKnowClearsTheStudentAndOpensRegistration() {
    AppTestSupport.logIn(stub, "20260001");
    // The stub does not know this token, so the refresh is refused and the stored student is
    // expected to be cleared.
    UserPrefs.getInstance(AppTestSupport.context()).setToken("unknown-token");

    Intent next = start();

    assertEquals(RegistStudActivity.class.getName(), next.getComponent().getClassName());
    UserPrefs prefs = UserPrefs.getInstance(AppTestSupport.context());
    assertTrue(TextUtils.isEmpty(prefs.getToken()));
    assertTrue(TextUtils.isEmpty(prefs.getSNumber()));
  }

  @Test
  public void noStoredStudentOpensRegistrationWithoutCallingTheStub() {
    Intent next = start();

    assertEquals(RegistStudActivity.class.getName(), next.getComponent().getClassName());
    // With no student logged in, the activity routes without ever calling refreshToken.do.
    assertNull(stub.lastCall("refreshToken.do"));
  }

  @Test
  public void emptyServerConfigGetsTheDemoDefaultsAndOpensAttendanceCheck() {
    // After the config is cleared, the activity is expected to fill in default values, shown
    // below, instead of stopping.
    ServerConfig.getInstance(AppTestSupport.context()).clear();

    Intent next = start();

    assertEquals(AttendanceCheckActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("https://portal.campus.example/app", ServerConfig.getInstance(AppTestSupport.context()).getServerUrl());
    assertEquals("DEMO", ServerConfig.getInstance(AppTestSupport.context()).getUnivCode());
  }

  @Test
  public void universityAskingForFingerprintOpensTheGate() {
    AppTestSupport.logIn(stub, "20260001");
    // A FIDO flag of "Y" sends the user to the fingerprint screen, with "HOME" naming the screen
    // to open after it.
    ServerConfig.getInstance(AppTestSupport.context()).setFidoYn("Y");

    Intent next = start();

    assertEquals(FingerPrintCheckActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("HOME", next.getStringExtra("NEXT_ACTIVITY_ID"));
  }

  @Test
  public void unreachableServerOffersIgnoreRetryClose() {
    AppTestSupport.logIn(stub, "20260001");
    // Nothing listens on port 1, so the connection fails and the activity shows its continue,
    // retry or close dialog.
    ServerConfig.getInstance(AppTestSupport.context()).setServerUrl("http://127.0.0.1:1/app");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

    AppTestSupport.idleUntil(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return ShadowAlertDialog.getLatestAlertDialog() != null;
    });

    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(intro.getString(R.string.error_cont_ignore), shadowOf(dialog).getMessage().toString());
    // Pressing the positive button ignores the error; one idle pass runs the click handler, which
    // then opens AttendanceCheckActivity.
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(AttendanceCheckActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aRefreshReplyThatCannotBeReadClosesTheScreen() throws IOException {
    AppTestSupport.logIn(stub, "20260001");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    // Two replies that cannot be used: a JSON object holding only a result field, and an empty
    // body; both are expected to give the same error toast.
    for (String reply : new String[] {"{\"result\":1}", ""}) {
      HttpServer server = AppTestSupport.serve(reply);
      // ServerConfig points at the one-reply server instead of the stub, for this pass of the loop
      // only.
      ServerConfig.getInstance(AppTestSupport.context()).setServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/app");
      IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

      AppTestSupport.idleUntil(intro::isFinishing);
      server.stop(0);
      assertEquals(intro.getString(R.string.error_api_another_api_code) + " : error", ShadowToast.getTextOfLatestToast());
    }
  }

  @Test
  public void grantingThePermissionsOnThePanelRoutesOnce() {
    AppTestSupport.logIn(stub, "20260001");
    ActivityController<IntroActivity> controller = Robolectric.buildActivity(IntroActivity.class).setup();
    IntroActivity intro = controller.get();
    intro.findViewById(R.id.runtime_permission_introduce_btn).performClick();
    ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
    // Removes the system's permission screen from the start queue, so the next intent read there
    // is the routing one.
    shadowOf(intro).getNextStartedActivity(); // the system's permission screen
    int[] granted = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
    // Pause, result and resume follow the order of a return from the system panel, which lets a
    // resume-time check and the result handler both run.
    controller.pause();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
    intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    controller.resume();

    // The test runs for two seconds of wall time so that a second, unwanted routing would have
    // time to show up in the checks below.
    long until = System.currentTimeMillis() + 2000;
    AppTestSupport.idleUntil(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return System.currentTimeMillis() > until;
    });
    assertEquals(AttendanceCheckActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    assertNull(shadowOf(intro).getNextStartedActivity());
    // Granting on the panel must lead to exactly one refresh call, not one from the result handler
    // and another on resume.
    assertEquals(1, stub.calls.stream().filter(call -> call.route.equals("refreshToken.do")).count());
  }

  @Test
  public void deniedPermissionClosesTheApp() {
    // No permissions are granted here, so the permission panel is shown.
    IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

    assertEquals(View.VISIBLE, intro.findViewById(R.id.runtime_permission_introduce_ll).getVisibility());
    intro.findViewById(R.id.runtime_permission_introduce_btn).performClick();
    ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
    assertNotNull(request);
    // One denied entry among the results is enough to show the toast and close the activity.
    intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

    assertEquals(intro.getString(R.string.reject_permission_error), ShadowToast.getTextOfLatestToast());
    assertTrue(intro.isFinishing());
  }
}
