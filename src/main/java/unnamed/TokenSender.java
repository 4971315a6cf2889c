/*
 * Posts the user token and the push token as form fields to saveGcmId.do on the given server, then
 * records the outcome. A reply counts as saved only when it parses as JSON with result equal to 1,
 * and only then is the push token stored in UserPrefs as the server's copy. Every outcome writes
 * the sentTokenToServer flag in the default shared preferences, including replies that cannot be
 * parsed and network errors. The flag is true only on success.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the device's push token to the server (saveGcmId.do). Once the server has it, the token is
 * kept as the one the server holds, so the same token is not sent again.
 */
public class TokenSender {

    public Context context;

    public TokenSender(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new Volley request queue from the context; the callbacks run later, after
     * send has returned.
     */
    public void send(String baseUrl, final String userToken, final String fcmToken) {
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl + "/sacApp2/saveGcmId.do",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        boolean saved = false;
                        try {
                            JSONObject obj = new JSONObject(response);
                            // optInt gives 0 when result is missing or not a number, so such
                            // replies count as failures and their value field is logged.
                            saved = obj.optInt("result") == 1;
                            if (!saved) AppLogger.warn("saveGcmId failed : " + obj.optString("value"));
                        } catch (Exception e) {
                            AppLogger.warn("saveGcmId response : " + e.getMessage());
                        }

                        if (saved) UserPrefs.getInstance(context).setServerSavedGCDRegistrationToken(fcmToken);
                        setSentTokenToServer(saved);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLogger.warn("saveGcmId error : " + error.getMessage());
                        setSentTokenToServer(false);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", userToken);
                params.put("gcm_id", fcmToken);
                return params;
            }
        };

        Volley.newRequestQueue(context).add(request);
    }

    private void setSentTokenToServer(boolean sent) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("sentTokenToServer", sent).apply();
    }
}
