/*
 * Tests the web screens: SitinWebViewActivity's homepage view and HelpBookActivity's help view,
 * each built while a StubServer runs and a student is logged in. setUp builds the activity, idles
 * the main looper and keeps the fragment's UploadableWebView with its Robolectric shadow.
 * pageRequests hands a URL to the installed WebViewClient as a navigation and reports whether the
 * client kept it, so tests can check how app links, web pages and ordinary links are handled. The
 * chooser test answers the file chooser through the activity's result instead.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.elvinex.attendance.ucheckplusstud_sirip.Activity.HelpBookActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.Activity.SitinWebViewActivity;
import com.elvinex.attendance.ucheckplusstud_sirip.R;
import com.elvinex.attendance.ucheckplusstud_sirip.View.UploadableWebView.UploadableWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The homepage and help web views. Robolectric's WebView runs no page, so each test plays
 * the engine: it calls the clients the fragment installed and reads what the view was asked to do.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

  private StubServer stub;
  private StubServer.Student student;
  private SitinWebViewActivity activity;
  private UploadableWebView web;
  private ShadowWebView engine;

  @Before
  public void setUp() throws IOException {
    stub = AppTestSupport.startStub();
    student = AppTestSupport.logIn(stub, "20260001");
    activity = Robolectric.buildActivity(SitinWebViewActivity.class).setup().get();
    // Work the activity posted during setup runs here, before the fragment's web view is read.
    shadowOf(Looper.getMainLooper()).idle();
    web = activity.fragment.webView;
    engine = shadowOf(web);
  }

  @After
  public void tearDown() {
    stub.stop();
  }

  /**
   * Returns the client's answer: true when the app handles the URL itself, false when the WebView
   * should load it. The idle lets anything the client posts run before the test checks.
   */
  private boolean pageRequests(String url) {
    WebViewClient client = engine.getWebViewClient();
    boolean handled = client.shouldOverrideUrlLoading(web, url);
    shadowOf(Looper.getMainLooper()).idle();
    return handled;
  }

  @Test
  public void homepageLoadsWithFromAppAndLogsInWhenThePageFinishes() {
    // from=app is appended to the homepage address the server lists for its university.
    String home = stub.baseUrl() + "/home.html?from=app";
    assertEquals(home, engine.getLastLoadedUrl());

    // The login script runs only once the page reports finished, and the token is the one logIn
    // issued.
    engine.getWebViewClient().onPageFinished(web, home);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("javascript:setUserLoginToken('" + student.token + "')", engine.getLastEvaluatedJavascript());
  }

  @Test
  public void validTokenSessionShowsLoginSuccess() {
    // True means the app took the URL and the WebView does not load it.
    assertTrue(pageRequests("ucheck://session?order=ValidToken"));
    assertEquals(activity.getString(R.string.login_successfully), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void requestedWebPageLoadsInTheView() throws Exception {
    String next = stub.baseUrl() + "/notice.html";

    assertTrue(pageRequests("ucheck://requestPage?pageType=web&nextPage=" + URLEncoder.encode(next, "UTF-8")));
    // nextPage is URL-decoded and has from=app appended before it is loaded.
    assertEquals(next + "?from=app", engine.getLastLoadedUrl());
  }

  @Test
  public void appCloseClosesTheScreen() {
    assertTrue(pageRequests("ucheck://requestPage?pageType=app&nextPage=close"));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void ordinaryLinkLoadsInTheView() {
    // False leaves the load to the WebView, and no other activity may be started for it.
    assertFalse(pageRequests("https://example.org/timetable"));
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void chosenFileReachesThePage() {
    AtomicReference<Uri[]> received = new AtomicReference<>();
    // No FileChooserParams are passed. True tells the engine that the app will answer the callback
    // later.
    assertTrue(engine.getWebChromeClient().onShowFileChooser(web, received::set, null));

    ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
    Uri file = Uri.parse("content://media/external/file/12");
    // Answering the chooser with a data Uri must hand exactly that one Uri to the page's callback.
    shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
    assertArrayEquals(new Uri[] {file}, received.get());
  }

  @Test
  public void helpLoadsTheHelpPage() {
    HelpBookActivity help = Robolectric.buildActivity(HelpBookActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    // The help address is fixed in the app rather than taken from the server's baseUrl, and
    // from=app is appended to it as well.
    assertEquals("http://vendor.example/intro/stu_help.html?from=app",
        shadowOf(help.helpFragment.webView).getLastLoadedUrl());
  }
}
