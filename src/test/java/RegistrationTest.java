/*
 * Exercises the registration screens against a stub server that is started fresh for each test,
 * with no login unless a test does one. Student login must store the stub's token, number and
 * name, register the device address and the push token, and open attendance after the completion
 * dialog. Refusals for a wrong password, an empty password, a withdrawn agreement or another phone
 * must store nothing. Clearing all empties the preferences, the server settings and both lecture
 * tables, and choosing a university stores its settings from the stub's list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistUnivActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Gcm.MyFirebaseMessagingService;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import unnamed.AccountStore;
import unnamed.AttendanceUtils;
import unnamed.LectureDatabaseHelper;
import unnamed.ServerConfig;
import unnamed.UserPrefs;

/** Student registration, phone change, clear all, university registration, push token. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

  private StubServer stub;

  @Before
  public void setUp() throws IOException {
    stub = AppTestSupport.startStub();
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  private RegistStudActivity openRegistration(String id, String password) {
    RegistStudActivity activity = Robolectric.buildActivity(RegistStudActivity.class).setup().get();
    ((EditText) activity.findViewById(R.id.regist_student_id_field_et)).setText(id);
    ((EditText) activity.findViewById(R.id.regist_student_pw_field_et)).setText(password);
    return activity;
  }

  private static String latestDialogMessage() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    // Returns null before any dialog has been shown, so polling conditions can call equals on the
    // expected string without failing.
    return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
  }

  private int callsTo(String route) {
    // Counts every recorded call to the route, so zero means nothing was sent and two means the
    // request was repeated.
    int n = 0;
    for (StubServer.Call call : stub.calls) {
      if (call.route.equals(route)) {
        n++;
      }
    }
    return n;
  }

  @Test
  public void loginStoresTheStudentRegistersThePushTokenAndOpensAttendance() {
    RegistStudActivity activity = openRegistration("20260001", "pass1234");
    assertEquals(stub.university.nameEn, ((TextView) activity.findViewById(R.id.regist_student_univ_name_tv)).getText().toString());
    activity.findViewById(R.id.regist_student_auth_btn).performClick();

    String complete = activity.getString(R.string.certification_complete);
    // The completion message, the push token call and the saved token each come from their own
    // step, so the test waits on all three together.
    AppTestSupport.idleUntil(() -> complete.equals(latestDialogMessage()) && callsTo("saveGcmId.do") > 0
        && UserPrefs.getInstance(activity).getServerSavedGCDRegistrationToken() != null);
    StubServer.Student student = stub.students.get("20260001");
    UserPrefs prefs = UserPrefs.getInstance(activity);
    assertEquals(student.token, prefs.getToken());
    assertEquals("20260001", prefs.getSNumber());
    assertEquals(student.name, prefs.getStudentName());
    // The device address stored on the phone must equal the one the stub recorded for the student.
    assertEquals(AccountStore.getInstance(activity).getDeviceAddress(), student.deviceAddress);
    assertEquals(student.pushToken, prefs.getServerSavedGCDRegistrationToken());

    // The positive button of the completion dialog opens attendance and finishes registration.
    AppTestSupport.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(AttendanceCheckActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void wrongPasswordShowsTheServersErrorAndStoresNothing() {
    RegistStudActivity activity = openRegistration("20260001", "wrong");
    activity.findViewById(R.id.regist_student_auth_btn).performClick();

    // The expected text comes from the same mapping of the server's error key that the app uses.
    String error = AttendanceUtils.getApiErrorMessage("error.api.incorrect_pwd", activity);
    AppTestSupport.idleUntil(() -> error.equals(latestDialogMessage()));
    assertNull(UserPrefs.getInstance(activity).getToken());
    // No started activity shows that the screen stayed on registration.
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void emptyPasswordIsRefusedBeforeAnythingIsSent() {
    RegistStudActivity activity = openRegistration("20260001", "");
    activity.findViewById(R.id.regist_student_auth_btn).performClick();

    assertEquals(activity.getString(R.string.pw_warning), ShadowToast.getTextOfLatestToast());
    // Zero getToken.do calls show the check ran before any request.
    assertEquals(0, callsTo("getToken.do"));
  }

  @Test
  public void withdrawingTheAgreementRefusesLogin() {
    RegistStudActivity activity = openRegistration("20260001", "pass1234");
    // A tap on the agreement icon leaves it withdrawn, as the next line checks.
    activity.findViewById(R.id.regist_student_agreement_iv).performClick();
    assertFalse(AccountStore.getInstance(activity).isAgreed());
    activity.findViewById(R.id.regist_student_auth_btn).performClick();

    assertEquals(activity.getString(R.string.agree_warning), ShadowToast.getTextOfLatestToast());
    assertEquals(0, callsTo("getToken.do"));
  }

  @Test
  public void backTwiceExits() {
    RegistStudActivity activity = openRegistration("", "");
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertFalse(activity.isFinishing());
    // The first back press only warns with a toast, and a second press right after it finishes the
    // screen.
    assertEquals(activity.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aLoginFromAnotherPhoneIsRefusedUntilThePhoneIsChanged() {
    // A device address other than this phone's makes the stub refuse the login.
    stub.students.get("20260001").deviceAddress = "old-phone";
    RegistStudActivity activity = openRegistration("20260001", "pass1234");
    activity.findViewById(R.id.regist_student_auth_btn).performClick();
    String refused = AttendanceUtils.getApiErrorMessage("error.api.incorrect_phone", activity);
    AppTestSupport.idleUntil(() -> refused.equals(latestDialogMessage()));
    assertNull(UserPrefs.getInstance(activity).getToken());
    // The refusal leaves the phone recorded in the stub unchanged.
    assertEquals("old-phone", stub.students.get("20260001").deviceAddress);

    activity.findViewById(R.id.regist_change_phonenumber_btn).performClick();
    assertEquals(activity.getString(R.string.change_phonenumber_confirm), latestDialogMessage());
    AppTestSupport.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
    // The stub answers the phone change with a dialog whose message starts with the student's
    // number.
    AppTestSupport.idleUntil(() -> latestDialogMessage().startsWith("Student 20260001"));

    activity.findViewById(R.id.regist_student_auth_btn).performClick();
    String complete = activity.getString(R.string.certification_complete);
    AppTestSupport.idleUntil(() -> complete.equals(latestDialogMessage()));
    assertEquals(stub.students.get("20260001").token, UserPrefs.getInstance(activity).getToken());
  }

  @Test
  public void clearAllEmptiesTheStoresAndStartsTheIntroAnew() {
    AppTestSupport.logIn(stub, "20260001");
    // Fills the token and the weekly lecture store so that clearing has something to remove.
    AppTestSupport.storeWeek(stub.lectures);
    RegistStudActivity activity = openRegistration("", "");
    activity.findViewById(R.id.regist_student_clear_all_btn).performClick();
    AppTestSupport.pressDialogButton(AlertDialog.BUTTON_POSITIVE);

    assertNull(UserPrefs.getInstance(activity).getToken());
    assertTrue(ServerConfig.getInstance(activity).getServerUrl().isEmpty());
    SQLiteDatabase db = new LectureDatabaseHelper(activity, "lecture.sqlite", null,
        Integer.parseInt(activity.getString(R.string.db_version))).getReadableDatabase();
    // Counts cannot be negative, so a sum of zero means both tables are empty.
    assertEquals(0, DatabaseUtils.queryNumEntries(db, "lecture_list_week") + DatabaseUtils.queryNumEntries(db, "lecture_list"));
    db.close();
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
  }

  @Test
  public void choosingAUniversityStoresItsSettingsAndOpensStudentRegistration() {
    // univ_list_url names this machine's stub at 127.0.0.1:18080; the test plays the network between
    // them, sending that address to the stub it started on a free port.
    ProxySelector system = ProxySelector.getDefault();
    ProxySelector.setDefault(new ProxySelector() {
      @Override
      public List<Proxy> select(URI uri) {
        // Only requests to port 18080 go through the stub's real port as an HTTP proxy; every
        // other request goes direct.
        return Collections.singletonList(uri.getPort() == 18080
            ? new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", URI.create(stub.baseUrl()).getPort()))
            : Proxy.NO_PROXY);
      }

      @Override
      public void connectFailed(URI uri, SocketAddress address, IOException e) {
      }
    });
    try {
      // Clearing the stored settings first means the values checked below can only come from the
      // choice made here.
      ServerConfig.getInstance(AppTestSupport.context()).clear();
      RegistUnivActivity activity = Robolectric.buildActivity(RegistUnivActivity.class).setup().get();
      ListView list = activity.findViewById(R.id.regist_univ_list_lv);
      AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
      // The refresh menu item must request the list again, which gives the second univList.do
      // call.
      shadowOf(activity).clickMenuItem(R.id.refresh_menu_item);
      AppTestSupport.idleUntil(() -> callsTo("univList.do") == 2);

      shadowOf(list).performItemClick(0);
      ServerConfig config = ServerConfig.getInstance(activity);
      assertEquals(stub.baseUrl(), config.getServerUrl());
      assertEquals(stub.university.code, config.getUnivCode());
      assertEquals(stub.university.nameEn, config.getUnivNameEn());
      assertEquals(stub.university.fidoYn, config.getFidoYn());
      assertEquals(stub.university.authCodeYn, config.getShowAuthCodeYn());
      assertEquals(stub.university.carrierBlockYn, config.getCarrierBlockYn());
      assertEquals(stub.university.notAllowedMessage, config.getNotAllowedMessageArg());
      Intent next = shadowOf(activity).getNextStartedActivity();
      assertEquals(RegistStudActivity.class.getName(), next.getComponent().getClassName());
    } finally {
      // Restoring the previous selector keeps the redirect from reaching other tests in the same
      // JVM.
      ProxySelector.setDefault(system);
    }
  }

  @Test
  public void thePushTokenIsSentOnce() {
    AppTestSupport.logIn(stub, "20260001");
    // The first fetch with a logged-in student must end with the token saved in UserPrefs and
    // recorded by the stub.
    MyFirebaseMessagingService.fetchFcmToken(AppTestSupport.context());
    AppTestSupport.idleUntil(() -> UserPrefs.getInstance(AppTestSupport.context()).getServerSavedGCDRegistrationToken() != null);
    String token = UserPrefs.getInstance(AppTestSupport.context()).getServerSavedGCDRegistrationToken();
    assertEquals(token, stub.students.get("20260001").pushToken);

    MyFirebaseMessagingService.fetchFcmToken(AppTestSupport.context());
    // Neither a second fetch nor a direct registerToken with the token already saved may send it
    // again.
    MyFirebaseMessagingService.registerToken(AppTestSupport.context(), token);
    // Half a second of idling gives any repeated request time to reach the stub before the calls
    // are counted.
    long until = System.currentTimeMillis() + 500;
    AppTestSupport.idleUntil(() -> System.currentTimeMillis() > until);
    assertEquals(1, callsTo("saveGcmId.do"));
  }
}
