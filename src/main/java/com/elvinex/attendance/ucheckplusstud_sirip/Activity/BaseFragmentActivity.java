/*
 * Builds a shared screen frame for fragment-based screens: a toolbar, a navigation drawer with
 * nine fixed entries, a bottom bar with home and settings buttons, a student info bar with a live
 * clock, and a contact block. onCreate binds every view, creates the Volley queue and the
 * TextToSpeech engine, then calls updateContactInfo, which sets up the contact block, builds the
 * drawer (possibly only after a logo download finishes) and fills in the user info. onResume
 * either blocks a rooted device with a dialog that finishes the activity, or starts the one-second
 * clock timer and the telephony service-state listener; onPause stops both. A single
 * BaseActivityListener set through setListener receives date rollover, drawer item clicks and
 * service-state changes, and every call site checks it for null.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.AccountStore;
import unnamed.AppLogger;
import unnamed.AttendanceUtils;
import unnamed.DrawerMenuAdapter;
import unnamed.DrawerMenuItem;
import unnamed.RootChecker;
import unnamed.ServerConfig;
import unnamed.UserPrefs;

/**
 * All view fields are bound in onCreate from base_fragment_activity, so any method that touches
 * them, including the public setters, must not run before onCreate has set the content view.
 */
public class BaseFragmentActivity extends AppCompatActivity {
    public TextView contName;
    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public RelativeLayout bottomBarRow;
    public FrameLayout mainContainer;
    public RecyclerView drawerRecycler;
    public DrawerMenuAdapter drawerAdapter;
    /**
     * Holds DrawerMenuItem objects. loadDrawerMenu clears and refills it, and the adapter it
     * creates is handed this same list.
     */
    public ArrayList menuItems = new ArrayList();
    public RelativeLayout loadingWrapper;
    public LinearLayout userInfoContainer;
    public LinearLayout studentInfoBar;
    public LinearLayout contVersionBlock;
    public Toolbar toolbar;
    public ImageView bottomHomeButton;
    public ImageView bottomSettingButton;
    public ImageView univLogo;
    public TextView bottomBarText;
    public TextView studentName;
    public TextView studentNumber;
    public TextView dayOfWeek;
    public TextView timeText;
    public TextView weekText;
    public TextView dayOfMonth;
    public TextView blueTitleBar;
    public TextView versionText;
    /**
     * Assigned to this in onCreate; getContext returns it, so getContext yields null if called
     * before that assignment.
     */
    public Context context;
    /**
     * Non-null only between startClockTimer and stopClockTimer; startClockTimer cancels any
     * previous instance first, so at most one timer ticks.
     */
    public Timer timer;
    public Vibrator vibrator;
    /**
     * Created in onCreate and shut down in onDestroy; speak returns silently while it is null.
     */
    public TextToSpeech tts;
    /**
     * Starts as a freshly constructed ServiceState and is replaced by each onServiceStateChanged
     * callback; the dial confirmation reads it through getServiceStateValue.
     */
    public ServiceState serviceState = new ServiceState();
    /**
     * May be null at any time; every place that notifies it checks first.
     */
    public BaseActivityListener listener;
    public TelephonyManager telephonyManager;

    public PhoneStateListener serviceStateListener;
    /**
     * Created in onCreate; downloadLogo is the only method here that adds requests to it.
     */
    public RequestQueue requestQueue;

    // 네트워크 요청 Timeout (단위: 밀리초)
    public final int timeoutMs = 10000;

    public RetryPolicy retryPolicy;

