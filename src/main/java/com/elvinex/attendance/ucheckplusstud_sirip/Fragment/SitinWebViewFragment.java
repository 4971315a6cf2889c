package com.elvinex.attendance.ucheckplusstud_sirip.Fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.View.UploadableWebView.UploadableWebView;

import java.net.URLDecoder;
import java.util.TimerTask;

import unnamed.UserPrefs;
import unnamed.BaseFragment;
import unnamed.AppLogger;
import unnamed.ServerConfig;

public class SitinWebViewFragment extends BaseFragment implements UploadableWebView.Listener
{
    /**
     * handleUcheckScheme matches URLs against this prefix with startsWith and strips it by length,
     * so the value must include the trailing "//".
     */
    public final String scheme = "ucheck://";
    public UploadableWebView webView;
    /**
     * Start page. initWebView loads it, refreshWebView reloads it, and isServiceHost uses its host
     * as one of the two hosts that receive the login token.
     */
    public String url;
    public boolean autoLogin, loginTokenRequested;
    public SchemeListener schemeListener;
    

    @Override
    public void onExternalPageRequest(String url)
    {

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon)
    {

    }

    @Override
    public void onPageFinished(String url)
    {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl)
    {

    }

    @Override
    public void onDownloadRequested(final String url, final String suggestedFilename, final String mimeType, final long contentLength, String contentDisposition, String userAgent)
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the web view gets the results of activities it launched; webView is only
        // set once onCreateView has run.
        webView.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout is inflated without a parent, so its root layout params are not resolved
        // against the container.
        View root = inflater.inflate(R.layout.webview_fragment, null);
        initWebView(root);

