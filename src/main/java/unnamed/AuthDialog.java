/*
 * Shows a code field with confirm, refresh and cancel buttons, and posts the typed code to the
 * server with the user's token and language. The listener gets onSuccess after a result of 1,
 * onCancel when the student quits, and onRefresh when the refresh button is pressed; the caller
 * can then call refreshAuthCode to reset the input. setListener must be called before any button
 * is pressed or any response arrives, because none of these calls checks for null.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The second factor without a fingerprint: the student types the app password (auth code), which
 * the server checks (authCodeCheck.do). A wrong code keeps the dialog open with the server's text.
 */
public class AuthDialog extends Dialog {

    public interface AuthDialogListener {
        void onCancel();

        void onRefresh();

        void onSuccess();
    }

    public AuthDialogListener listener;

    public TextView messageText;
    public EditText codeField;
    public Button confirmButton;
    public Button refreshButton;
    public Button cancelButton;

    public RequestQueue requestQueue;

    public AuthDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.auth_dialog);
        // Back presses and outside taps cannot close the dialog; it closes only through the cancel
        // button or a successful check.
        setCancelable(false);

        messageText = (TextView) findViewById(R.id.auth_dialog_message_tv);
        codeField = (EditText) findViewById(R.id.auth_dialog_code_et);
        confirmButton = (Button) findViewById(R.id.auth_dialog_confirm_btn);
        refreshButton = (Button) findViewById(R.id.auth_dialog_refresh_btn);
        cancelButton = (Button) findViewById(R.id.auth_dialog_cancel_btn);

        // Each dialog gets its own Volley queue. Volley delivers responses on the main thread, so
        // the callbacks below can change the views directly.
        requestQueue = Volley.newRequestQueue(context);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAuthCode(codeField.getText().toString());
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRefresh();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onCancel();
            }
        });
    }

    public void setListener(AuthDialogListener listener) {
        this.listener = listener;
    }

    /** Clears what was typed and shows the input with its prompt again. */
    public void refreshAuthCode() {
        // The field is emptied and made visible again, the input prompt is restored, and focus
        // returns to the field for a new try.
        codeField.setText("");
        codeField.setVisibility(View.VISIBLE);
        messageText.setText(R.string.auth_dialog_input_msg);
        codeField.requestFocus();
    }

    public void checkAuthCode(final String authCode) {
        StringRequest request = new StringRequest(Request.Method.POST,
                ServerConfig.getInstance(getContext()).getServerUrl() + "/sacApp2/authCodeCheck.do",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // optInt returns 0 when result is missing or is not a number, so such
                            // a reply counts as a failure.
                            if (jsonResponse.optInt("result") == 1) {
                                dismiss();
                                listener.onSuccess();
                                return;
                            }
                            // On a rejected code the field is emptied for another try, and the
                            // server's value text is shown through AttendanceUtils.
                            codeField.setText("");
                            messageText.setText(AttendanceUtils.getApiErrorMessage(jsonResponse.optString("value"), getContext()));
                        } catch (Exception e) {
                            messageText.setText(R.string.network_error);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        messageText.setText(R.string.network_error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", UserPrefs.getInstance(getContext()).getToken());
                params.put("auth_code", authCode);
                params.put("locale", AttendanceUtils.getLanguageCode(getContext()));
                return params;
            }
        };
        requestQueue.add(request);
    }
}
