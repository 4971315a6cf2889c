/*
 * Hands a notification message directly to MyFirebaseMessagingService.onMessageReceived and checks
 * the result against the app's process importance, which setImportance fakes through the shadowed
 * ActivityManager. In the foreground the service starts PushAlertDialogActivity with the title,
 * the full body and the URL found in the body. In the background it posts a notification on the
 * app's channel, and tapping it opens PushProcessSelectActivity with the URLs. A message without a
 * body must start nothing and post nothing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.PushAlertDialogActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.PushProcessSelectActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Gcm.MyFirebaseMessagingService;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

/** A push handed to the messaging service as the host would, in the foreground and in the background. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

  private static final String TITLE = "Room change";
  private static final String URL = "https://example.org/notice/7";
  /**
   * The body ends with the URL, so the tests can expect exactly one URL pulled out of the text
   * while the body itself is shown unchanged.
   */
  private static final String BODY = "Today's lecture moves to Room 402. Details: " + URL;

  private Context context;
  private MyFirebaseMessagingService service;

  @Before
  public void setUp() {
    context = AppTestSupport.context();
    service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
  }

  private void setImportance(int importance) {
    // A single running process with this package name and pid is what a foreground check against
    // the process list would find. Its importance alone then picks the foreground or the
    // background path.
    ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
        context.getPackageName(), android.os.Process.myPid(), null);
    process.importance = importance;
    shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
        .setProcesses(Collections.singletonList(process));
  }

  private void receive(String title, String body) {
    service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification(title, body)));
  }

  @Test
  public void foregroundPushOpensTheAlertWithTitleMessageAndUrl() {
    setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    receive(TITLE, BODY);

    // The activity is started from the service, so it is recorded on the application's shadow, not
    // on an activity's.
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(PushAlertDialogActivity.class.getName(), started.getComponent().getClassName());
    // The alert is built from the captured intent, so it shows only what that intent's extras
    // carried.
    PushAlertDialogActivity alert = Robolectric.buildActivity(PushAlertDialogActivity.class, started).setup().get();
    assertEquals(TITLE, ((TextView) alert.findViewById(R.id.popup_title_tv)).getText().toString());
    assertEquals(BODY, ((TextView) alert.findViewById(R.id.popup_message_tv)).getText().toString());
    ListView urls = alert.findViewById(R.id.popup_listview);
    assertEquals(1, urls.getAdapter().getCount());
    assertEquals(URL, urls.getAdapter().getItem(0));

    alert.findViewById(R.id.popup_confirm_btn).performClick();
    assertTrue(alert.isFinishing());
  }

  @Test
  public void backgroundPushPostsANotificationThatOpensTheChoiceWithTheUrl() {
    setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
    receive(TITLE, BODY);

    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // Index 0 is the first notification posted. Its channel id must match R.string.channel_id,
    // because Android 8 and later do not show a notification without a valid channel.
    Notification notification = shadowOf(manager).getNotification(0);
    assertEquals(TITLE, notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals(BODY, notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(context.getString(R.string.channel_id), notification.getChannelId());

    // The saved intent of the PendingIntent is what a tap would deliver.
    Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
    assertEquals(PushProcessSelectActivity.class.getName(), tap.getComponent().getClassName());
    assertEquals(URL, tap.getStringArrayExtra("URLS")[0]);

    Robolectric.buildActivity(PushProcessSelectActivity.class, tap).setup();
    CharSequence[] choices = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    assertEquals(context.getString(R.string.push_action_do_nothing), choices[0]);
    assertEquals(context.getString(R.string.push_action_start_app), choices[1]);
    // The two fixed choices come first and each URL follows them.
    assertEquals(URL, choices[2]);
  }

  @Test
  public void pushWithoutBodyIsIgnored() {
    setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
    receive(TITLE, null);

    assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // No started activity and zero notifications show that the message was dropped before either
    // path.
    assertEquals(0, shadowOf(manager).size());
  }
}