        return  root;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        webView.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        webView.onResume();
    }

    public final void initWebView(View root)
    {
        webView = root.findViewById(R.id.fragment_webview);
        webView.setListener(getActivity(), this);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new FragmentWebViewClient());
        // With multiple windows enabled, window.open and target=_blank links reach onCreateWindow
        // instead of replacing the current page.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg)
            {
                WebView newWebView = new WebView(getContext());
                view.addView(newWebView);
                // The child view goes back to the engine through the transport message.
                // sendToTarget completes the window creation, and returning true reports that a
                // window was created.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();

                // The popup never loads anything itself: each URL it requests is opened by an
                // external ACTION_VIEW activity, and returning true cancels the in-view load.
                newWebView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);

                        return true;
                    }
                });

                return true;
            }
        });

        // Only the two-argument constructor sets url, so a fragment built with no arguments starts
        // blank until loadUrl is called.
        if(!TextUtils.isEmpty(url))
        {
            loadUrl(url);
        }
    }

    /**
     * Calls the page's setHistoryBack function on a later pass of the message loop. new Handler()
     * binds to the calling thread's looper, so the caller needs a looper, normally the UI
     * thread's. The TimerTask is used only as a Runnable.
     */
    public void requestHistoryBack()
    {
        new Handler().post(new TimerTask()
        {
            @Override
            public void run()
            {
                webView.evaluateJavascript("javascript:setHistoryBack()", null);
            }
        });
    }

    public void loadUrl(String url)
    {
        AppLogger.info("웹뷰 요청 url : " + url);
        webView.clearCache(true);

        if(!TextUtils.isEmpty(url))
        {
            if(url.contains("?"))
            {
                webView.loadUrl(url + "&from=app");
            }
            else
            {
                webView.loadUrl(url + "?from=app");
            }
        }
    }

    /**
     * Injects the stored token as the string argument of the page's setUserLoginToken function,
     * posted the same way as requestHistoryBack.
     */
    public void sendLoginToken()
    {
        loginTokenRequested = true;
        new Handler().post(new TimerTask()
        {
            @Override
            public void run()
            {
                webView.evaluateJavascript("javascript:setUserLoginToken('" + UserPrefs.getInstance(getContext()).getToken() + "')", null);
            }
        });
    }

    public class FragmentWebViewClient extends WebViewClient
    {
        private FragmentWebViewClient() {}

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // This runs for every finished load, so the token is sent again on each page of a
            // matching host, not only on the first one.
            if(autoLogin && isServiceHost(url))
            {
                sendLoginToken();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            return handleUcheckScheme(url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error)
        {
            // The load stays paused until the user chooses: confirm calls proceed and cancel calls
            // cancel. setCancelable(false) means the dialog cannot be dismissed without a choice.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setMessage(R.string.error_in_bad_ssl);
            builder.setPositiveButton(getString(R.string.confirm_btn), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    handler.proceed();
                }
            });

            builder.setNegativeButton(getString(R.string.cancel_btn), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    handler.cancel();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

            super.onReceivedSslError(view, handler, error);
        }
    }

    // Handles ucheck:// commands through the listener; other URLs load in the view.
    public final boolean handleUcheckScheme(String url)
    {
        if(schemeListener != null)
        {
            if(!TextUtils.isEmpty(url) && url.startsWith(scheme))
            {
                AppLogger.info("[Scheme] 스킴 url 수신 : " + url);

                String path = url.substring(scheme.length(), url.length());
                String type = null;
                String text = null;

                if(path.contains("?"))
                {
                    type = path.split("\\?", 2)[0];
                    text = path.split("\\?", 2)[1];
                }
                else
                {
                    type = path;
                }

                if(!TextUtils.isEmpty(type))
                {
                    if(type.equalsIgnoreCase("requestPage"))
                    {
                        if(!TextUtils.isEmpty(text))
                        {
                            // The parameters are read from the whole URL by Uri; text only checks
                            // that some query is present.
                            Uri uri = Uri.parse(url);
                            String pageType = uri.getQueryParameter("pageType");
                            String param    = uri.getQueryParameter("nextPage");
                            String decodedUrl = null;

                            if(!TextUtils.isEmpty(pageType) && !TextUtils.isEmpty(param))
                            {
                                if(pageType.equalsIgnoreCase("web"))
                                {
                                    try
                                    {
                                        // getQueryParameter has already percent-decoded param
                                        // once. This second decode also turns '+' into a space. If
                                        // it throws, decodedUrl stays null and nothing is opened.
                                        decodedUrl = URLDecoder.decode(param, "utf-8");
                                    }
                                    catch (Exception e)
                                    {
                                        AppLogger.error("[오류] 수신 URL 디코딩 실패 : " + param);
                                    }

                                    if(decodedUrl != null)
                                    {
                                        schemeListener.openWebUrl(decodedUrl);
                                    }
                                }
                                else if(pageType.equalsIgnoreCase("app"))
                                {
                                    // For app targets, the nextPage value is passed on as it is,
                                    // with no second decode.
                                    schemeListener.openAppPage(param);
                                }
                                else
                                {
                                    schemeListener.showSchemeError("알 수 없는 오픈 타겟 코드 수신 : " + pageType);
                                }
                            }
                            else
                            {
                                schemeListener.showSchemeError("페이지 타겟 타입 또는 파라메터 정보 코드가 없습니다.");
                            }
                        }
                        else
                        {
                            schemeListener.showSchemeError("페이지 이동 파라메터값이 없습니다.");
                        }
                    }
                    else if(type.equalsIgnoreCase("session"))
                    {
                        Uri uri = Uri.parse(url);
                        String order = uri.getQueryParameter("order");

                        if(!TextUtils.isEmpty(order))
                        {
                            schemeListener.handleSession(order);
                        }
                        else
                        {
                            schemeListener.showSchemeError("스킴 제어 파라메터가 없습니다.");
                        }
                    }
                }
                else
                {
                    schemeListener.showSchemeError("스킴 명령 코드가 없습니다.");
                }

                return true;
            }
            else
            {
                AppLogger.info("[Scheme] 일반 url 수신");
                return false;
            }
        }
        else
        {
            AppLogger.error("[오류] 리스너가 등록되어있지 않습니다.");
            return false;
        }
    }

    private boolean isServiceHost(String pageUrl)
    {
        if(TextUtils.isEmpty(pageUrl))
        {
            return false;
        }

        String host = Uri.parse(pageUrl).getHost();
        if(TextUtils.isEmpty(host))
        {
            return false;
        }

        if(!TextUtils.isEmpty(url) && host.equalsIgnoreCase(Uri.parse(url).getHost()))
        {
            return true;
        }

        if(getContext() != null)
        {
            String serverUrl = ServerConfig.getInstance(getContext()).getServerUrl();
            if(!TextUtils.isEmpty(serverUrl) && host.equalsIgnoreCase(Uri.parse(serverUrl).getHost()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Loads a blank page, clears the cache, deletes the two named WebView databases and then
     * reloads through loadUrl, which adds from=app again. url must be non-null here, and a missing
     * context is only logged by the catch.
     */
    public void refreshWebView()
    {
        if(!url.isEmpty())
        {
            webView.loadUrl("");

            try
            {
                webView.clearCache(true);
                getContext().deleteDatabase("webview.db");
                getContext().deleteDatabase("webviewCache.db");
            }
            catch (Exception e)
            {
                AppLogger.error("webview refresh exception e : " + e.getMessage());
            }

            AppLogger.debug("");
            loadUrl(url);
        }
    }

    /**
     * Android recreates fragments through this no-argument constructor. url and autoLogin are not
     * kept in the arguments, so a recreated fragment has neither value.
     */
    public SitinWebViewFragment(){}
    public SitinWebViewFragment(String url, boolean autoLogin)
    {
        this.url        = url;
        this.autoLogin  = autoLogin;
    }

    public void setSchemeListener(SchemeListener schemeListener)
    {
        this.schemeListener = schemeListener;
    }

    /**
     * openWebUrl receives the doubly decoded nextPage when pageType is "web", openAppPage receives
     * the raw nextPage when it is "app", handleSession receives order, and showSchemeError
     * receives a message for each malformed command.
     */
    public interface SchemeListener
    {
        void openWebUrl(String url);
        void openAppPage(String pageType);
        void handleSession(String order);
        void showSchemeError(String message);
    }
}
