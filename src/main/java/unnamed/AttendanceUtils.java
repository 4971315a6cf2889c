package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Holds only static helpers; being abstract, it cannot be created with new.
 */
public abstract class AttendanceUtils {

  /* 지원 기종 */
  public static final String[] supportedModels = {
          "Nexus 5",
          "Nexus 5X",
          "NEXUS 7",
          "TG-L900S",
          "TG-L800S"
  };

  // 파일이 다운로드 폴더에 이미 있다면 고유한 이름 설정
  public static String uniqueFileName(Context context, String originalFileName, String relativePath) {

    String baseName = originalFileName;  // 순수 이름 : 확장자를 뺀 파일명
    String extension = "";                // 확장자를 추출할 변수
    String newFileName = originalFileName; // 새 파일명

    // Only a dot after the first character counts as an extension, so ".env" keeps the whole name
    // as its base and gets no extension.
    int dotIndex = originalFileName.lastIndexOf('.');
    // Splits at the last dot: "archive.tar.gz" gives base "archive.tar" and extension ".gz", so a
    // copy becomes "archive.tar (1).gz".
    if (dotIndex > 0) {
      baseName = originalFileName.substring(0, dotIndex);
      extension = originalFileName.substring(dotIndex);
    }
    // Suffixes start at 1 and rise until the query finds no match: "report.pdf", then "report
    // (1).pdf", then "report (2).pdf".
    int counter = 1;

    // 중복되는 파일명이 없을 때까지 반복
    while (fileExistsInDownloads(context, newFileName, relativePath)) {
      // 파일명에 (숫자) 추가
      newFileName = baseName + " (" + counter + ")" + extension;
      counter++;
    }
    return newFileName;
  }

  // 다운로드 폴더에 이미 파일이 있는지 확인하는 메서드
  public static boolean fileExistsInDownloads(Context context, String originalFileName, String relativePath) {

    ContentResolver resolver = context.getContentResolver(); // 콘텐츠 리졸버 사용
    Uri collection = null; // 컬렉션 초기화
    String[] projection = {MediaStore.Downloads._ID}; // 조회할 정보

    // 안드로이드 버전에 따라 파일 URI 설정
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      // Android 10 이상
      // 다운로드 디렉토리 URI 설정
      collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI;

    } else { // Android 9 이하
      // 파일 URI 설정
      collection = MediaStore.Files.getContentUri("external");
    }

    // 조건 설정
    String selection = MediaStore.Downloads.DISPLAY_NAME + " = ? AND " + MediaStore.Downloads.RELATIVE_PATH + " = ?";
    // 조건에 넣을 값들
    String[] selectionArgs = new String[] { originalFileName, relativePath + "/" }; // 폴더 경로 끝에 "/"를 붙여서 조회

