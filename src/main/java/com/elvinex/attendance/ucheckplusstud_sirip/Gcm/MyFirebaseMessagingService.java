/*
 * Handles Firebase Cloud Messaging tokens and incoming notifications. registerToken is reached
 * from onNewToken and from the asynchronous result of fetchFcmToken. It sends the token through
 * TokenSender only when the server URL, user id, user token and FCM token are all present and the
 * token differs from the one recorded as saved, and it sets the sentTokenToServer preference in
 * the skip and missing-data cases. A message with both title and body goes to showNotification.
 * That method opens PushAlertDialogActivity at once if the app process is in the foreground, and
 * otherwise posts a system notification that opens PushProcessSelectActivity. Either way, URLs
 * found in the body travel in the URLS extra.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.PushAlertDialogActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.PushProcessSelectActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.util.List;

import unnamed.UserPrefs;
import unnamed.TokenSender;
import unnamed.AppLogger;
import unnamed.AttendanceUtils;
import unnamed.ServerConfig;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{
    public static void registerToken(final Context context, final String token)
    {
        AppLogger.info("[수신된 GCM 토큰] ; " + token);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String baseUrl = ServerConfig.getInstance(context).getServerUrl();
        String userId = UserPrefs.getInstance(context).getUserID();
        String userToken = UserPrefs.getInstance(context).getToken();
        String savedFcmToken = UserPrefs.getInstance(context).getServerSavedGCDRegistrationToken();

        if(!TextUtils.isEmpty(baseUrl) && !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userToken) &&!TextUtils.isEmpty(token))
        {
            // Equal to the token already recorded on the server, so the flag is set to true and
            // nothing is sent.
            if(token.equals(savedFcmToken))
            {
                AppLogger.info("GCM ID가 이미 전송된 것이므로 재전송 하지 않는다 : " + savedFcmToken);
                sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();

                return;
            }

            // This method does not set the flag or record the saved token after sending; that is
            // left to TokenSender.
            new TokenSender(context).send(baseUrl, userToken, token);
            AppLogger.info("GCM ID 전송시도, gcm_id : " + token);

        }
        else
        {
            // Any missing value, such as a logged-out user, records the token as not sent.
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }

    /**
     * Firebase is only asked when no token is recorded as saved. After that, a changed token
     * arrives only through onNewToken. The listener runs later, when the task completes.
     */
    public static void fetchFcmToken(Context context)
    {
        String fcmId = UserPrefs.getInstance(context).getServerSavedGCDRegistrationToken();

        if(TextUtils.isEmpty(fcmId))
        {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>()
            {
                @Override
                public void onComplete(Task<String> task)
                {
                    // On failure the error is only logged and no registration is attempted.
                    if (!task.isSuccessful())
                    {
                        Log.w("NEW_TOKEN", "FCM registration token failed", task.getException());
                        return;
                    }

                    String token = task.getResult();
                    Log.d("NEW_TOKEN", token);
                    registerToken(context, token);
                }
            });
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        super.onMessageReceived(message);

        AppLogger.error("removeMessage: " + (message.getNotification() != null ? message.getNotification().getTitle() : null));

        // Data-only messages, and notifications missing a title or body, are dropped without any
        // display.
        if(message.getNotification() != null && message.getNotification().getTitle() != null && message.getNotification().getBody() != null)
        {
            showNotification(message.getNotification().getTitle(), message.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        Log.e("NEW_TOKEN", token);
        registerToken(this, token);
    }

    public final void showNotification(String title, String body)
    {
        String[] urlArray = AttendanceUtils.extractUrls(body);
        boolean foreground = false;

        try
        {
            // get() blocks this thread until the background check finishes. An exception,
            // including an interruption, leaves foreground false, so the system notification path
            // is taken.
            foreground = new ForegroundCheckTask().execute(this).get();
        }
        catch (Exception e)
        {
            AppLogger.error("[오류] foregroundCheck 실패");
        }

        AppLogger.error("foreground : " + foreground);
        if(foreground)
        {
            Intent intent = new Intent(this, PushAlertDialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("TITLE", title);
            intent.putExtra("MESSAGE", body);
            intent.putExtra("URLS", urlArray);

            // Request code 0 is shared by every push. FLAG_UPDATE_CURRENT makes a newer push
            // replace the extras of a matching pending intent that still exists.
            int pendingFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingFlags);

            try
            {
                // Sending the pending intent starts the dialog activity immediately; no tap is
                // needed.
                pendingIntent.send();
            }
            catch (Exception e)
            {
                AppLogger.error("[오류] 다이얼로그 액티비티 이동 실패");
            }
        }
        else
        {
            Uri notificationSound       = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder mBuilder          = new Notification.Builder(this);
            Notification.InboxStyle  inBox;
            Notification.BigTextStyle bigText;

            // IMPORTANCE_HIGH lets the notification appear as a heads-up. Creating a channel with
            // an existing id does not change that channel's importance, which is fixed once it
            // exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                AppLogger.error("Android Oreo 이상");
                String strChannelId   = getString(R.string.channel_id);
                String strChannelName = getString(R.string.channel_name);
                String strChannelDesc = getString(R.string.channel_desc);

                // The channel-bound builder replaces the one created above, which is discarded.
                mBuilder = new Notification.Builder(getApplicationContext(), strChannelId);

                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(strChannelId, strChannelName, importance);
                mChannel.setDescription(strChannelDesc);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.GREEN);
                mChannel.enableVibration(true);
                long[] vibrateTime = {100, 200, 100, 200};
                mChannel.setVibrationPattern(vibrateTime);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(mChannel);

                bigText = new Notification.BigTextStyle();
                bigText.bigText(body);
                mBuilder.setStyle(bigText);
            }
            else
            {
                AppLogger.error("Android Oreo 미만");
                // Before Oreo, the body is shown as the inbox summary text instead of as big text.
                inBox = new Notification.InboxStyle();
                inBox.setSummaryText(body);
                mBuilder.setStyle(inBox);
            }

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                mBuilder.setSmallIcon(R.drawable.ucheck_plus_notification);
            }
            else
            {
                mBuilder.setSmallIcon(R.drawable.ucheck_plus_notification);
            }

            Intent intent = new Intent(this, PushProcessSelectActivity.class);
            intent.putExtra("URLS", urlArray);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (!TextUtils.isEmpty(body)) mBuilder.setContentText(body);

            mBuilder.setColor(Notification.COLOR_DEFAULT);

            mBuilder.setContentTitle(title);
            mBuilder.setTicker(title);
            mBuilder.setOnlyAlertOnce(false);
            mBuilder.setUsesChronometer(false);
            mBuilder.setAutoCancel(true);
            mBuilder.setSound(notificationSound);
            // DEFAULT_ALL asks for the default sound, vibration and lights. On Oreo and later, the
            // channel's settings govern these instead.
            mBuilder.setDefaults(Notification.DEFAULT_ALL);

            int pendingFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingFlags);

            mBuilder.setContentIntent(pendingIntent);
            // With the fixed id 0, each new push replaces the previous notification, so only the
            // latest one is shown.
            notificationManager.notify(0, mBuilder.build());
        }
    }

    /**
     * The app counts as foreground when a running process named exactly as the package has
     * IMPORTANCE_FOREGROUND. A null process list counts as background. Only the main process
     * carries the bare package name.
     */
    public class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean>
    {

        @Override
        protected Boolean doInBackground(Context... params)
        {
            // The application context is used so the system-service lookup does not depend on the
            // service instance.
            final Context context = params[0].getApplicationContext();
            return checkInForeground(context);
        }

        public final boolean checkInForeground(Context context)
        {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

            if (appProcesses == null)
                return false;

            final String packageName = context.getPackageName();

            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
            {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName))
                {
                    return true;
                }
            }

            return false;
        }
    }
}
