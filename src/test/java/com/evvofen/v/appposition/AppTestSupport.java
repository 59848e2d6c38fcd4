/*
 * Base for the Robolectric tests. Before each test it starts a PlayStoreStub HTTP server, points
 * AppSearcher at it, clears DbManager's static database so a new one is made, and opens a
 * DbManager for the asserts. start runs MainActivity through its full lifecycle, and waitFor polls
 * while running the main looper so that results posted from worker threads arrive. After each test
 * the activity is torn down, the database is closed, the server is stopped and the ad fail
 * switches are reset.
 */
package com.evvofen.v.appposition;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.evvofen.v.appposition.db.DbHelper;
import com.evvofen.v.appposition.db.DbManager;
import com.evvofen.v.appposition.model.AppItem;
import com.evvofen.v.appposition.model.KeywordItem;
import com.evvofen.v.appposition.search.AppSearcher;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import playstore.PlayStoreStub;

/**
 * Starts the Play Store stand-in and MainActivity as a user starts it, and waits for the work
 * that the app hands to other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    PlayStoreStub store;
    DbManager appStore;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void startStore() throws Exception {
        store = new PlayStoreStub();
        // PLAY_STORE_URL is static, so every searcher in the test, the app's own included, uses
        // the local server.
        AppSearcher.PLAY_STORE_URL = store.getUrl();
        // DbManager keeps one database for all its instances, and each test has a new one.
        for (String name : new String[] {"database", "helper"})
            dbManagerField(name).set(null, null);
        // Made after the static fields are cleared, so it opens the fresh database that the
        // activity's DbManager then shares. The field names must match DbManager's private fields.
        appStore = new DbManager(new DbHelper(RuntimeEnvironment.getApplication()));
    }

    private static Field dbManagerField(String name) throws NoSuchFieldException {
        Field field = DbManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @After
    public void stopAll() throws Exception {
        // controller is null when a test never started the activity. The static database is closed
        // so the next test's DbManager opens a new one.
        if (controller != null)
            controller.pause().stop().destroy();
        ((SQLiteDatabase) dbManagerField("database").get(null)).close();
        store.stop();
        // These static switches would otherwise carry over into later tests.
        com.google.android.gms.ads.AdView.failLoads = false;
        com.yandex.mobile.ads.AdView.failLoads = false;
    }

    /** Starts MainActivity and waits for the position check that may run at start. */
    MainActivity start() throws InterruptedException {
        // setup runs create, start, post-create, resume and visible, so the daily check in
        // onCreate can start here.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Returns once the progress bar is GONE, which hideProgress sets at the end of a check.
        waitForProgress();
        return activity;
    }

    void menu(int itemId) {
        // clickMenuItem calls onOptionsItemSelected, and idle lets the fragment transaction
        // commit.
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    void waitForProgress() throws InterruptedException {
        waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    /** Runs what the main thread has to do, drawing frames included. */
    static void idle() {
        // Runs 100 ms of main looper time, including delayed tasks that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 s of wall time, running the main looper between 20 ms sleeps because
        // worker threads post their results there.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            // Fails the test once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** Stores an app of the stand-in's catalog with the given keywords. */
    AppItem storeApp(String packageName, String name, String... keywords) {
        // The link and the icon point at the local server, so both the check and the image loader
        // reach it.
        AppItem app = new AppItem(name, store.getUrl() + "/store/apps/details?id=" + packageName, "Writer", store.getUrl() + "/icon.png");
        // The ids from the inserts are set back on the items, so tests can store statistics for
        // them.
        app.setId(appStore.insertApp(app));
        for (String keyword : keywords) {
            KeywordItem keywordItem = new KeywordItem(keyword);
            keywordItem.setId(appStore.insertKeyword(keywordItem, app));
            app.getKeywordItemList().add(keywordItem);
        }
        return app;
    }
}