    /**
     * Runs once, at the end of onCreate, after all views are bound. The two bottom buttons open
     * the attendance check screen and the user settings screen with the same flags and fade
     * animation the drawer uses. Opening the drawer is announced by speech, and tapping the user
     * info area reads the displayed date and time aloud.
     */
    public final void setupClickListeners() {
        this.bottomHomeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(BaseFragmentActivity.this.getContext(), AttendanceCheckActivity.class);
                // An existing instance of the target is brought forward and the
                // activities above it are finished, so repeated taps never stack copies.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                BaseFragmentActivity.this.startActivity(intent);
                // The incoming screen fades in while the current one holds still underneath.
                BaseFragmentActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });
        this.bottomSettingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(BaseFragmentActivity.this.getContext(), UserSettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                BaseFragmentActivity.this.startActivity(intent);
                BaseFragmentActivity.this.overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        });
        // onCreate has already installed drawerToggle with setDrawerListener. addDrawerListener
        // appends to the listener list instead of replacing it, so both the toggle and this
        // listener receive drawer events.
        this.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            public void onDrawerStateChanged(int newState) {
            }

            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            public void onDrawerOpened(View drawerView) {
                BaseFragmentActivity.this.speak(BaseFragmentActivity.this.getResources().getString(R.string.tts_open_menu_drawer));
            }

            public void onDrawerClosed(View drawerView) {
            }
        });
        this.userInfoContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Joins the date view and the time view with a space, the same text
                // getDateTimeText returns. The clock timer keeps both views current.
                BaseFragmentActivity.this.speak(BaseFragmentActivity.getDayOfMonthText(BaseFragmentActivity.this).getText().toString() + " " + BaseFragmentActivity.getTimeText(BaseFragmentActivity.this).getText().toString());
            }
        });
    }

    /**
     * Gets its result in three steps: it returns if the engine is missing, returns if the stored
     * TTS flag turns speech off, and otherwise interrupts any speech in progress before queueing
     * the new text. Only the newest request is heard, because stop runs before an enqueue that
     * would otherwise wait behind the old utterance.
     */
    public void speak(String text) {
        try {
            if (this.tts == null) {
                return;
            }

            String ttsWhether = AccountStore.getInstance(this.context).getTtsFlag();
            // TTS is off when the flag is empty or "N" in any case, and any other value counts as
            // on.
            if (TextUtils.isEmpty(ttsWhether) || AccountStore.getInstance(this.context).getTtsFlag().equalsIgnoreCase("N")) {
                AppLogger.info("TTS service is turn off");
                return;
            }

            AppLogger.info("mTts is available");
            if (this.tts.isSpeaking()) {
                AppLogger.warn("tts 떠들고 있어서 멈춤");
                this.tts.stop();
            }

            // API 21 and later use the four-argument speak with an utterance id. Older versions
            // pass the id in a parameter map.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppLogger.info("Voice : " + text);
                this.speakLollipop(text);
            } else {
                AppLogger.info("Voice : " + text);
                this.speakLegacy(text);
            }
        } catch (Exception e) {
            AppLogger.warn("failed to tts say : " + e.getMessage());
        }

    }

    /**
     * Lets the window draw behind the system bars and gives those areas back to rootView as
     * padding. Call it after setContentView, because it needs the decor view and the root layout.
     */
    public final void applyWindowInsets(View rootView) {
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        if (insetsController != null) {
            // Asks for dark status bar icons, which suit a light background behind them.
            insetsController.setAppearanceLightStatusBars(true);
        }

        // With decor fitting turned off, nothing pads for the system bars automatically; the
        // listener below supplies that padding.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());


            // 하단 여백은 두 인셋의 하단 값 중 큰 값을 사용
            int safeBottom = Math.max(statusBars.bottom, navigationBars.bottom);
            view.setPadding(statusBars.left, statusBars.top, statusBars.right, safeBottom);

            // Returning CONSUMED stops the insets reaching child views, so they do not pad a
            // second time.
            return WindowInsetsCompat.CONSUMED;
        });

        // Requests a new insets pass, so the listener runs even if insets were already dispatched
        // before it was attached.
        ViewCompat.requestApplyInsets(rootView);
    }

    /**
     * Called only from the non-rooted branch of onResume. unregisterServiceStateListener in
     * onPause removes the listener that this call stored.
     */
    public final void registerServiceStateListener() {
        this.telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        this.serviceStateListener = new PhoneStateListener() {
            public void onServiceStateChanged(ServiceState state) {
                AppLogger.info("onServiceStateChanged : " + state.getState());
                // Stores the state before notifying the listener, so a listener that calls
                // getServiceStateValue sees the new value.
                BaseFragmentActivity.this.serviceState = state;
                if (BaseFragmentActivity.this.listener != null) {
                    BaseFragmentActivity.this.listener.onServiceStateChanged(state, BaseFragmentActivity.this.telephonyManager);
                }

            }
        };
        AppLogger.info("LISTEN_SERVICE_STATE 리스너 등록");
        // Each call creates a new listener and overwrites the
        // field, so every onResume must be matched by an onPause. Otherwise an earlier listener
        // stays registered with no reference left to remove it.
        this.telephonyManager.listen(this.serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    /**
     * Hides the up/drawer indicator and keeps the drawer closed against swipes. The drawer can
     * still be opened in code, for example through the menu key handling in onKeyDown.
     */
    public void lockDrawer() {
        if (this.drawerLayout != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            AppLogger.info("LISTEN_SERVICE_STATE 리스너 해제");
            // Nothing happens when there is no drawer.
            this.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

    }

    /**
     * Passes the duration in milliseconds straight to the system vibrator fetched in onCreate.
     */
    public void vibrate(long milliseconds) {
        this.vibrator.vibrate(milliseconds);
    }

    /**
     * QUEUE_ADD appends to the engine's queue; speak has already stopped any current utterance, so
     * this text plays next.
     */
    public final void speakLollipop(String text) {
        // The utterance id is this activity's hashCode as text, so each instance tags its speech
        // separately.
        String utteranceId = "" + this.hashCode();
        this.tts.speak(text, TextToSpeech.QUEUE_ADD, null, utteranceId);
    }

    /**
     * "utteranceId" is the key the pre-21 API reads for an utterance id, and every call here uses
     * the same fixed id.
     */
    public final void speakLegacy(String text) {
        HashMap params = new HashMap();
        params.put("utteranceId", "MessageId");
        this.tts.speak(text, TextToSpeech.QUEUE_ADD, params);
    }

    public final void unregisterServiceStateListener() {
        if (this.telephonyManager != null) {
            // This removes the listener stored in the field. telephonyManager
            // stays null if onResume has only ever taken the rooted branch, hence the check.
            this.telephonyManager.listen(this.serviceStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Only logs a warning when both the GPS and network location providers are off on a device
     * that AttendanceUtils reports as supported. It neither prompts the user nor changes state.
     * onResume calls it only on API 23 and later.
     */
    public final void checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (AttendanceUtils.isSupportedDevice()) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                AppLogger.warn("GPS가 꺼져있습니다.");
            }
        }
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Returns the int state of the last stored ServiceState. The dial confirmation compares it
     * with ServiceState.STATE_IN_SERVICE.
     */
    public int getServiceStateValue() {
        return this.serviceState.getState();
    }

    /**
     * Reads the displayed text, not the clock, so the result is as current as the last timer tick.
     */
    public String getDateTimeText() {
        return this.dayOfMonth.getText().toString() + " " + this.timeText.getText().toString();
    }

    /**
     * Does nothing when no view has focus, since the keyboard is hidden through the focused view's
     * window token.
     */
    public void hideKeyboard() {
        View focusedView = this.getCurrentFocus();
        InputMethodManager inputMethodManager;
        if (focusedView != null) {
            inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

    }

    /**
     * Rebuilds the drawer from scratch, so it can be called again, as downloadLogo's callbacks do
     * after the logo file changes. Each call clears the list, reloads the logo, adds the nine
     * entries in a fixed order and installs a new adapter and click listener.
     */
    public final void loadDrawerMenu() {
        if (this.menuItems != null) {
            this.menuItems.clear();
        }

        // Reads icon.png from the app's internal files directory, the same path updateContactInfo
        // passes to downloadLogo. If the file is missing, the bundled ci drawable is shown.
        File logoFile = new File(this.getFilesDir(), "icon.png");
        if (logoFile.exists()) {
            univLogo.setImageBitmap(BitmapFactory.decodeFile(logoFile.getAbsolutePath()));
        } else {
            univLogo.setImageResource(R.drawable.ci);
        }

        // Every entry has type 1, the only type openMenuItem acts on. The order in which they are
        // added below sets their positions 0 to 8, which openMenuItem maps to screens, so
        // reordering these adds changes which screen each entry opens.
        DrawerMenuItem checkAttendanceItem = new DrawerMenuItem();
        checkAttendanceItem.type = 1;
        checkAttendanceItem.title = this.getString(R.string.menu_check_attendance);
        DrawerMenuItem timeTableItem = new DrawerMenuItem();
        timeTableItem.type = 1;
        timeTableItem.title = this.getString(R.string.menu_viewing_and_time_table);
        DrawerMenuItem specialViewingItem = new DrawerMenuItem();
        specialViewingItem.type = 1;
        specialViewingItem.title = this.getString(R.string.menu_special_viewing_attendance);
        DrawerMenuItem clickerItem = new DrawerMenuItem();
        clickerItem.type = 1;
        clickerItem.title = this.getString(R.string.menu_clicker);
        DrawerMenuItem popQuizItem = new DrawerMenuItem();
        popQuizItem.type = 1;
        popQuizItem.title = this.getString(R.string.menu_popquiz);
        DrawerMenuItem noticeItem = new DrawerMenuItem();
        noticeItem.type = 1;
        noticeItem.title = this.getString(R.string.menu_notice);
        DrawerMenuItem settingItem = new DrawerMenuItem();
        settingItem.type = 1;
        settingItem.title = this.getString(R.string.menu_setting);
        DrawerMenuItem helpBookItem = new DrawerMenuItem();
        helpBookItem.type = 1;
        helpBookItem.title = this.getString(R.string.menu_helpbook);
        DrawerMenuItem homepageItem = new DrawerMenuItem();
        homepageItem.type = 1;
        homepageItem.title = this.getString(R.string.menu_homepage);

        this.menuItems.add(checkAttendanceItem);
        this.menuItems.add(timeTableItem);
        this.menuItems.add(specialViewingItem);
        this.menuItems.add(clickerItem);
        this.menuItems.add(popQuizItem);
        this.menuItems.add(noticeItem);
        this.menuItems.add(settingItem);
        this.menuItems.add(helpBookItem);
        this.menuItems.add(homepageItem);

        // A new adapter replaces any previous one on each rebuild, so the click listener below
        // must be set again each time, and it is.
        this.drawerAdapter = new DrawerMenuAdapter(this.menuItems, this);
        this.drawerRecycler.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        this.drawerRecycler.setItemAnimator(new DefaultItemAnimator());
        this.drawerRecycler.setAdapter(this.drawerAdapter);
        // Closes the drawer first, then starts navigation, then notifies the listener. By the time
        // onMenuItemClick runs, the new activity has already been requested.
        this.drawerAdapter.setOnItemClickListener(new DrawerMenuAdapter.OnItemClickListener() {
            public void onItemClick(int position, int itemType, DrawerMenuItem item) {
                BaseFragmentActivity.this.drawerLayout.closeDrawer(GravityCompat.START);
                BaseFragmentActivity.this.openMenuItem(position, itemType);
                if (BaseFragmentActivity.this.listener != null) {
                    BaseFragmentActivity.this.listener.onMenuItemClick(position, itemType, item);
                }

            }
        });
    }

    /**
     * Maps drawer positions to activities only for itemType 1. For example, position 4 opens
     * PopQuizListActivity. A position outside 0 to 8, or any other type, leaves intent null and
     * does nothing.
     */
    public void openMenuItem(int position, int itemType) {
        if (itemType == 1) {
            Intent intent = null;
            if (position == 0) {
                intent = new Intent(this.getContext(), AttendanceCheckActivity.class);
            } else if (position == 1) {
                intent = new Intent(this.getContext(), TimeTableActivity.class);
            } else if (position == 2) {
                intent = new Intent(this.getContext(), SpecialLectureViewingActivity.class);
            } else if (position == 3) {
                intent = new Intent(this.getContext(), ClickerActivity.class);
            } else if (position == 4) {
                intent = new Intent(this.getContext(), PopQuizListActivity.class);
            } else if (position == 5) {
                intent = new Intent(this.getContext(), NoticeManageActivity.class);
            } else if (position == 6) {
                intent = new Intent(this.getContext(), UserSettingActivity.class);
            } else if (position == 7) {
                intent = new Intent(this.getContext(), HelpBookActivity.class);
            } else if (position == 8) {
                intent = new Intent(this.getContext(), SitinWebViewActivity.class);
            }

            if (intent != null) {
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and finishes
                // the activities above it, instead of stacking a copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.fade, R.anim.hold);
            }
        }

    }

    /**
     * Fills the info bar from stored user preferences and server config, then stamps the current
     * date, weekday and time. Each missing value becomes an empty string rather than the text
     * "null".
     */
    public void updateUserInfo() {
        UserPrefs userPrefs = UserPrefs.getInstance(this.getContext());
        String name = userPrefs.getStudentName();
        String userNumber = userPrefs.getSNumber();
        String currentWeek = userPrefs.getUserCurrentWeek();
        String totalWeek = userPrefs.getUserTotalWeek();
        TextView nameView = this.studentName;
        boolean nameEmpty = TextUtils.isEmpty(name);
        String bottomText = "";
        String userInfomation;
        if (!nameEmpty) {
            userInfomation = name;
        } else {
            userInfomation = "";
        }
        nameView.setText(userInfomation);
        // A number "1234" is shown as "[ 1234 ]"; an empty number leaves the view blank.
        this.studentNumber.setText(!TextUtils.isEmpty(userNumber) ? "[ " + userNumber +" ]" : "");
        if (!TextUtils.isEmpty(currentWeek) && !TextUtils.isEmpty(totalWeek)) {
            // Needs both week values. For example, current "3" and total "15" give "3" +
            // current_week_tag + "/15" + total_week_tag; if either is empty, the view is cleared.
            this.weekText.setText(currentWeek + this.getString(R.string.current_week_tag) + "/" + totalWeek + this.getString(R.string.total_week_tag));
        } else {
            this.weekText.setText("");
        }

        ServerConfig serverConfig = ServerConfig.getInstance(this.getContext());
        // A language starting with "ko" selects the Korean display name, and any other non-empty
        // language selects the default one. An empty language leaves displayName empty, which
        // forces the non_certified text below.
        String language = this.getContext().getResources().getConfiguration().locale.getLanguage();
        String displayName;
        if (!TextUtils.isEmpty(language)) {
            if (language.toLowerCase().startsWith("ko")) {
                displayName = serverConfig.getKoreanDisplayName();
            } else {
                displayName = serverConfig.getDisplayName();
            }
        } else {
            displayName = "";
        }

        // The bottom bar shows the display name only when name, number and display name are all
        // non-empty; otherwise it shows non_certified.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(userNumber) && !TextUtils.isEmpty(displayName)) {
            bottomText = displayName;
        } else {
            bottomText = this.getString(R.string.non_certified);
        }

        this.bottomBarText.setText(bottomText);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        String dayName = AttendanceUtils.getDayName(calendar.get(Calendar.DAY_OF_WEEK), this.getContext());
        this.dayOfWeek.setText(dayName);
        // Uses the same two patterns as startClockTimer, because the timer decides that the date
        // has changed by comparing the displayed date text with a newly formatted one.
        SimpleDateFormat timeFormat = new SimpleDateFormat("(HH:mm:ss)");
        this.timeText.setText(timeFormat.format(new Date()));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        this.dayOfMonth.setText(dateFormat.format(new Date()));
    }

    /**
     * Fetches the logo image with Volley and writes it as PNG to savePath. Both the success and
     * the error callback rebuild the drawer, so the drawer appears whether or not the download
     * works, and loadDrawerMenu then shows either the saved file or the bundled image.
     */
    public final void downloadLogo(String url, String savePath) {
        AppLogger.warn("CI image 없음, 다운로드 필요, 다운로드 요청함, 다운로드 image 경로 : " + savePath + " : " + (new SimpleDateFormat("yyyy년MM월dd일 HH시mm분ss초")).format(new Date()));
        Request logoRequest = new ImageRequest(url, new Response.Listener() {
            public void onResponse(Object response) {
                this.saveBitmap((Bitmap) response);
            }

            public void saveBitmap(Bitmap bitmap) {
                AttendanceUtils.saveBitmapAsPng(bitmap, savePath);
                AppLogger.info("CI image 다운로드 성공 : " + (new SimpleDateFormat("yyyy년MM월dd일 HH시mm분ss초")).format(new Date()));
                BaseFragmentActivity.refreshDrawerMenu(BaseFragmentActivity.this);
            }
        }, 0, 0, ImageView.ScaleType.FIT_CENTER, null, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                AppLogger.warn("[오류] CI파일 다운로드에 실패했습니다. 기본 이미지(리소스의 ci.png)로 대체합니다. 에러사유 : " + error.getMessage());
                BaseFragmentActivity.refreshDrawerMenu(BaseFragmentActivity.this);
            }
        });
        // Uses the shared policy from onCreate: a 10000 ms timeout and one retry.
        logoRequest.setRetryPolicy(this.retryPolicy);
        this.requestQueue.add(logoRequest);
    }

    /**
     * Forwards configuration changes to the toggle so the indicator matches the new configuration.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The order matters: the layout and insets come first, then context, the network queue and the
     * view bindings, then the action bar and drawer toggle, and only then updateContactInfo and
     * setupClickListeners, which need all of those to be in place.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The volume keys change ringer volume while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_RING);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        this.setContentView(R.layout.base_fragment_activity);

        View rootLayout = this.findViewById(R.id.main_layout);

        applyWindowInsets(rootLayout);
        // Assigned before the first getContext call just below; everything earlier in onCreate
        // uses this directly.
        this.context = this;

        this.requestQueue = Volley.newRequestQueue(this.getContext());
        // DefaultRetryPolicy adds timeout × multiplier to the timeout on each retry, so with a
        // multiplier of 1.0 the single retry waits up to 20000 ms.
        this.retryPolicy = new DefaultRetryPolicy(timeoutMs, 1, 1.0f);

        this.toolbar = (Toolbar) this.findViewById(R.id.main_toolbar);
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        this.drawerRecycler = (RecyclerView) this.findViewById(R.id.drawer_recycler_list);
        this.mainContainer = (FrameLayout) this.findViewById(R.id.main_container);
        this.bottomBarRow = (RelativeLayout) this.findViewById(R.id.bottom_bar_row_rl);
        this.loadingWrapper = (RelativeLayout) this.findViewById(R.id.base_loading_wrapper_rl);
        this.studentInfoBar = (LinearLayout) this.findViewById(R.id.student_info_bar_ll);
        this.contVersionBlock = (LinearLayout) this.findViewById(R.id.cont_version_block_ll);
        this.userInfoContainer = (LinearLayout) this.findViewById(R.id.user_info_container_ll);
        this.bottomHomeButton = (ImageView) this.findViewById(R.id.bottom_bar_home_btn_iv);
        this.bottomSettingButton = (ImageView) this.findViewById(R.id.bottom_bar_setting_btn_iv);
        this.univLogo = (ImageView) this.findViewById(R.id.univ_logo_iv);
        this.bottomBarText = (TextView) this.findViewById(R.id.bottom_bar_text_tv);
        this.studentName = (TextView) this.findViewById(R.id.student_name_tv);
        this.studentNumber = (TextView) this.findViewById(R.id.student_number_tv);
        this.dayOfWeek = (TextView) this.findViewById(R.id.dayofweek_tv);
        this.timeText = (TextView) this.findViewById(R.id.time_tv);
        this.weekText = (TextView) this.findViewById(R.id.week_tv);
        this.dayOfMonth = (TextView) this.findViewById(R.id.dayofmonth_tv);
        this.blueTitleBar = (TextView) this.findViewById(R.id.blue_title_bar_tv);
        this.versionText = (TextView) this.findViewById(R.id.version_text_tv);
        this.contName = (TextView) this.findViewById(R.id.cont_name_tv);
        this.vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Engine initialisation is asynchronous. The default locale is applied only when init
        // reports SUCCESS, and a speak call made earlier is caught in speak.
        this.tts = new TextToSpeech(this.getContext(), new TextToSpeech.OnInitListener() {
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    BaseFragmentActivity.this.tts.setLanguage(Locale.getDefault());
                }
            }
        });
        this.setSupportActionBar(this.toolbar);
        // The info bar and title bar start visible; callers hide them through
        // setInfoBarVisibility.
        this.setInfoBarVisibility(View.VISIBLE);
        // The empty click listener makes the loading overlay consume taps, so views underneath do
        // not react while it is shown.
        this.loadingWrapper.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        this.versionText.setText(AttendanceUtils.getAppVersionText(this.getContext()));
        // Replaces the drawer toggle's indicator with the back-arrow drawable; the drawable lookup
        // differs only by API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getSupportActionBar().setHomeAsUpIndicator(this.getResources().getDrawable(R.drawable.abc_ic_ab_back_material, null));
        } else {
            this.getSupportActionBar().setHomeAsUpIndicator(AppCompatDrawableManager.get().getDrawable(this.getContext(), R.drawable.abc_ic_ab_back_material));
        }

        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The same app_name string serves as both the open and the close accessibility
        // description.
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, R.string.app_name, R.string.app_name);
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        this.updateContactInfo();
        this.setupClickListeners();
    }

    /**
     * Returns true without inflating anything, so the options menu is created with no items.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Stops any speech and shuts the engine down, releasing its binding to the speech service. Any
     * failure is logged rather than thrown.
     */
    public void onDestroy() {
        super.onDestroy();

        try {
            if (this.tts != null) {
                this.tts.stop();
                this.tts.shutdown();
            }
        } catch (Exception e) {
            AppLogger.warn("TTS 서비스 정지 실패 : " + e.getMessage());
        }

    }

    /**
     * Back with the drawer open closes the drawer and returns without calling super, so this
     * key-down does not reach the default back handling. Back with the drawer closed goes to
     * super. The menu key toggles the drawer. Every other key returns false without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.drawerLayout.closeDrawer(GravityCompat.START);
                return false;
            }
        } else {
            if (keyCode != KeyEvent.KEYCODE_MENU) {
                return false;
            }

            if (!this.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                this.drawerLayout.openDrawer(GravityCompat.START);
            } else {
                this.drawerLayout.closeDrawer(GravityCompat.START);
            }

            return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lets the toggle handle the home/up button first and passes every other item to the default
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        return this.drawerToggle.onOptionsItemSelected(item) ? true : super.onOptionsItemSelected(item);
    }

    /**
     * Undoes both registrations that the non-rooted branch of onResume makes, before super.onPause
     * runs.
     */
    public void onPause() {
        this.stopClockTimer();
        this.unregisterServiceStateListener();
        super.onPause();
    }

    /**
     * Syncs the indicator with the drawer's restored open or closed state, once the view state has
     * been restored.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.drawerToggle.syncState();
    }

    /**
     * On a rooted device it shows a non-cancelable dialog whose only button finishes the activity,
     * and it starts neither the clock nor the service listener. onPause still calls both stop
     * methods; their null checks cover that case.
     */
    public void onResume() {
        super.onResume();
        if (RootChecker.isRooted()) {
            AppLogger.info("루팅된 단말기 발견.");
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setCancelable(false);
            builder.setTitle(this.getString(R.string.dialog_tag));
            builder.setMessage(this.getString(R.string.device_is_rooted_error));
            builder.setPositiveButton(this.getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    BaseFragmentActivity.this.finish();
                }
            });
            if (!this.isFinishing()) {
                builder.show();
            }
        } else {
            AppLogger.info("루팅된 단말기가 아니거나 루팅된 단말기일 경우라도 허용된 상태");
            this.startClockTimer();
            AppLogger.info("폰 상태 리스너 바인딩");
            this.registerServiceStateListener();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.checkGpsEnabled();
            }
        }

    }

    /**
     * A null fragment is ignored. commit schedules the replacement in main_container rather than
     * performing it immediately.
     */
    public void replaceFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, fragment);
            transaction.commit();
        }

    }

    /**
     * Only VISIBLE, INVISIBLE and GONE reach the bottom bar; any other int is ignored.
     */
    public void setBottomBarVisibility(int visibility) {

        switch (visibility) {
            case View.INVISIBLE:
            case View.GONE:
                this.bottomBarRow.setVisibility(visibility);
                break;
            case View.VISIBLE:
                this.bottomBarRow.setVisibility(visibility);
        }

    }

    /**
     * A null or empty title clears the title bar.
     */
    public void setTitleBarText(String title) {
        this.blueTitleBar.setText(TextUtils.isEmpty(title) ? "" : title);
    }

    /**
     * Delegates to setTitleBarText, so both names have the same effect.
     */
    public void setTitleText(String title) {
        this.setTitleBarText(title);
    }

    public void setLoadingVisibility(int visibility) {
        this.loadingWrapper.setVisibility(visibility);
    }

    public void setListener(BaseActivityListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the student info bar and the title bar together; values other than the three View
     * visibilities are ignored.
     */
    public void setInfoBarVisibility(int visibility) {
        switch (visibility) {
            case View.INVISIBLE:
            case View.GONE:
                this.studentInfoBar.setVisibility(visibility);
                this.blueTitleBar.setVisibility(visibility);
                break;
            case View.VISIBLE:
                this.studentInfoBar.setVisibility(visibility);
                this.blueTitleBar.setVisibility(visibility);
        }

    }

    public void setToolbarVisibility(int visibility) {
        this.toolbar.setVisibility(visibility);
    }

    /**
     * When finishOnConfirm is true, the confirm button finishes the activity. The dialog is
     * skipped while the activity is finishing, and a failure to show it is logged instead of
     * thrown.
     */
    public void showMessageDialog(String title, String message, boolean cancelable, boolean finishOnConfirm) {
        Builder builder = new Builder(this.getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(this.getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnConfirm) {
                    BaseFragmentActivity.this.finish();
                }

            }
        });

        try {
            if (!this.isFinishing()) {
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (Exception e) {
            AppLogger.warn("[오류] 다이얼로그를 표시할 수 없습니다 : " + e.getMessage());
        }

    }

    /**
     * Cancels any previous timer, then ticks every second. The Timer runs on a background thread,
     * so each tick only sends a message to a Handler created on the calling thread (the main
     * thread, from onResume), and that Handler updates the views. On each tick, the displayed date
     * is compared with the current date before it is overwritten. On the first tick after midnight
     * they differ, onDateChanged fires once, and the new date text stops it firing again.
     */
    public final void startClockTimer() {
        this.stopClockTimer();
        @SuppressLint("HandlerLeak") Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Date now = new Date();
                String dateText = (new SimpleDateFormat("yyyy-MM-dd")).format(now);
                String timeValue = (new SimpleDateFormat("(HH:mm:ss)")).format(now);
                if (!BaseFragmentActivity.getDayOfMonthText(BaseFragmentActivity.this).getText().toString().equalsIgnoreCase(dateText) && BaseFragmentActivity.this.listener != null) {
                    BaseFragmentActivity.this.listener.onDateChanged();
                }

                BaseFragmentActivity.getDayOfMonthText(BaseFragmentActivity.this).setText(dateText);
                BaseFragmentActivity.getTimeText(BaseFragmentActivity.this).setText(timeValue);
            }
        };
        this.timer = new Timer();
        this.timer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 0L, 1000L);
    }

    /**
     * Cancel stops future ticks, but a message already sent to the Handler may still update the
     * views once more.
     */
    public final void stopClockTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }

    }

    /**
     * This and the static accessors below give the anonymous inner classes direct access to the
     * activity's fields.
     */
    public static TextView getDayOfMonthText(BaseFragmentActivity activity) {
        return activity.dayOfMonth;
    }

    public static TextView getTimeText(BaseFragmentActivity activity) {
        return activity.timeText;
    }

    public static BaseFragmentActivity.BaseActivityListener getListener(BaseFragmentActivity activity) {
        return activity.listener;
    }

    public static DrawerLayout getDrawerLayout(BaseFragmentActivity activity) {
        return activity.drawerLayout;
    }

    public static void refreshDrawerMenu(BaseFragmentActivity activity) {
        activity.loadDrawerMenu();
    }

    /**
     * Stores the state on the given activity and returns the same object.
     */
    public static ServiceState setServiceState(BaseFragmentActivity activity, ServiceState state) {
        activity.serviceState = state;
        return state;
    }

    public static TelephonyManager getTelephonyManager(BaseFragmentActivity activity) {
        return activity.telephonyManager;
    }

    /**
     * Chooses one of two contact modes. Link mode applies only when the link flag equals "Y",
     * ignoring case, and the link URL is non-empty; in every other case the contact phone number
     * is shown. It then either builds the drawer or starts the logo download, and always refreshes
     * the user info.
     */
    public void updateContactInfo() {
        ServerConfig serverConfig = ServerConfig.getInstance(this.getContext());
        if (TextUtils.isEmpty(serverConfig.getKakaoLinkFlag()) || !serverConfig.getKakaoLinkFlag().equalsIgnoreCase("Y") || TextUtils.isEmpty(serverConfig.getKakaoLinkUrl())) {
            // 연락처 번호 표시
            String phoneNumber = serverConfig.getContactNumber();
            // The literal text "null" counts as a missing number, the same as an empty one.
            if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equalsIgnoreCase("null")) {
                // A number containing a hyphen is shown as stored. A digits-only number is
                // formatted for the device's country. Anything else is shown as stored.
                if (phoneNumber.contains("-")) {
                    this.contName.setText(this.getString(R.string.contact_number) + " " + serverConfig.getContactNumber());
                } else if (TextUtils.isDigitsOnly(serverConfig.getContactNumber())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Lollipop 버전 처리
                        String formatted = PhoneNumberUtils.formatNumber(serverConfig.getContactNumber(), Locale.getDefault().getCountry());
                        this.contName.setText(this.getString(R.string.contact_number) + " " + (formatted != null ? formatted : serverConfig.getContactNumber()));
                    } else {
                        // Lollipop 미만 버전 처리
                        this.contName.setText(this.getString(R.string.contact_number) + " " + PhoneNumberUtils.formatNumber(serverConfig.getContactNumber()));
                    }
                } else {
                    this.contName.setText(this.getString(R.string.contact_number) + " " + serverConfig.getContactNumber());
                }
            } else {
                // With no number, the default contact label is appended directly, with no space.
                this.contName.setText(this.getString(R.string.contact_number) + this.getString(R.string.contacts_def_name));
            }

            // Reads the number again at click time rather than using the value shown. Hyphens are
            // removed, so "12-34" dials "tel:1234". If anything other than digits remains, the tap
            // does nothing.
            this.contVersionBlock.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    String phoneNum = ServerConfig.getInstance(BaseFragmentActivity.this.getContext()).getContactNumber();
                    if (!TextUtils.isEmpty(phoneNum) && !phoneNum.equalsIgnoreCase("null")) {
                        String digits = phoneNum.replace("-", "");
                        if (TextUtils.isDigitsOnly(digits)) {
                            Builder alertBuilder = new Builder(BaseFragmentActivity.this.getContext());
                            alertBuilder.setTitle(BaseFragmentActivity.this.getString(R.string.dialog_tag));
                            alertBuilder.setMessage(BaseFragmentActivity.this.getString(R.string.contacts_dial_confirm));
                            alertBuilder.setPositiveButton(BaseFragmentActivity.this.getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    int serviceStateValue = BaseFragmentActivity.this.getServiceStateValue();
                                    // Dialing is offered only
                                    // when the last reported state is in service; any other state
                                    // shows a toast instead.
                                    if (serviceStateValue != ServiceState.STATE_IN_SERVICE) {
                                        Toast.makeText(BaseFragmentActivity.this.getContext(), BaseFragmentActivity.this.getString(R.string.error_device_not_in_service), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                                        dialIntent.setData(Uri.parse("tel:" + digits));
                                        // ACTION_DIAL opens the dialer with the number filled in;
                                        // the user still has to place the call.
                                        dialIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        BaseFragmentActivity.this.startActivity(dialIntent);
                                    }

                                }
                            });
                            alertBuilder.setNegativeButton(BaseFragmentActivity.this.getString(R.string.cancel_btn), null);
                            if (!BaseFragmentActivity.this.isFinishing()) {
                                Dialog dialog = alertBuilder.create();
                                dialog.show();
                            }
                        }
                    }

                }
            });
        } else {
            // 카카오 링크 표시
            this.contName.setText(this.getString(R.string.kakao_kakaostory_link));
            this.contVersionBlock.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Builder alertBuilder = new Builder(BaseFragmentActivity.this.getContext());
                    alertBuilder.setTitle(BaseFragmentActivity.this.getString(R.string.dialog_tag));
                    alertBuilder.setMessage(BaseFragmentActivity.this.getString(R.string.kakao_kakaostory_link_msg));
                    alertBuilder.setPositiveButton(BaseFragmentActivity.this.getString(R.string.confirm_btn), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The URL is read again when confirm is tapped, through the
                            // serverConfig instance captured from the enclosing method.
                            String kakaoLinkUrl = serverConfig.getKakaoLinkUrl();
                            Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(kakaoLinkUrl));
                            BaseFragmentActivity.this.startActivity(linkIntent);
                        }
                    });
                    alertBuilder.setNegativeButton(BaseFragmentActivity.this.getString(R.string.cancel_btn), null);
                    // Unlike the phone-mode dialog, this one is shown without checking
                    // isFinishing.
                    alertBuilder.show();
                }
            });
        }

        // 로고 이미지가 없으면 다운로드 후 화면 갱신 처리
        File iconFile = new File(this.getFilesDir() + "/icon.png");
        // The logo is downloaded only when icon.png is missing and a student number is stored.
        // When the download is started, the drawer menu is built only in its success or error
        // callback. If the server URL is empty, the menu is built without the download.
        if (iconFile.exists() || TextUtils.isEmpty(UserPrefs.getInstance(this.getContext()).getSNumber())) {
            this.loadDrawerMenu();
        } else {
            String serverUrl = serverConfig.getServerUrl();
            if (!TextUtils.isEmpty(serverUrl)) {
                // The fixed path is appended directly to the server URL, so a server URL that ends
                // in "/" produces a double slash.
                String iconUrl = serverUrl + "/sacApp/images/icon.png";
                this.downloadLogo(iconUrl, iconFile.getAbsolutePath());
            } else {
                this.loadDrawerMenu();
            }
        }
        // Runs regardless of the logo branch and before any download callback, so the info bar
        // does not wait for the network.
        this.updateUserInfo();
    }

    /**
     * onDateChanged runs on the main thread from the clock tick. onServiceStateChanged gets the
     * new state and the manager it came from.
     */
    public interface BaseActivityListener {
        /**
         * Fires from the clock Handler when the formatted date differs from the displayed one, at
         * most once per day change.
         */
        void onDateChanged();

        /**
         * Called after the drawer has closed and openMenuItem has already started any target
         * activity, with the adapter's position, type and item.
         */
        void onMenuItemClick(int position, int itemType, DrawerMenuItem item);

        /**
         * Called on every service-state change while the listener is registered, after the
         * activity has stored the new state.
         */
        void onServiceStateChanged(ServiceState state, TelephonyManager telephonyManager);
    }
}
