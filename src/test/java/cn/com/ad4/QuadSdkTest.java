/*
 * Drives the ad SDK end to end under Robolectric. Each test starts a local HTTP server through
 * StubServer, points AdRequest.BASE_URL at it, and then checks two things: the reports the SDK
 * sends back (as recorded in AdStub.HITS) and what it does on the device, such as dialogs, started
 * services and started activities. The SDK's results arrive asynchronously, so the helpers poll
 * and idle the main looper until a condition holds. Recorder turns listener callbacks into strings
 * in events, so a test can compare their exact order. The last tests drive ApkDownloadService by
 * hand and fake the system download manager's completion broadcast.
 */
package cn.com.ad4;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velmedex.stub.AdStub;
import com.velmedex.stub.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import cn.com.ad4.quad.base.AdRequest;
import cn.com.ad4.quad.base.QuadNativeAd;
import cn.com.ad4.quad.biyi.QUAD;
import cn.com.ad4.quad.listener.AdListener;
import cn.com.ad4.quad.listener.QuadBannerAdLoadListener;
import cn.com.ad4.quad.listener.QuadInterstitialAdLoadListener;
import cn.com.ad4.quad.listener.QuadNativeAdLoadListener;
import cn.com.ad4.quad.listener.QuadNativeViewAdLoadListener;
import cn.com.ad4.quad.listener.QuadSplashAdLoadListener;
import cn.com.ad4.quad.loader.QuadNativeViewAdLoader;
import cn.com.ad4.quad.view.AdBrowser;
import cn.com.ad4.quad.view.CountdownTextView;
import cn.com.ad4.quad.view.QuadBannerAd;
import cn.com.ad4.quad.view.QuadInterstitialAd;
import cn.com.ad4.quad.view.QuadNativeViewAd;
import cn.com.ad4.quad.view.QuadSplashAd;
import cn.com.ad4.stat.ApkDownloadService;

