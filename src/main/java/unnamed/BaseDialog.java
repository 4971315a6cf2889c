/*
 * Subclasses add their requests to getRequestQueue and apply getRetryPolicy themselves, because
 * nothing here attaches the policy to a request.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;

/**
 * A dialog that sends its own requests: a Volley queue of its own, stopped when the dialog
 * closes, and the screens' retry policy (10 s, one retry).
 */
public class BaseDialog extends Dialog {

    public RequestQueue requestQueue;
    public RetryPolicy retryPolicy;

    public BaseDialog(Context context) {
        super(context);
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // The first timeout is 10 s, with one retry. On a retry Volley adds the timeout times the
        // multiplier, so the retry waits 20 s.
        retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once stopped, the queue neither sends nor delivers pending requests.
        requestQueue.stop();
    }
}
