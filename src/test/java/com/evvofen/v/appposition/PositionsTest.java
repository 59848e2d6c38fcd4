/*
 * Tests the start screen, the position check, the statistics screen and the MAX_POSITION setting
 * against the PlayStoreStub catalog. Statistics are seeded directly through appStore, with days
 * counted back from today. latest reads a keyword's newest stored position back through
 * DbManager.loadLatestPositions. One test swaps in its own HttpServer to check how the check and
 * the search end on a page without results.
 */
package com.evvofen.v.appposition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvofen.v.appposition.fragment.AppStatFragment;
import com.evvofen.v.appposition.fragment.AppStatKeyFragment;
import com.evvofen.v.appposition.model.AppItem;
import com.evvofen.v.appposition.model.KeywordItem;
import com.evvofen.v.appposition.search.AppSearcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

/** Jobs 1 and 6 to 9: the start, the position check, the app list, statistics and settings. */
public class PositionsTest extends AppTestSupport {

    /**
     * Today minus the given days, in the same yyyyMMdd form MainActivity uses, so daysAgo(0) is
     * the day a check stores.
     */
    private static int daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()));
    }

    private int latest(KeywordItem keyword) {
        // A throwaway app holding just this keyword, because loadLatestPositions sets curPosition
        // on the keywords of the apps passed to it.
        AppItem app = new AppItem("", "", "", "");
        app.getKeywordItemList().add(keyword);
        appStore.loadLatestPositions(Collections.singletonList(app));
        return keyword.getCurPosition();
    }

    private Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.main_layout);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the statistics of the app in the given row of the app list. */
    private ExpandableListView openStatistics(int row) {
        ((ListView) activity.findViewById(R.id.app_list_view)).performItemClick(null, row, 0);
        idle();
        assertTrue(screen() instanceof AppStatKeyFragment);
        return activity.findViewById(R.id.stat_key_list_view);
    }

    @Test
    public void startShowsTheAppListWithTheBannerArea() throws Exception {
        start();
        assertTrue(screen() instanceof AppStatFragment);
        assertEquals("Applications", activity.getTitle().toString());
        assertTrue(activity.findViewById(R.id.app_list_view).isShown());
        // The banner container is present in the layout.
        assertTrue(activity.findViewById(R.id.sys_layout) != null);
    }

    @Test
    public void theCheckAtStartStoresEachKeywordsPosition() throws Exception {
        // One app with three keywords and another that shares "photo", to cover a found, a top and
        // an absent position.
        AppItem motion = storeApp("com.moviemakerinc.photomotion", "Photo Motion", "photo", "motion", "no such word");
        AppItem quiz = storeApp("com.gamebox.photoquiz", "Photo Quiz", "photo");
        start();
        // The server ranks this app 49th for "photo" and 1st for "motion".
        assertEquals(49, latest(motion.getKeywordItemList().get(0)));
        assertEquals(1, latest(motion.getKeywordItemList().get(1)));
        // Not among the results, however few there are, is past the limit.
        assertEquals(51, latest(motion.getKeywordItemList().get(2)));
        // The quiz app is past the limit for "photo", so it is stored as 51 too.
        assertEquals(51, latest(quiz.getKeywordItemList().get(0)));

        // Row 1 is the second stored app, and its position text uses the ">limit" form.
        View row = ((ListView) activity.findViewById(R.id.app_list_view)).getChildAt(1);
        assertEquals("Photo Quiz", text(row, R.id.app_name_text_view));
        assertEquals("photo: >50", text(row, R.id.keywords_text_view));
    }

    @Test
    public void pagesWithPagingDataButNoAppsEndTheCheckAndTheSearch() throws Exception {
        AppItem motion = storeApp("com.moviemakerinc.photomotion", "Photo Motion", "motion");
        // Listens on loopback on a free port.
        HttpServer emptyStore = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        emptyStore.createContext("/", exchange -> {
            // Every request gets this same fixed HTML page.
            byte[] page = "<html><script>[\\x22/store/search?c\\\\u003dapps\\x22,\\x22next\\x22]</script></html>".getBytes();
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        emptyStore.start();
        // Replaces the server set in startStore for this test only; startStore sets it again
        // before the next test.
        AppSearcher.PLAY_STORE_URL = "http://127.0.0.1:" + emptyStore.getAddress().getPort();
        try {
            start();
            // The check still ends and stores 51, past the limit.
            assertEquals(51, latest(motion.getKeywordItemList().get(0)));
            AppSearcher searcher = new AppSearcher("photo");
            // A direct search gets an empty page and reports no more pages, so paging stops.
            assertEquals(0, searcher.fetchResults().size());
            assertFalse(searcher.hasMore());
        } finally {
            emptyStore.stop(0);
        }
    }

    @Test
    public void theCheckRunsAtStartOnlyWhenTheLatestDayIsPast() throws Exception {
        AppItem motion = storeApp("com.moviemakerinc.photomotion", "Photo Motion", "motion");
        KeywordItem keyword = motion.getKeywordItemList().get(0);
        // Today already has a statistic, so start skips the check and 7 stays.
        appStore.saveStatistic(keyword.getId(), daysAgo(0), 7);
        start();
        assertEquals(7, latest(keyword));

        // A manual check runs in any case and stores the live position 1.
        menu(R.id.action_check);
        waitForProgress();
        assertEquals(1, latest(keyword));

        // With the server down, the manual check fails and shows the connection toast.
        store.stop();
        menu(R.id.action_check);
        waitForProgress();
        assertEquals("Search error, check the connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statisticsShowPositionTrendAndDays() throws Exception {
        AppItem motion = storeApp("com.moviemakerinc.photomotion", "Photo Motion", "motion", "sync", "photo");
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++)
            ids[i] = motion.getKeywordItemList().get(i).getId();
        // "motion" goes from 12 to 8, shown as +4; "sync" goes from 5 to 9, shown as -4; "photo"
        // has only 73 today, past the limit, shown as >50 with difference 0.
        appStore.saveStatistic(ids[0], daysAgo(1), 12);
        appStore.saveStatistic(ids[0], daysAgo(0), 8);
        // This entry is older than the STATISTIC_DAYS window, so the history for "sync" lists two
        // days.
        appStore.saveStatistic(ids[1], daysAgo(40), 1);
        appStore.saveStatistic(ids[1], daysAgo(1), 5);
        appStore.saveStatistic(ids[1], daysAgo(0), 9);
        appStore.saveStatistic(ids[2], daysAgo(0), 73);
        start();
        ExpandableListView keywords = openStatistics(0);
        assertEquals("Photo Motion", ((TextView) activity.findViewById(R.id.app_name_text_view)).getText().toString());

        String[][] expected = {{"motion", "8", "+4"}, {"sync", "9", "-4"}, {"photo", ">50", "0"}};
        for (int i = 0; i < 3; i++) {
            View row = keywords.getChildAt(i);
            assertEquals(expected[i][0], text(row, R.id.keyword_name_text_view));
            assertEquals(expected[i][1], text(row, R.id.keyword_position_text_view));
            assertEquals(expected[i][2], text(row, R.id.difference_position_text_view));
        }
        // Days older than STATISTIC_DAYS are left out, and a check lists no day twice.
        assertEquals(2, keywords.getExpandableListAdapter().getChildrenCount(1));
        // The check stores today's position again, and "sync" must still list two days.
        menu(R.id.action_check);
        waitForProgress();
        keywords = activity.findViewById(R.id.stat_key_list_view);
        keywords.expandGroup(1);
        idle();
        assertEquals(2, keywords.getExpandableListAdapter().getChildrenCount(1));
        // With only group 1 expanded, row 2 is its first child, and it holds today's new 51, so
        // days are listed newest first.
        assertEquals("51", text(keywords.getChildAt(2), R.id.position_text_view));
    }

    @Test
    public void theMaxPositionSettingChangesTheLimitShown() throws Exception {
        AppItem motion = storeApp("com.moviemakerinc.photomotion", "Photo Motion", "motion");
        // 12 is over the new limit of 10.
        appStore.saveStatistic(motion.getKeywordItemList().get(0).getId(), daysAgo(0), 12);
        start();
        menu(R.id.action_settings);
        ((EditTextPreference) ((PreferenceFragment) screen()).findPreference("MAX_POSITION")).setText("10");
        // Back, as Activity.onBackPressed does it (Robolectric's only finishes the activity).
        activity.getFragmentManager().popBackStackImmediate();
        // The statistics screen reads the setting when it binds, so 12 shows as >10.
        ExpandableListView keywords = openStatistics(0);
        assertEquals(">10", text(keywords.getChildAt(0), R.id.keyword_position_text_view));
    }
}