    // 커서 사용
    try (Cursor cursor = resolver.query(collection, projection, selection, selectionArgs, null)) {
      // Any matching row means the name is taken, whatever its MIME type. A null cursor is treated
      // as no file.
      if (cursor != null && cursor.getCount() > 0) { // 해당 경로에 파일이 있으면
        return true; // true 리턴
      }
    }
    // Returns false both when nothing matches and when the query yields no cursor.
    return false; // 커서가 null일 경우도 false 리턴
  }

  /**
   * 바이트 리스트를 다운로드 폴더에 저장하는 메서드
   * @param context 애플리케이션의 Context
   * @param fileBytes 저장할 파일의 바이트 배열
   * @param fileName 파일명
   * @return 저장된 캐시 폴더 파일
   * @throws Exception 파일 저장 중 오류가 발생할 경우 예외를 throw
   */
  public static File saveFileToDownloads(Context context, byte[] fileBytes, String fileName) throws Exception {
    // Files go into a per-app subfolder of Downloads: package "com.example.app" gives
    // "Download/app".
    String relativePath = Environment.DIRECTORY_DOWNLOADS + File.separator + getSimplePackageName(context);
    // The unique name is chosen once and reused for both the Downloads entry and the cache copy,
    // so the two share a file name.
    String uniqueFileName = uniqueFileName(context, fileName, relativePath); // 겹치지 않는 이름을 사용함.

    // Content Resolver 설정
    ContentResolver resolver = context.getContentResolver();
    // 값 설정을 위한 ContentValues 객체
    ContentValues contentValues = new ContentValues();

    contentValues.put(MediaStore.Downloads.DISPLAY_NAME, uniqueFileName); // 전달받은 파일 이름으로 설정
    contentValues.put(MediaStore.Downloads.MIME_TYPE, "*/*"); // MIME 타입 설정 (모든 파일 형식 지원)
    contentValues.put(MediaStore.Downloads.RELATIVE_PATH, relativePath); // 경로 설정

    // 다운로드 폴더에 파일 URI 삽입
    Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
    // Stops before any bytes are written if MediaStore gives no row for the file.
    if (uri == null) {
      throw new Exception("Failed to create new MediaStore record."); // 레코드 생성 실패
    }

    // 삽입한 URI에 파일 출력
    try (OutputStream outputStream = resolver.openOutputStream(uri)) {
      if (outputStream == null) {
        throw new Exception("Failed to get output stream."); // 출력 스트림을 가져오지 못한 경우 처리
      }
      outputStream.write(fileBytes); // 바이트 배열을 파일에 쓰기
    }

    // 캐시 디렉터리에 사본을 만듦.
    File cacheFile = new File(context.getCacheDir(), uniqueFileName);
    // The cache copy is written after the Downloads entry. Writing it replaces any cache file of
    // the same name.
    try (FileOutputStream out = new FileOutputStream(cacheFile)) {
      out.write(fileBytes); // 바이트 배열을 캐시 파일에 쓰기
    }

    // The returned file is the cache copy, not the Downloads entry.
    return cacheFile; // 저장된 캐시 파일 리턴
  }

  /**
   * TextView에서 키워드를 하이라이트 처리하는 함수
   * @param textView 하이라이트 처리를 적용할 TextView
   * @param text 설정할 텍스트
   * @param keyword 하이라이트 처리할 키워드
   * @param keywordColor 하이라이트 처리를 적용할 키워드의 색상
   */
  public static void highlightText(TextView textView, String text, String keyword, int keywordColor) {
    // Setting the buffer type to SPANNABLE is what makes the cast to Spannable below valid.
    textView.setText(text, TextView.BufferType.SPANNABLE); // 스팬 설정

    // An empty keyword, or one longer than the text, leaves the text plain with no spans.
    if (!TextUtils.isEmpty(keyword) && keyword.length() <= text.length()) {
      Spannable spannable = (Spannable) textView.getText(); // 스팬
      Pattern pattern = Pattern.compile("([" + Pattern.quote(keyword) + "G])", Pattern.CASE_INSENSITIVE); // 키워드에 대한 정규식 패턴 생성
      Matcher matcher = pattern.matcher(text); // 텍스트에 대한 정규식 매칭 생성

      int count = 0; // 키워드 매칭된 개수

      // 텍스트 전체를 돌면서 매칭된 개수 세기
      while (matcher.find()) {
        count++;
      }

      int keywordStartIndex = 0; // 키워드 검색 시작 인덱스

      // 매칭될 때마다 해당 키워드 색상 변경
      for (int i = 0; i < count; i++) {
        // 키워드 시작 인덱스부터 찾기, 대소문자 무시.
        int foundIndex = text.toLowerCase().indexOf(keyword.toLowerCase(), keywordStartIndex);
        // When no further occurrence is found, the remaining iterations add nothing.
        if (foundIndex >= 0) { // 유효한 인덱스에 대해 색상 변경
          // 색상 변경
          spannable.setSpan(new ForegroundColorSpan(keywordColor),
                  foundIndex, foundIndex + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

          // The search resumes after the match, so matches never overlap: "aaa" with keyword "aa"
          // highlights only the first two characters.
          keywordStartIndex = foundIndex + keyword.length(); // 키워드의 길이만큼 이동
        }
      }
    }
  }

  /**
   * char 배열을 바이트 배열로 변환하는 메서드
   * @param chars 변환할 char 배열
   * @return 변환된 바이트 배열
   */
  public static byte[] charsToBytes(char[] chars) {

    // A null array returns null, and an empty array returns an empty array.
    if (chars == null) {
      return null;
    }
    byte[] bytes = new byte[chars.length]; // char 배열의 길이만큼의 byte 배열 생성
    for (int i = 0; i < chars.length; i++) {
      // The cast keeps only the low 8 bits of each char: 'A' (0x41) stays 0x41, while '가' (U+AC00)
      // becomes 0x00.
      bytes[i] = (byte) chars[i]; // char를 byte로 형변환하여 저장
    }
    return bytes;
  }

  /**
   * Bitmap 객체를 JPEG 형식의 바이트 배열로 변환하는 메서드
   * @param bitmap 변환할 Bitmap 객체
   * @return JPEG 형식의 바이트 배열
   */
  public static byte[] bitmapToJpegBytes(Bitmap bitmap) {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(); // ByteArrayOutputStream 생성

    // Bitmap을 JPEG 형식으로 압축하여 ByteArrayOutputStream에 저장
    // 그리고 리턴!!!
    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
    // Quality 100 is the highest JPEG setting. JPEG keeps no alpha channel.
    return byteArrayOutputStream.toByteArray();
  }

  /**
   * 지원되는 디바이스인지 확인하는 메서드
   * @return 지원되는 디바이스면 true, 아니면 false
   */
  public static boolean isSupportedDevice() {

    // 지원되는 모델과 현재 디바이스 모델 대조하기
    for (int i = 0; i < supportedModels.length; i++) {
      // This tests whether a list entry contains the device model, not whether they are equal.
      // Model "Nexus 5" matches both "Nexus 5" and "Nexus 5X".
      if (supportedModels[i].toUpperCase().contains(Build.MODEL.toUpperCase())) { // 대소문자 구분 없이 비교
        return true;
      }
    }
    return false;
  }

  /** 기기에 저장된 서버 설정, 계정 설정, 사용자 설정 (식별자)등 각종 내부 설정 초기화 시키는 메서드 */
  public static void resetLocalData(Context context) {

    // 설정 초기화
    AccountStore.getInstance(context).clear();
    // The stores are cleared before the databases are rebuilt, and this happens even if the steps
    // below fail.
    ServerConfig.getInstance(context).clear();
    UserPrefs.getInstance(context).clear();

    // 모든 DB 테이블 초기화
    LectureDatabaseHelper lectureDatabaseHelper = new LectureDatabaseHelper(context, "lecture.sqlite", null, Integer.parseInt(context.getString(R.string.db_version)));
    // Both helpers read their schema version from a string resource. A non-numeric value throws
    // here, before the try block.
    FailedLogDbHelper failedLogDbHelper = new FailedLogDbHelper(context, "log.sqlite", null, Integer.parseInt(context.getString(R.string.log_db_version)));

    // Any failure in deleting the icon or recreating the tables is swallowed, and the method
    // returns normally.
    try { // 내부 저장소에 저장된 CI 이미지 삭제
      File file = new File(context.getFilesDir()+"/icon.png");
      // A missing icon is not an error and is not logged. A failed delete is logged and does not
      // stop the table reset.
      if (file.exists()) { // 파일이 존재할 때만 삭제
        if (file.delete()) { // 파일 삭제
          AppLogger.info("로컬에 저장된 CI 이미지 발견됨. 삭제완료.");
        } else {
          AppLogger.debug("[오류] 로컬에 저장된 CI 이미지가 발견되었으나 삭제에 실패함.");
        }
      }

      // 강의 테이블 초기화
      lectureDatabaseHelper.onUpgrade(lectureDatabaseHelper.getWritableDatabase(), 0, 0);

      // 실패 로그 테이블 초기화
      failedLogDbHelper.onUpgrade(failedLogDbHelper.getWritableDatabase(), 0, 0);

    } catch (Exception e1) {

    } finally {
      // Both helpers are closed whether or not the reset succeeded.
      lectureDatabaseHelper.close();
      failedLogDbHelper.close();
    }
  }


  /**
   * 문자열에서 URL을 추출하여 배열 형태로 반환한다.
   * @param text URL을 추출할 텍스트
   * @return 추출된 URL 배열
   */
  public static String[] extractUrls(String text) {
    // URLs keep their order of appearance, and duplicates are kept.
    List<String> containedUrls = new ArrayList<>(); // URL 리스트

    // URL 패턴 검사
    Matcher urlMatcher = Patterns.WEB_URL.matcher(text);

    // 매칭이 있는 동안
    while (urlMatcher.find()) {
      // 결과 리스트에 URL 추가
      containedUrls.add(urlMatcher.group());
    }

    // 배열 형태로 변환
    String[] urls = new String[containedUrls.size()];
    // When nothing matches, the result is an empty array rather than null.
    urls = containedUrls.toArray(urls);

    return urls; // 배열 리턴!
  }

  /**
   * 날짜별 키값을 만드는 메서드 : yyyyMMdd + 고정 접미사
   * @return 날짜 뒤에 키값 붙은 문자열
   */
  public static String buildDailyKey() {
    // The date is formatted in Seoul time regardless of the device time zone, so the key is eight
    // digits followed by the fixed suffix.
    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
    dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
    return dateFormat.format(new java.util.Date()) + "DAILY_KEY_SUFFIX";
  }

  /**
   * 문자열을 구분자 기반으로 나눠서 리스트로 반환하는 메서드
   * @param text 쪼갤 문자열
   * @param separator 구분자
   * @return 쪼개여진 리스트
   */
  public static ArrayList splitToList(String text, String separator) {

    // The list is raw and holds only String elements.
    ArrayList result = new ArrayList();
    // 유효성 검사
    if (TextUtils.isEmpty(text) || TextUtils.isEmpty(separator)) {
      // A null or empty text, or an empty separator, gives an empty list rather than null.
      return result; // 빈 리스트 반환
    }

    // 구분자로 문자열 분리
    String[] split = text.split(separator);

    // 리스트에 추가
    for (int i = 0; i < split.length; i++) {
      // Entries come from String.split, so the separator is a regular expression and trailing
      // empty parts are dropped. "a,b,," split on "," gives [a, b], and "." as a separator matches
      // every character.
      result.add(split[i]);
    }
    return result;
  }

  /**
   * 해당 앱의 버전 코드를 반환하는 메서드
   * @param context 애플리케이션의 Context
   * @return 버전 코드 정수
   */
  public static int getVersionCode(Context context) {
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      // This is the legacy int version code.
      return pInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // Returns 0 when the package cannot be found.
      return 0;
    }
  }

  /**
   * 해당 단말기의 언어 코드를 반환하는 메소드 <br>
   * - 값이 존재할 경우는 ISO 639 언어 코드 <br>
   * - 값이 없는 경우 : 한국어로 설정
   * @param context 애플리케이션의 Context
   * @return 언어 코드
   */
  public static String getLanguageCode(Context context) {
    String deviceLocale = "";
    // 언어 반환 : 구형 API에서는 안됨.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
      // On Android N and later, only the first locale in the user's list is used.
      deviceLocale = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    } else {
      deviceLocale = context.getResources().getConfiguration().locale.getLanguage();
    }

    if (!TextUtils.isEmpty(deviceLocale)) { // 언어 반환 성공시

      if (deviceLocale.contains("한국")) { // 한국어로 반환될 경우
        return "ko";
      } else { // 한글이 아닐 경우
        // Underscores and hyphens are removed and the result is trimmed.
        return deviceLocale.replace("_", "").replace("-", "").trim();
      }
    } else { // 언어 반환 실패시
      // An empty language falls back to "ko".
      return "ko"; // 한국어 리턴
    }
  }

  /**
   * 키 설정날짜가 오늘기준 날짜인지 확인하는 메서드
   * @param context 애플리케이션의 Context
   * @return 키가 오늘날짜기준 설정되었다면 true, 아니면 false
   */
  public static boolean isDailyKeyToday(Context context) {

    String dailyKey = AccountStore.getInstance(context).getDailyKey(); // 날짜 키 획득

    // Today is taken in Seoul time, as buildDailyKey and the server's times are, whatever the
    // device time zone.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd"); // 날짜 식 생성
    dateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
    String nowDate = dateFormat.format(new Date()); // 오늘 날짜 획득

    // Only the leading eight-digit date is compared, not the suffix.
    if (!TextUtils.isEmpty(dailyKey) && dailyKey.startsWith(nowDate)) { // 오늘날짜로 설정되어있다면
      return true; // true 리턴
    } else { // 오늘날짜로 설정되어있지 않다면
      return false; // false 리턴
    }
  }

  /**
   * 애플리케이션 패키지 경로 반환하는 메서드 <br>
   * ex) com.example.app 에서 마지막 접두사를 추출함. 즉, app 반환
   * @param context Context
   * @return 애플리케이션 패키지 이름
   */
  public static String getSimplePackageName(Context context) {
    // 패키지 이름 조회
    String packageName = context.getPackageName();

    // . 아이콘 위치 획득
    int nLastDotPosition = packageName.lastIndexOf('.');

    // 패키지 명의 마지막 접두사만 추출
    if (nLastDotPosition != -1) {
      // Keeps the text after the last dot: "com.example.app" gives "app". A name without a dot is
      // returned whole.
      packageName = packageName.substring(nLastDotPosition + 1);
    }
    return packageName;
  }

  /** 출석 유형을 문자열로 변환하는 메서드 */
  public static String getAttendTypeTag(Context context, int nAttendType) {
    // 근태 유형에 따라 태그 설정
    String attendTypeTag;
    // Only codes 1, 2, 3, 4 and 6 have tags. Code 5 and every other value get the unknown-type
    // string.
    switch (nAttendType) {
      case 1:
        attendTypeTag = context.getString(R.string.attend_normal_lecture_tag);
        break;
      case 2:
        attendTypeTag = context.getString(R.string.attend_suppliment_lecture_tag);
        break;
      case 3:
        attendTypeTag = context.getString(R.string.attend_rest_lecture_tag);
        break;
      case 4:
        attendTypeTag = context.getString(R.string.attend_special_lecture_tag);
        break;
      case 6:
        attendTypeTag = context.getString(R.string.attend_rest_official_tag);
        break;
      default: // 알수없는 근태유형일 경우
        attendTypeTag = context.getString(R.string.unknown_status_type_string);
    }
    return attendTypeTag;
  }

  /**
   * 파일의 MIME 타입을 리턴하는 함수
   * @param context 애플리케이션의 Context
   * @param uri 파일 URI
   * @return 파일의 MIME 타입
   */
  public static String getMimeType(Context context, Uri uri) {
    // The result can be null when the resolver knows no type or the extension is not recognised. A
    // URI with no scheme fails on getScheme().equals.
    String mimeType = null;

    // uri가 콘텐츠 스킴일 경우
    if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
      // 콘텐츠 리졸버 획득
      ContentResolver contentResolver;
      contentResolver = context.getContentResolver();

      // 콘텐츠 리졸버에 저장된 데이터로부터 MIME 타입 추출
      mimeType = contentResolver.getType(uri);
    } else { // 콘텐츠 URI가 아닌 경우

      // URI로부터 확장자 추출
      String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());

      // 확장자로부터 MIME 타입 추출
      mimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
    }
    return mimeType;
  }

  /**
   * 이미지 리사이즈
   * @param bitmap 대상 이미지
   * @param pxSize 리사이즈해서 나갈 px 사이즈
   * @param isWidth 너비를 픽셀사이즈를 기준으로 설정할지 결정
   * @return 만약 리사이즈 완료가 되었거나, 애초에 요구 사이즈보다 작다면 리턴, 아니면 원본 리턴.
   */
  public static Bitmap scaleBitmap(Bitmap bitmap, int pxSize, boolean isWidth) {

    // null이 아니고 [픽셀 사이즈 사이즈보다 큰 경우]만 진행
    if(bitmap != null && (isWidth ? bitmap.getWidth() : bitmap.getHeight()) >= pxSize) {
      // Scaling runs only when the chosen side is at least pxSize, so the image never grows.
      AppLogger.debug("비트맵 리사이즈 필요, 가로 : "+bitmap.getWidth()+" 세로 : "+bitmap.getHeight());

      // 알맞게 높이 결정
      int imageScaledWidth = 0; // 스케일링 가로
      int imageScaledHeight = 0; // 스케일링 세로

      float scale;

      // 4000x3000 with pxSize 1000 gives scale 0.25 and 1000x750. With isWidth false the scale is
      // 1000/3000, giving 1333x1000 after truncation.
      if(isWidth) { // 너비로 크기 재지정
        scale = (float) pxSize / bitmap.getWidth();
        imageScaledWidth = pxSize; // 가로 설정
        imageScaledHeight = (int) (bitmap.getHeight()*scale); // 세로 설정
      } else { // 높이로 크기 재지정
        scale = (float) pxSize / bitmap.getHeight();
        imageScaledHeight = pxSize; // 세로
        imageScaledWidth = (int) (bitmap.getWidth()*scale);
      }

      // 재지정한 값으로 리사이즈 작업 수행
      Bitmap imageScaled = null;
      // A side that truncates to 0 makes createScaledBitmap throw. 2000x1 scaled to width 1000
      // gives height 0, and the original bitmap is returned.
      try {
        imageScaled = Bitmap.createScaledBitmap(bitmap, imageScaledWidth, imageScaledHeight, true);
        AppLogger.debug("이미지 파일을 가로 : "+imageScaledWidth+" 세로 : "+imageScaledHeight+" 로 리사이즈했습니다.");
      } catch (Exception e) {
        AppLogger.debug("이미지 파일 리사이즈 실패 : "+e.getMessage());
        return bitmap; // 원본 비트맵 리턴
      }
      return imageScaled; // 리사이즈된 비트맵 리턴!
    } else {
      // null일때는 null 그대로 리턴, 그리고 비트맵의 사이즈가 원하는 사이즈보다 작을 때는 원본을 그대로 리턴
      if (bitmap != null) {
        AppLogger.debug("비트맵 리사이즈 불필요, 가로 : "+bitmap.getWidth()+" 세로 : "+bitmap.getHeight());
      }

      // Null is returned as null, and a bitmap whose chosen side is smaller than pxSize is
      // returned unchanged.
      return bitmap;
    }
  }

  /**
   * api에서 설정한 에러 메세지를 스트링으로 처리하는 메소드
   * @param err : 에러 값
   * @return 에러 메세지
   */
  public static String getApiErrorMessage(String err, Context context) {

    // Codes are compared ignoring case and must match exactly, so the order of the branches does
    // not change the result.
    String result = ""; // 스트링 결과 값

    // 흔히 발생하는 오류만 미리 빼두고, 기타 나머지는 default로 처리
    if (TextUtils.isEmpty(err)) { // 이 경우는 err이 안넘어온 경우
      // A missing code gives an empty string, not the generic message.
      result = "";
    } else if ("error.api.data_not_found".equalsIgnoreCase(err)) { // 데이터를 찾을 수 없을 때
      result = context.getString(R.string.error_api_data_not_found);
    } else if ("error.api.system_err".equalsIgnoreCase(err)) { // 서버내부오류
      result = context.getString(R.string.error_api_system_err);
    } else if ("error.api.unknown".equalsIgnoreCase(err)) { // 알수없는 오류
      result = context.getString(R.string.error_api_unknown);
    } else if ("error.api.tokeninvalid".equalsIgnoreCase(err)) { // 세션 만료
      result = context.getString(R.string.error_api_tokeninvalid);
    } else if ("error.api.incorrect_id_pwd".equalsIgnoreCase(err)) { // 아이디나 비밀번호가 틀린 경우
      result = context.getString(R.string.error_api_incorrect_id_pwd);
    } else if ("error.api.user_not_found".equalsIgnoreCase(err)) { // 사용자를 찾을 수 없음
      result = context.getString(R.string.error_api_user_not_found);
    } else if ("error.api.auth_is_empty".equalsIgnoreCase(err)) { // auth_is_empty
      result = context.getString(R.string.error_api_auth_is_empty);
    } else if ("error.api.phone_change_finished".equalsIgnoreCase(err)) { // phone_change_finished
      result = context.getString(R.string.error_api_phone_change_finished);
    } else if ("error.api.phone_change_ing".equalsIgnoreCase(err)) { // phone_change_ing
      result = context.getString(R.string.error_api_phone_change_ing);
    } else if ("error.api.incorrect_phone".equalsIgnoreCase(err)) { // 등록된 기기와 다른 기기에요
      result = context.getString(R.string.error_api_incorrect_phone);
    } else if ("error.api.location_auth_failed".equalsIgnoreCase(err)) { // 위치 인증 실패
      result = context.getString(R.string.error_api_location_auth_failed);
    } else if ("error.api.attendance_not_time".equalsIgnoreCase(err)) { // 출석이 가능한 시간이 아니에요
      result = context.getString(R.string.error_api_attendance_not_time);
    } else if ("error.api.already_processed".equalsIgnoreCase(err)) { // 이미 처리됨
      result = context.getString(R.string.error_api_already_processed);
    } else if ("error.api.room_is_different".equalsIgnoreCase(err)) { // Room is different
      result = context.getString(R.string.error_api_room_is_different);
    } else if ("error.api.attend_info_is_null".equalsIgnoreCase(err)) { // attend_info_is_null
      result = context.getString(R.string.error_api_attend_info_is_null);
    } else if ("error.api.lecture_is_cancel".equalsIgnoreCase(err)) { // lecture_is_cancel
      result = context.getString(R.string.error_api_lecture_is_cancel);
    } else if ("error.api.no_out_check".equalsIgnoreCase(err)) { // no_out_check
      result = context.getString(R.string.error_api_no_out_check);
    } else if ("error.api.not_allowed_time".equalsIgnoreCase(err)) { // 허용된 시간이 아님
      result = context.getString(R.string.error_api_not_allowed_time);
    } else if ("error.api.no_generated_auth_code".equalsIgnoreCase(err)) { // no_generated_auth_code
      result = context.getString(R.string.error_api_no_generated_auth_code);
    } else if ("error.api.pass_auth_time".equalsIgnoreCase(err)) { // pass_auth_time
      result = context.getString(R.string.error_api_pass_auth_time);
    } else if ("error.api.auth_code_incorrect".equalsIgnoreCase(err)) { // auth_code_incorrect
      result = context.getString(R.string.error_api_auth_code_incorrect);
    } else if ("error.api.data_is_duplicate".equalsIgnoreCase(err)) { // data_is_duplicate
      result = context.getString(R.string.error_api_data_is_duplicate);
    } else if ("error.api.mac_dup_check".equalsIgnoreCase(err)) { // mac_dup_check
      result = context.getString(R.string.error_api_mac_dup_check);
    } else if ("error.api.clicker_not_time".equalsIgnoreCase(err)) { // clicker_not_time
      result = context.getString(R.string.error_api_clicker_not_time);
    } else if ("error.api.date_expire".equalsIgnoreCase(err)) { // date_expire
      result = context.getString(R.string.error_api_date_expire);
    } else if ("error.api.date_key_invalid".equalsIgnoreCase(err)) { // date_key_invalid
      result = context.getString(R.string.error_api_date_key_invalid);
    } else if ("error.api.middle_check_no_start".equalsIgnoreCase(err)) { // middle_check_no_start
      result = context.getString(R.string.error_api_middle_check_no_start);
    } else if ("error.api.login_limit".equalsIgnoreCase(err)) { // login_limit
      result = context.getString(R.string.error_api_login_limit);
    } else if ("error.api.change_phone_in_progress".equalsIgnoreCase(err)) { // change_phone_in_progress
      result = context.getString(R.string.error_api_change_phone_in_progress);
    } else if ("error.api.change_phone_today_stop".equalsIgnoreCase(err)) { // change_phone_today_stop
      result = context.getString(R.string.error_api_change_phone_today_stop);
    } else if ("error.api.not_setting_apppassword".equalsIgnoreCase(err)) { // not_setting_apppassword
      result = context.getString(R.string.error_api_not_setting_apppassword);
    } else if ("error.api.file_not_found".equalsIgnoreCase(err)) { // file_not_found
      result = context.getString(R.string.error_api_file_not_found);
    } else if ("error.api.supplement_not_found".equalsIgnoreCase(err)) { // supplement_not_found
      result = context.getString(R.string.error_api_supplement_not_found);
    } else if ("error.api.login_not_available".equalsIgnoreCase(err)) { // login_not_available
      result = context.getString(R.string.error_api_login_not_available);
    } else if ("error.api.incorrect_id".equalsIgnoreCase(err)) { // incorrect_id
      result = context.getString(R.string.error_api_incorrect_id);
    } else if ("error.api.incorrect_pwd".equalsIgnoreCase(err)) { // incorrect_pwd
      result = context.getString(R.string.error_api_incorrect_pwd);
    } else if ("error.api.not_yet_available".equalsIgnoreCase(err)) { // not_yet_available
      result = context.getString(R.string.error_api_not_yet_available);
    } else if ("error.api.objection_is_finished".equalsIgnoreCase(err)) { // objection_is_finished
      result = context.getString(R.string.error_api_objection_is_finished);
    } else if ("error.api.need_update".equalsIgnoreCase(err)) { // need_update
      result = context.getString(R.string.error_api_need_update);
    } else if ("error.api.api_is_untested".equalsIgnoreCase(err)) { // api_is_untested
      result = context.getString(R.string.error_api_api_is_untested);
    } else if ("error.api.suspension_account".equalsIgnoreCase(err)) { // suspension_account
      result = context.getString(R.string.error_api_suspension_account);
    } else if ("error.api.uos.incorrect_pwd".equalsIgnoreCase(err)) { // uos.incorrect_pwd
      result = context.getString(R.string.error_api_uos_incorrect_pwd);
    } else if ("text.api.server_check".equalsIgnoreCase(err)) { // 서버 설정 성공
      result = context.getString(R.string.text_api_server_check);
    } else if ("text.api.attend_check".equalsIgnoreCase(err)) { // 출석체크 성공
        result = context.getString(R.string.text_api_attend_check);
    } else if ("text.api.attend_processed".equalsIgnoreCase(err)) { // 출석처리 성공
      result = context.getString(R.string.text_api_attend_processed);
    } else if ("text.api.lateness_check".equalsIgnoreCase(err)) { // 지각체크 성공
      result = context.getString(R.string.text_api_lateness_check);
    } else if ("text.api.lateness_processed".equalsIgnoreCase(err)) { // 지각처리 성공
      result = context.getString(R.string.text_api_lateness_processed);
    } else if ("text.api.absence_check".equalsIgnoreCase(err)) { // 결석체크 성공
      result = context.getString(R.string.text_api_absence_check);
    } else if ("text.api.absence_processed".equalsIgnoreCase(err)) { // 결석처리 성공
      result = context.getString(R.string.text_api_absence_processed);
    } else if ("text.api.middle_check_success".equalsIgnoreCase(err)) { // 중간체크 성공
      result = context.getString(R.string.text_api_middle_cheked);
    } else if ("text.api.check_out_success".equalsIgnoreCase(err)) { // 퇴실 체크
      result = context.getString(R.string.text_api_check_out_success);
    }
    else { // API 결과 값이 새로운 에러코드로, 설정 되지 않았을 때
      // An unlisted code shows the generic prefix with the raw code, for example the prefix
      // followed by " : error.api.foo".
      result = context.getString(R.string.error_api_another_api_code)+" : "+err;
    }
    return result;
  }

  /**
   * JSONArray를 구분자를 기반으로 텍스트로 변환하는 메서드
   * @param jsonArray 변환할 JSONArray
   * @param separator 구분자로 사용할 문자열
   * @return 변환된 텍스트
   */
  public static String joinJsonArray(JSONArray jsonArray, String separator) {
    StringBuilder result = new StringBuilder(""); // 스트링 빌더
    try {
      // A null or empty array, or an empty separator, gives an empty string.
      if (jsonArray != null && !TextUtils.isEmpty(separator) && jsonArray.length() > 0) { // jsonArray가 null이 아니고, separator가 제공되었다면
        for (int i = 0; i < jsonArray.length(); i++) {
          // Empty elements are skipped: ["a", "", "b"] joined with "," gives "a,b".
          if (!TextUtils.isEmpty(jsonArray.getString(i))) { // 해당 문자열이 null, 공백이 아닐경우
            // 앞에 붙은 문자열이 있다면 구분자를 먼저 붙여줌
            if (result.length() > 0) {
              result.append(separator);
            }

            result.append(jsonArray.getString(i)); // 해당 문자열을 붙이고
          }
        }
      }
    } catch (Exception e) {
      // On failure, the text built up to that point is returned.
      AppLogger.debug("[오류] JSON Array 직렬화 실패 : "+e.getMessage());
    }
    return result.toString(); // 결과 값 리턴
  }

  /** 요일을 받아대응되는 요일문자열을 반환하는 메서드 :@param day - 1 ~ 7 (1: 일요일) */
  public static String getDayName(int day, Context context) {
    // Expects the Calendar day constants, where SUNDAY is 1 and SATURDAY is 7. Any other value
    // returns null.
    switch (day) {
      case Calendar.SUNDAY:
        return context.getString(R.string.day_string_sun);
      case Calendar.MONDAY:
        return context.getString(R.string.day_string_mon);
      case Calendar.TUESDAY:
        return context.getString(R.string.day_string_tue);
      case Calendar.WEDNESDAY:
        return context.getString(R.string.day_string_wed);
      case Calendar.THURSDAY:
        return context.getString(R.string.day_string_thu);
      case Calendar.FRIDAY:
        return context.getString(R.string.day_string_fri);
      case Calendar.SATURDAY:
        return context.getString(R.string.day_string_sat);
      default:
        return null;
    }
  }

  /** 요일을 받아대응되는 요일 약칭 문자열을 반환하는 메서드 : 요일 - "1" - "7" 까지 (1: 일요일) */
  public static String getShortDayName(String day, Context context) {
    // The map is rebuilt on every call. Keys are the strings "1" to "7", and any other input,
    // including null, returns null.
    Map<String, String> shortDayStringList = new HashMap<>();

    shortDayStringList.put("1", context.getString(R.string.day_string_sun_short));
    shortDayStringList.put("2", context.getString(R.string.day_string_mon_short));
    shortDayStringList.put("3", context.getString(R.string.day_string_tue_short));
    shortDayStringList.put("4", context.getString(R.string.day_string_wed_short));
    shortDayStringList.put("5", context.getString(R.string.day_string_thu_short));
    shortDayStringList.put("6", context.getString(R.string.day_string_fri_short));
    shortDayStringList.put("7", context.getString(R.string.day_string_sat_short));

    return shortDayStringList.get(day);
  }

  /** 상태 명을 반환하는 메서드 */
  public static String getAttendStateTag(Context context, int nAttendState) {
    String[] attendStateList = {
            context.getString(R.string.attend_state_tag_failed), // 미처리
            context.getString(R.string.attend_state_tag_attend), // 출석
            context.getString(R.string.attend_state_tag_lateness), // 지각
            context.getString(R.string.attend_state_tag_not_attend), // 결석
            context.getString(R.string.attend_state_tag_leave),
            context.getString(R.string.attend_state_tag_half),
    };
    // Valid states are 0 to 5 in the order above. Any other value throws
    // ArrayIndexOutOfBoundsException.
    return attendStateList[nAttendState];
  }

  /**
   * 종합뷰에 표시되는 이의신청 상태값을 스트링 값으로 변환
   * @param objectionState : 종합뷰 리스트에서 넘어온 이의신청 상태
   * @return 이의신청 상태값
   */
  public static String getObjectionStateText(Context context, int objectionState) {

    // State 4 gives an empty string. State 0 and every other value get the unknown-type string.
    switch(objectionState) {
      case 3: // 이의신청 완료
        return context.getString(R.string.objection_done);
      case 2: // 이의신청 처리중
        return context.getString(R.string.objection_processing);
      case 1: // 이의신청 가능한 근태데이터
        return context.getString(R.string.objection_nothing);
      case -1: // 이의신청 불가능한 근태데이터
        return context.getString(R.string.objection_disable);
      case 4: // 표시하지 않음
        return "";
      default: // 알수없는 근태유형일 경우
        return context.getString(R.string.unknown_status_type_string);
    }
  }

  /** 애플리케이션 버전 텍스트를 반환하는 메서드 : @param context - 앱 리소스 가져오기 위함 */
  public static String getAppVersionText(Context context) {
    // 버전 표시 접두 문자열 반환
    String appName = context.getString(R.string.app_version);

    // 버전 이름과 버전 코드
    String appVersion = "1.0.15";
    String appMiniVersion = "16";

    // The version text is fixed here and does not read getVersionCode. It reads as the prefix
    // followed by "1.0.15(16)".
    return appName+appVersion+"("+appMiniVersion+")";
  }

  /**
   * 바이트 리스트에 첨부된 파일을 외부 디스크 다운로드 폴더에 저장하는 메서드
   * @param bytes 파일의 바이트 리스트
   * @param fileName 파일명
   * @return 저장된 파일
   * @throws IOException : 파일 저장 실패
   */
  public static File saveFileToExternalStorage(byte[] bytes, String fileName) throws IOException {
    // 다운로드 폴더 경로 설정
    String saveDirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
    // The name is used as given, so an existing file of that name is truncated and overwritten.
    String fullPath = saveDirPath + "/" + fileName;
    File file = new File(fullPath);

    // 파일 생성
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(bytes); // write bytes to file
    }
    // 파일 리턴!
    return file;
  }

  /**
   * 첨부파일 열기
   * @param file 열 파일
   * @param context context 컨텍스트
   */
  public static void openFile(File file, Context context) {

    // A null or missing file is only logged, and no activity is started.
    if (file != null && file.exists()) {

      // 콘텐츠 URI 획득
      Uri uri = FileProvider.getUriForFile(context,
              context.getPackageName() + ".fileprovider", file);

      // The authority is the package name plus ".fileprovider". getUriForFile throws
      // IllegalArgumentException for a file outside the provider's configured paths.
      String mimeType = AttendanceUtils.getMimeType(context, uri); // mimeType 획득

      Intent intent = new Intent(Intent.ACTION_VIEW); // 인텐트 생성
      intent.setDataAndType(uri, mimeType); // 콘텐츠 uri 설정
      // The intent flag grants read access to whichever activity receives the intent.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 읽기 권한 부여

      // 모든 앱에 대해 URI 접근 권한 부여
      if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        // 파일 공유 가능한 패키지 반환
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Before Android N, every package that can handle the intent is given read access
        // explicitly.
        for (ResolveInfo info : resInfoList) {
          context.grantUriPermission(info.activityInfo.packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION); // 해당 패키지에 읽기 권한 부여
        }
      }
      // Launch failures are logged and not rethrown, so the caller cannot tell whether the file
      // opened.
      try {
        context.startActivity(intent);
      } catch (ActivityNotFoundException e) {
        // 파일을 열 수 있는 앱이 없을 경우 예외 처리
        AppLogger.info("Cannot open file: No application found to handle this file type. " + e.getMessage());
      } catch (Exception e) {
        // 예상치 못한 예외 처리
        AppLogger.debug("Cannot open file: An unexpected error occurred. " + e.getMessage());
      }

    } else {
      // 파일이 유효하지 않을 경우 예외 처리
      AppLogger.debug("File does not exist or is null.");
    }
  }

  /**
   * ACTION_VIEW 액션 플래그를 사용해서 특정 URL을 열도록 하는 메서드
   * @param context Context
   * @param url 열 URL
   */
  public static void openUrl(Context context, String url) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.setData(Uri.parse(url)); // 전달받은 URL 설정
    // There is no catch here, so ActivityNotFoundException reaches the caller when no app can open
    // the URL.
    context.startActivity(intent);
  }

  /**
   * 전달받은 비트맵을 png 형식으로 변환하고, 특정 경로에 저장하는 함수
   * @param bitmap 전달받은 비트맵
   * @param strFilePath 저장할 경로 (파일명 포함)
   */
  public static void saveBitmapAsPng(Bitmap bitmap, String strFilePath) {

    File fileCacheItem = new File(strFilePath); // 파일 생성
    OutputStream out = null;

    // Failures are printed and not thrown, so the caller cannot tell whether the file was written.
    try {
      // The return value is ignored, and an existing file at the path is overwritten by the
      // stream.
      fileCacheItem.createNewFile(); // 파일 생성
      out = new FileOutputStream(fileCacheItem);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); // 파일에 저장
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (out != null) {
          out.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

}
