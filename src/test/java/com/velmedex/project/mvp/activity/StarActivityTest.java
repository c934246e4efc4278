/*
 * Covers the launcher: first-launch consent, a splash picture with countdown and skip, an SDK
 * splash with its fallback, routing to main on other ad types or failures, and a picture tap that
 * downloads and installs an apk. launch stores consent through SpfUtil and grants the three
 * permissions, so the activity skips both the consent panel and the permission request. icon reads
 * which drawable resource sits at the left of a TextView. Each test picks the server's splash
 * answer with ApiStub.setAdType before launching.
 */
package com.velmedex.project.mvp.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ad4.quad.base.AdRequest;
import cn.com.ad4.quad.view.QuadSplashAd;

import com.velmedex.project.R;
import com.velmedex.project.util.Constant;
import com.velmedex.project.util.SpfUtil;
import com.velmedex.stub.ApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StarActivityTest extends AppTestBase {

    /**
     * getCompoundDrawables()[0] is the left drawable, and its shadow reports the resource id it
     * was created from.
     */
    private static int icon(TextView view) {
        return shadowOf(view.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** A later launch (consent given, permissions granted), as a device starts the launcher. */
    private static StarActivity launch() {
        SpfUtil.getInstance().putBoolean("first", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(StarActivity.class).setup().get();
    }

    @Test
    public void p1FirstLaunchConsent() throws Exception {
        // Without the first flag stored, the consent panel shows and a permission request is
        // started.
        StarActivity star = Robolectric.buildActivity(StarActivity.class).setup().get();
        assertEquals(View.VISIBLE, star.infoProtectLy.getVisibility());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(star).getNextStartedActivity().getAction());
        // Pressing the button before ticking shows a toast and starts nothing.
        click(star.infoProtectBtn);
        assertEquals("您还未同意个人信息保护条款", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(star).getNextStartedActivity());

        // Each tap toggles the check icon, so two taps leave it unticked again.
        click(star.infoProtectCheck);
        assertEquals(R.mipmap.hogm_xzbai_ic, icon(star.infoProtectCheck));
        click(star.infoProtectCheck);
        assertEquals(R.mipmap.hogm_wxkxz_ic, icon(star.infoProtectCheck));
        click(star.infoProtectTv);
        started(star, InfoProtectActivity.class);

        // Ticking and then pressing starts main, stores first as false and finishes the launcher.
        click(star.infoProtectCheck);
        click(star.infoProtectBtn);
        started(star, MainActivity.class);
        assertFalse(SpfUtil.getInstance().getBoolean("first", true));
        assertTrue(star.isFinishing());
    }

    @Test
    public void p2PictureCountdownAndSkip() throws Exception {
        // This answer gives a picture and an apk; the skip view then counts down with a number
        // from 1 to 3.
        ApiStub.setAdType("1", "2", "files/splash.png", "files/app.apk");
        StarActivity star = launch();
        waitFor(() -> star.ivSkipView.getVisibility() == View.VISIBLE);
        assertTrue(star.ivSkipView.getText().toString(), star.ivSkipView.getText().toString().matches("点击跳过 [1-3]"));
        // Back is consumed and does not end the splash: nothing starts after 1.5 s, and main
        // starts by 3.5 s.
        assertTrue(star.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idleFor(1500);
        assertNull(shadowOf(star).getNextStartedActivity());
        idleFor(2000);
        started(star, MainActivity.class);

        StarActivity skipped = launch();
        waitFor(() -> skipped.ivSkipView.getVisibility() == View.VISIBLE);
        // Skipping starts main at once, and idling 4 s more starts nothing else, so the countdown
        // does not open main a second time.
        click(skipped.ivSkipView);
        started(skipped, MainActivity.class);
        idleFor(4000);
        assertNull(shadowOf(skipped).getNextStartedActivity());
    }

    @Test
    public void p2AdSdkSplashThenGdtFallback() throws Exception {
        ApiStub.setAdType("1", "1", "", "");
        StarActivity star = launch();
        ViewGroup container = star.ivSplashContainer;
        // With this answer a QuadSplashAd is added to the container; tapping its last child starts
        // main and empties the container.
        waitFor(() -> container.getChildCount() == 1 && container.getChildAt(0) instanceof QuadSplashAd);
        ViewGroup ad = (ViewGroup) container.getChildAt(0);
        click(ad.getChildAt(ad.getChildCount() - 1));
        started(star, MainActivity.class);
        assertEquals(0, container.getChildCount());

        // Pointing the ad SDK at a path with no handler makes its request fail; the wait idles 500
        // ms per poll so delayed main-thread work runs until the launcher opens main with an empty
        // container.
        AdRequest.BASE_URL = base + "none/";
        StarActivity fallback = launch();
        waitFor(() -> {
            idleFor(500);
            return shadowOf(fallback).peekNextStartedActivity() != null;
        });
        assertEquals(0, fallback.ivSplashContainer.getChildCount());
        started(fallback, MainActivity.class);
    }

    @Test
    public void p2OtherTypeOrFailureOpensMain() throws Exception {
        ApiStub.setAdType("1", "0", "", "");
        SpfUtil.getInstance().putBoolean("first", false);
        StarActivity asking = Robolectric.buildActivity(StarActivity.class).setup().get();
        // Without granted permissions a request is started; answering it with -1, the denied
        // value, still leads to main.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(asking).getNextStartedActivity().getAction());
        asking.onRequestPermissionsResult(1024, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        started(asking, MainActivity.class);
        // A launch with type 0, one with a null type and one whose base URL is port 1 on
        // localhost, where the request fails, each still open main.
        started(launch(), MainActivity.class);
        ApiStub.setAdType("1", null, null, null);
        started(launch(), MainActivity.class);
        Constant.BASE_URL = "http://127.0.0.1:1/";
        started(launch(), MainActivity.class);
    }

    @Test
    public void p3PictureTapDownloadsAndInstalls() throws Exception {
        // Robolectric gives each test new storage folders, while the save path and FileProvider's roots
        // are kept per process: point both at this test's.
        Constant.APK_SAVE_PATH = new File(Environment.getExternalStorageDirectory(), "Download/recipe_ad.apk").getPath();
        // sCache is a static map; clearing it makes the next FileProvider lookup read its roots
        // again from the current storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Lets the package manager report that this app may request package installs.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        ApiStub.setAdType("1", "2", "files/splash.png", "files/app.apk");
        StarActivity star = launch();
        waitFor(() -> star.ivSkipView.getVisibility() == View.VISIBLE);
        // Tapping the picture shows the download toast; once the apk is written, the launcher
        // starts an ACTION_VIEW intent whose content URI has the app's FileProvider authority.
        click(star.ivSplashHolder);
        assertEquals("后台下载中...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> shadowOf(star).peekNextStartedActivity() != null);
        Intent install = shadowOf(star).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.velmedex.project.fileprovider", install.getData().getAuthority());
        assertTrue(new File(Constant.APK_SAVE_PATH).length() > 0);
    }
}
