/*
 * Starts LearningAppServer and points ApiConfig.baseUrl at the address it returns. It then clears
 * the saved token and, through reflection, the static listener lists of five event registries.
 * await polls a condition while idling the main looper, so callbacks posted there can run between
 * checks.
 */
package com.pridevel.pridevel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridevel.pridevel.core.events.RefreshRegistry;
import com.pridevel.pridevel.core.events.ReloadRegistry;
import com.pridevel.pridevel.core.events.ReminderEventBus;
import com.pridevel.pridevel.core.events.SyncRegistry;
import com.pridevel.pridevel.core.events.UpdateRegistry;
import com.pridevel.pridevel.core.util.ApiConfig;

import example.learningapp.LearningAppServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test support: the API replacement on loopback with the app pointed at it, a clean session and
 * registries (their listener lists are static and outlive a test's activities), and a wait that
 * runs the main looper while replies arrive.
 */
public final class TestApi {
    private TestApi() {
    }

    public static LearningAppServer startServer() throws Exception {
        LearningAppServer server = new LearningAppServer();
        // This is set before any test request, so every call the app makes goes to this server.
        ApiConfig.baseUrl = server.start();
        reset();
        return server;
    }

    public static void reset() throws Exception {
        ApiConfig.saveToken(null);
        for (Class<?> registry : new Class<?>[]{RefreshRegistry.class, ReloadRegistry.class, ReminderEventBus.class, SyncRegistry.class, UpdateRegistry.class}) {
            // Each registry must declare a List field named listeners, or this throws
            // NoSuchFieldException; get(null) works only when that field is static.
            Field listeners = registry.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((List<?>) listeners.get(null)).clear();
        }
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    public static void await(BooleanSupplier condition) {
        // 200 rounds of 50 ms make up the ten seconds.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and polling carries on.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting");
    }
}
