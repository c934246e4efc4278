package com.velmedex.stub;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velmedex.project.R;
import com.velmedex.project.util.Constant;

import cn.com.ad4.quad.base.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starter of the app (not a test of it): under Robolectric, with the stand-in server started and the
 * server settings (the app's Constant.BASE_URL, the ad SDK's AdRequest.BASE_URL) pointed at it, launches
 * the launcher activity (StarActivity) as a device does on a first launch (consent: check and agree),
 * goes on to the activity it opens (MainActivity) and prints what the screens show.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        HttpServer server = StubServer.start(0);
        Constant.BASE_URL = StubServer.baseUrl(server);
        AdRequest.BASE_URL = StubServer.baseUrl(server);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Activity star = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            show(star);
            click(star, R.id.info_protect_check);
            click(star, R.id.info_protect_btn);
            Intent next;
            do {
                next = shadowOf(star).getNextStartedActivity();
            } while (next.getComponent() == null);
            Activity main = launch(next);
            for (int i = 0, seen = -1; i < 50; i++) {
                Thread.sleep(100);
                settle();
                int now = texts(main.getWindow().getDecorView(), new ArrayList<>()).size();
                if (i >= 5 && now == seen) {
                    break;
                }
                seen = now;
            }
            show(main);
        } finally {
            server.stop(0);
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void show(Activity activity) {
        System.out.println("[" + activity.getClass().getSimpleName() + "] "
                + String.join(" | ", texts(activity.getWindow().getDecorView(), new ArrayList<>())));
    }

    /** The texts of the shown text views, in screen order. */
    private static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }
}
