/*
 * Checks the main screen's bottom tabs, the recommend tab with its message badge, the broadcasts
 * that rebuild the home fragment, and the double-back exit. Server answers are chosen through
 * ApiStub where a test needs them. shown asserts that exactly the expected tab label carries the
 * highlight colour and that at most one fragment in the fragment_home container is visible, then
 * returns that fragment. badge takes the last child of the message button's parent as the
 * BadgeView.
 */
package com.velmedex.project.mvp.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.velmedex.project.R;
import com.velmedex.project.customview.BadgeView;
import com.velmedex.project.mvp.fragment.ClassFragment;
import com.velmedex.project.mvp.fragment.HomeFragment;
import com.velmedex.project.mvp.fragment.MyFragment;
import com.velmedex.project.mvp.fragment.RecommendFragment;
import com.velmedex.stub.ApiStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    /** The one shown fragment, after checking that exactly the tab of {@code label} is highlighted. */
    private static Fragment shown(MainActivity main, TextView label) {
        // Each label must have the highlight colour exactly when it is the expected label, so a
        // second highlighted tab also fails.
        int highlight = main.getResources().getColor(R.color.af8463c);
        for (TextView tv : new TextView[]{main.homeBtnBarTv, main.classBtnBarTv, main.myBtnBarTv, main.recommendBtnBarTv}) {
            assertEquals(tv == label, tv.getCurrentTextColor() == highlight);
        }
        Fragment shown = null;
        // A second visible fragment in the fragment_home container fails the assertTrue(shown ==
        // null) check.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_home && !f.isHidden()) {
                assertTrue(shown == null);
                shown = f;
            }
        }
        return shown;
    }

    private static BadgeView badge(MainActivity main) {
        // Relies on the badge being the last child added to the message button's parent.
        ViewGroup box = (ViewGroup) main.btnMsg.getParent();
        return (BadgeView) box.getChildAt(box.getChildCount() - 1);
    }

    @Test
    public void p4TabsRecommendAndBadge() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main, main.homeBtnBarTv) instanceof HomeFragment);
        // The recommend tab appears only after the server's reply arrives, hence the wait before
        // checking the badge.
        waitFor(() -> main.recommendBtnBarLl.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.btnMsg.getVisibility());
        // The badge shows a number from 10 to 20 inclusive; parseInt throws if its text is not a
        // number.
        int number = Integer.parseInt(badge(main).getText().toString());
        assertTrue(number >= 10 && number <= 20 && badge(main).getVisibility() == View.VISIBLE);

        click(main.classBtnBarLl);
        assertTrue(shown(main, main.classBtnBarTv) instanceof ClassFragment);
        click(main.recommendBtnBarLl);
        Fragment recommend = shown(main, main.recommendBtnBarTv);
        WebView web = main.findViewById(R.id.recommend_web);
        // The recommend web view loads files/recommend.html resolved against the server base from
        // AppTestBase.
        assertEquals(base + "files/recommend.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(recommend instanceof RecommendFragment);
        // Opening the recommend tab hides the badge, and it stays hidden after returning to the
        // home tab.
        assertEquals(View.GONE, badge(main).getVisibility());
        click(main.myBtnBarLl);
        assertTrue(shown(main, main.myBtnBarTv) instanceof MyFragment);
        click(main.homeBtnBarLl);
        assertTrue(shown(main, main.homeBtnBarTv) instanceof HomeFragment);
        assertEquals(View.GONE, badge(main).getVisibility());
    }

    @Test
    public void p4NoRecommendWithoutLink() throws Exception {
        // An empty link and a null link must each hide both the recommend tab and the message
        // button; in the null case the second argument is null too.
        for (String link : new String[]{"", null}) {
            ApiStub.setAdType("3", link == null ? null : "1", "", link);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> badge(main).getVisibility() == View.GONE);
            assertEquals(View.GONE, main.recommendBtnBarLl.getVisibility());
            assertEquals(View.GONE, main.btnMsg.getVisibility());
        }
    }

    @Test
    public void p4DoubleBackAndBroadcasts() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment home = shown(main, main.homeBtnBarTv);
        for (String action : new String[]{MainActivity.DIANZHAN, MainActivity.SHOUCHANG}) {
            click(main.myBtnBarLl);
            // Each broadcast is sent while the my tab is shown and limited to this package;
            // afterwards the home tab is highlighted again with a new HomeFragment instance.
            main.sendBroadcast(new Intent(action).setPackage(main.getPackageName()));
            // Idling the main looper lets the queued receiver run before the fragments are
            // checked.
            idleFor(0);
            Fragment rebuilt = shown(main, main.homeBtnBarTv);
            assertTrue(rebuilt instanceof HomeFragment);
            assertNotSame(home, rebuilt);
            home = rebuilt;
        }

        // The first back only shows a toast; after 2100 ms of real time the next back counts as a
        // first press again and shows a second toast without finishing, while a third back right
        // after it finishes.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
