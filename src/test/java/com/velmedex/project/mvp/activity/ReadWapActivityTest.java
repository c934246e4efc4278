/*
 * Checks the reading web screen. Its first URL carries a channel and the token saved in shared
 * preferences, the page's ReadWap JavaScript bridge stores a new token, and the back key walks the
 * web history. back sends a back key-down straight to onKeyDown.
 */
package com.velmedex.project.mvp.activity;

import android.content.Context;
import android.net.Uri;
import android.view.KeyEvent;

import com.netease.readwap.view.ReadWebView;
import com.velmedex.project.R;
import com.velmedex.project.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadWapActivityTest extends AppTestBase {

    private static void back(ReadWapActivity read) {
        read.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void p12LoadsWithTokenSavesTokenAndWalksBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the activity finds the token when it builds its first
        // URL.
        app.getSharedPreferences(Constant.SHARE_APP_TAG, Context.MODE_PRIVATE).edit().putString(Constant.SDKAuth, "saved-token").commit();
        ReadWapActivity read = Robolectric.buildActivity(ReadWapActivity.class).setup().get();
        ReadWebView web = read.findViewById(R.id.readwebView);
        ShadowWebView shadow = shadowOf(web);
        Uri first = Uri.parse(shadow.getLastLoadedUrl());
        assertEquals("YOUR_CHANNEL_ID", first.getQueryParameter("channel"));
        assertEquals("saved-token", first.getQueryParameter("token"));

        ((ReadWebView.Bridge) shadow.getJavascriptInterface("ReadWap")).saveSDKAuth("new-token");
        idleFor(0);
        assertEquals("new-token", app.getSharedPreferences(Constant.SHARE_APP_TAG, Context.MODE_PRIVATE).getString(Constant.SDKAuth, ""));

        // With two history entries, the first back returns the web view to the first URL; the
        // second back, already at the first entry, leaves goBack at one call.
        shadow.pushEntryToHistory(first.toString());
        shadow.pushEntryToHistory(first + "&page=2");
        back(read);
        assertEquals(first.toString(), web.getUrl());
        back(read);
        assertEquals(1, shadow.getGoBackInvocations());
    }
}
