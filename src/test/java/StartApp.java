/*
 * Launches the app's first screen under Robolectric against an in-process StubServer and prints
 * where it leads. It can log a student in first, then grants the phone-state and notification
 * permissions and builds IntroActivity. It advances the main looper until IntroActivity asks for
 * another activity. It then builds that activity from the same intent, gives it two seconds of
 * looper time, and prints its student name, its university text and the routes the server
 * received. The server is stopped in the finally block whatever fails.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.IntroActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

/**
 * Starts the program under Robolectric against the stub server: `mvn -B test -Dtest=StartApp`.
 * The stub's university is written into ServerConfig and student 20260001 is stored (as after a login),
 * then IntroActivity starts, refreshes the token at the stub and opens the next screen, which starts too.
 * Add -Dstart.student= (empty) to start without a stored student.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    StubServer stub = AppTestSupport.startStub();
    try {
      // The default id applies only when the property is absent; an empty value skips logIn, so
      // the launch runs with no stored student.
      String id = System.getProperty("start.student", "20260001");
      if (!id.isEmpty()) {
        AppTestSupport.logIn(stub, id);
      }
      // Granted before the activity is built, because setup() runs its creation at once and any
      // permission check made then already sees these grants.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
          Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
      System.out.println("[start] stub at " + stub.baseUrl() + ", starting IntroActivity");
      ShadowActivity intro = shadowOf(Robolectric.buildActivity(IntroActivity.class).setup().get());
      // Each evaluation of the condition idles the main looper for 100 ms of Robolectric time.
      // peek leaves the intent queued, so getNextStartedActivity below can still take it.
      AppTestSupport.idleUntil(() -> {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return intro.peekNextStartedActivity() != null;
      });
      Intent next = intro.getNextStartedActivity();
      System.out.println("[start] IntroActivity -> " + next.getComponent().getShortClassName());
      @SuppressWarnings("unchecked")
      Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
      Activity activity = Robolectric.buildActivity(screen, next).setup().get();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
      TextView name = activity.findViewById(R.id.student_name_tv);
      TextView bottom = activity.findViewById(R.id.bottom_bar_text_tv);
      // RegistStudActivity hides the info and bottom bars; its form shows the university.
      TextView univ = bottom != null && bottom.isShown() ? bottom : activity.findViewById(R.id.regist_student_univ_name_tv);
      // A name view that is missing or not shown prints as empty, so text left in a hidden bar is
      // not reported as shown.
      System.out.println("[start] " + screen.getSimpleName() + " shows student \"" + (name == null || !name.isShown() ? "" : name.getText())
          + "\", university \"" + (univ == null ? "" : univ.getText()) + "\"; requests sent to the stub: "
          + stub.calls.stream().map(call -> call.route).collect(java.util.stream.Collectors.toList()));
    } finally {
      stub.stop();
    }
  }
}
