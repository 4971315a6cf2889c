/*
 * Checks the pop-quiz memo screens against a stub server with student 20260001 logged in. The
 * lecture list must start the quiz screen with the tapped lecture's name, lecture number and class
 * number as extras, and the quiz screen uses these to load and save memos. Sending a memo passes
 * through a progress dialog and a result dialog and then reloads the list. A failed reload, a
 * screen opened without lecture numbers and an empty memo must each stop without a save call, a
 * leftover row or a spinner.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.PopQuizActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.PopQuizListActivity;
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

import unnamed.LectureItem;
import unnamed.PopQuizFragment;

@RunWith(RobolectricTestRunner.class)
public class PopQuizTest {

  private StubServer stub;
  private StubServer.Lecture seminar;

  @Before
  public void setUp() throws Exception {
    stub = AppTestSupport.startStub();
    AppTestSupport.logIn(stub, "20260001");
    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the key is 1001 to 1007; on a
    // Wednesday it is 1004. The list test expects this lecture to be among stub.todaysLectures().
    seminar = stub.lecture(1000 + StubServer.now().get(Calendar.DAY_OF_WEEK));
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  private PopQuizFragment openQuiz() {
    Intent intent = new Intent(AppTestSupport.context(), PopQuizActivity.class)
        .putExtra("LECTURE_NAME", seminar.name)
        .putExtra("LECTURE_NUMBER", seminar.lectureNo)
        .putExtra("CLASS_NO", seminar.classNo);
    PopQuizActivity activity = Robolectric.buildActivity(PopQuizActivity.class, intent).setup().get();
    PopQuizFragment fragment = activity.quizFragment;
    // Waits both for the list request and for loaded items, so every test starts from a filled
    // list.
    AppTestSupport.idleUntil(() -> stub.lastCall("popquizList.do") != null && !fragment.items.isEmpty());
    return fragment;
  }

  @Test
  public void theListOpensTheQuizOfTheTappedLecture() throws Exception {
    // Today's lectures are stored first so the list screen has rows to show.
    TodaysLectures.store(AppTestSupport.context(), stub.todaysLectures());
    PopQuizListActivity activity = Robolectric.buildActivity(PopQuizListActivity.class).setup().get();
    AppTestSupport.idleUntil(() -> activity.popQuizListFragment.recyclerView.getChildCount() > 0);

    int position = stub.todaysLectures().indexOf(seminar);
    activity.popQuizListFragment.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();

    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(PopQuizActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(seminar.name, started.getStringExtra("LECTURE_NAME"));
    // The default of -1 makes a missing extra fail the comparison.
    assertEquals(seminar.lectureNo, started.getIntExtra("LECTURE_NUMBER", -1));
    assertEquals(seminar.classNo, started.getIntExtra("CLASS_NO", -1));
  }

  @Test
  public void aMemoSentIsStoredAndShowsInTheReloadedList() {
    PopQuizFragment fragment = openQuiz();

    fragment.addButtonLayout.performClick();
    ((EditText) fragment.getView().findViewById(R.id.popquiz_insert_et)).setText("Answer: 42");
    fragment.getView().findViewById(R.id.popquiz_insert_btn).performClick();
    // The save runs behind the progress dialog. Once that dialog closes, the latest alert dialog
    // is the result dialog, and its positive button leads to the reload awaited next.
    AppTestSupport.idleUntil(() -> !fragment.progressDialog.isShowing());
    ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Expects the item that was already loaded plus the new memo, with loading finished.
    AppTestSupport.idleUntil(() -> fragment.items.size() == 2 && !fragment.loading);

    StubServer.PopQuizEntry stored = stub.popQuizEntries.get(stub.popQuizEntries.size() - 1);
    assertEquals("20260001", stored.studentId);
    assertEquals(seminar.lectureNo, stored.lectureNo);
    assertEquals("Answer: 42", stored.memo);
    // Child 0 of the flipper is taken as the list, so the insert form must have closed.
    assertEquals(0, fragment.flipper.getDisplayedChild());
    // The order of the two rows is not fixed, so the row is chosen by which item carries the new
    // memo.
    int row = "Answer: 42".equals(((LectureItem) fragment.items.get(0)).lectureMemo) ? 0 : 1;
    TextView memo = fragment.recyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.popquiz_row_memo_tv);
    assertEquals("Answer: 42", memo.getText().toString());
  }

  @Test
  public void aFailedReloadLeavesNoRowOfTheOldList() {
    PopQuizFragment fragment = openQuiz();
    AppTestSupport.idleUntil(() -> fragment.recyclerView.getChildCount() > 0);
    // Removing the lecture from the stub makes the reload answer with data-not-found.
    stub.lectures.remove(seminar);

    fragment.refresh();
    AppTestSupport.idleUntil(() -> !fragment.loading);

    assertEquals(fragment.getString(R.string.error_api_data_not_found), ShadowToast.getTextOfLatestToast());
    // No children means the failed reload cleared the adapter instead of keeping the old rows.
    assertEquals(0, fragment.recyclerView.getChildCount());
  }

  @Test
  public void aMemoForAScreenWithoutLectureNumbersLeavesNoSpinnerUp() {
    // An intent with no extras gives the fragment no lecture numbers.
    PopQuizActivity activity = Robolectric.buildActivity(PopQuizActivity.class,
        new Intent(AppTestSupport.context(), PopQuizActivity.class)).setup().get();
    PopQuizFragment fragment = activity.quizFragment;

    fragment.addButtonLayout.performClick();
    ((EditText) fragment.getView().findViewById(R.id.popquiz_insert_et)).setText("Answer: 42");
    fragment.getView().findViewById(R.id.popquiz_insert_btn).performClick();

    // These are asserted right after the click with no idling, so the spinner must never be left
    // showing and no save may be sent.
    assertFalse(fragment.progressDialog.isShowing());
    assertNull(stub.lastCall("popquizSave.do"));
  }

  @Test
  public void anEmptyMemoIsRefused() {
    PopQuizFragment fragment = openQuiz();

    fragment.addButtonLayout.performClick();
    fragment.getView().findViewById(R.id.popquiz_insert_btn).performClick();

    assertEquals(fragment.getString(R.string.no_insert_data), ShadowToast.getTextOfLatestToast());
    assertNull(stub.lastCall("popquizSave.do"));
    // The insert form stays open after the refusal.
    assertTrue(fragment.isInsertShown());
  }
}