/** Jobs Q1-Q8 of the ad SDK, run through its own classes against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QuadSdkTest {
    private HttpServer server;
    private Activity activity;
    private FrameLayout container;
    /**
     * Synchronized because listener callbacks append to it while the polling test thread reads it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        // BASE_URL is a static field, so it is overwritten before any SDK call reads it; each test
        // then talks only to its own server.
        AdRequest.BASE_URL = StubServer.baseUrl(server);
        // HITS is static and outlives a test, so it is emptied here; exact counts such as the size
        // of 2 in q2 then cover this test alone.
        AdStub.HITS.clear();
        // Resets the SDK's static init state. q1 relies on this to see getNativeAdLoader return
        // null before initSdk.
        QUAD.initialized = 0;
        // FileProvider keeps the storage folders of the first test that used it; each test has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Dialogs and ad views are built on a real activity. The container is its whole content
        // view, so a Recorder's addView puts an ad on screen.
        activity = Robolectric.setupActivity(Activity.class);
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls done every 20 ms until it holds or the deadline passes, and idles the main looper
     * between polls so posted callbacks and UI updates run. The final assert checks once more, so
     * a condition met during the last sleep still passes, while a timeout fails the test.
     */
    private static void waitFor(Callable<Boolean> done, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    /**
     * Default limit of 5 seconds.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        waitFor(done, 5000);
    }

    /**
     * Exact match against what AdStub recorded, so the query parameters must be written in the
     * order the server saw them.
     */
    private static boolean hit(String report) {
        return AdStub.HITS.contains(report);
    }

    /**
     * Sends a down at (x, y) and an up 50 ms later at (x+2, y+2), so the down and up points
     * differ. A tap at 10, 20 therefore yields the dx=10&dy=20&ux=12&uy=22 seen in the click
     * reports.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + 2, y + 2, 0));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Returns the first direct child of the given type, or null. It searches one level only, so a
     * view nested deeper is not found.
     */
    private static <T extends View> T child(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Fails unless the latest dialog is showing, then returns the URL last loaded into the WebView
     * with view id 6 inside it.
     */
    private static String lastBrowserUrl() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return shadowOf((WebView) dialog.findViewById(6)).getLastLoadedUrl();
    }

    /**
     * Activity entry for the demo package. It resolves the deep-link intent in q7 and serves as
     * the launcher entry in q8.
     */
    private static ResolveInfo demoApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.velmedex.quaddemo";
        info.activityInfo.name = "com.velmedex.quaddemo.Main";
        return info;
    }

    /**
     * Loads one native ad for pid and waits until the listener hands it over. A failure only adds
     * to events, so the wait runs out and the test fails on its assert.
     */
    private QuadNativeAd loadNative(String pid) throws Exception {
        // One-element array so the anonymous listener can store the result.
        final QuadNativeAd[] got = {null};
        QUAD.getNativeAdLoader(activity, pid, new QuadNativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(QuadNativeAd ad) {
                got[0] = ad;
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                events.add("failed " + code);
            }
        }).loadAds();
        waitFor(() -> got[0] != null);
        return got[0];
    }

    /** Records what the ad listeners report in {@code events}; a splash or feed ad joins the page when ready. */
    private class Recorder implements QuadSplashAdLoadListener, QuadBannerAdLoadListener,
            QuadInterstitialAdLoadListener, QuadNativeViewAdLoadListener {
        /**
         * The last ad given to any onAdReady, kept as Object so one field serves all four ad
         * kinds; tests cast it back to the kind they loaded.
         */
        private Object ready;

        @Override
        public void onAdReady(QuadSplashAd ad) {
            // Only splash and feed ads are attached here; the test places banners and shows
            // interstitials itself.
            container.addView(ad);
            ready = ad;
        }

        @Override
        public void onAdReady(QuadBannerAd ad) {
            ready = ad;
        }

        @Override
        public void onAdReady(QuadInterstitialAd ad) {
            ready = ad;
        }

        @Override
        public void onAdReady(QuadNativeViewAd ad) {
            container.addView(ad);
            ready = ad;
        }

        @Override
        public void onAdShowed() {
            events.add("showed");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdFailed(int code, String msg) {
            events.add("failed " + code);
        }
    }

    @Test
    public void q1InitSdkStoresSettingsOnceAndStartsTheDownloadService() {
        // Before initSdk the loader factory returns null.
        assertNull(QUAD.getNativeAdLoader(activity, "QUAD_NATIVE_AD_ID_PLACEHOLDER", null));
        QUAD.initSdk(activity, "key-1");
        // A second init with another key and other flags must change nothing: the key stays key-1,
        // testMode stays false, and no second service starts.
        QUAD.initSdk(activity, "key-2", true, 1, 2);
        assertEquals("key-1", QUAD.appKey);
        assertFalse(QUAD.testMode);
        // The first init must have started exactly the download service; the next line proves that
        // nothing else was started.
        assertEquals(ApkDownloadService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNotNull(QUAD.getNativeAdLoader(activity, "QUAD_NATIVE_AD_ID_PLACEHOLDER", null));
    }

    @Test
    public void q2NativeAdLoadedShownAndClickedReportsOnce() throws Exception {
        QUAD.initSdk(activity, "key");
        QuadNativeAd ad = loadNative("QUAD_NATIVE_AD_ID_PLACEHOLDER");
        assertEquals("家常菜谱", ad.getContent().getString("title"));
        View view = new View(activity);
        // Two shows and two clicks must produce one show report and one click report. The click
        // report carries only the first call's coordinates, 1 to 4.
        ad.onAdShowed(view);
        ad.onAdShowed(view);
        ad.onAdClick(activity, view, "1", "2", "3", "4");
        ad.onAdClick(activity, view, "5", "6", "7", "8");
        waitFor(() -> hit("click?ad=n1&dx=1&dy=2&ux=3&uy=4") && hit("show?ad=n1"));
        // The pause gives any late duplicate report time to arrive before the count of 2 is
        // checked.
        Thread.sleep(200);
        assertEquals(2, AdStub.HITS.size());
        // no app takes its deep link: the landing page opens in the ad browser
        assertTrue(lastBrowserUrl().endsWith("quad/landing?ad=n1"));
    }

    @Test
    public void q3SplashCountsDownThenIsDismissed() throws Exception {
        Recorder splash = new Recorder();
        QUAD.getSplashAdLoader(activity, "YOUR_QUAD_AD_ID", splash).loadAds();
        // Once the splash is ready it must both report showed to the listener and hit show on the
        // server.
        waitFor(() -> splash.ready != null && hit("show?ad=s1"));
        assertEquals("showed", events.get(0));
        CountdownTextView countdown = child((QuadSplashAd) splash.ready, CountdownTextView.class);
        // The countdown text must reach the 3-second label, and the ad must not be dismissed yet
        // at that point.
        waitFor(() -> countdown.getText().toString().equals("3秒后跳过广告"));
        assertFalse(events.contains("dismissed"));
        // Dismissal comes on its own when the count ends; the longer 6 s limit leaves room for the
        // whole countdown.
        waitFor(() -> events.contains("dismissed"), 6000);
        // Dismissing detaches the splash view from its parent.
        assertNull(((View) splash.ready).getParent());
    }

    @Test
    public void splashClickHoldsTheCountAndSkipDismissesAtOnceAndOnlyOnce() throws Exception {
        Recorder splash = new Recorder();
        QUAD.getSplashAdLoader(activity, "YOUR_QUAD_AD_ID", splash).loadAds();
        waitFor(() -> splash.ready != null);
        QuadSplashAd ad = (QuadSplashAd) splash.ready;
        CountdownTextView countdown = child(ad, CountdownTextView.class);
        // A tap on the ad's WebView opens the landing page in the browser dialog and is expected
        // to hold the countdown.
        tap(child(ad, WebView.class), 10, 20);
        assertTrue(lastBrowserUrl().endsWith("quad/landing?ad=s1"));
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        // The text read after the tap must be unchanged 1.5 s later, which shows the count is
        // paused rather than running.
        String held = countdown.getText().toString();
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idle();
        assertEquals(held, countdown.getText().toString());
        assertEquals("[showed, click]", events.toString());

        // Clicking the countdown text skips the ad. dismissed is reported at once, without idling,
        // and the splash leaves the container.
        countdown.performClick();
        assertEquals("[showed, click, dismissed]", events.toString());
        assertEquals(0, container.getChildCount());
        // Waiting past another tick checks that the held countdown never fires a second dismissal.
        Thread.sleep(1200);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, Collections.frequency(events, "dismissed"));
    }

    @Test
    public void q4BannerShownAndClickedWithReports() throws Exception {
        Recorder recorder = new Recorder();
        QuadBannerAd banner = new QuadBannerAd(activity);
        // Starts the banner's request with the Recorder as listener; the banner is attached only
        // afterwards.
        banner.onCreate(false, "", "", "key", "YOUR_QUAD_AD_ID", 0, 0, 1, recorder);
        container.addView(banner);
        waitFor(() -> recorder.ready != null);
        // shown before its ad came: the next showing reports it
        container.removeView(banner);
        container.addView(banner);
        tap(child(banner, WebView.class), 10, 20);
        waitFor(() -> hit("show?ad=s1") && hit("click?ad=s1&dx=10&dy=20&ux=12&uy=22"));
        assertEquals("[showed, showed, click]", events.toString());
        assertTrue(lastBrowserUrl().endsWith("quad/landing?ad=s1"));
        // a touch on the banner after one tap on it opens nothing more
        tap(banner, 5, 5);
        // A lone down with no up follows the full tap above; neither may open a further dialog, so
        // the count stays at two.
        long t = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 7, 7, 0));
        shadowOf(getMainLooper()).idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void q5InterstitialShownShrunkToTheScreenClickedAndClosed() throws Exception {
        Recorder recorder = new Recorder();
        new QuadInterstitialAd(activity).onCreate(false, "", "", "key", "YOUR_QUAD_AD_ID", 0, 0, 1, recorder);
        waitFor(() -> recorder.ready != null);
        ((QuadInterstitialAd) recorder.ready).show();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // a 320x480 ad on a 320x470 screen: height - 100, width kept in proportion
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        // The screen here is 470 pixels high, so the height is 370 and the width is 320 * 370 /
        // 480 = 246, with integer division dropping .67.
        int height = activity.getResources().getDisplayMetrics().heightPixels - 100;
        assertEquals(height, size.height);
        assertEquals(320 * height / 480, size.width);
        // The content frame holds one box that contains the ad WebView, plus a TextView at index 2
        // whose click closes the dialog.
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup box = (ViewGroup) root.getChildAt(0);
        tap(child(box, WebView.class), 30, 40);
        waitFor(() -> hit("show?ad=s1") && hit("click?ad=s1&dx=30&dy=40&ux=32&uy=42"));
        ((TextView) box.getChildAt(2)).performClick();
        assertFalse(dialog.isShowing());
        // The listener sees show, click and close in that order.
        assertEquals("[showed, click, closed]", events.toString());
    }

    @Test
    public void q6FeedViewAdSizedByTheAdAndReported() throws Exception {
        Recorder recorder = new Recorder();
        // A feed ad view is loaded directly through its loader; the Recorder attaches it to the
        // container when it is ready.
        new QuadNativeViewAdLoader(activity, false, "", "", "key", "QUAD_NATIVE_AD_ID_PLACEHOLDER", 0, 0, 3, recorder).loadAds();
        waitFor(() -> recorder.ready != null && hit("show?ad=n1"));
        // The view's height must be half the screen width: 160 on a 320-pixel-wide screen.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 2, ((View) recorder.ready).getLayoutParams().height);
        assertEquals("[showed]", events.toString());
    }

    @Test
    public void failedRequestsReachOnAdFailed() throws Exception {
        // An id the server does not know must fail with code 204.
        new QuadBannerAd(activity).onCreate(false, "", "", "key", "UNKNOWN_ID", 0, 0, 1, new Recorder());
        waitFor(() -> events.contains("failed 204"));
        // answers with no ad to show: an ad without its picture, no code, an empty or a foreign queue
        final String[] answer = {""};
        // From here on, /quad/ads answers with whatever body answer[0] holds, so each pass of the
        // loop serves a different body.
        server.createContext("/quad/ads", ex -> {
            byte[] body = answer[0].getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        for (String json : new String[] {"{\"code\":200,\"ads\":[{}]}", "{}", "{\"code\":0,\"q\":[]}", "{\"code\":0,\"q\":[{\"c\":5}]}"}) {
            answer[0] = json;
            events.clear();
            // show() on an interstitial with no loaded ad must open no dialog. It is called again
            // after the failure, which must open nothing either.
            QuadInterstitialAd interstitial = new QuadInterstitialAd(activity);
            interstitial.show();
            new QuadBannerAd(activity).onCreate(false, "", "", "key", "ANY", 0, 0, 1, new Recorder());
            // Only the bodies that contain q also load the interstitial, so those passes wait for
            // two callbacks and the others wait for one.
            if (json.contains("q")) {
                interstitial.onCreate(false, "", "", "key", "ANY", 0, 0, 1, new Recorder());
            }
            waitFor(() -> events.size() == (json.contains("q") ? 2 : 1));
            interstitial.show();
        }
        // No pass ever showed an interstitial dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The last body fails both the banner and the interstitial with 204, the same code as an
        // unknown id.
        assertEquals("[failed 204, failed 204]", events.toString());
        events.clear();
        // Nothing is expected to listen on port 1, so the request cannot connect and must report
        // -1.
        AdRequest.BASE_URL = "http://127.0.0.1:1/";
        QUAD.getSplashAdLoader(activity, "YOUR_QUAD_AD_ID", new Recorder()).loadAds();
        waitFor(() -> events.size() == 1);
        assertEquals("failed -1", events.get(0));
    }

    @Test
    public void downloadAdsOnBannerAndInterstitialAskToDownloadAndEndTheirRequests() throws Exception {
        Recorder banner = new Recorder();
        // QUAD_APP_AD_ID loads a download ad for a banner and an interstitial at the same time.
        new QuadBannerAd(activity).onCreate(false, "", "", "key", "QUAD_APP_AD_ID", 0, 0, 1, banner);
        Recorder interstitial = new Recorder();
        new QuadInterstitialAd(activity).onCreate(false, "", "", "key", "QUAD_APP_AD_ID", 0, 0, 1, interstitial);
        waitFor(() -> banner.ready != null && interstitial.ready != null);
        container.addView((View) banner.ready);
        // A tap on the banner ad brings up a confirm dialog, which the test leaves unanswered.
        tap(child((ViewGroup) banner.ready, WebView.class), 10, 20);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((QuadInterstitialAd) interstitial.ready).show();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        tap(child((ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0), WebView.class), 30, 40);
        // Tapping the shown interstitial raises its own confirm dialog. That makes three dialogs
        // in all: the banner's confirm, the interstitial and its confirm.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != shown);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        // Even with every confirm left unanswered, the SDK threads matched by these class names
        // must end on their own.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().matches(".*(DownloadRequestThread|InterstitialDownloadThread)")));
    }

    @Test
    public void q7BrowserDialogClosesByBackAndDeepLinkOpensItsApp() throws Exception {
        AdListener listener = new AdListener() {
            @Override
            public void onBrowserResult(Boolean success) {
                events.add("browser " + success);
            }

            @Override
            public void onDeeplinkResult(Boolean success) {
                events.add("deeplink " + success);
            }
        };
        String landing = AdRequest.BASE_URL + "quad/landing?ad=x";
        // With no deep link, the landing page loads straight into the browser dialog.
        new AdBrowser().openAd(activity, "ua", null, landing, null, "0", "0", "0", "0", listener);
        assertEquals(landing, lastBrowserUrl());
        Dialog browser = ShadowDialog.getLatestDialog();
        // Back first loads about:blank into the WebView. The dialog closes only after the
        // page-finished call for it, which the test makes by hand because Robolectric loads no
        // pages.
        browser.onBackPressed();
        WebView web = (WebView) browser.findViewById(6);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertFalse(browser.isShowing());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("quaddemo://recipe/1"));
        // Registers the demo app as a handler for the deep link, so opening it succeeds.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, demoApp());
        // The A_CLK_PNT_DOWN_X part of the report URL must come back as the first coordinate
        // argument, 7, giving deeplink?x=7.
        JSONArray reports = new JSONArray().put(AdRequest.BASE_URL + "quad/report/deeplink?x=A_CLK_PNT_DOWN_X");
        new AdBrowser().openAd(activity, "ua", "quaddemo://recipe/1", landing, reports, "7", "0", "0", "0", listener);
        assertEquals(Uri.parse("quaddemo://recipe/1"), shadowOf(activity).getNextStartedActivity().getData());
        // The browser result comes from the first openAd, and the deep-link result from the
        // second.
        assertEquals("[browser true, deeplink true]", events.toString());
        waitFor(() -> hit("deeplink?x=7"));
    }

    @Test
    public void q8DownloadConfirmedSavedRenamedAndHandedToTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QUAD.initSdk(activity, "key");
        // Takes the service start from initSdk off the queue, so later checks see only the
        // download's start.
        shadowOf(app).getNextStartedService();
        // Grants the right to install packages, so the installer opens instead of the settings
        // page.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        QuadNativeAd ad = loadNative("QUAD_APP_AD_ID");
        ad.onAdClick(activity, new View(activity), "5", "6", "7", "8");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        // The first click asks for confirmation; declining must start no download service.
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        ad.onAdClick(activity, new View(activity), "5", "6", "7", "8");
        // The second click shows a new confirm dialog. Accepting it starts ApkDownloadService with
        // the ad's file name and click id.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != cancelled);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("app.apk", start.getStringExtra("name"));
        assertEquals("ck-d1", start.getStringExtra("clickid"));
        // Robolectric only records started services, so this one is built and handed the start
        // intent by hand.
        Robolectric.buildService(ApkDownloadService.class, start).create().startCommand(0, 1);

        // the system's download manager: save the file where asked, then tell it is done
        DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(0);
        // The file is saved under a temp name made of temp plus the final name: app.apk becomes
        // tempapp.apk.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/tempapp.apk"));
        // on a device the public Download folder sits in the external storage folder; Robolectric puts them apart
        File temp = new File(Environment.getExternalStorageDirectory(), "Download/tempapp.apk");
        temp.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(getMainLooper()).idle();

        // On completion the service renames tempapp.apk to app.apk and opens the installer with a
        // content URI from the app's FileProvider.
        assertFalse(temp.exists());
        assertTrue(new File(temp.getParentFile(), "app.apk").exists());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.velmedex.project.fileprovider", install.getData().getAuthority());
        // The server must have received the click, download start, download end and install start
        // reports, each keyed by the click id ck-d1.
        waitFor(() -> hit("click?ad=d1") && hit("downstart?click=ck-d1") && hit("downend?click=ck-d1")
                && hit("installstart?click=ck-d1"));

        // once the app is installed, the same download opens it
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.velmedex.quaddemo";
        shadowOf(app.getPackageManager()).installPackage(installed);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.velmedex.quaddemo"), demoApp());
        // The same start intent, sent once the package is installed, launches the app's main
        // activity instead of downloading, and reports open.
        Robolectric.buildService(ApkDownloadService.class, start).create().startCommand(0, 2);
        assertEquals("com.velmedex.quaddemo.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> hit("open?click=ck-d1"));
    }

    private static Intent download(String name) {
        // Start intent with an empty click id and ad0 set to {}, downloading the server's d1 file
        // under the given name.
        return new Intent().putExtra("ad0", "{}").putExtra("name", name).putExtra("clickid", "")
                .putExtra("downloadurl", AdRequest.BASE_URL + "quad/download?ad=d1");
    }

    /** the download manager saves download {@code id} as {@code temp} and tells it is done */
    private static void complete(long id, File temp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        temp.getParentFile().mkdirs();
        // An empty file is enough, since these tests check names, not content.
        temp.createNewFile();
        DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void twoDownloadsEachCompleteIntoTheirOwnFileAndInstallCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        ApkDownloadService service = Robolectric.buildService(ApkDownloadService.class).create().get();
        // Two starts queue two downloads, which become requests 0 and 1 in start order.
        service.onStartCommand(download("a.apk"), 0, 1);
        service.onStartCommand(download("b.apk"), 0, 2);
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        complete(0, new File(dir, "tempa.apk"));
        assertTrue(new File(dir, "a.apk").exists());
        assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("/a.apk"));
        // Reads the service's private installTimer after the first install, to check it again
        // after the second.
        Timer first = ReflectionHelpers.getField(service, "installTimer");

        complete(1, new File(dir, "tempb.apk"));
        assertTrue(new File(dir, "b.apk").exists());
        assertTrue(shadowOf(app).getNextStartedActivity().getData().getPath().endsWith("/b.apk"));
        // the first install check is over once the second one starts
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    @Test
    public void installerOpensOnApi24AndAsksForTheInstallRightWhenMissing() {
        Application app = RuntimeEnvironment.getApplication();
        ApkDownloadService service = Robolectric.buildService(ApkDownloadService.class).create().get();
        File apk = new File(Environment.getExternalStorageDirectory(), "Download/app.apk");
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK level 24 for one call and restores it in finally, so later code sees the real
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 24);
        try {
            service.openFile(apk, app);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // At level 24 the APK is handed to the installer as a content URI.
        assertEquals("content", shadowOf(app).getNextStartedActivity().getData().getScheme());

        // Without the install right, the service opens the unknown-app-sources settings page for
        // this app's package instead.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        service.openFile(apk, app);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        assertEquals("package:com.velmedex.project", ask.getDataString());
    }
}
