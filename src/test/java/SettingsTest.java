/*
 * Covers UserSettingActivity and PushSettingActivity under Robolectric, with student 20260001
 * logged in against a StubServer that setUp starts and tearDown stops. The voice test flips the
 * voice flag twice through the toolbar item, checking the stored flag, the item's icon and the
 * spoken text. The push tests load ten switches, toggle the first, save through a confirm dialog
 * and reload after the result dialog. Another test points the server URL at an address that fails
 * and expects a warning followed by a return to AttendanceCheckActivity. Dialog buttons are
 * pressed through clickLatestDialog, which clears the dialog record first so that later waits only
 * see newer dialogs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.PushSettingActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.QnaBoardActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.UserSettingActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_PushSetting.PushSettingSwitchItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import unnamed.AccountStore;
import unnamed.ServerConfig;

/** The settings screen (voice toggle, entries) and the push settings it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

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
  public void voiceToggleFlipsFlagAndIconAndSpeaksWhenOn() {
    // Voice starts at N, so the first toggle turns it on and speaks.
    AccountStore.getInstance(AppTestSupport.context()).setVoiceYn("N");
    UserSettingActivity activity = Robolectric.setupActivity(UserSettingActivity.class);
    // The condition is always true, so this call only lets pending main-thread work run before the
    // toolbar is searched.
    AppTestSupport.idleUntil(() -> true);
    Toolbar toolbar = findToolbar(activity);
    // The same MenuItem is kept across both toggles, and its icon is read back after each one.
    MenuItem off = toolbar.getMenu().findItem(R.id.tts_menu_item_off);

    // performIdentifierAction runs the item's handler as a tap would.
    toolbar.getMenu().performIdentifierAction(R.id.tts_menu_item_off, 0);

    assertEquals("Y", AccountStore.getInstance(activity).getVoiceYn());
    // getCreatedFromResId tells which drawable the icon was loaded from: tts_on after turning
    // voice on, tts_mute after turning it off.
    assertEquals(R.drawable.tts_on, shadowOf(off.getIcon()).getCreatedFromResId());
    // The spoken text is waited for rather than asserted at once; it must equal
    // tts_start_voice_service.
    AppTestSupport.idleUntil(() -> activity.getString(R.string.tts_start_voice_service)
        .equals(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText()));

    toolbar.getMenu().performIdentifierAction(R.id.tts_menu_item_off, 0);

    assertEquals("N", AccountStore.getInstance(activity).getVoiceYn());
    assertEquals(R.drawable.tts_mute, shadowOf(off.getIcon()).getCreatedFromResId());
  }

  @Test
  public void entriesOpenPushSettingsAndQnaBoard() {
    UserSettingActivity activity = Robolectric.setupActivity(UserSettingActivity.class);

    // Each click is followed at once by getNextStartedActivity, which removes that intent from the
    // queue, so push and qna hold the two intents in click order.
    activity.findViewById(R.id.setting_push_entry_tv).performClick();
    Intent push = shadowOf(activity).getNextStartedActivity();
    activity.findViewById(R.id.setting_qna_entry_tv).performClick();
    Intent qna = shadowOf(activity).getNextStartedActivity();

    assertEquals(PushSettingActivity.class.getName(), push.getComponent().getClassName());
    assertEquals(QnaBoardActivity.class.getName(), qna.getComponent().getClassName());
  }

  @Test
  public void pushSettingsLoadToggleSaveAndReload() {
    PushSettingActivity activity = Robolectric.setupActivity(PushSettingActivity.class);
    RecyclerView list = activity.findViewById(R.id.qna_article_recycler_list);
    // Waits for all ten items and at least one laid-out row, because switches are read from child
    // views and not from the adapter.
    AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
    Switch attend = list.getChildAt(0).findViewById(R.id.push_setting_switch);
    assertTrue(attend.isChecked());
    // The backing item of row 0 is kept so the reload can later be detected by object identity.
    PushSettingSwitchItem before = (PushSettingSwitchItem) activity.settingsFragment.items.get(0);

    // Clicking the switch writes N into the item at once, before anything is saved.
    attend.performClick();
    assertEquals("N", before.value);
    activity.findViewById(R.id.push_setting_save_btn).performClick();
    clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
    // After the save, push_middle_yn on the server is still Y, so the save did not turn off the
    // other switches.
    AppTestSupport.idleUntil(() -> "N".equals(stub.pushPrefs.get("20260001").get("push_attend_yn")));
    assertEquals("Y", stub.pushPrefs.get("20260001").get("push_middle_yn"));

    // ProgressDialog is a subclass of AlertDialog, so it is skipped here to reach the real result
    // dialog.
    AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    // Confirming the result dialog triggers the reload; the list counts as reloaded once item 0 is
    // a new object and loading is false.
    clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
    AppTestSupport.idleUntil(() -> activity.settingsFragment.items.get(0) != before && !activity.settingsFragment.loading);
    AppTestSupport.idleUntil(() -> list.getChildCount() > 0);

    assertNotSame(before, activity.settingsFragment.items.get(0));
    // The reloaded row is unchecked, so the N came back from the server rather than from the old
    // item.
    assertFalse(((Switch) list.getChildAt(0).findViewById(R.id.push_setting_switch)).isChecked());
  }

  @Test
  public void failedPushSettingsLoadReturnsHome() {
    // Points the app at a URL that the test expects to fail, so the settings load cannot succeed.
    ServerConfig.getInstance(AppTestSupport.context()).setServerUrl("http://127.0.0.1:1/app");
    PushSettingActivity activity = Robolectric.setupActivity(PushSettingActivity.class);

    AppTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
        && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
    assertEquals(activity.getString(R.string.unable_yet_warning),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    // By the time the warning appears, the progress dialog must already be closed.
    assertFalse(activity.settingsFragment.progressDialog.isShowing());
    clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
    AppTestSupport.idleUntil(activity::isFinishing);
    assertEquals(AttendanceCheckActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  /**
   * Takes the latest AlertDialog, clears Robolectric's dialog record, then clicks the button.
   * After the reset, getLatestAlertDialog returns null until a new dialog is shown, so later waits
   * cannot match this one.
   */
  private static void clickLatestDialog(int which) {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    ShadowAlertDialog.reset();
    dialog.getButton(which).performClick();
    // The always-true condition only lets the click's queued work run.
    AppTestSupport.idleUntil(() -> true);
  }

  private static Toolbar findToolbar(android.app.Activity activity) {
    return findToolbar(activity.getWindow().getDecorView());
  }

  /**
   * Depth-first search for the first Toolbar in the view tree, checking children in index order;
   * it returns null when there is none.
   */
  private static Toolbar findToolbar(android.view.View view) {
    if (view instanceof Toolbar) {
      return (Toolbar) view;
    }
    if (view instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        Toolbar found = findToolbar(group.getChildAt(i));
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
