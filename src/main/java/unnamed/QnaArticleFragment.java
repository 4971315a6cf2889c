/*
 * Shows one Q&A board article with its threaded replies and lets the user add, edit and delete
 * replies, each through a form-encoded Volley POST to the configured server. onCreateView binds
 * the views and starts reloadArticle, which sends requestArticle; bindArticle fills the header
 * fields and hands reply_data to addReplies, which orders the replies with sortRepliesByHierarchy
 * and adds one ReplyRowCustomView per reply. Each row's listener calls back into
 * requestModifyReply, requestDeleteReply or requestWriteReReply, and the confirm button of their
 * success dialogs calls reloadArticle again. The request methods share progressDialog and the
 * articleLoading guard through dismissProgressDialog. A token or phone error code in any response
 * clears the stored session and moves to the registration screen.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.VO_QnaBoard.QnaArticleRowItem;
import com.elvinex.attendance.ucheckplusstud_sirip.View.ReplyCustomView.ReplyRowCustomView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QnaArticleFragment extends BaseFragment {

	/**
	 * Holds one ReplyRowCustomView per reply in display order; bindArticle empties it before
	 * refilling, so a reload replaces the rows instead of adding a second copy.
	 */
	public LinearLayout replyContainer;
	public TextView bbsNoView;
	public TextView titleView;
	public TextView noticeView;
	public TextView writerView;
	public TextView dateView;
	public TextView replyCountLabel;
	public EditText contentsView;
	public EditText replyInput;
	public Button replySendButton;
	/**
	 * Each request method assigns a new dialog here, and dismissProgressDialog closes whichever
	 * one the field holds at that moment.
	 */
	public ProgressDialog progressDialog;
	public QnaArticleRowItem articleItem;
	/**
	 * Starts false, so the first reloadArticle call goes through; it stays true from reloadArticle
	 * until dismissProgressDialog runs.
	 */
	public boolean articleLoading;

	/**
	 * requestArticle and the send button read articleItem.articleNo, and only this constructor
	 * sets articleItem.
	 */
	public QnaArticleFragment(QnaArticleRowItem articleItem) {
		super();
		this.articleItem = articleItem;
	}

	public QnaArticleFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootview = inflater.inflate(R.layout.qnaboard_view_fragment, null);
		// bindViews ends by calling reloadArticle, so the article request is sent as soon as the
		// view exists.
		bindViews(rootview);

		return rootview;
	}

	private void bindViews(View rootview) {
		
		replyContainer = (LinearLayout) rootview
				.findViewById(R.id.qna_article_reply_container_view_ll);
		bbsNoView = (TextView) rootview
				.findViewById(R.id.qna_article_bbs_no_view_tv);
		titleView = (TextView) rootview
				.findViewById(R.id.qna_article_bbs_title_view_tv);
		noticeView = (TextView) rootview
				.findViewById(R.id.qna_article_is_notice_yn_view_tv);
		writerView = (TextView) rootview
				.findViewById(R.id.qna_article_write_user_nm_view_tv);
		dateView = (TextView) rootview
				.findViewById(R.id.qna_article_write_date_view_tv);
		replyCountLabel = (TextView) rootview
				.findViewById(R.id.qna_article_reply_count_label_tv);
		contentsView = (EditText) rootview
				.findViewById(R.id.qna_article_write_contents_view_tv);
		replyInput = (EditText) rootview
				.findViewById(R.id.qna_article_reply_root_et);
		replySendButton = (Button) rootview
				.findViewById(R.id.qna_article_reply_root_send_btn);
		
		// This button posts a reply to the article itself; replies to a reply come from the row
		// views' listener instead.
		replySendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Read once at tap time and captured as final, so the confirm callback sends this
				// text even though the field is cleared before the request goes out.
				final String replyText = replyInput.getText().toString();

				// Only null or zero-length text stops here; text made only of spaces is not empty
				// and goes on to the confirmation dialog.
				if (TextUtils.isEmpty(replyText)) {
					Toast.makeText(
							getContext(),
							getContext().getString(
									R.string.qna_article_write_input_text),
							Toast.LENGTH_SHORT).show();
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(getContext().getString(R.string.dialog_tag));
				builder.setMessage(getContext().getString(
						R.string.qna_article_reply_confirm_new_re_reply));
				// Not cancelable, so the dialog closes only through its confirm or cancel button.
				builder.setCancelable(false);
				builder.setPositiveButton(getContext().getString(R.string.confirm_btn),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								replyInput.setText("");
								// The empty third argument is sent as parentReplyNo; rows built in
								// addReplies call this same method with a reply number in that
								// place.
								requestWriteReReply("qna",
										String.valueOf(articleItem.articleNo),
										"", replyText);
							}
						});
				builder.setNegativeButton(getContext().getString(R.string.cancel_btn),
						null);
				// Showing a dialog on an activity that is finishing can fail because its window is
				// going away, so the dialog is then skipped.
				if (!getActivity().isFinishing()) {
					builder.show();
				}
			}
		});
		// Called after every view is bound, because bindArticle writes into these fields when the
		// response arrives.
		reloadArticle();
	}

	/**
	 * Ends the session after a token or phone error. It shows the message, closes the progress
	 * dialog, clears the stored preferences and the account, then starts the registration
	 * activity. NEW_TASK together with CLEAR_TASK replaces the whole back stack, and finish()
	 * removes this activity, so Back cannot return to the article.
	 */
	private void redirectToLogin() {

		notifyMessage(getString(R.string.error_api_tokeninvalid));
		dismissProgressDialog();
		UserPrefs.getInstance(getContext()).clear();
		AccountStore.getInstance(getContext()).setAccount(null);
		Intent intent = new Intent(getContext(), RegistStudActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		getActivity().finish();
	}

	public void reloadArticle() {
		
		// articleLoading is the reload guard. requestArticle runs only while it is false,
		// and only dismissProgressDialog sets it back, so a call made while a request is in flight
		// does nothing.
		if (!articleLoading) {
			
			articleLoading = true;
			// The keyboard is hidden before loading, using the window token of whichever view has
			// focus; with nothing focused there is no keyboard to hide.
			View view = getActivity().getCurrentFocus();
			
			if (view != null) {					
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			
			requestArticle();
		}
	}

	/**
	 * The null and isShowing checks let this run more than once for one request. That happens when
	 * redirectToLogin calls it and the finally block calls it again.
	 */
	private void dismissProgressDialog () {
		
		if (progressDialog != null && progressDialog.isShowing()) {
			
			progressDialog.dismiss();
		}
		
		// Resetting here re-arms reloadArticle. When the confirm button of a success dialog is
		// tapped after this has run, the article and its replies are reloaded.
		articleLoading = false;
	}
	
	/**
	 * Posts token, bbsType, bbsNo, replyNo and locale to qnaRemoveReply.do while a progress dialog
	 * is shown. The response's result field chooses the path: 0 means failure with an error code
	 * in value, and 1 means success with a dialog. Any other result matches no case, and the
	 * response only closes the progress dialog.
	 */
	public final void requestDeleteReply(final String bbsType, final String bbsNo,
			final String replyNo) {

		progressDialog = ProgressDialog.show(
				getContext(),
				getString(R.string.system_in_progress),
				getString(R.string.system_in_request) + "\n"
						+ getString(R.string.waiting));

		String serverUrl = ServerConfig.getInstance(getContext()).getServerUrl();

		Request<String> sr = new StringRequest(Request.Method.POST, serverUrl
				+ "/sacApp2/qnaRemoveReply.do",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							AppLogger.debug("requestDeleteReply : "
									+ response.toString());
							JSONObject processResult = new JSONObject(response);
							// optInt returns 0 when result is missing or not a number, so a body
							// without it goes down the failure path.
							int result = processResult.optInt("result");
							switch (result) {
							case 0:
								final String value = processResult.optString("value");
								// A failure with no error code has nothing to map, so the generic
								// network message is shown.
								if (TextUtils.isEmpty(value)) {

									notifyMessage(getString(R.string.network_error));
									Toast.makeText(getContext(),
											getString(R.string.network_error),
											Toast.LENGTH_SHORT).show();
									break;

								}
								String str;

								// Both codes are compared ignoring case and end the session. Any
								// other code is turned into a user message by
								// AttendanceUtils.getApiErrorMessage and logged.
								if ("error.api.tokeninvalid"
										.equalsIgnoreCase(value)
										|| "error.api.incorrect_phone"
												.equalsIgnoreCase(value)) {

									redirectToLogin();

								} else {

									str = AttendanceUtils.getApiErrorMessage(
											value, getContext());
									notifyMessage(str);
									Toast.makeText(getContext(), str,
											Toast.LENGTH_SHORT).show();
									AppLogger
											.error("[오류] 리플 삭제 통신 실패 , result : "
													+ result
													+ " msg : "
													+ value.toString());
								}
								break;
							case 1:

								notifyMessage(getString(R.string.qna_article_reply_deleted_successfully));
								
								AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
								builder.setTitle(getString(R.string.dialog_tag));
								builder.setMessage(getString(R.string.qna_article_reply_deleted_successfully));
								builder.setCancelable(false);
								builder.setPositiveButton(getString(R.string.confirm_btn),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {

												// The progress dialog is already dismissed by the
												// time this is tapped, so articleLoading is false
												// and the article is reloaded to show the change.
												reloadArticle();
											}
										});
								if (!getActivity().isFinishing()) {
									builder.show();
								}
								break;
							}
						} catch (Exception e) {
							AppLogger.error("[오류] Reply 삭제 통신 예외 발생 : "
									+ e.getMessage());
							notifyMessage(getString(R.string.network_error));
						} finally {
							// Runs on every outcome of the listener, including the login redirect,
							// so the dialog closes and reloadArticle is re-armed.
							dismissProgressDialog();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						// Volley calls this when no usable response arrives, such as a timeout, a
						// connection failure or an error status. The same message goes to both
						// notifyMessage and a toast.
						notifyMessage(getString(R.string.network_error));
						Toast.makeText(getContext(), getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
					}
				}) {

			@Override
			public Map<String, String> getParams() {

				final HashMap<String, String> param = new HashMap<String, String>();

				param.put("token", UserPrefs.getInstance(getContext()).getToken());
				param.put("bbsType", bbsType);
				param.put("bbsNo", bbsNo);
				param.put("replyNo", replyNo);
				param.put("locale", AttendanceUtils.getLanguageCode(getContext()));

				// the token is left out of the log
				HashMap<String, String> logParam = new HashMap<String, String>(param);
				logParam.remove("token");
				AppLogger.error("delete reply : " + logParam.toString());

				return param;
			}
		};

		// retryPolicy, requestTag and requestQueue come from BaseFragment. Giving every request
		// the same tag lets the queue cancel them together with cancelAll(tag).
		sr.setRetryPolicy(retryPolicy);
		sr.setTag(requestTag);

		requestQueue.add(sr);
	}

	/**
	 * Same flow as requestDeleteReply, posting replyContents as well to qnaModifyReply.do. Unlike
	 * the other three request methods, a failure with an empty value here shows only the toast and
	 * does not call notifyMessage.
	 */
	public final void requestModifyReply(final String bbsType, final String bbsNo,
			final String replyNo, final String replyContents) {

		progressDialog = ProgressDialog.show(
				getContext(),
				getString(R.string.system_in_progress),
				getString(R.string.system_in_request) + "\n"
						+ getString(R.string.waiting));

		String serverUrl = ServerConfig.getInstance(getContext()).getServerUrl();

		Request<String> sr = new StringRequest(Request.Method.POST, serverUrl
				+ "/sacApp2/qnaModifyReply.do",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							AppLogger.debug("requestModifyReply : "
									+ response.toString());
							JSONObject processResult = new JSONObject(response);
							int result = processResult.optInt("result");
							switch (result) {
							case 0:
								final String value = processResult.optString("value");
								if (TextUtils.isEmpty(value)) {

									Toast.makeText(getContext(),
											getString(R.string.network_error),
											Toast.LENGTH_SHORT).show();
									break;

								}
								String str;

								if ("error.api.tokeninvalid"
										.equalsIgnoreCase(value)
										|| "error.api.incorrect_phone"
												.equalsIgnoreCase(value)) {

									redirectToLogin();

								} else {

									str = AttendanceUtils.getApiErrorMessage(
											value, getContext());
									notifyMessage(str);
									Toast.makeText(getContext(), str,
											Toast.LENGTH_SHORT).show();
									AppLogger
											.error("[오류] 리플 수정 통신 실패 , result : "
													+ result
													+ " msg : "
													+ value.toString());
								}
								break;
							case 1:
								notifyMessage(getString(R.string.qna_article_reply_modified_successfully));
								
								AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
								builder.setTitle(getString(R.string.dialog_tag));
								builder.setMessage(getString(R.string.qna_article_reply_modified_successfully));
								builder.setCancelable(false);
								builder.setPositiveButton(getString(R.string.confirm_btn),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {

												// The confirm button's own label is passed to
												// notifyMessage before the reload.
												notifyMessage(getString(R.string.confirm_btn));
												// articleLoading is already reset here, so this
												// reloads the article.
												reloadArticle();
											}
										});
								if (!getActivity().isFinishing()) {
									builder.show();
								}
								break;
							}
						} catch (Exception e) {
							AppLogger.error("[오류] Reply 수정 통신 예외 발생 : "
									+ e.getMessage());
							notifyMessage(getString(R.string.network_error));
						} finally {
							dismissProgressDialog();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						notifyMessage(getString(R.string.network_error));
						Toast.makeText(getContext(), getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
					}
				}) {

			@Override
			public Map<String, String> getParams() {

				final HashMap<String, String> param = new HashMap<String, String>();

				param.put("token", UserPrefs.getInstance(getContext()).getToken());
				param.put("bbsType", bbsType);
				param.put("bbsNo", bbsNo);
				param.put("replyNo", replyNo);
				param.put("replyContents", replyContents);
				param.put("locale", AttendanceUtils.getLanguageCode(getContext()));

				// the token is left out of the log
				HashMap<String, String> logParam = new HashMap<String, String>(param);
				logParam.remove("token");
				AppLogger.error("modify reply : " + logParam.toString());

				return param;
			}
		};

		sr.setRetryPolicy(retryPolicy);
		sr.setTag(requestTag);

		requestQueue.add(sr);
	}

	/**
	 * Posts a new reply to qnaWriteReply.do. The send button calls it with an empty parentReplyNo,
	 * and a row's onReReplySend calls it with the number of the reply being answered. Success and
	 * failure are handled as in requestDeleteReply.
	 */
	public final void requestWriteReReply(final String bbsType, final String bbsNo,
			final String parentReplyNo, final String replyContents) {

		progressDialog = ProgressDialog.show(
				getContext(),
				getString(R.string.system_in_progress),
				getString(R.string.system_in_request) + "\n"
						+ getString(R.string.waiting));

		String serverUrl = ServerConfig.getInstance(getContext()).getServerUrl();

		Request<String> sr = new StringRequest(Request.Method.POST, serverUrl
				+ "/sacApp2/qnaWriteReply.do",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							AppLogger.debug("requestReReply : " + response.toString());
							JSONObject processResult = new JSONObject(response);
							int result = processResult.optInt("result");
							switch (result) {
							case 0:
								final String value = processResult.optString("value");
								if (TextUtils.isEmpty(value)) {

									notifyMessage(getString(R.string.network_error));
									Toast.makeText(getContext(),
											getString(R.string.network_error),
											Toast.LENGTH_SHORT).show();
									break;

								}
								String str;

								if ("error.api.tokeninvalid"
										.equalsIgnoreCase(value)
										|| "error.api.incorrect_phone"
												.equalsIgnoreCase(value)) {

									redirectToLogin();

								} else {

									str = AttendanceUtils.getApiErrorMessage(
											value, getContext());
									notifyMessage(str);
									Toast.makeText(getContext(), str,
											Toast.LENGTH_SHORT).show();
									AppLogger
											.error("[오류] 새로운 리플 등록 통신 실패 , result : "
													+ result
													+ " msg : "
													+ value.toString());
								}
								break;
							case 1:
								notifyMessage(getString(R.string.qna_article_reply_write_successfully));
								
								AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
								builder.setTitle(getString(R.string.dialog_tag));
								builder.setMessage(getString(R.string.qna_article_reply_write_successfully));
								builder.setCancelable(false);
								builder.setPositiveButton(getString(R.string.confirm_btn),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {

												// articleLoading is already reset here, so this
												// reloads the article and the new reply appears.
												reloadArticle();
											}
										});
								if (!getActivity().isFinishing()) {
									builder.show();
								}
								break;
							}
						} catch (Exception e) {
							AppLogger.error("[오류] Re Reply 예외 발생 : " + e.getMessage());
							notifyMessage(getString(R.string.network_error));
						} finally {
							dismissProgressDialog();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						notifyMessage(getString(R.string.network_error));
						Toast.makeText(getContext(), getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
					}
				}) {

			@Override
			public Map<String, String> getParams() {

				final HashMap<String, String> param = new HashMap<String, String>();

				param.put("token", UserPrefs.getInstance(getContext()).getToken());
				param.put("bbsType", bbsType);
				param.put("bbsNo", bbsNo);
				param.put("parentReplyNo", parentReplyNo);
				param.put("replyContents", replyContents);
				param.put("locale", AttendanceUtils.getLanguageCode(getContext()));

				// the token is left out of the log
				HashMap<String, String> logParam = new HashMap<String, String>(param);
				logParam.remove("token");
				AppLogger.error("write re reply : " + logParam.toString());

				return param;
			}
		};

		sr.setRetryPolicy(retryPolicy);
		sr.setTag(requestTag);

		requestQueue.add(sr);
	}

	/**
	 * Fetches the article from qnaContents.do, with bbsType fixed to "qna" and bbsNo taken from
	 * articleItem. Unlike the reply methods, success shows no dialog: the value object goes
	 * straight to bindArticle, and the finally block then re-arms reloadArticle.
	 */
	public final void requestArticle() {

		progressDialog = ProgressDialog.show(
				getContext(),
				getString(R.string.system_in_progress),
				getString(R.string.system_in_request) + "\n"
						+ getString(R.string.waiting));

		String serverUrl = ServerConfig.getInstance(getContext()).getServerUrl();

		Request<String> sr = new StringRequest(Request.Method.POST, serverUrl
				+ "/sacApp2/qnaContents.do",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							AppLogger.debug("requestQnaContents : " + response.toString());
							JSONObject processResult = new JSONObject(response);
							int result = processResult.optInt("result");
							switch (result) {
							case 0:
								final String value = processResult.optString("value");
								if (TextUtils.isEmpty(value)) {

									notifyMessage(getString(R.string.network_error));
									Toast.makeText(getContext(),
											getString(R.string.network_error),
											Toast.LENGTH_SHORT).show();
									break;

								}
								String str;

								if ("error.api.tokeninvalid"
										.equalsIgnoreCase(value)
										|| "error.api.incorrect_phone"
												.equalsIgnoreCase(value)) {

									redirectToLogin();

								} else {

									str = AttendanceUtils.getApiErrorMessage(
											value, getContext());
									notifyMessage(str);
									Toast.makeText(getContext(), str,
											Toast.LENGTH_SHORT).show();
									AppLogger
											.error("[오류] QNA 글목록 통신 실패 , result : "
													+ result
													+ " msg : "
													+ value.toString());
								}
								break;
							case 1:
								// optJSONObject returns null when value is missing or is not an
								// object. Then nothing is bound, and the views keep what they
								// showed before.
								final JSONObject articleResponse = processResult.optJSONObject("value");
								if (articleResponse != null) {
									
									bindArticle(articleResponse);
								}
								break;
							}
						} catch (Exception e) {
							AppLogger.error("[오류] 글 보기 예외 발생 : " + e.getMessage());
							notifyMessage(getString(R.string.network_error));
						} finally {
							dismissProgressDialog();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						notifyMessage(getString(R.string.network_error));
						Toast.makeText(getContext(), getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
					}
				}) {

			@Override
			public Map<String, String> getParams() {

				final HashMap<String, String> param = new HashMap<String, String>();

				param.put("token", UserPrefs.getInstance(getContext()).getToken());
				param.put("bbsType", "qna");
				param.put("bbsNo", String.valueOf(articleItem.articleNo));
				// These parameters are not logged, unlike those of the three reply requests.
				param.put("locale", AttendanceUtils.getLanguageCode(getContext()));

				return param;
			}
		};

		sr.setRetryPolicy(retryPolicy);
		sr.setTag(requestTag);

		requestQueue.add(sr);
	}

	/**
	 * Fills the header views from the article JSON and rebuilds the reply rows. A missing key
	 * reads as an empty string through optString, so that view is shown blank.
	 */
	public final void bindArticle(JSONObject articleResponse) {

		replyContainer.removeAllViews();
		
		bbsNoView.setText(articleResponse.optString("bbs_no"));
		titleView.setText(articleResponse.optString("bbs_title"));
		writerView.setText(articleResponse.optString("write_user_nm"));
		
		String isNotice = articleResponse.optString("notice_yn");
		// Only "Y", in any case, shows the notice tag. Empty, "N" or any other value clears the
		// view.
		if (TextUtils.isEmpty(isNotice) || !isNotice.equalsIgnoreCase("Y")) {
			
			noticeView.setText("");
		} else {
			
			noticeView.setText(getString(R.string.qna_article_notice_tag));
		}
		
		contentsView.setText(articleResponse.optString("bbs_contents"));
		
		String date = articleResponse.optString("write_date");
		
		SimpleDateFormat datef = null;
		
		// TextUtils.isDigitsOnly returns true for an empty string, so the isEmpty test is what
		// blanks a missing date. Any non-digit character also leaves the date blank.
		if (TextUtils.isEmpty(date) || !TextUtils.isDigitsOnly(date)) {
			
			dateView.setText("");
		} else {
			
			// One formatter is used for both steps: it parses the yyyyMMddHHmmss input, then
			// applyPattern switches it to output. A 14-digit value is shown as yyyy-MM-dd
			// HH:mm:ss.
			datef = new SimpleDateFormat("yyyyMMddHHmmss");
			
			try {
				
				Date d = datef.parse(date);
				datef.applyPattern("yyyy-MM-dd HH:mm:ss");
				dateView.setText(datef.format(d));
			} catch (Exception e) {
				
				dateView.setText("");
			}
		}
		
		// The label is reset on every bind, because the count below is appended to it. Without the
		// reset, each reload would add another count.
		replyCountLabel.setText(getString(R.string.qna_article_reply_label));
			
		try {
			
			JSONArray replyArray = articleResponse.optJSONArray("reply_data");
			// optInt gives 0 when bbs_no is missing or not numeric. This value is passed on as
			// each reply's bbsNo.
			int bbsNo = articleResponse.optInt("bbs_no");
			
			if (replyArray != null) {
				
				// With three entries in reply_data the label reads as the label text followed by "
				// (3)". With no reply_data, the label has no count and the container stays empty.
				replyCountLabel.append(" (" + replyArray.length() + ")");

				addReplies(replyArray, bbsNo);
			}
			
		} catch (Exception e) {
			
			AppLogger.error("failed to parse reply_data");
		}
	}

	/**
	 * Turns each reply_data element into a QnaReplyItem and puts the items in thread order with
	 * sortRepliesByHierarchy. It then adds one ReplyRowCustomView per item, whose listener
	 * forwards modify, delete and reply actions to this fragment's request methods.
	 */
	public final void addReplies (JSONArray reply_data, int bbsNo) {
			
		ArrayList<QnaReplyItem> replyList = new ArrayList<QnaReplyItem>();
		
		try {
			
			QnaReplyItem r;
			
			for (int i = 0; i < reply_data.length(); i++) {
				
				r = new QnaReplyItem();
				
				r.bbsNo = bbsNo;
				// reply_no defaults to 0 when missing, while the next line defaults a missing
				// parent_reply_no to -1. sortRepliesByHierarchy treats -1 as a reply made directly
				// to the article.
				r.replyNo = reply_data.getJSONObject(i).optInt("reply_no");
				r.parentReplyNo = reply_data.getJSONObject(i).optInt("parent_reply_no", -1);
				r.replyContents = reply_data.getJSONObject(i).optString("reply_contents");
				r.deleteYn = reply_data.getJSONObject(i).optString("delete_yn");
				r.writeUserName = reply_data.getJSONObject(i).optString("reply_write_user_nm");
				r.writeDate = reply_data.getJSONObject(i).optString("reply_write_date");
				r.userNo = reply_data.getJSONObject(i).optString("user_no");
				
				replyList.add(r);
			}
			
			// sortRepliesByHierarchy removes items from replyList as it places them, so replyList
			// is empty afterwards and only resortedList is used.
			ArrayList<QnaReplyItem> resortedList = sortRepliesByHierarchy(replyList);
			
			ReplyRowCustomView replyViewer = null;
			
			for (int i = 0; i < resortedList.size(); i++) {
				
				replyViewer = new ReplyRowCustomView(getContext(), resortedList.get(i));
				
				// The row supplies bbsType and the numbers as strings. This fragment adds nothing
				// and starts the matching request directly.
				replyViewer.setOnReplyEventListener(new ReplyRowCustomView.ReplyEventListener() {
					
					@Override
					public void onReplyModify(String bbsType, String bbsNo,
							String replyNo, String replyContents) {
						
						requestModifyReply(bbsType, bbsNo, replyNo, replyContents);
					}
					
					@Override
					public void onReplyDelete(String bbsType, String bbsNo, String replyNo) {
						
						requestDeleteReply(bbsType, bbsNo, replyNo);
					}
					
					@Override
					public void onReReplySend(String bbsType, String bbsNo, String parentReplyNo, String replyContents) {
						
						requestWriteReReply(bbsType, bbsNo, parentReplyNo, replyContents);
					}
				});
				
				replyContainer.addView(replyViewer);
			}
			

		} catch (Exception e) {
			AppLogger.error("failed to make reply data : " + e.getMessage());
		}
	}
	
	/**
	 * Sort the reply list by date ascending with depth
	 */
	public final void sortByDepthThenDate(ArrayList<QnaReplyItem> replyList) {

		if (replyList == null || replyList.size() == 0) {

			return;
		}

		Collections.sort(replyList, new Comparator<QnaReplyItem>() {

			@Override
			public int compare(QnaReplyItem leftValue, QnaReplyItem rightValue) {

				SimpleDateFormat df;
				// A new formatter is made on every comparison.
				df = new SimpleDateFormat("yyyyMMddHHmmss");

				try {

					// Each side is first lifted to its ancestor at the other's depth (a reply comes
					// before its own replies), then both to the ancestors that share a parent, so
					// whole subtrees move together and only siblings are ordered by date, ascending.
					int leftDepth = leftValue.depth, rightDepth = rightValue.depth;
					while (leftValue.depth > rightDepth) leftValue = parentOf(leftValue);
					while (rightValue.depth > leftDepth) rightValue = parentOf(rightValue);
					// Here one side is the other's ancestor, and the shallower one sorts first.
					// For depths 2 and 0 this returns 2, so the deeper reply goes after.
					if (leftValue == rightValue) return leftDepth - rightDepth;
					// Both sides climb one level at a time until they share a parent, so the two
					// replies are compared through the sibling subtrees they belong to.
					while (leftValue.parentReplyNo != rightValue.parentReplyNo) {
						leftValue = parentOf(leftValue);
						rightValue = parentOf(rightValue);
					}
					if ( leftValue.depth == rightValue.depth ) {
						
						Date lsd;
						Date wsd;
						
						// writeDate must be yyyyMMddHHmmss. If either side fails to parse, the
						// error is logged and the pair goes by reply number, as equal dates do.
						lsd = df.parse(leftValue.writeDate);
						wsd = df.parse(rightValue.writeDate);
	
						if (lsd.before(wsd))
							return -1;
						else if (wsd.before(lsd))
							return 1;
					}
				} catch (Exception e) {
					AppLogger.error("[오류] 리플 아이템 날짜순 정렬 실패 : "
							+ e.getMessage());
				}

				// Reached for equal dates and after a date failure: the lower reply number sorts
				// first. For numbers 5 and 7 this returns -2.
				return leftValue.replyNo - rightValue.replyNo;
			}

			// The list is copied first, because the sort moves items within it while comparing.
			final ArrayList<QnaReplyItem> replies = new ArrayList<QnaReplyItem>(replyList);

			// Linear search by reply number through the snapshot. Returns null when no item has
			// the requested number.
			private QnaReplyItem parentOf(QnaReplyItem reply) {

				for (QnaReplyItem item : replies) {
					if (item.replyNo == reply.parentReplyNo) {
						return item;
					}
				}
				return null;
			}
		});		
	}
	
	/**
	 * Sort the reply list by date ascending
	 */
	public final void sortByWriteDate (ArrayList<QnaReplyItem> replyList) {
		
		if (replyList == null || replyList.size() == 0) {

			return;
		}

		Collections.sort(replyList, new Comparator<QnaReplyItem>() {

			@Override
			public int compare(QnaReplyItem leftValue, QnaReplyItem rightValue) {

				SimpleDateFormat df;
				df = new SimpleDateFormat("yyyyMMddHHmmss");

				try {

					Date lsd;
					Date wsd;

					lsd = df.parse(leftValue.writeDate);
					wsd = df.parse(rightValue.writeDate);

					if (lsd.before(wsd)) {
						return -1;
					} else if (wsd.before(lsd)) {
						return 1;
					}

				} catch (Exception e) {
					AppLogger.error("[오류] 리플 아이템 날짜순 정렬 실패 : " + e.getMessage());
				}

				return 0;
			}
		});
	}
	
	/**
	 * Sort the reply list by reply no descending
	 */	
	public final void sortByReplyNo (ArrayList<QnaReplyItem> replyList) {
		
		if (replyList == null || replyList.size() == 0) {

			return;
		}

		Collections.sort(replyList, new Comparator<QnaReplyItem>() {

			@Override
			public int compare(QnaReplyItem leftValue, QnaReplyItem rightValue) {

				try {

					if ( leftValue.replyNo < rightValue.replyNo ) {
						return 1;
					} else if ( rightValue.replyNo < leftValue.replyNo ) {
						return -1;
					}

				} catch (Exception e) {
					AppLogger.error("list sort with reply_no compare failed : " 
							+ e.getMessage());
				}

				return 0;
			}
		});
	}
	
	/**
	 * Sort the reply list with writing hierarchy ascending and date ascending
	 */
	public final ArrayList<QnaReplyItem> sortRepliesByHierarchy (ArrayList<QnaReplyItem> tempReplies) {
		
		ArrayList<QnaReplyItem> returnList = new ArrayList<QnaReplyItem>();
		
		if ( tempReplies != null && tempReplies.size() > 0 ) {
			
			// Because the second sort is stable, the combined order is oldest first, with replies
			// of the same date ordered from highest reply number to lowest.
			sortByReplyNo(tempReplies);
			sortByWriteDate(tempReplies);
			
			// Caps the outer passes at 1000. A reply whose parent number is never placed stays in
			// tempReplies and is not part of the returned list.
			int loopCount = 1000;
			
			while ( tempReplies.size() > 0 && loopCount > 0 ) {
				
				loopCount --;
				
				for (int i = 0; i < tempReplies.size(); i++) {
					
					// A reply that answers another reply. If its parent is not yet in returnList,
					// the scan moves on and the reply is retried on a later pass.
					if (tempReplies.get(i).parentReplyNo != -1) {
						
						for (int j = 0; j < returnList.size(); j++) {
							
							if (returnList.get(j).replyNo == tempReplies.get(i).parentReplyNo) {
								
								// The depth is one more than the parent's: a reply to a root gets
								// 1, and a reply to that reply gets 2.
								tempReplies.get(i).depth = returnList.get(j).depth + 1;
								
								if ( j + 1 < returnList.size() ) {
									
									// Both branches insert at j + 1, directly after the parent.
									// Example: root A with replies B then C in date order places
									// A, then B after A, then C after A, giving A, C, B; the final
									// sort turns this into A, B, C.
									returnList.add(j + 1, tempReplies.get(i));
								} else {
									
									returnList.add(tempReplies.get(i));
								}
								
								tempReplies.remove(i);
								
								if ( tempReplies.size() <= 0 ) {
									
									break;
								}
								
								// Placing an item shifts the list and may make a parent available,
								// so the scan restarts from index 0 once the for loop increments
								// i.
								i = -1;
								
								break;
							}
						}
						
					} else {
						
						// A reply with parent -1 is a root at depth 0 and is appended at the end
						// of returnList, in the order the date sort left.
						tempReplies.get(i).depth = 0;
						
						returnList.add(tempReplies.get(i));
						tempReplies.remove(i);
						
						if ( tempReplies.size() <= 0 ) {
							
							break;
						}
						
						i = -1;
					}
				}
			}
			
			// This final pass orders siblings by date, each reply staying under its parent.
			sortByDepthThenDate(returnList);
		}
		
		return returnList;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {

		// super cancels the requests tagged with requestTag, so their listeners no longer close
		// the progress dialog.
		dismissProgressDialog();
		// The dialog is closed before the parent class's cleanup runs.
		super.onDestroy();
	}
}
