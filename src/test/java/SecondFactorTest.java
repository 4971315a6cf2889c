/*
 * Drives FingerPrintCheckActivity under Robolectric against a StubServer with student 20260001
 * logged in. A recognised finger, the right auth code, or a university without the auth-code flag
 * must lead to AttendanceCheckActivity, while an unrecognised finger, a wrong code or a cancel
 * must not. setUp starts the server and logs in, and tearDown stops it, so no server outlives a
 * test. Robolectric has no AndroidKeyStore, so the fingerprint tests first dismiss the cannot-use
 * dialog and then drive FingerprintHelper by hand against the fragment's views.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.FingerPrintCheckActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import unnamed.AttendanceUtils;
import unnamed.AuthDialog;
import unnamed.FingerprintAuthFragment;
import unnamed.FingerprintHelper;
import unnamed.UserPrefs;

/** The second-factor gate (fingerprint or auth code) in front of the attendance screen. */
@RunWith(RobolectricTestRunner.class)
public class SecondFactorTest {

  /**
   * Started fresh for each test; the tests read its student data and university flags and the
   * calls it has recorded.
   */
  private StubServer stub;
  private Application app;

  @Before
  public void setUp() throws IOException {
    stub = AppTestSupport.startStub();
    AppTestSupport.logIn(stub, "20260001");
    app = (Application) AppTestSupport.context();
    // USE_FINGERPRINT is granted for every test, which leaves the hardware and keyguard settings
    // in fingerprintHardware as the switches for the fingerprint path.
    shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT);
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  /**
   * Shadow of the application's FingerprintManager, through which tests set hardware state and
   * fire authentication results.
   */
  private ShadowFingerprintManager fingerprints() {
    return Shadow.extract(app.getSystemService(FingerprintManager.class));
  }

  /**
   * Tests call this before openGate, so the gate finds detected hardware, one enrolled fingerprint
   * and a secure keyguard when it is set up.
   */
  private void fingerprintHardware() {
    fingerprints().setIsHardwareDetected(true);
    fingerprints().setDefaultFingerprints(1);
    shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
  }

  /**
   * Opens the gate with NEXT_ACTIVITY_ID set to HOME and runs it through create, start and resume;
   * the tests expect HOME to lead to AttendanceCheckActivity.
   */
  private FingerPrintCheckActivity openGate() {
    Intent intent = new Intent(app, FingerPrintCheckActivity.class).putExtra("NEXT_ACTIVITY_ID", "HOME");
    return Robolectric.buildActivity(FingerPrintCheckActivity.class, intent).setup().get();
  }

