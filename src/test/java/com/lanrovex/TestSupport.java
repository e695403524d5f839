package com.lanrovex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lanrovex.db.AppDatabaseHelper;
import com.lanrovex.utils.AppPrefs;
import com.lanrovex.utils.VoteService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.ContentServer;

/** Shared by the tests and the start: the content server on this machine and a fresh app state. */
public class TestSupport {
    public static ContentServer server;

    /** Starts the stand-in server on the port that the app's domain_name names. */
    public static ContentServer startServer() throws Exception {
        // Port 8765 and a data path relative to the working directory, the project root under mvn.
        server = new ContentServer(8765, Paths.get("stubs/server/data.json"));
        server.start();
        return server;
    }

    public static void stopServer() {
        // The null check makes a second stop harmless; AppLauncher stops after every test,
        // ServicesTest once per class.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Forgets the singletons that the previous test's application left behind. */
    public static void resetApp() throws Exception {
        // Field names must match the private statics, or this throws NoSuchFieldException.
        clear(AppPrefs.class, "instance");
        clear(VoteService.class, "instance");
        Field helper = AppDatabaseHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // The old database is closed before its reference is dropped, so the next test opens a new
        // one.
        if (helper.get(null) != null) {
            ((AppDatabaseHelper) helper.get(null)).closeDatabase();
        }
        clear(AppDatabaseHelper.class, "database");
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so the app never stops at a storage permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the sync that the app asked for, as the system would run the started service. */
    public static void runStartedSync() {
        Intent intent;
        // Drains every recorded start; services other than SyncService are discarded.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (SyncService.class.getName().equals(intent.getComponent().getClassName())) {
                // handleIntent runs the work on this thread.
                Robolectric.buildIntentService(SyncService.class, intent).create().handleIntent();
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for answers that come from other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s without throwing, leaving the failure to the caller's assertion.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Checks every 20 ms, idling the main looper so posted callbacks run.
            Thread.sleep(20);
            idle();
        }
    }
}
