/*
 * The constructor installs the view's own WebViewClient, WebChromeClient and DownloadListener, and
 * the overridden setters only record the app's clients, so every callback passes through this
 * class first. setListener must be called, and both app clients set, before the first page loads,
 * because the forwarding code calls them without null checks. A file input parks the WebView's
 * callback in fileUploadCallback and starts a chooser. The host Activity must pass its
 * onActivityResult here, which answers that callback and clears it.
 */
package com.elvinex.attendance.ucheckplusstud_sirip.View.UploadableWebView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvinex.attendance.ucheckplusstud_sirip.R;

/**
 * A WebView that hands an <input type=file> to a chooser started from the given Activity and the
 * chosen file back to the page. The app's own WebViewClient and WebChromeClient are kept and called
 * from the view's clients; page events and downloads also go to the Listener.
 */
public class UploadableWebView extends WebView {

    /**
     * The Activity's result is matched by this code; onActivityResult ignores results with any
     * other request code.
     */
    public static final int REQUEST_CODE_FILE_PICKER = 51426;

    public Activity activity;
    public Listener listener;
    public WebViewClient customWebViewClient;
    public WebChromeClient customWebChromeClient;
    /**
     * Non-null only while a chooser is open; the WebView waits on it until it gets exactly one
     * answer.
     */
    public ValueCallback<Uri[]> fileUploadCallback;

    public UploadableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);
        void onPageFinished(String url);
        void onPageError(int errorCode, String description, String failingUrl);
        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);
        void onExternalPageRequest(String url);
    }

    public void setListener(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Not installed on the WebView: the client made in init stays installed and forwards each
        // event to this one.
        customWebViewClient = client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        customWebChromeClient = client;
    }

    public void onDestroy() {
        // Only calls destroy, so the view must not be used after this.
        destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other requests, or results that arrive with no chooser pending, are left
        // alone.
        if (requestCode != REQUEST_CODE_FILE_PICKER || fileUploadCallback == null) {
            return;
        }

        Uri[] result = null;
        // A cancelled pick, or one with no data URI, yields null, which tells the page that
        // nothing was chosen. Only data.getData() is read, so at most one file is returned.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = new Uri[]{data.getData()};
        }
        fileUploadCallback.onReceiveValue(result);
        // Cleared so a later result cannot answer the same callback twice.
        fileUploadCallback = null;
    }

    private void init() {
        // super is needed here because this class's own setWebViewClient only stores the client.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(url, favicon);
                customWebViewClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(url);
                customWebViewClient.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return customWebViewClient.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only main-frame failures reach the Listener; errors in sub-resources go to the
                // app client alone.
                if (request.isForMainFrame()) {
                    listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), request.getUrl().toString());
                }
                customWebViewClient.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                customWebViewClient.onReceivedSslError(view, handler, error);
            }
        });

        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                return customWebChromeClient.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // A callback that is still pending is answered with null first, so the WebView is
                // never left waiting when a second chooser opens.
                if (fileUploadCallback != null) {
                    fileUploadCallback.onReceiveValue(null);
                }
                fileUploadCallback = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                // activity comes from setListener, so that call must come before any file input is
                // used.
                activity.startActivityForResult(Intent.createChooser(intent, getContext().getString(R.string.file_chooser_title)), REQUEST_CODE_FILE_PICKER);
                // Returning true commits this class to answering fileUploadCallback later, from
                // onActivityResult.
                return true;
            }
        });

        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                // guessFileName builds a name from the URL, Content-Disposition and MIME type; the
                // other values are passed on unchanged.
                listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType, contentLength, contentDisposition, userAgent);
            }
        });
    }
}