  /**
   * Passes only when the gate has started the expected activity and is finishing;
   * getNextStartedActivity removes that intent from the queue, so a later call sees the next one.
   */
  private static void assertOpened(Class<?> expected, FingerPrintCheckActivity activity) {
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(expected.getName(), next.getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }

  /** Robolectric has no AndroidKeyStore: the fragment says the fingerprint cannot be used, and its close leads to the auth dialog. */
  private FingerprintAuthFragment gateWithoutKeyStore(FingerPrintCheckActivity activity) {
    // The message is checked by prefix, so any detail appended after the cannot-use text does not
    // fail the test.
    String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    assertTrue(message.startsWith(activity.getString(R.string.fingerprint_cant_use_fingerprint)));
    // Pressing OK closes the fragment's dialog, after which the AuthDialog must be the latest
    // dialog and still showing.
    AppTestSupport.pressDialogButton(AlertDialog.BUTTON_POSITIVE);
    assertTrue(ShadowDialog.getLatestDialog() instanceof AuthDialog && ShadowDialog.getLatestDialog().isShowing());
    // The fragment is handed back so a test can attach a FingerprintHelper to its icon and text
    // views.
    return activity.fingerPrintFragment;
  }

  @Test
  public void aRecognisedFingerOpensAttendance() {
    fingerprintHardware();
    // With bio auth set to Y, the gate's first dialog is the fingerprint one that
    // gateWithoutKeyStore checks.
    UserPrefs.getInstance(app).setUseBioAuthYn("Y");
    FingerPrintCheckActivity activity = openGate();
    FingerprintAuthFragment fragment = gateWithoutKeyStore(activity);

    // startListening gets null in place of a crypto object, because Robolectric offers no keystore
    // to back one; the helper reports into the fragment's views and callbacks.
    new FingerprintHelper(app.getSystemService(FingerprintManager.class), fragment.fingerprintIcon,
        fragment.fingerprintText, fragment).startListening(null);
    // The shadow fires the success callback on the listener registered by startListening, which
    // must set the success text and open attendance.
    fingerprints().authenticationSucceeds();

    assertEquals(activity.getString(R.string.fingerprint_success), fragment.fingerprintText.getText().toString());
    assertOpened(AttendanceCheckActivity.class, activity);
  }

  @Test
  public void anUnrecognisedFingerKeepsTheScreen() {
    fingerprintHardware();
    UserPrefs.getInstance(app).setUseBioAuthYn("Y");
    FingerPrintCheckActivity activity = openGate();
    FingerprintAuthFragment fragment = gateWithoutKeyStore(activity);

    new FingerprintHelper(app.getSystemService(FingerprintManager.class), fragment.fingerprintIcon,
        fragment.fingerprintText, fragment).startListening(null);
    // A failed match only changes the text: the gate neither finishes nor starts another screen.
    fingerprints().authenticationFails();

    assertEquals(activity.getString(R.string.fingerprint_not_recognized), fragment.fingerprintText.getText().toString());
    assertFalse(activity.isFinishing());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void choosingThePasswordIsRememberedAndTheRightCodeOpensAttendance() {
    fingerprintHardware();
    FingerPrintCheckActivity activity = openGate();
    // The negative button of the first dialog chooses the code path, and that choice must be
    // stored as N in UserPrefs.
    AppTestSupport.pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
    assertEquals("N", UserPrefs.getInstance(app).getUseBioAuthYn());

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog instanceof AuthDialog);
    ((EditText) dialog.findViewById(R.id.auth_dialog_code_et)).setText(stub.students.get("20260001").appPassword);
    dialog.findViewById(R.id.auth_dialog_confirm_btn).performClick();

    // The code is checked over the network, so the test waits until the gate finishes rather than
    // asserting at once.
    AppTestSupport.idleUntil(activity::isFinishing);
    assertFalse(dialog.isShowing());
    assertOpened(AttendanceCheckActivity.class, activity);
  }

  @Test
  public void aWrongCodeShowsAuthCodeIncorrectAndStays() {
    // Without fingerprintHardware, the AuthDialog is the latest dialog as soon as the gate is set
    // up.
    FingerPrintCheckActivity activity = openGate();
    Dialog dialog = ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.auth_dialog_code_et)).setText("9999");
    dialog.findViewById(R.id.auth_dialog_confirm_btn).performClick();

    // The expected text is resolved from the error key through AttendanceUtils, so it follows the
    // app's message resources.
    String incorrect = AttendanceUtils.getApiErrorMessage("error.api.auth_code_incorrect", app);
    TextView message = dialog.findViewById(R.id.auth_dialog_message_tv);
    AppTestSupport.idleUntil(() -> incorrect.equals(message.getText().toString()));
    // The code typed in must reach authCodeCheck.do unchanged as auth_code.
    assertEquals("9999", stub.lastCall("authCodeCheck.do").params.get("auth_code"));
    assertTrue(dialog.isShowing());
    assertFalse(activity.isFinishing());
  }

  @Test
  public void belowMarshmallowTheAuthDialogOpensOnce() {
    // SDK_INT is a static field, so it is saved and restored in finally; otherwise the changed
    // value would leak into later tests in the same JVM.
    int sdk = Build.VERSION.SDK_INT;
    ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
    try {
      openGate();
    } finally {
      ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }
    // Counts every AuthDialog that was shown, so a gate that shows the dialog twice on older
    // versions fails with a count of 2.
    long authDialogs = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AuthDialog).count();
    assertEquals(1, authDialogs);
  }

  @Test
  public void cancellingTheAuthDialogClosesTheGate() {
    FingerPrintCheckActivity activity = openGate();
    // Cancelling must finish the gate without starting any screen.
    ShadowDialog.getLatestDialog().findViewById(R.id.auth_dialog_cancel_btn).performClick();
    assertTrue(activity.isFinishing());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void withoutTheAuthCodeFlagTheGateLetsTheStudentThrough() {
    // The changed flag is stored through AppTestSupport before the gate opens, and the gate must
    // then open attendance with no dialog.
    stub.university.authCodeYn = "N";
    AppTestSupport.storeUniversity(stub);
    FingerPrintCheckActivity activity = openGate();
    assertOpened(AttendanceCheckActivity.class, activity);
  }
}
