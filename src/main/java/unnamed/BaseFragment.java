/*
 * Creates a new Volley queue, a tag equal to the subclass's simple name, and a retry policy on
 * every attach, so subclasses can use them only from onAttach onward. onDestroy cancels only the
 * requests that carry that tag, so subclasses must set requestTag on their requests for them to be
 * dropped. speak and all its aliases pass the text to the host activity's speak.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.Volley;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.BaseFragmentActivity;

/**
 * The fragment every screen's content extends: its Volley queue, tag and retry policy are ready
 * from onAttach, and it speaks through the host BaseFragmentActivity.
 */
public class BaseFragment extends Fragment {
    public RequestQueue requestQueue;
    public Object requestTag;
    public RetryPolicy retryPolicy;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.requestQueue = Volley.newRequestQueue(context);
        this.requestTag = this.getClass().getSimpleName();
        this.retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0f);
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, so responses for tagged requests are not delivered to a
        // fragment that is being torn down.
        this.requestQueue.cancelAll(this.requestTag);
        super.onDestroy();
    }

    public void speak(String text) {
        // The host must be a BaseFragmentActivity, or this cast throws; a detached fragment has no
        // activity, so nothing is spoken.
        BaseFragmentActivity activity = (BaseFragmentActivity) this.getActivity();
        if (activity != null) {
            activity.speak(text);
        }
    }

    public void speakText(String text) { speak(text); }
    public void say(String text) { speak(text); }
    public void showMessage(String text) { speak(text); }
    public void showStatus(String text) { speak(text); }
    public void showError(String text) { speak(text); }
    public void notifyMessage(String text) { speak(text); }
    public void reportError(String text) { speak(text); }
    public void reportMessage(String text) { speak(text); }

    public void launchIntent(Intent intent) {
        this.startActivity(intent);
    }
}
