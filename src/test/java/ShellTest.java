/*
 * Opens BaseFragmentActivity, the shared shell, under Robolectric with student 20260001 logged in
 * against a StubServer, and checks its drawer, bottom bar, info bar, logo, contact dialog and
 * speech. setUp keeps the logged-in student so the info bar can be compared with that student's
 * name and number. Drawer entries are clicked in adapter order against a fixed list of nine
 * screens. Each started intent is taken off the queue with getNextStartedActivity, so every click
 * is checked on its own. The logo and the drawer rows are not present right after setup, so those
 * tests wait with idleUntil before asserting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.AttendanceCheckActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.BaseFragmentActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.ClickerActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.HelpBookActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.NoticeManageActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.PopQuizListActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.SitinWebViewActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.SpecialLectureViewingActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.TimeTableActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.UserSettingActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

import unnamed.AccountStore;
import unnamed.AttendanceUtils;
import unnamed.UserPrefs;

/** The shell every screen shares: drawer menu, bottom bar, info bar, university logo, speech. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

  private StubServer stub;
  /**
   * Returned by logIn; the info bar test compares its name and number with what the shell shows.
   */
  private StubServer.Student student;

  @Before
  public void setUp() throws IOException {
    stub = AppTestSupport.startStub();
    student = AppTestSupport.logIn(stub, "20260001");
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  private BaseFragmentActivity open() {
    return Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
  }

  @Test
  @Config(qualifiers = "h1000dp")
  public void drawerEntriesAndBottomBarOpenTheirScreens() {
    BaseFragmentActivity shell = open();
    RecyclerView menu = shell.findViewById(R.id.drawer_recycler_list);
    // Advances the main looper by 100 ms each round until the ninth row (position 8) has a view
    // holder.
    AppTestSupport.idleUntil(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return menu.findViewHolderForAdapterPosition(8) != null;
    });
    Class<?>[] screens = {AttendanceCheckActivity.class, TimeTableActivity.class, SpecialLectureViewingActivity.class,
        ClickerActivity.class, PopQuizListActivity.class, NoticeManageActivity.class, UserSettingActivity.class,
        HelpBookActivity.class, SitinWebViewActivity.class};

    // Exactly one row per expected screen is required, so an added or removed entry fails here,
    // before any click.
    assertEquals(screens.length, menu.getAdapter().getItemCount());
    for (int i = 0; i < screens.length; i++) {
      menu.findViewHolderForAdapterPosition(i).itemView.performClick();
      assertEquals(screens[i].getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
    }
    shell.findViewById(R.id.bottom_bar_home_btn_iv).performClick();
    assertEquals(AttendanceCheckActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
    shell.findViewById(R.id.bottom_bar_setting_btn_iv).performClick();
    assertEquals(UserSettingActivity.class.getName(), shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void infoBarShowsTheStoredStudentAndWeek() {
    // The weeks are stored before the shell opens, so they are in place when it builds the info
    // bar.
    UserPrefs.getInstance(AppTestSupport.context()).setUserCurrentWeek("3");
    UserPrefs.getInstance(AppTestSupport.context()).setUserTotalWeek("16");

    BaseFragmentActivity shell = open();

    assertEquals(student.name, text(shell, R.id.student_name_tv));
    assertEquals("[ " + student.number + " ]", text(shell, R.id.student_number_tv));
    // With the values 3 and 16, the text is 3, the current-week tag, /16, and then the total-week
    // tag.
    assertEquals("3" + shell.getString(R.string.current_week_tag) + "/16" + shell.getString(R.string.total_week_tag),
        text(shell, R.id.week_tv));
    // The day name is computed from today's Calendar, so the check holds on any day the test runs.
    assertEquals(AttendanceUtils.getDayName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), shell), text(shell, R.id.dayofweek_tv));
    assertEquals(stub.university.nameEn, text(shell, R.id.bottom_bar_text_tv));
  }

  @Test
  public void logoFromTheServerIsSavedAndShownInTheDrawer() {
    // The logo is expected to be saved as icon.png in the app's files directory.
    File icon = new File(AppTestSupport.context().getFilesDir(), "icon.png");
    BaseFragmentActivity shell = open();
    ImageView logo = shell.findViewById(R.id.univ_logo_iv);

    // Waits for both the saved file and a bitmap shown in the drawer's ImageView.
    AppTestSupport.idleUntil(() -> icon.exists() && logo.getDrawable() instanceof BitmapDrawable);

    assertNotNull(stub.lastCall("icon.png"));
    // The bitmap's width is compared with 64, the width this test expects of the image it was
    // given.
    assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
  }

  @Test
  public void contactBlockDialsTheUniversityWhenInService() {
    BaseFragmentActivity shell = open();
    // The service state is set after the shell opens but before the click, so the click handler is
    // the one that reads it.
    ServiceState inService = new ServiceState();
    inService.setState(ServiceState.STATE_IN_SERVICE);
    shadowOf(shell.getSystemService(TelephonyManager.class)).setServiceState(inService);

    shell.findViewById(R.id.cont_version_block_ll).performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(shell.getString(R.string.contacts_dial_confirm), shadowOf(dialog).getMessage().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Idles the main looper so that the work queued by the button runs and its started intent is
    // recorded.
    shadowOf(Looper.getMainLooper()).idle();

    Intent dial = shadowOf(shell).getNextStartedActivity();
    assertEquals(Intent.ACTION_DIAL, dial.getAction());
    // The dial intent carries the contact number that StubServer gives for the university, with
    // the tel: scheme.
    assertEquals("tel:" + stub.university.contactNumber, dial.getDataString());
  }

  @Test
  public void withVoiceOnOpeningTheDrawerIsSpoken() {
    // Voice is stored as Y before the shell opens.
    AccountStore.getInstance(AppTestSupport.context()).setVoiceYn("Y");
    BaseFragmentActivity shell = open();
    DrawerLayout drawer = shell.findViewById(R.id.drawer_layout);

    // Opened without animation so that the speech can be checked straight after.
    drawer.openDrawer(Gravity.START, false);

    TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
    assertTrue(shadowOf(tts).getSpokenTextList().contains(shell.getString(R.string.tts_open_menu_drawer)));
  }

  /**
   * Reads a TextView by id and returns its text as a String.
   */
  private static String text(BaseFragmentActivity shell, int id) {
    return ((TextView) shell.findViewById(id)).getText().toString();
  }
}
