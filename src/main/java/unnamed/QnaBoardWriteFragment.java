/*
 * The send button requires both fields, then asks for confirmation. The positive button calls
 * requestWriteArticle, which shows a progress dialog and posts the article through the inherited
 * requestQueue with the inherited retryPolicy. The response is handled by its result code: 1 shows
 * a success dialog, and 0 reports an error or, for a token or phone rejection, logs the user out
 * through redirectToLogin. Every response and error path dismisses the progress dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.RegistStudActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The form for a new Q&A article: title and contents, sent to qnaWrite.do after a confirm. On
 * success the screen closes, and the board list reloads when it resumes.
 */
public class QnaBoardWriteFragment extends BaseFragment {

	public EditText titleInput;
	public EditText contentsInput;
	public Button sendButton;
	public ProgressDialog progressDialog;

	public QnaBoardWriteFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.qnaboard_write_fragment, null);

		titleInput = view.findViewById(R.id.qna_write_title_et);
		contentsInput = view.findViewById(R.id.qna_write_contents_et);
		sendButton = view.findViewById(R.id.qna_write_send_btn);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String title = titleInput.getText().toString();
				final String contents = contentsInput.getText().toString();

				// An empty title or empty contents stops here with a toast and no dialog.
				// TextUtils.isEmpty only checks for null or zero length, so whitespace-only text
				// passes.
				if (TextUtils.isEmpty(title) || TextUtils.isEmpty(contents)) {
					Toast.makeText(getContext(), getString(R.string.qna_article_write_input_text), Toast.LENGTH_SHORT).show();
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setTitle(getString(R.string.dialog_tag));
				builder.setMessage(getString(R.string.qna_article_write_confirm));
				// Not cancelable, so only the buttons close it. The cancel button has no listener
				// and simply dismisses.
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestWriteArticle(title, contents);
					}
				});
				builder.setNegativeButton(getString(R.string.cancel_btn), null);
				// The dialog is only shown while the activity is not finishing, since a finishing
				// activity has no window left for it.
				if (!getActivity().isFinishing()) {
					builder.show();
				}
			}
		});

		return view;
	}

	/**
	 * Finishes the whole hosting activity rather than popping just this fragment.
	 */
	public void handleBackPressed() {
		getActivity().finish();
	}

	/**
	 * The null and isShowing checks let every path call this safely: before any request, after the
	 * dialog was closed, or more than once.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Announces the token error, dismisses progress, wipes the saved prefs and account, and then
	 * starts registration. NEW_TASK with CLEAR_TASK removes every activity in the old task, so
	 * Back cannot return to this form.
	 */
	private void redirectToLogin() {
		speak(getString(R.string.error_api_tokeninvalid));
		dismissProgressDialog();
		UserPrefs.getInstance(getContext()).clear();
		AccountStore.getInstance(getContext()).setAccount(null);
		Intent intent = new Intent(getContext(), RegistStudActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		getActivity().finish();
	}

	public final void requestWriteArticle(final String title, final String contents) {
		// Kept in the field so the response and error listeners can close it through
		// dismissProgressDialog.
		progressDialog = ProgressDialog.show(getContext(), getString(R.string.system_in_progress),
				getString(R.string.system_in_request) + "\n" + getString(R.string.waiting));

		String serverUrl = ServerConfig.getInstance(getContext()).getServerUrl();

		StringRequest request = new StringRequest(Request.Method.POST, serverUrl + "/sacApp2/qnaWrite.do",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							AppLogger.debug("requestWriteArticle : " + response);
							JSONObject processResult = new JSONObject(response);
							// optInt gives 0 when result is missing or not a number, so such a
							// response takes the error branch. Codes other than 0 and 1 match no
							// case, and the only effect is that the dialog is dismissed.
							int result = processResult.optInt("result");
							switch (result) {
							case 0:
								String value = processResult.optString("value");
								// An empty value carries no error code, so a generic network error
								// is shown.
								if (TextUtils.isEmpty(value)) {
									speak(getString(R.string.network_error));
									Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
								} else if ("error.api.tokeninvalid".equalsIgnoreCase(value)
										|| "error.api.incorrect_phone".equalsIgnoreCase(value)) {
									redirectToLogin();
								} else {
									// Any other code is turned into a readable message by
									// AttendanceUtils.getApiErrorMessage.
									String message = AttendanceUtils.getApiErrorMessage(value, getContext());
									speak(message);
									Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
								}
								break;
							case 1:
								speak(getString(R.string.qna_article_write_successfully));

								AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
								builder.setTitle(getString(R.string.dialog_tag));
								builder.setMessage(getString(R.string.qna_article_write_successfully));
								builder.setCancelable(false);
								builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The screen closes only when OK is pressed, so the
										// success message stays visible until the user dismisses
										// it.
										getActivity().finish();
									}
								});
								if (!getActivity().isFinishing()) {
									builder.show();
								}
								break;
							}
						} catch (Exception e) {
							// A body that is not JSON, or any other exception while handling the
							// response, ends here. The finally block still dismisses the dialog.
							AppLogger.error("write article failed : " + e.getMessage());
							speak(getString(R.string.network_error));
						} finally {
							dismissProgressDialog();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						speak(getString(R.string.network_error));
						Toast.makeText(getContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
						dismissProgressDialog();
					}
				}) {
			@Override
			public Map<String, String> getParams() {
				// Volley calls getParams when it builds the POST body, so the token is read at
				// send time, not when the request object was made.
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", UserPrefs.getInstance(getContext()).getToken());
				params.put("bbsType", "qna");
				params.put("bbsTitle", title);
				params.put("bbsContents", contents);
				params.put("locale", AttendanceUtils.getLanguageCode(getContext()));
				return params;
			}
		};

		// retryPolicy and requestQueue are inherited fields. The request is only sent once it is
		// added to the queue.
		request.setRetryPolicy(retryPolicy);
		requestQueue.add(request);
	}
}
