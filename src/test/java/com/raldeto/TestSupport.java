package com.raldeto;

import android.os.Looper;
import android.support.design.widget.NavigationView;

import com.google.gson.JsonObject;
import com.raldeto.local.Prefs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import webservice.WebService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until a condition holds, while the app's requests run on their threads.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            step();
        }
        step();
    }

    /**
     * Prefs keeps the SharedPreferences of the first context it was given, and Robolectric makes
     * a new one for each test: each test drops it.
     */
    public static void resetPrefs() throws Exception {
        Field instance = Prefs.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The web-service replacement's data for institute 53, which a test may change. */
    public static JsonObject institute(WebService server) throws Exception {
        Field data = WebService.class.getDeclaredField("data");
        data.setAccessible(true);
        return ((JsonObject) data.get(server)).getAsJsonObject("53");
    }

    /** Picks a drawer entry as a user does, through HomePage's NavigationView menu. */
    public static void choose(HomePage home, int id) {
        ((NavigationView) home.findViewById(R.id.navigation)).getMenu().performIdentifierAction(id, 0);
    }

    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    // The clock moves too, so that delayed messages (Picasso batches its results) come due.
    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
    }
}
