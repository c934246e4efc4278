package com.velmedex.project.mvp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.com.ad4.quad.base.AdRequest;

import com.sun.net.httpserver.HttpServer;
import com.velmedex.project.util.Constant;
import com.velmedex.stub.StubServer;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server and points the app's and the ad SDK's server settings at it. */
public abstract class AppTestBase {
    HttpServer server;
    String base;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        base = StubServer.baseUrl(server);
        Constant.BASE_URL = base;
        AdRequest.BASE_URL = base;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Waits (bounded) for work on real threads, running the main looper meanwhile. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idleFor(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void click(View view) {
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the activity to start the next one, and checks which. */
    static Intent started(Activity from, Class<?> expected) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
