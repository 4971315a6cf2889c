// Stand-in for the school's attendance server, which cannot be had here. JDK only (com.sun.net.httpserver).
// Run alone with `java stubs/StubServer.java [port]` (default 18080); tests start it in-process on a free port.
// It serves http://127.0.0.1:<port>/app/..., holds its own seeded data in memory (a university, students,
// lectures, attendance, ...) and does the real work: login issues a token that every call checks, writes persist
// in memory, and the ciphertexts the app sends are decrypted with the app's cipher and checked.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

  /** The key the app's CipherKeyStore holds until the server's version.key arrives, and its IV text. */
  static final String BUILT_IN_KEY = "attendance-app-key-0001";
  static final String BUILT_IN_IV = "attendance-iv-01";
  /** The key this server hands out as version.key in getInfo. */
  static final String VERSION_KEY = "stub-version-key-2026";

  private final HttpServer server;
  private final Map<String, Handler> routes = new HashMap<>();
  private final Random random = new Random();

  final University university = new University();
  final Map<String, Student> students = new LinkedHashMap<>();
  final List<Lecture> lectures = new CopyOnWriteArrayList<>();
  final List<Attendance> attendances = new CopyOnWriteArrayList<>();
  final List<GlobalNotice> globalNotices = new CopyOnWriteArrayList<>();
  /** The university's beacons, as getInfo hands them out (m_beacon). */
  final List<Map<String, Object>> beacons = new CopyOnWriteArrayList<>();
  final List<ClickerAnswer> clickerAnswers = new CopyOnWriteArrayList<>();
  final List<PopQuizEntry> popQuizEntries = new CopyOnWriteArrayList<>();
  final List<Notice> notices = new CopyOnWriteArrayList<>();
  /** The ten push switches of each student (login id -> key -> "Y"/"N"). */
  final Map<String, Map<String, String>> pushPrefs = new LinkedHashMap<>();
  final List<QnaArticle> qnaArticles = new CopyOnWriteArrayList<>();
  int nextQnaNo = 1;
  int nextReplyNo = 1;
  final List<SpecialLecture> specialLectures = new CopyOnWriteArrayList<>();
  final List<ObjectionReason> objectionReasons = new CopyOnWriteArrayList<>();
  final List<Objection> objections = new CopyOnWriteArrayList<>();
  /** Every request the app sent: its route and form fields, in order. */
  final List<Call> calls = new CopyOnWriteArrayList<>();

  public static void main(String[] args) throws IOException {
    StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    System.out.println("Stub school server at " + stub.baseUrl());
  }

  public static StubServer start(int port) throws IOException {
    return new StubServer(port);
  }

  private StubServer(int port) throws IOException {
    seed();
    registerRoutes();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/app/", this::serve);
    server.start();
    for (Lecture lecture : lectures) {
      System.out.println("[stub] auth code of lecture " + lecture.lectureNo + "/" + lecture.classNo
          + " (" + lecture.name + "): " + lecture.authCode);
    }
  }

  public String baseUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/app";
  }

  public void stop() {
    server.stop(0);
  }

  // ---------------------------------------------------------------- data

  static class University {
    String code = "STUB";
    String nameKo = "스텁대학교";
    String nameEn = "Stub University";
    String homepage = "/home.html";
    String contactNumber = "0212345678";
    String kakaoLink = "";
    String kakaoYn = "N";
    String nfcYn = "Y";
    String beaconYn = "N";
    String gpsYn = "N";
    String fidoYn = "N";
    String authCodeYn = "Y";
    String carrierBlockYn = "N";
    String notAllowedMessage = "Please contact the academic affairs office (02-1234-5678).";
    String notice = "";
    int essentialVersion = 1;
    int latestVersion = 16;
  }

  static class Student {
    String id;
    String number;
    String name;
    String password;
    String appPassword;
    String role = "S";
    String carrierCheck = "N";
    String token;
    String deviceAddress;
    String pushToken;
    boolean weekTimetableSent;
  }

  static class Lecture {
    int lectureNo;
    int classNo;
    int seq = 1;
    int lectureType = 1;
    String name;
    String teacher;
    String room;
    String roomCd;
    String nfcTag;
    /** 1 = Sunday ... 7 = Saturday, as Calendar.DAY_OF_WEEK. */
    int dayWeek;
    String start;
    String end;
    String authCode;
  }

  static class Attendance {
    String studentId;
    int lectureNo;
    int classNo;
    int week;
    int requestType;
    int attendType;
    String time;
    /** attendList.do's leave_time and objection_status (1 objection possible, 2 in progress, 3 done, -1 period over, 4 none). */
    String leaveTime = "";
    int objectionStatus = 1;
  }

  /** A special (s_lecture_type 4) or make-up (2) lecture; a make-up one stands for a cancelled week of a lecture. */
  static class SpecialLecture {
    int lectureNo;
    int type;
    String name;
    String teacher;
    String room;
    /** yyyyMMdd, and HH:mm for start and end. */
    String date;
    String start;
    String end;
    int forLectureNo;
    int forClassNo;
    int forWeek;
  }

  static class ObjectionReason {
    String code;
    String label;

    ObjectionReason(String code, String label) {
      this.code = code;
      this.label = label;
    }
  }

  static class Objection {
    String studentId;
    int lectureNo;
    int classNo;
    int week;
    String reasonCode;
    String text;
    String fileName;
    byte[] file;
  }

  static class QnaArticle {
    int no;
    String bbsType = "qna";
    String title;
    String contents;
    String writerId;
    String writerName;
    String date;
    boolean notice;
    final List<QnaReply> replies = new ArrayList<>();
  }

  static class QnaReply {
    int no;
    /** -1 for a reply to the article itself. */
    int parentNo = -1;
    String contents;
    boolean deleted;
    String writerId;
    String writerName;
    String date;
  }

  /** A notice every student sees at sync between its start and end (yyyyMMddHHmmss). */
  static class GlobalNotice {
    int no;
    String title;
    String contents;
    String start;
    String end;
  }

  static class Call {
    final String route;
    final Map<String, String> params;

    Call(String route, Map<String, String> params) {
      this.route = route;
      this.params = params;
    }
  }

  static class ClickerAnswer {
    String studentId;
    int lectureNo;
    int classNo;
    int order;
    int number;
    String time;
  }

  static class PopQuizEntry {
    /** Null for the entries the lecture holds for everyone. */
    String studentId;
    int lectureNo;
    int classNo;
    String time;
    String memo;
  }

  static class Notice {
    int no;
    String type;
    String title;
    String date;
    String fileYn;
    String contents;
    final List<String> readBy = new CopyOnWriteArrayList<>();
  }

  private void seed() {
    addStudent("20260001", "Kim Minji", "pass1234", "1111");
    addStudent("20260002", "Lee Jun", "pass5678", "2222");
    int no = 1001;
    for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
      addLecture(no++, 1, "All-day Seminar", "Prof. Park", "Hall A", "R100", "TAG-R100", day, "00:00", "23:59");
    }
    addLecture(2001, 1, "Data Structures", "Prof. Choi", "Room 301", "R301", "TAG-R301", Calendar.MONDAY, "09:00", "10:15");
    addLecture(2002, 1, "Linear Algebra", "Prof. Han", "Room 402", "R402", "TAG-R402", Calendar.TUESDAY, "13:00", "14:15");
    addLecture(2003, 2, "Operating Systems", "Prof. Jung", "Room 205", "R205", "TAG-R205", Calendar.WEDNESDAY, "10:30", "11:45");
    addLecture(2004, 1, "Statistics", "Prof. Yoon", "Room 110", "R110", "TAG-R110", Calendar.THURSDAY, "15:00", "16:15");
    addLecture(2005, 1, "English Writing", "Prof. Kang", "Room 512", "R512", "TAG-R512", Calendar.FRIDAY, "11:00", "12:15");
    addGlobalNotice(1, "Library hours", "The library stays open until 23:00 during the exam weeks.");
    beacons.add(map("ap_type", "B", "local_address", "Hall A", "mac_address", "02:00:00:00:01:00"));
    for (Lecture lecture : lectures) {
      addPopQuizEntry(null, lecture, "09:00:00", "Quiz 1: read chapter 2 before class");
    }
    addNotice(1, "General", "Welcome to the new semester", "2026-03-02", "N", "Classes start on March 2. Check your timetable in the app.");
    addNotice(2, "Academic", "Midterm exam schedule", "2026-04-13", "Y", "Midterm exams run from April 20 to April 24. The schedule is attached.");
    addNotice(3, "General", "Library hours extended", "2026-04-13", "N", "The library stays open until midnight during the exam weeks.");
    for (String id : students.keySet()) {
      Map<String, String> prefs = new LinkedHashMap<>();
      for (String key : PUSH_KEYS) {
        prefs.put(key, key.equals("push_etc_yn") ? "N" : "Y");
      }
      pushPrefs.put(id, prefs);
    }
    addQnaArticle("20260002", "How to use the Q&A board", "Ask your questions about attendance here.", "20260302090000", true);
    QnaArticle late = addQnaArticle("20260001", "Late check after the bus was delayed",
        "My bus was delayed this morning. Can the lateness be changed?", "20260310083000", false);
    QnaReply answer = addQnaReply(late, -1, "20260002", "Mine too, I asked the office.", "20260310091000");
    addQnaReply(late, answer.no, "20260001", "Thank you, I will ask them as well.", "20260310093000");
    addQnaReply(late, answer.no, "20260002", "The office is open from nine to six.", "20260310100000");
    addQnaArticle("20260002", "Where is Room 301?", "Which building is Room 301 in?", "20260311120000", false);

    // lectures: attendance history with objection states, special and make-up lectures, objection reasons
    addAttendance("20260001", 2001, 1, 1, 1, "20260302090112", "20260302101530", 1);
    addAttendance("20260001", 2001, 1, 2, 5, "", "", 4);
    addAttendance("20260001", 2001, 1, 3, 2, "20260316091205", "20260316101502", 1);
    addAttendance("20260001", 2002, 1, 1, 4, "", "", -1);
    addAttendance("20260001", 2002, 1, 2, 6, "20260310131003", "20260310134000", 3);
    addAttendance("20260001", 2002, 1, 3, 3, "20260317130102", "20260317133011", 2);
    addSpecialLecture(3001, 2, "Data Structures", "Prof. Choi", "Room 301", "20260311", "18:00", "19:15", 2001, 1, 2);
    addSpecialLecture(3002, 4, "Career Talk Series", "Dr. Seo", "Hall B", "20260325", "14:00", "16:00", 0, 0, 0);
    addSpecialLecture(3003, 4, "Library Workshop", "Ms. Lim", "Library 2F", "20260318", "10:00", "11:00", 0, 0, 0);
    addAttendance("20260001", 3001, 1, 0, 1, "20260311180203", "", 4);
    addAttendance("20260001", 3002, 1, 0, 1, "20260325140105", "", 4);
    addAttendance("20260001", 3002, 1, 0, 2, "20260326141502", "", 4);
    addAttendance("20260001", 3002, 1, 0, 7, "20260327", "", 4);
    objectionReasons.add(new ObjectionReason("01", "Illness"));
    objectionReasons.add(new ObjectionReason("02", "Official leave"));
    objectionReasons.add(new ObjectionReason("03", "Device or network failure"));
    objectionReasons.add(new ObjectionReason("99", "Other"));
  }

  Attendance addAttendance(String studentId, int lectureNo, int classNo, int week, int attendType, String time,
      String leaveTime, int objectionStatus) {
    Attendance attendance = new Attendance();
    attendance.studentId = studentId;
    attendance.lectureNo = lectureNo;
    attendance.classNo = classNo;
    attendance.week = week;
    attendance.attendType = attendType;
    attendance.time = time;
    attendance.leaveTime = leaveTime;
    attendance.objectionStatus = objectionStatus;
    attendances.add(attendance);
    return attendance;
  }

  SpecialLecture addSpecialLecture(int lectureNo, int type, String name, String teacher, String room, String date,
      String start, String end, int forLectureNo, int forClassNo, int forWeek) {
    SpecialLecture special = new SpecialLecture();
    special.lectureNo = lectureNo;
    special.type = type;
    special.name = name;
    special.teacher = teacher;
    special.room = room;
    special.date = date;
    special.start = start;
    special.end = end;
    special.forLectureNo = forLectureNo;
    special.forClassNo = forClassNo;
    special.forWeek = forWeek;
    specialLectures.add(special);
    return special;
  }

  Student addStudent(String id, String name, String password, String appPassword) {
    Student student = new Student();
    student.id = id;
    student.number = id;
    student.name = name;
    student.password = password;
    student.appPassword = appPassword;
    students.put(id, student);
    return student;
  }

  Lecture addLecture(int lectureNo, int classNo, String name, String teacher, String room, String roomCd,
      String nfcTag, int dayWeek, String start, String end) {
    Lecture lecture = new Lecture();
    lecture.lectureNo = lectureNo;
    lecture.classNo = classNo;
    lecture.name = name;
    lecture.teacher = teacher;
    lecture.room = room;
    lecture.roomCd = roomCd;
    lecture.nfcTag = nfcTag;
    lecture.dayWeek = dayWeek;
    lecture.start = start;
    lecture.end = end;
    lecture.authCode = String.format("%04d", random.nextInt(10000));
    lectures.add(lecture);
    return lecture;
  }

  Lecture lecture(int lectureNo) {
    for (Lecture lecture : lectures) {
      if (lecture.lectureNo == lectureNo) {
        return lecture;
      }
    }
    return null;
  }

  /** The lectures held today, in start order. */
  List<Lecture> todaysLectures() {
    int today = now().get(Calendar.DAY_OF_WEEK);
    List<Lecture> list = new ArrayList<>();
    for (Lecture lecture : lectures) {
      if (lecture.dayWeek == today) {
        list.add(lecture);
      }
    }
    list.sort((a, b) -> a.start.compareTo(b.start));
    return list;
  }

  boolean isRunningNow(Lecture lecture) {
    Calendar now = now();
    String time = String.format(Locale.ROOT, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    return lecture.dayWeek == now.get(Calendar.DAY_OF_WEEK)
        && lecture.start.compareTo(time) <= 0 && time.compareTo(lecture.end) <= 0;
  }

  /** The university's clock: the machine's time zone, which the app on the same machine shares. */
  static Calendar now() {
    return Calendar.getInstance(Locale.KOREA);
  }

  static String timestamp(String pattern) {
    return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date());
  }

  static final int CURRENT_WEEK = 3;
  static final int TOTAL_WEEK = 16;

  Call lastCall(String route) {
    for (int i = calls.size() - 1; i >= 0; i--) {
      if (calls.get(i).route.equals(route)) {
        return calls.get(i);
      }
    }
    return null;
  }

  // ---------------------------------------------------------------- routes

  interface Handler {
    Object handle(Request request) throws ApiError;
  }

  static class Request {
    final String route;
    final Map<String, String> params;
    /** For the getInfo.json path: the '_'-separated fields before '@'. */
    final String[] pathFields;

    Request(String route, Map<String, String> params, String[] pathFields) {
      this.route = route;
      this.params = params;
      this.pathFields = pathFields;
    }

    String param(String name) {
      String value = params.get(name);
      return value == null ? "" : value;
    }

    int intParam(String name) {
      try {
        return Integer.parseInt(param(name).trim());
      } catch (NumberFormatException e) {
        return 0;
      }
    }
  }

  static class ApiError extends Exception {
    final int result;

    ApiError(String code) {
      this(0, code);
    }

    ApiError(int result, String code) {
      super(code);
      this.result = result;
    }
  }

  static class Raw {
    final byte[] bytes;
    final String contentType;

    Raw(byte[] bytes, String contentType) {
      this.bytes = bytes;
      this.contentType = contentType;
    }
  }

  private void registerRoutes() {
    routes.put("getToken.do", this::getToken);
    routes.put("refreshToken.do", this::refreshToken);
    routes.put("icon.png", request -> new Raw(iconPng(), "image/png"));
    routes.put("home.html", request -> new Raw(HOME_PAGE.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"));
    routes.put("getInfo.json", this::getInfo);
    routes.put("attendCheck.do", this::attendCheck);
    routes.put("nfcAttend.do", this::nfcAttend);
    routes.put("phoneInit.do", this::phoneInit);
    routes.put("univList.do", this::univList);
    routes.put("saveGcmId.do", this::saveGcmId);
    routes.put("authCodeCheck.do", this::authCodeCheck);
    routes.put("clickerSave.do", this::clickerSave);
    routes.put("popquizList.do", this::popquizList);
    routes.put("popquizSave.do", this::popquizSave);
    routes.put("notifyList.do", this::notifyList);
    routes.put("notifyContents.do", this::notifyContents);
    routes.put("viewUserPref.do", this::viewUserPref);
    routes.put("saveUserPref.do", this::saveUserPref);
    routes.put("qnaList.do", this::qnaList);
    routes.put("qnaContents.do", this::qnaContents);
    routes.put("qnaWrite.do", this::qnaWrite);
    routes.put("qnaWriteReply.do", this::qnaWriteReply);
    routes.put("qnaModifyReply.do", this::qnaModifyReply);
    routes.put("qnaRemoveReply.do", this::qnaRemoveReply);
    routes.put("attendList.do", this::attendList);
    routes.put("supplementList.do", this::supplementList);
    routes.put("objectionCode.do", this::objectionCode);
    routes.put("objectionSave.do", this::objectionSave);
    routes.put("lectureReplace.do", this::lectureReplace);
    routes.put("attendList2.do", this::attendList2);
  }

  /** The student whose token the request carries, else error.api.tokeninvalid. */
  Student student(Request request) throws ApiError {
    String token = request.param("token");
    for (Student student : students.values()) {
      if (student.token != null && student.token.equals(token)) {
        return student;
      }
    }
    throw new ApiError("error.api.tokeninvalid");
  }

  /** Logs a student in as the app would, for tests that start with a stored student. */
  String issueToken(Student student) {
    student.token = UUID.randomUUID().toString().replace("-", "");
    return student.token;
  }

  Map<String, Object> studentInfo(Student student) {
    return map("token", student.token, "role", student.role, "user_id", student.id, "user_nm", student.name,
        "user_no", student.number, "carrier_check", student.carrierCheck);
  }

  private Object getToken(Request request) throws ApiError {
    Student student = loginStudent(request);
    if (student.deviceAddress != null && !student.deviceAddress.equals(request.param("maddr"))) {
      throw new ApiError("error.api.incorrect_phone");
    }
    student.deviceAddress = request.param("maddr");
    issueToken(student);
    return studentInfo(student);
  }

  private Object refreshToken(Request request) throws ApiError {
    Student student = student(request);
    issueToken(student);
    return studentInfo(student);
  }

  // ---- registration (phone change, university list, push token, second factor)

  /** The student whose encrypted id and password the request carries. */
  private Student loginStudent(Request request) throws ApiError {
    Student student = students.get(decryptLogin(request.param("id")));
    if (student == null) {
      throw new ApiError("error.api.user_not_found");
    }
    if (!student.password.equals(decryptLogin(request.param("pwd")))) {
      throw new ApiError("error.api.incorrect_pwd");
    }
    return student;
  }

  private Object phoneInit(Request request) throws ApiError {
    Student student = loginStudent(request);
    student.deviceAddress = request.param("maddr");
    return map("result", 1, "value", student.number,
        "result_msg", "Student " + student.number + " is now registered to this phone.");
  }

  private Object univList(Request request) {
    return Arrays.asList(map("univ_cd", university.code, "univ_nm", university.nameKo,
        "univ_nm_en", university.nameEn, "server_url", baseUrl(), "homepage_url", baseUrl() + university.homepage,
        "kakao_url", university.kakaoLink, "kakao_yn", university.kakaoYn, "contact_number", university.contactNumber,
        "nfc_yn", university.nfcYn, "beacon_yn", university.beaconYn, "gps_yn", university.gpsYn,
        "fido_yn", university.fidoYn, "auth_code_yn", university.authCodeYn,
        "carrier_block_yn", university.carrierBlockYn, "not_allowed_msg", university.notAllowedMessage,
        "notice", university.notice));
  }

  private Object saveGcmId(Request request) throws ApiError {
    Student student = student(request);
    student.pushToken = request.param("gcm_id");
    return student.pushToken;
  }

  private Object authCodeCheck(Request request) throws ApiError {
    Student student = student(request);
    if (student.appPassword == null || student.appPassword.isEmpty()) {
      throw new ApiError("error.api.not_setting_apppassword");
    }
    if (!student.appPassword.equals(request.param("auth_code"))) {
      throw new ApiError("error.api.auth_code_incorrect");
    }
    return student.number;
  }

  // ---- clicker, pop quiz, notices

  PopQuizEntry addPopQuizEntry(String studentId, Lecture lecture, String time, String memo) {
    PopQuizEntry entry = new PopQuizEntry();
    entry.studentId = studentId;
    entry.lectureNo = lecture.lectureNo;
    entry.classNo = lecture.classNo;
    entry.time = time;
    entry.memo = memo;
    popQuizEntries.add(entry);
    return entry;
  }

  Notice addNotice(int no, String type, String title, String date, String fileYn, String contents) {
    Notice notice = new Notice();
    notice.no = no;
    notice.type = type;
    notice.title = title;
    notice.date = date;
    notice.fileYn = fileYn;
    notice.contents = contents;
    notices.add(notice);
    return notice;
  }

  /** The lecture named by the request's lno and cno, else error.api.data_not_found. */
  Lecture requestedLecture(Request request) throws ApiError {
    Lecture lecture = lecture(request.intParam("lno"));
    if (lecture == null || lecture.classNo != request.intParam("cno")) {
      throw new ApiError("error.api.data_not_found");
    }
    return lecture;
  }

  ClickerAnswer clickerAnswer(String studentId, int lectureNo, int order) {
    for (ClickerAnswer answer : clickerAnswers) {
      if (answer.studentId.equals(studentId) && answer.lectureNo == lectureNo && answer.order == order) {
        return answer;
      }
    }
    return null;
  }

  private Object clickerSave(Request request) throws ApiError {
    Student student = student(request);
    Lecture lecture = requestedLecture(request);
    if (!isRunningNow(lecture)) {
      throw new ApiError("error.api.clicker_not_time");
    }
    int order = request.intParam("order");
    int number = request.intParam("number");
    if (order < 1 || order > 5 || number < 1 || number > 9) {
      throw new ApiError(2, "");
    }
    ClickerAnswer answer = clickerAnswer(student.id, lecture.lectureNo, order);
    if (answer == null) {
      answer = new ClickerAnswer();
      answer.studentId = student.id;
      answer.lectureNo = lecture.lectureNo;
      answer.classNo = lecture.classNo;
      answer.order = order;
      clickerAnswers.add(answer);
    }
    answer.number = number;
    answer.time = timestamp("HH:mm:ss");
    return "";
  }

  private Object popquizList(Request request) throws ApiError {
    Student student = student(request);
    Lecture lecture = requestedLecture(request);
    List<Object> list = new ArrayList<>();
    for (PopQuizEntry entry : popQuizEntries) {
      if (entry.lectureNo == lecture.lectureNo && entry.classNo == lecture.classNo
          && (entry.studentId == null || entry.studentId.equals(student.id))) {
        list.add(map("lecture_time", entry.time, "lecture_memo", entry.memo));
      }
    }
    if (list.isEmpty()) {
      throw new ApiError(2, "");
    }
    return list;
  }

  private Object popquizSave(Request request) throws ApiError {
    Student student = student(request);
    Lecture lecture = requestedLecture(request);
    addPopQuizEntry(student.id, lecture, timestamp("HH:mm:ss"), request.param("memo"));
    return "";
  }

  /** read_yn is a JSON boolean, as NoticeListFragment reads it (optBoolean). */
  private Object notifyList(Request request) throws ApiError {
    Student student = student(request);
    List<Object> list = new ArrayList<>();
    for (Notice notice : notices) {
      list.add(map("notify_no", notice.no, "notify_type", notice.type, "notify_title", notice.title,
          "file_yn", notice.fileYn, "read_yn", notice.readBy.contains(student.id), "notify_date", notice.date));
    }
    if (list.isEmpty()) {
      throw new ApiError(2, "");
    }
    return list;
  }

  private Object notifyContents(Request request) throws ApiError {
    Student student = student(request);
    for (Notice notice : notices) {
      if (notice.no == request.intParam("notify_no")) {
        if (!notice.readBy.contains(student.id)) {
          notice.readBy.add(student.id);
        }
        return map("notify_no", notice.no, "notify_type", notice.type, "notify_title", notice.title,
            "notify_date", notice.date, "file_yn", notice.fileYn, "notify_contents", notice.contents);
      }
    }
    throw new ApiError("error.api.data_not_found");
  }

  // ---------------------------------------------------------------- settings: push preferences and the Q&A board

  static final List<String> PUSH_KEYS = Arrays.asList("push_attend_yn", "push_middle_yn", "push_leave_yn",
      "push_auth_yn", "push_notify_yn", "push_supplement_yn", "push_objection_yn", "push_change_plan_yn",
      "push_caution_yn", "push_etc_yn");

  QnaArticle addQnaArticle(String writerId, String title, String contents, String date, boolean notice) {
    QnaArticle article = new QnaArticle();
    article.no = nextQnaNo++;
    article.title = title;
    article.contents = contents;
    article.writerId = writerId;
    article.writerName = students.get(writerId).name;
    article.date = date;
    article.notice = notice;
    qnaArticles.add(article);
    return article;
  }

  QnaReply addQnaReply(QnaArticle article, int parentNo, String writerId, String contents, String date) {
    QnaReply reply = new QnaReply();
    reply.no = nextReplyNo++;
    reply.parentNo = parentNo;
    reply.writerId = writerId;
    reply.writerName = students.get(writerId).name;
    reply.contents = contents;
    reply.date = date;
    article.replies.add(reply);
    return reply;
  }

  QnaArticle qnaArticle(int no) {
    for (QnaArticle article : qnaArticles) {
      if (article.no == no) {
        return article;
      }
    }
    return null;
  }

  private Object viewUserPref(Request request) throws ApiError {
    return new LinkedHashMap<>(pushPrefs.get(student(request).id));
  }

  private Object saveUserPref(Request request) throws ApiError {
    Map<String, String> prefs = pushPrefs.get(student(request).id);
    for (String key : PUSH_KEYS) {
      if (request.params.containsKey(key)) {
        prefs.put(key, "Y".equalsIgnoreCase(request.param(key)) ? "Y" : "N");
      }
    }
    return "saved";
  }

  private Object qnaList(Request request) throws ApiError {
    student(request);
    List<Object> list = new ArrayList<>();
    for (QnaArticle article : qnaArticles) {
      if (article.bbsType.equals(request.param("bbsType"))) {
        list.add(map("bbs_no", article.no, "bbs_title", article.title, "write_user_nm", article.writerName,
            "write_date", article.date, "notice_yn", article.notice ? "Y" : "N", "reply_count", article.replies.size()));
      }
    }
    return list;
  }

  /** The article the request names by bbsType and bbsNo, else error.api.data_not_found. */
  QnaArticle qnaArticle(Request request) throws ApiError {
    QnaArticle article = qnaArticle(request.intParam("bbsNo"));
    if (article == null || !article.bbsType.equals(request.param("bbsType"))) {
      throw new ApiError("error.api.data_not_found");
    }
    return article;
  }

  private Object qnaContents(Request request) throws ApiError {
    student(request);
    QnaArticle article = qnaArticle(request);
    List<Object> replies = new ArrayList<>();
    for (QnaReply reply : article.replies) {
      Map<String, Object> row = map("reply_no", reply.no, "reply_contents", reply.contents,
          "delete_yn", reply.deleted ? "Y" : "N", "reply_write_user_nm", reply.writerName,
          "reply_write_date", reply.date, "user_no", reply.writerId);
      if (reply.parentNo != -1) {
        row.put("parent_reply_no", reply.parentNo);
      }
      replies.add(row);
    }
    return map("bbs_no", article.no, "bbs_title", article.title, "write_user_nm", article.writerName,
        "notice_yn", article.notice ? "Y" : "N", "bbs_contents", article.contents, "write_date", article.date,
        "reply_data", replies);
  }

  private Object qnaWrite(Request request) throws ApiError {
    Student student = student(request);
    if (request.param("bbsTitle").trim().isEmpty() || request.param("bbsContents").trim().isEmpty()) {
      throw new ApiError("error.api.data_not_found");
    }
    QnaArticle article = addQnaArticle(student.id, request.param("bbsTitle"), request.param("bbsContents"),
        timestamp("yyyyMMddHHmmss"), false);
    article.bbsType = request.param("bbsType");
    return article.no;
  }

  private Object qnaWriteReply(Request request) throws ApiError {
    Student student = student(request);
    QnaArticle article = qnaArticle(request);
    int parentNo = request.param("parentReplyNo").isEmpty() ? -1 : request.intParam("parentReplyNo");
    if (parentNo != -1 && qnaReply(article, parentNo) == null) {
      throw new ApiError("error.api.data_not_found");
    }
    if (request.param("replyContents").trim().isEmpty()) {
      throw new ApiError("error.api.data_not_found");
    }
    QnaReply reply = addQnaReply(article, parentNo, student.id, request.param("replyContents"),
        timestamp("yyyyMMddHHmmss"));
    return reply.no;
  }

  /** The writer's own live reply the request names, else an error. */
  QnaReply ownReply(Request request) throws ApiError {
    Student student = student(request);
    QnaReply reply = qnaReply(qnaArticle(request), request.intParam("replyNo"));
    if (reply == null) {
      throw new ApiError("error.api.data_not_found");
    }
    if (!reply.writerId.equals(student.id)) {
      throw new ApiError("error.api.auth_is_empty");
    }
    if (reply.deleted) {
      throw new ApiError("error.api.already_processed");
    }
    return reply;
  }

  static QnaReply qnaReply(QnaArticle article, int no) {
    for (QnaReply reply : article.replies) {
      if (reply.no == no) {
        return reply;
      }
    }
    return null;
  }

  private Object qnaModifyReply(Request request) throws ApiError {
    QnaReply reply = ownReply(request);
    if (request.param("replyContents").trim().isEmpty()) {
      throw new ApiError("error.api.data_not_found");
    }
    reply.contents = request.param("replyContents");
    return reply.no;
  }

  private Object qnaRemoveReply(Request request) throws ApiError {
    QnaReply reply = ownReply(request);
    reply.deleted = true;
    return reply.no;
  }

  // ---- lectures: attendance of a lecture, make-up plans, objections, special and make-up lectures

  /**
   * The student's attendance rows of one lecture (lno): one a week, from the seeded history or the entry check,
   * with the exit check's time as leave_time (the middle and exit checks are no rows of their own, their codes
   * mean other states here); result 2 when there are none.
   */
  private Object attendList(Request request) throws ApiError {
    Student student = student(request);
    int lectureNo = request.intParam("lno");
    List<Object> rows = new ArrayList<>();
    for (Attendance a : attendances) {
      if (student.id.equals(a.studentId) && a.lectureNo == lectureNo && a.requestType <= 1) {
        String leaveTime = a.leaveTime == null ? "" : a.leaveTime;
        for (Attendance exit : attendances) {
          if (exit.requestType == 3 && student.id.equals(exit.studentId) && exit.lectureNo == lectureNo
              && exit.classNo == a.classNo && exit.week == a.week) {
            leaveTime = exit.time;
          }
        }
        rows.add(map("lecture_week", a.week, "attend_type", String.valueOf(a.attendType),
            "class_no", String.valueOf(a.classNo), "objection_status", String.valueOf(a.objectionStatus),
            "attend_time", a.time == null ? "" : a.time, "leave_time", leaveTime));
      }
    }
    return rows.isEmpty() ? map("result", 2, "value", "") : rows;
  }

  /** The make-up lectures planned for a cancelled week (lno, cno, lecture_week). */
  private Object supplementList(Request request) throws ApiError {
    student(request);
    List<Object> plans = new ArrayList<>();
    for (SpecialLecture special : specialLectures) {
      if (special.type == 2 && special.forLectureNo == request.intParam("lno")
          && special.forClassNo == request.intParam("cno") && special.forWeek == request.intParam("lecture_week")) {
        plans.add(map("start_time", special.date + special.start.replace(":", "") + "00",
            "end_time", special.date + special.end.replace(":", "") + "00", "room_nm", special.room));
      }
    }
    return plans.isEmpty() ? map("result", 2, "value", "") : plans;
  }

  private Object objectionCode(Request request) throws ApiError {
    student(request);
    List<Object> reasons = new ArrayList<>();
    for (ObjectionReason reason : objectionReasons) {
      reasons.add(map("objection_cd", reason.code, "objection_nm", reason.label));
    }
    return reasons;
  }

  /** Records an objection to one attendance row and puts the row's objection in progress. */
  private Object objectionSave(Request request) throws ApiError {
    Student student = student(request);
    Attendance row = null;
    for (Attendance a : attendances) {
      if (student.id.equals(a.studentId) && a.lectureNo == request.intParam("lno")
          && a.classNo == request.intParam("cno") && a.week == request.intParam("lecture_week")) {
        row = a;
        break;
      }
    }
    if (row == null) {
      throw new ApiError("error.api.data_not_found");
    }
    if (row.objectionStatus == -1 || row.objectionStatus == 3) {
      throw new ApiError("error.api.objection_is_finished");
    }
    ObjectionReason reason = null;
    for (ObjectionReason r : objectionReasons) {
      if (r.code.equals(request.param("objection_cd"))) {
        reason = r;
      }
    }
    if (reason == null) {
      throw new ApiError("error.api.data_not_found");
    }
    Objection objection = new Objection();
    objection.studentId = student.id;
    objection.lectureNo = row.lectureNo;
    objection.classNo = row.classNo;
    objection.week = row.week;
    objection.reasonCode = reason.code;
    objection.text = request.param("objection_text");
    objection.fileName = request.param("file_nm");
    try {
      objection.file = java.util.Base64.getDecoder().decode(request.param("file_data"));
    } catch (IllegalArgumentException e) {
      throw new ApiError("error.api.file_not_found");
    }
    objections.add(objection);
    row.objectionStatus = 2;
    return "ok";
  }

  private Object lectureReplace(Request request) throws ApiError {
    student(request);
    List<Object> list = new ArrayList<>();
    for (SpecialLecture special : specialLectures) {
      list.add(map("lecture_no", special.lectureNo, "curriculum_nm", special.name, "teacher_nm", special.teacher,
          "room_nm", special.room, "lecture_date", special.date, "start_time", special.start, "end_time", special.end,
          "s_lecture_type", String.valueOf(special.type)));
    }
    return list.isEmpty() ? map("result", 2, "value", "") : list;
  }

  /** The student's attendance records of one special or make-up lecture (lno). */
  private Object attendList2(Request request) throws ApiError {
    Student student = student(request);
    List<Object> rows = new ArrayList<>();
    for (Attendance a : attendances) {
      if (student.id.equals(a.studentId) && a.lectureNo == request.intParam("lno")) {
        rows.add(map("attend_type", String.valueOf(a.attendType), "attend_time", a.time == null ? "" : a.time));
      }
    }
    return rows.isEmpty() ? map("result", 2, "value", "") : rows;
  }

  // ---- attendance check (getInfo.json, attendCheck.do, nfcAttend.do)

  /** Minutes after a lecture's start within which an entry check counts as attendance, not lateness. */
  static final int LATE_MINUTES = 20;

  GlobalNotice addGlobalNotice(int no, String title, String contents) {
    GlobalNotice notice = new GlobalNotice();
    notice.no = no;
    notice.title = title;
    notice.contents = contents;
    notice.start = timestampDaysFrom(-1);
    notice.end = timestampDaysFrom(30);
    globalNotices.add(notice);
    return notice;
  }

  static String timestampDaysFrom(int days) {
    return new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).format(new Date(System.currentTimeMillis() + days * 86_400_000L));
  }

  /** Path fields: sNumber, "S", token, "", os, model, version, "as2", day download time, week Y/N, language. */
  private Object getInfo(Request request) throws ApiError {
    String[] fields = request.pathFields;
    Student student = null;
    for (Student candidate : students.values()) {
      if (candidate.token != null && candidate.token.equals(fields[2]) && candidate.number.equals(fields[0])) {
        student = candidate;
      }
    }
    if (student == null) {
      throw new ApiError("error.api.tokeninvalid");
    }
    List<Object> week = new ArrayList<>();
    for (Lecture lecture : lectures) {
      week.add(lectureJson(lecture, student));
    }
    List<Object> today = new ArrayList<>();
    for (Lecture lecture : todaysLectures()) {
      today.add(lectureJson(lecture, student));
    }
    int download = student.weekTimetableSent ? 0 : 1;
    student.weekTimetableSent = true;
    String now = timestamp("yyyyMMddHHmmss");
    String dayDownload = fields[8].startsWith(now.substring(0, 8)) ? "N" : "Y";
    List<Object> notices = new ArrayList<>();
    for (GlobalNotice notice : globalNotices) {
      notices.add(map("global_notify_no", notice.no, "global_notify_title", notice.title,
          "global_notify_contents", notice.contents, "global_notify_start_date", notice.start,
          "global_notify_end_date", notice.end));
    }
    return map("result", 1,
        "version", map("key", VERSION_KEY,
            "essential", map("version", String.valueOf(university.essentialVersion)),
            "latest", map("version", String.valueOf(university.latestVersion)),
            "m_beacon", beacons),
        "weekdata", week,
        "weekdownyn", List.of(map("cur_week", CURRENT_WEEK, "total_week", TOTAL_WEEK, "download", download)),
        "daydownyn", List.of(map("day_download_yn", dayDownload, "curr_time", now)),
        "daydata", today,
        "extendsData", map("global_notify_value", notices));
  }

  /** A lecture as the app's LectureDatabaseHelper.insertLectures reads it, with the student's states this week. */
  Map<String, Object> lectureJson(Lecture lecture, Student student) {
    int seq = 1;
    for (Lecture other : lectures) {
      if (other.dayWeek == lecture.dayWeek && other.start.compareTo(lecture.start) < 0) {
        seq++;
      }
    }
    return map("lecture_no", lecture.lectureNo, "class_no", lecture.classNo, "seq", seq,
        "lecture_type", lecture.lectureType, "cur_week", CURRENT_WEEK, "total_week", TOTAL_WEEK,
        "curriculum_nm", lecture.name, "day_week", String.valueOf(lecture.dayWeek),
        "start_time", lecture.start, "end_time", lecture.end, "room_nm", lecture.room, "room_cd", lecture.roomCd,
        "teacher_nm", lecture.teacher, "ap_type", "N", "battery_date", "", "battery_life", "",
        "start_gyosi", String.valueOf(seq), "end_gyosi", String.valueOf(seq), "attend_use_yn", "Y",
        "auto_attend_yn", "N", "out_check_yn", "Y", "attend_smin", "10", "attend_emin", "10",
        "out_smin", "10", "out_emin", "10", "later_min", String.valueOf(LATE_MINUTES),
        "state_cd_attend", stateCode(student, lecture, 1), "state_cd_middle", stateCode(student, lecture, 2),
        "state_cd_leave", stateCode(student, lecture, 3), "state_cd_cert", "",
        "local_name", List.of(lecture.room), "b_maddr", List.of());
  }

  /** The attend type recorded this week for the student, lecture and request type, or "". */
  String stateCode(Student student, Lecture lecture, int requestType) {
    for (Attendance attendance : attendances) {
      if (attendance.studentId.equals(student.id) && attendance.lectureNo == lecture.lectureNo
          && attendance.classNo == lecture.classNo && attendance.week == CURRENT_WEEK
          && attendance.requestType == requestType) {
        return String.valueOf(attendance.attendType);
      }
    }
    return "";
  }

  /**
   * Records a check of a running lecture: an entry within LATE_MINUTES of the start is attendance (1),
   * a later one lateness (2); the middle check gives 5, the exit check 4.
   */
  Attendance recordAttendance(Student student, Lecture lecture, int requestType) throws ApiError {
    if (!isRunningNow(lecture)) {
      throw new ApiError("error.api.attendance_not_time");
    }
    if (requestType < 1 || requestType > 3) {
      throw new ApiError("error.api.unknown");
    }
    if (!stateCode(student, lecture, requestType).isEmpty()) {
      throw new ApiError("error.api.already_processed");
    }
    Calendar now = now();
    int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    int start = Integer.parseInt(lecture.start.substring(0, 2)) * 60 + Integer.parseInt(lecture.start.substring(3, 5));
    int attendType = requestType == 1 ? (minutes - start <= LATE_MINUTES ? 1 : 2) : requestType == 2 ? 5 : 4;
    Attendance attendance = addAttendance(student.id, lecture.lectureNo, lecture.classNo, CURRENT_WEEK, attendType,
        timestamp("yyyyMMddHHmmss"), "", 1);
    attendance.requestType = requestType;
    return attendance;
  }

  static String verdict(Attendance attendance) {
    switch (attendance.attendType) {
      case 1: return "text.api.attend_check";
      case 2: return "text.api.lateness_check";
      case 5: return "text.api.middle_check_success";
      default: return "text.api.check_out_success";
    }
  }

  /** memo = the app's cipher over userID + account key (the bound device address) + lectureNo + classNo. */
  private Object attendCheck(Request request) throws ApiError {
    Student student = student(request);
    Lecture lecture = lecture(request.intParam("lno"));
    if (lecture == null || lecture.classNo != request.intParam("cno")) {
      throw new ApiError("error.api.data_not_found");
    }
    String expected = student.id + student.deviceAddress + lecture.lectureNo + lecture.classNo;
    String withVersionKey = decrypt(request.param("memo"), VERSION_KEY, BUILT_IN_IV);
    String withBuiltInKey = decrypt(request.param("memo"), BUILT_IN_KEY, BUILT_IN_IV);
    if (withVersionKey == null && withBuiltInKey == null) {
      throw new ApiError("error.api.date_key_invalid");
    }
    if (!expected.equals(withVersionKey) && !expected.equals(withBuiltInKey)) {
      throw new ApiError("error.api.incorrect_phone");
    }
    if (!lecture.authCode.equals(request.param("auth_code"))) {
      throw new ApiError("error.api.auth_code_incorrect");
    }
    Attendance attendance = recordAttendance(student, lecture, request.intParam("attend_request_type"));
    return map("result", 1, "value", verdict(attendance), "attend_type", attendance.attendType,
        "attend_time", attendance.time,
        "attend_result_list", List.of(map("class_no", attendance.classNo, "attend_type", attendance.attendType)));
  }

  /** The entry check of the lecture running now in the room that holds the tag. */
  private Object nfcAttend(Request request) throws ApiError {
    Student student = student(request);
    String tag = request.param("nfc_tag");
    boolean known = false;
    Lecture running = null;
    for (Lecture lecture : lectures) {
      if (lecture.nfcTag.equals(tag)) {
        known = true;
        if (isRunningNow(lecture)) {
          running = lecture;
        }
      }
    }
    if (!known) {
      throw new ApiError("error.api.data_not_found");
    }
    if (running == null) {
      throw new ApiError("error.api.attendance_not_time");
    }
    Attendance attendance = recordAttendance(student, running, 1);
    String day = timestamp("yyyyMMdd");
    return map("result", 1, "value", verdict(attendance), "attend_type", attendance.attendType,
        "attend_time", attendance.time, "curriculum_nm", running.name, "teacher_nm", running.teacher,
        "room_nm", running.room, "start_time", day + running.start.replace(":", "") + "00",
        "end_time", day + running.end.replace(":", "") + "00");
  }

  // ---------------------------------------------------------------- cipher (the app's CipherUtil)

  /** The daily key of the app's AttendanceUtils.buildDailyKey(). */
  static String dailyKey() {
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
    format.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
    return format.format(new Date()) + "DAILY_KEY_SUFFIX";
  }

  /** AES/CBC/PKCS5Padding; key = SHA-256 of the key text, IV = its UTF-8 bytes in 16 bytes. Null when it fails. */
  static String decrypt(String hex, String keyText, String ivText) {
    try {
      byte[] key = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
      byte[] iv = Arrays.copyOf(ivText.getBytes(StandardCharsets.UTF_8), 16);
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
      return new String(cipher.doFinal(fromHex(hex)), StandardCharsets.UTF_8);
    } catch (Exception e) {
      return null;
    }
  }

  /** The login fields: the daily key, with the app's key text (built-in or this server's) as IV. */
  static String decryptLogin(String hex) throws ApiError {
    String plain = decrypt(hex, dailyKey(), BUILT_IN_KEY);
    if (plain == null) {
      plain = decrypt(hex, dailyKey(), VERSION_KEY);
    }
    if (plain == null) {
      throw new ApiError("error.api.date_key_invalid");
    }
    return plain.trim();
  }

  static byte[] fromHex(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }

  // ---------------------------------------------------------------- HTTP

  private void serve(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getRawPath();
      String name = path.substring(path.lastIndexOf('/') + 1);
      String[] pathFields = null;
      if (name.endsWith("@getInfo.json")) {
        pathFields = URLDecoder.decode(name.substring(0, name.indexOf('@')), "UTF-8").split("_", -1);
        name = "getInfo.json";
      }
      Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
      params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
      Request request = new Request(name, params, pathFields);
      calls.add(new Call(name, params));
      Handler handler = routes.get(name);
      if (handler == null) {
        send(exchange, 404, "text/plain", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
        return;
      }
      Object reply;
      synchronized (this) {
        try {
          reply = handler.handle(request);
        } catch (ApiError e) {
          reply = map("result", e.result, "value", e.getMessage());
        }
      }
      if (reply instanceof Raw) {
        send(exchange, 200, ((Raw) reply).contentType, ((Raw) reply).bytes);
        return;
      }
      if (!(reply instanceof Map) || !((Map<?, ?>) reply).containsKey("result")) {
        reply = map("result", 1, "value", reply);
      }
      send(exchange, 200, "application/json; charset=utf-8", toJson(reply).getBytes(StandardCharsets.UTF_8));
    } catch (RuntimeException e) {
      e.printStackTrace();
      send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    }
  }

  private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  static Map<String, String> parseForm(String form) throws IOException {
    Map<String, String> params = new LinkedHashMap<>();
    if (form == null) {
      return params;
    }
    for (String pair : form.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
      String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
      params.put(key, value);
    }
    return params;
  }

  /** The university's homepage: the app hands it the student's token and asks it to go back. */
  static final String HOME_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Stub University</title>"
      + "<script>function setUserLoginToken(token) {"
      + " document.getElementById('state').textContent = token ? 'Signed in' : 'Not signed in'; }"
      + "function setHistoryBack() { if (history.length > 1) { history.back(); }"
      + " else { location.href = 'ucheck://requestPage?pageType=app&nextPage=close'; } }</script></head>"
      + "<body><h1>Stub University</h1><p id=\"state\">Not signed in</p>"
      + "<p><a href=\"ucheck://requestPage?pageType=app&nextPage=close\">Close</a></p></body></html>";

  /** A small solid PNG: the university's logo. */
  static byte[] iconPng() {
    int size = 64;
    ByteArrayOutputStream raw = new ByteArrayOutputStream();
    for (int y = 0; y < size; y++) {
      raw.write(0);
      for (int x = 0; x < size; x++) {
        raw.write(0x2E);
        raw.write(0x7D);
        raw.write(0x32);
      }
    }
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
    java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(size).putInt(size);
    header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
    pngChunk(png, "IHDR", header.array());
    ByteArrayOutputStream compressed = new ByteArrayOutputStream();
    try (java.util.zip.DeflaterOutputStream deflater = new java.util.zip.DeflaterOutputStream(compressed)) {
      deflater.write(raw.toByteArray());
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    pngChunk(png, "IDAT", compressed.toByteArray());
    pngChunk(png, "IEND", new byte[0]);
    return png.toByteArray();
  }

  private static void pngChunk(ByteArrayOutputStream png, String type, byte[] data) {
    java.util.zip.CRC32 crc = new java.util.zip.CRC32();
    crc.update(type.getBytes(StandardCharsets.US_ASCII));
    crc.update(data);
    png.writeBytes(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
    png.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
    png.writeBytes(data);
    png.writeBytes(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
  }

  // ---------------------------------------------------------------- JSON

  static Map<String, Object> map(Object... keysAndValues) {
    Map<String, Object> map = new LinkedHashMap<>();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      map.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    return map;
  }

  static String toJson(Object value) {
    StringBuilder out = new StringBuilder();
    writeJson(out, value);
    return out.toString();
  }

  private static void writeJson(StringBuilder out, Object value) {
    if (value == null) {
      out.append("null");
    } else if (value instanceof Number || value instanceof Boolean) {
      out.append(value);
    } else if (value instanceof Map) {
      out.append('{');
      boolean first = true;
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        if (!first) {
          out.append(',');
        }
        first = false;
        writeJson(out, String.valueOf(entry.getKey()));
        out.append(':');
        writeJson(out, entry.getValue());
      }
      out.append('}');
    } else if (value instanceof Collection) {
      out.append('[');
      boolean first = true;
      for (Object item : (Collection<?>) value) {
        if (!first) {
          out.append(',');
        }
        first = false;
        writeJson(out, item);
      }
      out.append(']');
    } else {
      String text = value.toString();
      out.append('"');
      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);
        switch (c) {
          case '"': out.append("\\\""); break;
          case '\\': out.append("\\\\"); break;
          case '\n': out.append("\\n"); break;
          case '\r': out.append("\\r"); break;
          case '\t': out.append("\\t"); break;
          default:
            if (c < 0x20) {
              out.append(String.format("\\u%04x", (int) c));
            } else {
              out.append(c);
            }
        }
      }
      out.append('"');
    }
  }
}
