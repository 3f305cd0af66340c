package com.live.taptv;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import apistub.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the screens' tests: the API stand-in on this machine, "s_serverUrl" pointing at it, no analytics hits. */
public abstract class AppTestSupport {

    protected Application app;
    protected ApiServer server;

    @Before
    public void startServer() {
        app = RuntimeEnvironment.getApplication();
        server = ApiServer.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("s_serverUrl", server.getBaseUrl()).commit();
        GoogleAnalytics.getInstance(app).setDryRun(true);
    }

    @After
    public void stopServer() {
        server.stop();
        ImageLoader.getInstance().destroy();
    }

    /** Idles the main looper until the condition holds (background HTTP answers arrive there), at most 5 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
