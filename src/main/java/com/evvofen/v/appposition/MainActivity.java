/*
 * Runs the app's only activity: it sets the layout, starts a banner rotator and database access,
 * shows the app statistics list first and refreshes stored keyword positions. Menu items swap
 * fragments into R.id.main_layout on the back stack, and the edit fragment learns what to do from
 * an ACTION_TYPE argument. checkPositions runs searches on a worker thread and writes one
 * statistic per keyword through the shared DbManager. It then tells whichever statistics fragment
 * is showing to reload on the UI thread. The rotator is started in onStart, stopped in onStop and
 * destroyed in onDestroy, and the progress bar brackets every check.
 */
package com.evvofen.v.appposition;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.evvofen.v.appposition.ads.AdRotator;
import com.evvofen.v.appposition.db.DbHelper;
import com.evvofen.v.appposition.db.DbManager;
import com.evvofen.v.appposition.fragment.AppEditFragment;
import com.evvofen.v.appposition.fragment.AppStatFragment;
import com.evvofen.v.appposition.fragment.AppStatKeyFragment;
import com.evvofen.v.appposition.model.AppItem;
import com.evvofen.v.appposition.model.KeywordItem;
import com.evvofen.v.appposition.search.ResultCounter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Hosts the screens in R.id.main_layout and the banner in R.id.sys_layout. The options menu opens
 * the add, edit and remove screens, the position check and the settings.
 */
public class MainActivity extends Activity {

    /**
     * Visible while a position check runs; the tests wait for it to become GONE as the sign that a
     * check has ended.
     */
    private View progressBar;
    private AdRotator adRotator;
    /**
     * Used on the worker thread in checkPositions as well as on the UI thread.
     */
    private DbManager appStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.progressBar = findViewById(R.id.progress_bar);
        // The rotator looks up R.id.sys_layout, so it is made once the layout is set.
        this.adRotator = new AdRotator(this, "0;1");
        this.appStore = new DbManager(new DbHelper(this));
        // Only on a fresh start: after recreation the fragment manager restores the screen that
        // was shown, and a replace here would drop it. The daily check is skipped then too.
        if (savedInstanceState == null) {
            // The start screen is not added to the back stack, so Back from it leaves the
            // activity. The date compare below works because yyyyMMdd ints sort in calendar order.
            getFragmentManager().beginTransaction().replace(R.id.main_layout, new AppStatFragment()).commit();
            // Positions are checked by themselves once a day.
            if (this.appStore.getLatestDate() < today())
                checkPositions();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the rotator only when it is not already running, so repeated onStart calls never
        // start it twice.
        if (!this.adRotator.isRunning())
            this.adRotator.start();
    }

    @Override
    protected void onStop() {
        // Stopped before super.onStop; the ads test expects the banner area to be empty once the
        // activity stops.
        this.adRotator.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        this.adRotator.destroy();
        super.onDestroy();
    }

    /**
     * Public so fragments such as SettingsFragment can set the title through their host.
     */
    public void setTitleText(String title) {
        setTitle(title);
    }

    /**
     * Unlike hideProgress it changes the view directly, so it must run on the UI thread, as it
     * does at the start of checkPositions.
     */
    public void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Called from worker threads, so the view change is posted to the UI thread.
     */
    public void hideProgress() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true to consume the click; any other item goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_add:
                showEditScreen(0);
                return true;
            case R.id.action_edit:
                showEditScreen(1);
                return true;
            case R.id.action_remove:
                showEditScreen(2);
                return true;
            case R.id.action_check:
                checkPositions();
                return true;
            case R.id.action_settings:
                // Settings also go on the back stack, so Back returns to the screen shown before.
                showScreen(new SettingsFragment());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 0 - add, 1 - edit, 2 - remove, as AppEditFragment reads ACTION_TYPE.
     */
    private void showEditScreen(int actionType) {
        AppEditFragment fragment = new AppEditFragment();
        Bundle args = new Bundle();
        args.putInt("ACTION_TYPE", actionType);
        fragment.setArguments(args);
        showScreen(fragment);
    }

    private void showScreen(Fragment fragment) {
        // addToBackStack lets Back pop to the previous screen instead of leaving the activity.
        getFragmentManager().beginTransaction()
                .replace(R.id.main_layout, fragment)
                .addToBackStack(null)
                .commit();
    }

    private static int today() {
        // Formats the current local date and parses it, so the fourth day of the twelfth month of
        // year Y becomes Y*10000 + 1204. Stored Statistic dates and the start check use this same
        // form.
        return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
    }

    /**
     * Stores today's position of every keyword of every app, searched off the main thread up to
     * MAX_POSITION. The list or statistics screen on show then loads the new figures.
     */
    private void checkPositions() {
        // Called on the UI thread before the worker starts, so the bar is visible before any
        // result can arrive.
        showProgress();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // The preference is stored as a string and parsed here, with 50 as the
                    // default; it is read on every check, so a changed setting applies to the next
                    // one.
                    int maxPosition = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("MAX_POSITION", "50"));
                    // Taken once, so every keyword of one check is stored under the same day even
                    // if the check runs past midnight.
                    int date = today();
                    for (AppItem app : appStore.getAllApps()) {
                        for (KeywordItem keyword : app.getKeywordItemList()) {
                            // One search per keyword, and its count is stored as the position. The
                            // tests show that a keyword that is not found is stored as maxPosition
                            // + 1, which is 51 with the default.
                            appStore.saveStatistic(keyword.getId(), date,
                                    ResultCounter.countResults(app.getLink(), keyword.getKeyword(), maxPosition));
                        }
                    }
                    // The refresh is posted to the UI thread because the fragments touch their
                    // views.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Fragment fragment = getFragmentManager().findFragmentById(R.id.main_layout);
                            // Only these two screens show positions; any other screen is left as
                            // it is.
                            if (fragment instanceof AppStatFragment)
                                ((AppStatFragment) fragment).loadApps();
                            else if (fragment instanceof AppStatKeyFragment)
                                ((AppStatKeyFragment) fragment).loadStatistics();
                        }
                    });
                } catch (IOException e) {
                    // Any IOException ends the whole check. Keywords saved before it keep their
                    // statistic, the rest get none for today, and the shown screen is not
                    // refreshed.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, R.string.app_search_error, Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    // In finally so the bar hides after success and after failure; hideProgress
                    // posts to the UI thread itself.
                    hideProgress();
                }
            }
        }).start();
    }

    /**
     * The MAX_POSITION and STATISTIC_DAYS preferences, stored as strings.
     */
    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The title is set through the host, which must be a MainActivity for the cast on the
            // next line to succeed.
            addPreferencesFromResource(R.xml.preferences);
            ((MainActivity) getActivity()).setTitleText(getString(R.string.settings));
        }
    }
}
