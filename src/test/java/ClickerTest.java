import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.ClickerFragment;
import unnamed.LectureSummary;

@RunWith(RobolectricTestRunner.class)
public class ClickerTest {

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

  private ClickerFragment openClicker(List<StubServer.Lecture> lectures) throws Exception {
    TodaysLectures.store(AppTestSupport.context(), lectures);
    ClickerActivity activity = Robolectric.buildActivity(ClickerActivity.class).setup().get();
    AppTestSupport.idleUntil(() -> activity.clickerFragment.isAdded());
    return activity.clickerFragment;
  }

  private void pickLecture(ClickerFragment fragment, int lectureNo) {
    RecyclerView list = fragment.recyclerView;
    for (int i = 0; i < fragment.items.size(); i++) {
      if (((LectureSummary) fragment.items.get(i)).lectureNumber == lectureNo) {
        list.scrollToPosition(i);
        AppTestSupport.idleUntil(() -> true);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
        return;
      }
    }
    throw new AssertionError("lecture " + lectureNo + " not listed");
  }

  private void answer(ClickerFragment fragment, int turnId, int answerId) {
    fragment.getView().findViewById(turnId).performClick();
    fragment.getView().findViewById(answerId).performClick();
  }

  @Test
  public void turnAndAnswerForTheRunningLectureReachTheStub() throws Exception {
    StubServer.Lecture seminar = stub.lecture(1000 + StubServer.now().get(Calendar.DAY_OF_WEEK));
    ClickerFragment fragment = openClicker(stub.todaysLectures());

    pickLecture(fragment, seminar.lectureNo);
    assertTrue(fragment.isShowingAnswer());
    answer(fragment, R.id.cha2Button, R.id.answer7Button);
    AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppTestSupport.idleUntil(() -> !stub.clickerAnswers.isEmpty() && !fragment.searching
        && ShadowToast.getTextOfLatestToast() != null);

    StubServer.ClickerAnswer stored = stub.clickerAnswers.get(0);
    assertEquals("20260001", stored.studentId);
    assertEquals(seminar.lectureNo, stored.lectureNo);
    assertEquals(2, stored.order);
    assertEquals(7, stored.number);
    assertEquals(fragment.getString(R.string.send_answer_task_success), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void anAnswerWithoutATurnIsRefusedWithoutARequest() throws Exception {
    StubServer.Lecture seminar = stub.lecture(1000 + StubServer.now().get(Calendar.DAY_OF_WEEK));
    ClickerFragment fragment = openClicker(stub.todaysLectures());
    pickLecture(fragment, seminar.lectureNo);
    // The pad preselects turn 1 when it is built; no turn is the state before that.
    fragment.selectedChannel = 0;

    fragment.getView().findViewById(R.id.answer1Button).performClick();

    assertEquals(fragment.getString(R.string.no_turn), ShadowToast.getTextOfLatestToast());
    assertNull(stub.lastCall("clickerSave.do"));
  }

  @Test
  public void anAnswerForALectureNotRunningIsRefusedByTheServer() throws Exception {
    StubServer.Lecture other = null;
    for (StubServer.Lecture lecture : stub.lectures) {
      if (lecture.lectureNo > 2000 && !stub.isRunningNow(lecture)) {
        other = lecture;
      }
    }
    List<StubServer.Lecture> lectures = new ArrayList<>();
    lectures.add(other);
    ClickerFragment fragment = openClicker(lectures);

    pickLecture(fragment, other.lectureNo);
    answer(fragment, R.id.cha1Button, R.id.answer1Button);
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AppTestSupport.idleUntil(() -> stub.lastCall("clickerSave.do") != null && !fragment.searching);

    assertTrue(stub.clickerAnswers.isEmpty());
    assertEquals(fragment.getString(R.string.error_api_clicker_not_time), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void backOnThePadFlipsToTheList() throws Exception {
    StubServer.Lecture seminar = stub.lecture(1000 + StubServer.now().get(Calendar.DAY_OF_WEEK));
    ClickerFragment fragment = openClicker(stub.todaysLectures());
    pickLecture(fragment, seminar.lectureNo);

    ClickerActivity activity = (ClickerActivity) fragment.getActivity();
    activity.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
        new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));

    assertEquals(0, fragment.viewFlipper.getDisplayedChild());
    assertTrue(!activity.isFinishing());
  }
}
