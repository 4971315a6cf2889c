/*
 * Hosts the in-app web home page in a SitinWebViewFragment. It also handles the commands that the
 * page sends back through that fragment's SchemeListener. onCreate runs checks in order:
 * read-storage permission below Android 13, then stored user info, then a non-empty home URL. Only
 * after all three pass does it create the fragment and attach the listener. Session commands from
 * the page can log the user out, which clears stored credentials and restarts registration as a
 * fresh task. Back key presses and activity results go to the fragment whenever it exists.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.elvinex.attendance.ucheckplusstud_sirip.Fragment.SitinWebViewFragment;
import com.elvinex.attendance.ucheckplusstud_sirip.R;

import unnamed.AccountStore;
import unnamed.AppLogger;
import unnamed.FileUtils;
import unnamed.ServerConfig;
import unnamed.UserPrefs;

public class SitinWebViewActivity extends BaseFragmentActivity {

    /**
     * Null until onCreate passes every check, so onActivityResult and onKeyDown test it before
     * use.
     */
    public SitinWebViewFragment fragment;
    /**
     * Kept so that a second SessionExpired command while the dialog is still up does not stack
     * another dialog.
     */
    public AlertDialog dialog;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment is null when onCreate bailed out early, so the result is then dropped after
        // the super call.
        if (fragment != null) {
            AppLogger.info("따낸 파일 URI : " + parseIntentUri(data));
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setInfoBarVisibility(View.GONE);
        setBottomBarVisibility(View.GONE);

        setToolbarVisibility(View.GONE);
        lockDrawer();

        // Below Android 13, where IntroActivity asks for it, the screen closes without read-storage
        // permission before any fragment exists, so fragment stays null here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), getString(R.string.reject_permission_error), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // A missing user goes to registration; otherwise a non-empty home URL is still
            // required before the fragment is built.
            if (hasUserInfo()) {
                String homeUrl = ServerConfig.getInstance(getContext()).getHomeUrl();

                if (TextUtils.isEmpty(homeUrl)) {
                    Toast.makeText(getContext(), "Home Url이 없습니다! : " + homeUrl, Toast.LENGTH_SHORT).show();
                    finish();
                    // Returning here keeps the code from reaching setSchemeListener with no
                    // fragment.
                    return;
                }

                fragment = new SitinWebViewFragment(homeUrl, true);
                replaceFragment(fragment);
            } else {
                // Partial credentials are wiped so that registration starts from empty
                // preferences.
                UserPrefs.getInstance(getContext()).clear();
                Toast.makeText(getContext(), getString(R.string.no_user_information) + "\n" + getString(R.string.certificate_warning), Toast.LENGTH_SHORT).show();
                returnToRegistration();
                // This return is needed: fragment is still null here, and the listener setup below
                // would throw.
                return;
            }

            fragment.setSchemeListener(new SitinWebViewFragment.SchemeListener() {
                @Override
                public void openWebUrl(String url) {
                    AppLogger.info("[Scheme] 웹뷰 url 요청 스킴 수신 : " + url);
                    // The new URL replaces the current page in the same fragment rather than
                    // opening another screen.
                    fragment.loadUrl(url);
                }

                @Override
                public void openAppPage(String pageCode) {
                    AppLogger.info("[Scheme] 앱 화면 요청 스킴 수신, pageCode : " + pageCode);
                    finishOnCloseCommand(pageCode);
                }

                @Override
                public void handleSession(String confCode) {
                    AppLogger.info("[Scheme] 세션 컨트롤 요청 : " + confCode);
                    // A null or empty code is ignored. Known codes are matched case-insensitively,
                    // so "sessionexpired" also matches.
                    if (!TextUtils.isEmpty(confCode)) {
                        if (confCode.toLowerCase().equalsIgnoreCase("SessionExpired")) {
                            // If the fragment never requested a login token, there is nothing to
                            // retry, so the user is logged out at once.
                            if (fragment.loginTokenRequested == false) {
                                logout();
                                return;
                            } else {
                                // A new dialog is built only when none exists or the previous one
                                // was dismissed.
                                if (dialog == null || dialog.isShowing() == false) {
                                    speak(getString(R.string.web_session_expired_msg));

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setTitle(getString(R.string.dialog_tag));
                                    builder.setMessage(getString(R.string.web_session_expired_msg));

                                    builder.setPositiveButton(getString(R.string.confirm_btn),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    speak(getString(R.string.confirm_btn));
                                                    // Confirming asks the fragment to resend the login
                                                    // token instead of logging out.
                                                    fragment.sendLoginToken();
                                                }
                                            });

                                    builder.setNegativeButton(getString(R.string.cancel_btn),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int which) {
                                                    speak(getString(R.string.cancel_btn));
                                                    logout();
                                                }
                                            });

                                    dialog = builder.create();
                                    // Showing a dialog on a finishing activity's window can fail,
                                    // so the call is skipped then.
                                    if (!isFinishing()) dialog.show();
                                }
                            }
                        } else if (confCode.toLowerCase().equalsIgnoreCase("InvalidToken")) {
                            speak(getString(R.string.invalid_token_msg));
                            Toast.makeText(getContext(), getString(R.string.invalid_token_msg), Toast.LENGTH_SHORT).show();
                            logout();
                            return;
                        } else if (confCode.toLowerCase().equalsIgnoreCase("ValidToken")) {
                            speak(getString(R.string.login_successfully));
                            Toast.makeText(getContext(), getString(R.string.login_successfully), Toast.LENGTH_SHORT).show();
                        } else {
                            // Unrecognised codes are only logged, and the page stays as it is.
                            AppLogger.debug("알 수 없는 컨트롤 코드 수신 : " + confCode);
                        }
                    }
                }

                @Override
                public void showSchemeError(String msg) {
                    // Scheme errors are only logged, with nothing shown to the user.
                    AppLogger.debug("스킴 오류 : " + msg);
                }
            });
        }
    }

    private boolean hasUserInfo() {
        UserPrefs pref = UserPrefs.getInstance(getContext());
        // All three values are required: a token, a student number and a student name. If any one
        // is null or empty, the user counts as unregistered.
        return (!TextUtils.isEmpty(pref.getToken()) && !TextUtils.isEmpty(pref.getSNumber()) && !TextUtils.isEmpty(pref.getStudentName())) ? true : false;
    }

    private void returnToRegistration() {
        Intent intent = new Intent(getContext(), RegistStudActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing registration screen and closes the
        // activities stacked above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void logout() {
        UserPrefs.getInstance(getContext()).clear();
        AccountStore.getInstance(getContext()).setAccessToken(null);

        // 클린한 상태로 Activity 시작,
        Intent intent = new Intent(getContext(), RegistStudActivity.class);
        // CLEAR_TASK with NEW_TASK drops the whole back stack, so back cannot return to a
        // logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        finish();
    }

    public final Uri parseIntentUri(Intent data) {
        // Returns null for a missing intent or an intent without a data string; the caller only
        // logs the result.
        if (data == null || TextUtils.isEmpty(data.getDataString())) {
            return null;
        }

        String uri;
        // From Lollipop on, the data string is used as is, for example an unchanged content URI.
        // Older versions instead build a "file:" URI from the path that FileUtils resolves.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            uri = data.getDataString();
        } else {
            uri = "file:" + FileUtils.getPath(this, data.getData());
        }

        return Uri.parse(uri);
    }

    public final void finishOnCloseCommand(String pageCode) {
        /* Page Code 유효성 검증 */
        if (TextUtils.isEmpty(pageCode)) return;

        // Only "setting" and "close", in any letter case, close this screen; every other page code
        // is ignored.
        if (pageCode.toLowerCase().equalsIgnoreCase("setting") ||
                pageCode.toLowerCase().equalsIgnoreCase("close")) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 백버튼 처리를 위해 onKeyDown function 선언
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment != null) {
            speak(getString(R.string.tts_move_back));
            fragment.requestHistoryBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including a return from a picker, and announces the home page
        // screen by name.
        String tts_moment = String.format(getResources().getString(R.string.tts_move_to_screen),
                getResources().getString(R.string.menu_homepage));
        speak(tts_moment);
    }
}
