/*
 * Drives ClickerActivity against a local stub server. Each test first stores a list of today's
 * lectures and opens the clicker fragment. It then either sends a turn and an answer through the
 * lecture list, the turn and answer buttons and the confirm dialog, or checks how the list and
 * back navigation behave. setUp starts the stub and logs a student in, and tearDown stops the
 * stub, so no test shares server state with another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.ClickerActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import unnamed.ClickerFragment;
import unnamed.LectureSummary;

@RunWith(RobolectricTestRunner.class)
public class ClickerTest {

  private StubServer stub;
  /**
   * A lecture from the stub that is running at the time the test runs, found by the number scheme
   * in setUp.
   */
  private StubServer.Lecture seminar;

  @Before
  public void setUp() throws Exception {
    stub = AppTestSupport.startStub();
    AppTestSupport.logIn(stub, "20260001");
    // Lecture numbers for the running lecture are 1000 plus Calendar's day of week; on a Tuesday
    // (DAY_OF_WEEK 3) this asks for lecture 1003.
    seminar = stub.lecture(1000 + StubServer.now().get(Calendar.DAY_OF_WEEK));
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  private ClickerFragment openClicker(List<StubServer.Lecture> lectures) throws Exception {
    // The lectures are stored before the activity is built, because the fragment builds its list
    // from what is stored.
    TodaysLectures.store(AppTestSupport.context(), lectures);
    ClickerActivity activity = Robolectric.buildActivity(ClickerActivity.class).setup().get();
    AppTestSupport.idleUntil(() -> activity.clickerFragment.isAdded());
    return activity.clickerFragment;
  }

  /**
   * Finds the lecture by its number, not by its position, because the order of the list is set by
   * the fragment.
   */
  private void pickLecture(ClickerFragment fragment, int lectureNo) {
    RecyclerView list = fragment.recyclerView;
    for (int i = 0; i < fragment.items.size(); i++) {
      if (((LectureSummary) fragment.items.get(i)).lectureNumber == lectureNo) {
        // RecyclerView binds only the rows on screen; findViewHolderForAdapterPosition returns
        // null for a row that is not bound, so the list scrolls first and one idle pass lets it
        // lay out.
        list.scrollToPosition(i);
        AppTestSupport.idleUntil(() -> true);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        return;
      }
    }
    throw new AssertionError("lecture " + lectureNo + " not listed");
  }

  /** Picks the lecture, a turn and an answer, confirms, and waits for the server's reply. */
  private void sendAnswer(ClickerFragment fragment, int lectureNo, int turnId, int answerId) {
    pickLecture(fragment, lectureNo);
    fragment.getView().findViewById(turnId).performClick();
    fragment.getView().findViewById(answerId).performClick();
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The test waits for both the recorded clickerSave.do call and the closed progress dialog, so
    // the toast checked afterwards is the one for this reply.
    AppTestSupport.idleUntil(() -> stub.lastCall("clickerSave.do") != null && !fragment.progressDialog.isShowing());
  }

  @Test
  public void turnAndAnswerForTheRunningLectureReachTheStub() throws Exception {
    ClickerFragment fragment = openClicker(stub.todaysLectures());

    sendAnswer(fragment, seminar.lectureNo, R.id.cha2Button, R.id.answer7Button);

    StubServer.ClickerAnswer stored = stub.clickerAnswers.get(0);
    assertEquals("20260001", stored.studentId);
    assertEquals(seminar.lectureNo, stored.lectureNo);
    // cha2Button gives turn 2 and answer7Button gives answer 7, as the stub stores them.
    assertEquals(2, stored.order);
    assertEquals(7, stored.number);
    assertEquals(fragment.getString(R.string.send_answer_task_success), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void anAnswerForALectureNotRunningIsRefusedByTheServer() throws Exception {
    // Keeps the last lecture numbered above 2000 that the stub reports as not running, so the
    // server should refuse the answer.
    StubServer.Lecture other = null;
    for (StubServer.Lecture lecture : stub.lectures) {
      if (lecture.lectureNo > 2000 && !stub.isRunningNow(lecture)) {
        other = lecture;
      }
    }
    ClickerFragment fragment = openClicker(Collections.singletonList(other));

    sendAnswer(fragment, other.lectureNo, R.id.cha1Button, R.id.answer1Button);

    assertTrue(stub.clickerAnswers.isEmpty());
    assertEquals(fragment.getString(R.string.error_api_clicker_not_time), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void aLectureEndTimeWithoutMinutesIsSkippedAndTheListStillLoads() throws Exception {
    List<StubServer.Lecture> lectures = stub.todaysLectures();
    // An end time with only the hour; the list is still expected to show every lecture, this one
    // included.
    lectures.get(0).end = "18";

    ClickerFragment fragment = openClicker(lectures);

    assertEquals(lectures.size(), fragment.items.size());
    assertEquals(View.VISIBLE, fragment.recyclerView.getVisibility());
  }

  @Test
  public void backOnThePadFlipsToTheList() throws Exception {
    ClickerFragment fragment = openClicker(stub.todaysLectures());
    pickLecture(fragment, seminar.lectureNo);
    assertTrue(fragment.isShowingAnswer());

    ClickerActivity activity = (ClickerActivity) fragment.getActivity();
    // The key is sent straight to the activity; the fragment is expected to flip back to child 0,
    // the list, and the activity to stay open.
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

    assertEquals(0, fragment.viewFlipper.getDisplayedChild());
    assertFalse(activity.isFinishing());
  }
}
