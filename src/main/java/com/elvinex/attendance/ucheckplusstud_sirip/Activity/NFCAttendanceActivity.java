/*
 * Handles one NFC attendance check-in. onCreate reads the MAC, tag and type extras, finishes at
 * once if the MAC or tag is empty, and otherwise calls requestNfcAttendance. That method first
 * needs a stored server URL and complete user info; if either is missing it clears the session and
 * sends the user to RegistUnivActivity. Otherwise it shows the progress row, beeps, vibrates and
 * posts the token with the NFC values. The response's result field chooses the error path or the
 * success path, and showResult swaps the progress row for the result row.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.AccountStore;
import unnamed.AppLogger;
import unnamed.AttendanceUtils;
import unnamed.ServerConfig;
import unnamed.UserPrefs;

public class NFCAttendanceActivity extends BaseFragmentActivity
{

	public Button mConfirmBtn;
	public ImageView mResultIcon;
	public LinearLayout mProgressRowLl;
	public LinearLayout mResultRowLl;
	public TextView mResultMsgTv;

	/**
	 * Plays at most one stream at a time; it is loaded in onCreate and released in onDestroy.
	 */
	public SoundPool mSoundPool;
	public int mBeepSoundId;
	public Context mContext;

	public String mNfcMac;
	public String mNfcTag;
	public String mNfcType;

	public final int requestTimeout = 10 * 1000;  //10초

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setInfoBarVisibility(View.GONE);
		setBottomBarVisibility(View.GONE);
		setToolbarVisibility(View.GONE);

		setContentView(R.layout.nfc_attendance_activity);
		mContext = this;

		mProgressRowLl = (LinearLayout) findViewById(R.id.nfc_progress_row_ll);
		mResultRowLl = (LinearLayout) findViewById(R.id.nfc_result_row_ll);
		mResultIcon = (ImageView) findViewById(R.id.nfc_result_icon_iv);
		mResultMsgTv = (TextView) findViewById(R.id.nfc_result_msg_tv);
		mConfirmBtn = (Button) findViewById(R.id.nfc_confirm_btn);
		mConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NFCAttendanceActivity.this.finish();
			}
		});

		// The beep plays on the ring stream, so its loudness follows the ring volume.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
		mBeepSoundId = mSoundPool.load(this, R.raw.beep, 1);

		requestQueue = Volley.newRequestQueue(mContext);
		// With one retry and a backoff multiplier of 1.0, Volley doubles the timeout for the
		// second try: 10 000 ms, then 20 000 ms, so about 30 seconds pass before the error
		// listener runs.
		retryPolicy = new DefaultRetryPolicy(requestTimeout, 1, 1.0f);

		Intent intent = getIntent();
		mNfcMac = intent.getExtras().getString("NFC_MAC");
		mNfcTag = intent.getExtras().getString("NFC_TAG");
		mNfcType = intent.getExtras().getString("NFC_TYPE");

		// TextUtils.isEmpty is true for both null and "", so a missing or blank MAC or tag ends
		// the screen without sending a request. The type is not checked.
		if(TextUtils.isEmpty(mNfcMac) || TextUtils.isEmpty(mNfcTag)) {
			AppLogger.error("nfc data is null, terminated.");
			finish();
		} else {
			requestNfcAttendance();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mSoundPool.release();
	}

	/**
	 * True only when the student name, token and student number are all non-empty; getParams sends
	 * this same token.
	 */
	private boolean hasRequiredUserInfo() {
		UserPrefs userPrefs = UserPrefs.getInstance(mContext);
		String studentName = userPrefs.getStudentName();
		String token = userPrefs.getToken();
		String sNumber = userPrefs.getSNumber();
		return !TextUtils.isEmpty(studentName) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(sNumber);
	}

	/**
	 * Clears the stored user prefs, resets the server config and nulls the account token before
	 * routing to registration. CLEAR_TASK together with NEW_TASK empties the back stack, so back
	 * cannot return here.
	 */
	private void clearSessionAndRegister() {
		AppLogger.info("토큰 무효 처리 실시");
		UserPrefs userPrefs = UserPrefs.getInstance(mContext);
		userPrefs.clear();

		ServerConfig serverConfig = ServerConfig.getInstance(mContext);
		serverConfig.reset();

		AccountStore.getInstance(mContext).setToken(null);

		Intent intent = new Intent(mContext, RegistUnivActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		NFCAttendanceActivity.this.startActivity(intent);
		NFCAttendanceActivity.this.finish();
	}

	/**
	 * Synchronized on the activity. The lock covers only building and queueing the request; the
	 * listeners run later, when Volley delivers the response.
	 */
	public final synchronized void requestNfcAttendance()
	{
		final ServerConfig serverConfig = ServerConfig.getInstance(mContext);
		String serverUrl = serverConfig.getServerUrl();
		// Without a server URL and user info, no request is sent and the session is cleared
		// instead.
		if(TextUtils.isEmpty(serverUrl) || !hasRequiredUserInfo()) {
			AppLogger.error("requestNfcAttend Error : 대학 또는 사용자 정보가 없습니다.");
			clearSessionAndRegister();
			return;
		}
		// Hides any earlier result before showing progress, so a repeat call starts from the
		// spinner state.
		mResultRowLl.setVisibility(View.GONE);
		mProgressRowLl.setVisibility(View.VISIBLE);

		String requestUrl = serverUrl + "/sacApp2/nfcAttend.do";
		AppLogger.info("requestNfcAttend url : " + requestUrl);

		// Arguments: volume 1.0 on both channels, priority 0, loop 0 (play once), rate 1.0.
		mSoundPool.play(mBeepSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		vibrate(100);

		Request<String> request = new StringRequest(Request.Method.POST, requestUrl,
				new Response.Listener<String>() {
					@Override
					@SuppressWarnings("unchecked")
					public void onResponse(String response) {
						try {
							AppLogger.info("requestNfcAttend : " + response.toString());

							JSONObject jsonObject = new JSONObject(response);

							// optInt gives 0 when result is missing or not a number, so such a
							// response takes the error branch.
							int result = jsonObject.optInt("result");
							switch (result) {
								case 0:
									// optString gives "" when value is missing, which leads to the
									// log-only else branch below.
									String errValue = jsonObject.optString("value");

									if (!TextUtils.isEmpty(errValue)) {

										// 🔹 최초 오류 메시지 표시
										Toast.makeText(mContext, AttendanceUtils.getApiErrorMessage(errValue, mContext), Toast.LENGTH_SHORT).show();
										
										// Matched without regard to case. These two codes skip the
										// result row and force re-registration, after the toast
										// above has already shown the mapped message.
										if ("error.api.tokeninvalid".equalsIgnoreCase(errValue) || "error.api.incorrect_phone".equalsIgnoreCase(errValue)) {
											clearSessionAndRegister();
											return;
										}

										String msg = AttendanceUtils.getApiErrorMessage(errValue, mContext);
										showResult(0, msg);
									} else {
										// Only logged; showResult is not called here, so the
										// progress row stays on screen.
										AppLogger.error("[오류] Value 가 null");
									}
									break;
								case 1:
									// On success, value is also mapped through getApiErrorMessage,
									// and that text is both shown as the judgement and spoken.
									String judgement = AttendanceUtils.getApiErrorMessage(jsonObject.optString("value"), mContext);
									String attendTime = jsonObject.optString("attend_time");
									String lectureName = jsonObject.optString("curriculum_nm");
									String teacherName = jsonObject.optString("teacher_nm");
									String classroom = jsonObject.optString("room_nm");
									String startTime = jsonObject.optString("start_time");
									String endTime = jsonObject.optString("end_time");
									int attendCode = jsonObject.optInt("attend_type");

									/**
									 * 강의 시간표 표시
									 */
									String lectureTime = "";
									String judgementTime = "";
									try {
										// Server times use 14 digits in the form yyyyMMddHHmmss. A
										// start ending in 090000 and an end ending in 103000 give
										// lectureTime "09:00~10:30".
										SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
										Date attendSrc = dataFormat.parse(attendTime);
										Date startSrc = dataFormat.parse(startTime);
										Date endSrc = dataFormat.parse(endTime);

										dataFormat.applyPattern("HH:mm");
										String startStr = dataFormat.format(startSrc);
										String endStr = dataFormat.format(endSrc);
										lectureTime = startStr + '~' + endStr;

										dataFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
										judgementTime = dataFormat.format(attendSrc);

									} catch (Exception e) {
										// All three parses run before any formatting, so one bad
										// timestamp leaves both lectureTime and judgementTime
										// empty while the rest of the message is still built.
										AppLogger.error("시간대 파싱에 실패했습니다. : " + e.getMessage());
									}

									/**
									 * 결과 아이콘 표시
									 */
									int resourceId = R.drawable.x_red;
									// attend_type 1 and 4 give a green check, and 2 and 5 give a
									// red check. 0, 3, a missing value and any other code keep the
									// red X.
									switch (attendCode) {
										case 0:
											break;
										case 1:
											resourceId = R.drawable.check_green;
											break;
										case 2:
											resourceId = R.drawable.check_red;
											break;
										case 3:
											break;
										case 4:
											resourceId = R.drawable.check_green;
											break;
										case 5:
											resourceId = R.drawable.check_red;
											break;
										default:
											break;
									}

									// Each line is a label from string resources followed by the
									// raw value, so an empty field leaves only the label.
									String judgementLine = getString(R.string.nfc_judgement);
									judgementLine += judgement;

									String judgementTimeLine = getString(R.string.nfc_judgement_time);
									judgementTimeLine += judgementTime;

									String lectureNameLine = getString(R.string.nfc_lecture_name);
									lectureNameLine += lectureName;

									String lectureTimeLine = getString(R.string.nfc_lecture_time);
									lectureTimeLine += lectureTime;

									String teacherNameLine = getString(R.string.nfc_teacher_name);
									teacherNameLine += teacherName;

									String roomNameLine = getString(R.string.nfc_room_name);
									roomNameLine += classroom;

									String resultMsg = judgementLine + "\n" + judgementTimeLine + "\n\n"
											+ lectureNameLine + "\n" + lectureTimeLine + "\n" + teacherNameLine + "\n" + roomNameLine + "\n";

									speak(judgement);
									showResult(resourceId, resultMsg);
									break;
								// Any other result code does nothing, which leaves the progress
								// row visible.
								default:
									break;
							}
						} catch (Exception e) {
							// A body that is not JSON, or any other exception in the handler, ends
							// with the network error text and the red X.
							showResult(0, getString(R.string.network_error));
							AppLogger.error("[오류] 대학 정보 요청 예외 : " + e.getMessage());
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppLogger.error("[오류] 출결 요청 실패 : " + error.getMessage());
						// Runs on an HTTP error, or once the retry policy gives up; it looks the
						// same to the user as a parse failure.
						showResult(0, getString(R.string.network_error));
					}
				}
		) {
			@Override
			public Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				UserPrefs userPrefs = UserPrefs.getInstance(mContext);
				params.put("token", userPrefs.getToken());
				params.put("nfc_mac", mNfcMac);
				params.put("nfc_tag", mNfcTag);
				params.put("nfc_type", mNfcType);

				return params;
			}
		};
		request.setRetryPolicy(retryPolicy);
		requestQueue.add(request);
	}

	/**
	 * An iconRes of 0 means the red X, so showResult(0, msg) looks the same as
	 * showResult(R.drawable.x_red, msg).
	 */
	public final void showResult(int iconRes, String msg) {
		mProgressRowLl.setVisibility(View.GONE);
		mResultIcon.setImageResource(iconRes == 0 ? R.drawable.x_red : iconRes);
		mResultMsgTv.setText(msg);
		mResultRowLl.setVisibility(View.VISIBLE);
	}

}
