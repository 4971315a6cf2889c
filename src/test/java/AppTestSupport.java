/*
 * Helpers shared by the Robolectric tests. They start the stub server and write its university
 * into ServerConfig, store a logged-in student and a week timetable, and drive the main looper
 * until asynchronous replies arrive. startStub must run first in each test, because it clears the
 * singleton stores left from an earlier test's application before new values are written into
 * them. The view helpers measure and lay out lists by hand, so that a RecyclerView creates its row
 * views before their texts are read.
 */
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import unnamed.AccountStore;
import unnamed.LectureDatabaseHelper;
import unnamed.ServerConfig;
import unnamed.UserPrefs;

/** What the tests share: the stub server, the app pointed at it, a logged-in student, waiting for replies. */
final class AppTestSupport {

  private AppTestSupport() {
  }

  /**
   * The application of the running test, which is new for each test; this is why the singletons
   * are reset.
   */
  static Context context() {
    return RuntimeEnvironment.getApplication();
  }

  /**
   * Starts the stub and writes its university into ServerConfig, as choosing it in the app does. The
   * Firebase start-up provider is created as the system creates it when the app starts.
   */
  static StubServer startStub() throws IOException {
    // Reset before any getInstance call; otherwise the stores would keep prefs bound to the
    // previous test's application.
    resetSingletons();
    Robolectric.setupContentProvider(FirebaseInitProvider.class);
    // Port 0 lets the system choose a free port, which the stub's baseUrl then carries.
    StubServer stub = StubServer.start(0);
    storeUniversity(stub);
    return stub;
  }

  /** Starts a server that answers every request with {@code body}, for replies the stub never sends. */
  static HttpServer serve(String body) throws IOException {
    // Binds to loopback on a free port; a backlog argument of 0 uses the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked body of
      // unknown length, so an empty body uses -1.
      exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
    return server;
  }

  /** Stores the stub's university as RegistUnivFragment.selectUniv stores the chosen one. */
  static void storeUniversity(StubServer stub) {
    StubServer.University univ = stub.university;
    ServerConfig config = ServerConfig.getInstance(context());
    config.setSchoolCode(univ.code);
    config.setSchoolName(univ.nameKo);
    config.setSchoolNameEn(univ.nameEn);
    // The homepage is the stub's base URL plus the university's homepage path, so it also points
    // at the stub.
    config.setServerUrl(stub.baseUrl());
    config.setHomepageUrl(stub.baseUrl() + univ.homepage);
    config.setNfcYn(univ.nfcYn);
    config.setBeaconYn(univ.beaconYn);
    config.setGpsYn(univ.gpsYn);
    config.setFidoYn(univ.fidoYn);
    config.setNotice(univ.notice);
    config.setContactUrl(univ.kakaoLink);
    config.setKakaoLinkFlag(univ.kakaoYn);
    config.setContactNumber(univ.contactNumber);
    config.setShowAuthCodeYn(univ.authCodeYn);
    config.setCarrierBlockYn(univ.carrierBlockYn);
    config.setNotAllowedMessageArg(univ.notAllowedMessage);
  }

  /** Stores a student whom the stub has logged in, as a login through the app leaves it. */
  static StubServer.Student logIn(StubServer stub, String id) {
    // Has the stub issue a fresh token for this student, then stores that same token and identity
    // in UserPrefs, so the app's requests carry a token the stub issued.
    StubServer.Student student = stub.students.get(id);
    stub.issueToken(student);
    UserPrefs prefs = UserPrefs.getInstance(context());
    prefs.setToken(student.token);
    prefs.setUserID(student.id);
    prefs.setSNumber(student.number);
    prefs.setStudentName(student.name);
    prefs.setRole(student.role);
    prefs.setIsCarrierCheck(student.carrierCheck);
    // Copies the device address the app holds onto the stub's record of the student.
    student.deviceAddress = AccountStore.getInstance(context()).getDeviceAddress();
    AccountStore.getInstance(context()).setRegistered(true);
    return student;
  }

  /** Stores lectures as the week timetable, as a sync leaves them in the lecture database. */
  static void storeWeek(List<StubServer.Lecture> lectures) {
    try {
      List<Object> week = new ArrayList<>();
      for (StubServer.Lecture lecture : lectures) {
        // day_week is stored as the decimal string of dayWeek, the form TimeTableFragment parses.
        week.add(new JSONObject().put("lecture_no", lecture.lectureNo).put("class_no", lecture.classNo)
            .put("curriculum_nm", lecture.name).put("teacher_nm", lecture.teacher).put("room_nm", lecture.room)
            .put("day_week", String.valueOf(lecture.dayWeek)).put("start_time", lecture.start)
            .put("end_time", lecture.end).put("lecture_type", lecture.lectureType));
      }
      LectureDatabaseHelper helper = new LectureDatabaseHelper(context(), "lecture.sqlite", null,
          Integer.parseInt(context().getString(R.string.db_version)));
      SQLiteDatabase db = helper.getWritableDatabase();
      // The old week is cleared first, so the table holds exactly the given lectures;
      // insertLectures must report success or the test fails here.
      helper.clearWeekLectures(db);
      assertTrue(helper.insertLectures(db, week, 0));
      db.close();
    } catch (org.json.JSONException e) {
      throw new AssertionError(e);
    }
  }

  /** Runs the main looper until the condition holds (a reply from the stub arrives), at most ten seconds. */
  static void idleUntil(BooleanSupplier condition) {
    // The deadline is ten seconds from now. The condition is checked after each idle, so callbacks
    // posted from network threads are processed before it is tested.
    long end = System.currentTimeMillis() + 10_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting");
      }
      try {
        // The short sleep lets background threads, such as HTTP clients and the stub, make
        // progress between looper runs.
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** The laid-out row at a position of a list. */
  static View row(RecyclerView list, int position) {
    // An exact size of 1080 by 4000 pixels makes the list create holders for the rows that fit; a
    // position beyond that height has no holder, and findViewHolderForAdapterPosition returns null
    // for it.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1080, 4000);
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /** The texts of a row's TextViews, in layout order. */
  static List<String> texts(View view) {
    // Walks the view tree depth-first, so texts come in child order; a view that is neither a
    // TextView nor a ViewGroup adds nothing.
    List<String> texts = new ArrayList<>();
    if (view instanceof TextView) {
      texts.add(((TextView) view).getText().toString());
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
      }
    }
    return texts;
  }

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /** Presses a button of the latest AlertDialog and runs what it posts. */
  static void pressDialogButton(int which) {
    ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    // Idling runs the work the click posts, such as dismissing the dialog or starting the next
    // step.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The stores are singletons that outlive one test's application: forget them. */
  private static void resetSingletons() {
    // Only static fields whose type is the class itself are cleared, which covers each store's
    // singleton field, for example ServerConfig.instance.
    for (Class<?> type : new Class<?>[] {UserPrefs.class, AccountStore.class, ServerConfig.class}) {
      for (Field field : type.getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
          try {
            field.setAccessible(true);
            field.set(null, null);
          } catch (IllegalAccessException e) {
            throw new AssertionError(e);
          }
        }
      }
    }
  }
}
