/*
 * Drives the add, edit and remove screens through the real UI against the local PlayStoreStub
 * server, then checks the database through appStore. Searches run off the main thread, so the
 * helpers wait for the progress bar to hide and then look for the newest dialog. Picks and
 * confirmations run the main looper with idle, so posted work finishes before the asserts.
 */
package com.evvofen.v.appposition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvofen.v.appposition.fragment.AppStatFragment;
import com.evvofen.v.appposition.model.AppItem;
import com.evvofen.v.appposition.model.KeywordItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 2 to 5: add an app, its keywords, edit and remove apps. */
public class AppEditTest extends AppTestSupport {

    /** Searches on the add screen and waits for the select dialog or the end of the search. */
    private Dialog search(String query) throws InterruptedException {
        // Remembered so that a search ending in a toast, with no new dialog, returns null rather
        // than an older dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) activity.findViewById(R.id.app_name_edit_text)).setText(query);
        activity.findViewById(R.id.search_button).performClick();
        waitForProgress();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the dialog only if it is new and is the select dialog holding the result list;
        // otherwise it returns null.
        return dialog != before && dialog.findViewById(R.id.select_app_list_view) != null ? dialog : null;
    }

    private void pick(Dialog dialog, int position) {
        ListView results = dialog.findViewById(R.id.select_app_list_view);
        // performItemClick with a null view and id 0 still calls the list's click listener with
        // the position.
        results.performItemClick(null, position, 0);
        idle();
    }

    private void confirm() {
        // Presses the positive button of the newest alert, which in these tests is the removal
        // confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void searchPickAndSaveStoresTheApp() throws Exception {
        start();
        menu(R.id.action_add);
        // Picking the first result shows its details on the add screen.
        pick(search("editor pro"), 0);
        assertEquals("Photo Editor Pro", text(R.id.app_name_text_view));
        // After saving, the keyword add button is enabled, because keywords need a stored app.
        activity.findViewById(R.id.save_button).performClick();

        List<AppItem> apps = appStore.getAllApps();
        assertEquals(1, apps.size());
        // The stored link ends with the server's details path for the picked package.
        assertTrue(apps.get(0).getLink().endsWith("/store/apps/details?id=com.pixelworks.photoeditorpro"));
        assertTrue(activity.findViewById(R.id.add_keyword_button).isEnabled());
    }

    @Test
    public void theSelectDialogPagesInMoreResults() throws Exception {
        start();
        menu(R.id.action_add);
        Dialog dialog = search("photo");
        ListView results = dialog.findViewById(R.id.select_app_list_view);
        // The first page holds 48 results. Selecting the last one binds it, which starts the next
        // page fetch, and 4 more results arrive.
        assertEquals(48, results.getAdapter().getCount());
        results.setSelection(47);
        waitFor(() -> results.getAdapter().getCount() == 52);
        // Position 51 is the last row of the appended page.
        pick(dialog, 51);
        assertEquals("Photo Quiz", text(R.id.app_name_text_view));
    }

    @Test
    public void searchAndSaveFailuresAreShown() throws Exception {
        // The app is stored first, so the pick below is a duplicate.
        storeApp("com.skydata.weathernow", "Weather Now");
        start();
        menu(R.id.action_add);
        pick(search("weather"), 0);
        activity.findViewById(R.id.save_button).performClick();
        idle();
        assertEquals("Already added", ShadowToast.getTextOfLatestToast());

        // A search without results shows a toast and no dialog.
        assertEquals(null, search("no such app"));
        assertEquals("Application not found", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the search fails and shows the connection toast, and the store
        // still holds just the one app.
        store.stop();
        assertEquals(null, search("weather"));
        assertEquals("Search error, check the connection", ShadowToast.getTextOfLatestToast());
        assertEquals(1, appStore.getAllApps().size());
    }

    @Test
    public void keywordsAreAddedAndRemovedAfterSave() throws Exception {
        start();
        menu(R.id.action_add);
        pick(search("notes"), 0);
        activity.findViewById(R.id.save_button).performClick();
        EditText keywordEdit = activity.findViewById(R.id.keyword_edit_text);
        // Of these four entries, the empty one and the repeated "notes" are rejected, which leaves
        // "notes" and "memo"; the last rejection shows "Already added".
        for (String keyword : new String[] {"notes", "", "memo", "notes"}) {
            keywordEdit.setText(keyword);
            activity.findViewById(R.id.add_keyword_button).performClick();
            idle();
        }
        assertEquals("Already added", ShadowToast.getTextOfLatestToast());
        AppItem app = appStore.getAllApps().get(0);
        assertEquals(2, appStore.getKeywords(app).size());
        ListView keywords = activity.findViewById(R.id.list_view);
        assertEquals(2, keywords.getAdapter().getCount());

        // Row 0 is "notes"; after confirming, only "memo" remains in both the store and the
        // adapter.
        keywords.getChildAt(0).findViewById(R.id.delete_button).performClick();
        confirm();
        List<KeywordItem> left = appStore.getKeywords(app);
        assertEquals(1, left.size());
        assertEquals("memo", left.get(0).getKeyword());
        assertEquals(1, keywords.getAdapter().getCount());
    }

    @Test
    public void theEditScreenSwitchesApps() throws Exception {
        // Two apps give the spinner two entries, and the first is chosen when the screen opens.
        storeApp("com.skydata.weathernow", "Weather Now", "weather");
        AppItem notes = storeApp("com.paperlab.noteskeeper", "Notes Keeper", "notes", "memo");
        start();
        menu(R.id.action_edit);
        assertEquals("Edit application", activity.getTitle().toString());
        Spinner spinner = activity.findViewById(R.id.app_choose_spinner);
        ListView keywords = activity.findViewById(R.id.list_view);
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals(1, keywords.getAdapter().getCount());

        // Choosing the second app loads its two keywords into the list.
        spinner.setSelection(1);
        idle();
        assertEquals(2, keywords.getAdapter().getCount());
        // The same keyword may stand under another app.
        ((EditText) activity.findViewById(R.id.keyword_edit_text)).setText("weather");
        // The counts are checked without idle, so the insert and the list update both happen
        // within the click.
        activity.findViewById(R.id.add_keyword_button).performClick();
        assertEquals(3, appStore.getKeywords(notes).size());
        assertEquals(3, keywords.getAdapter().getCount());
    }

    @Test
    public void removeDeletesTheAppWithItsKeywordsAndStatistics() throws Exception {
        AppItem weather = storeApp("com.skydata.weathernow", "Weather Now", "weather");
        storeApp("com.paperlab.noteskeeper", "Notes Keeper", "notes");
        // One stored statistic, so the test can check that removal deletes statistics too.
        appStore.saveStatistic(weather.getKeywordItemList().get(0).getId(), 20260101, 3);
        start();
        menu(R.id.action_remove);
        ListView apps = activity.findViewById(R.id.list_view);
        assertEquals(2, apps.getAdapter().getCount());
        // Clicking the first row asks for confirmation, and confirm then removes the app.
        apps.performItemClick(null, 0, 0);
        confirm();

        assertEquals(1, appStore.getAllApps().size());
        assertTrue(appStore.getKeywords(weather).isEmpty());
        // After removal no latest position loads, so the keyword reads 0.
        appStore.loadLatestPositions(java.util.Collections.singletonList(weather));
        assertEquals(0, weather.getKeywordItemList().get(0).getCurPosition());
        // After removal the screen goes back to the app list, which now shows one app.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.main_layout) instanceof AppStatFragment);
        assertEquals(1, ((ListView) activity.findViewById(R.id.app_list_view)).getAdapter().getCount());
    }

    @Test
    public void editAndRemoveShowTheAddScreenWithoutApps() throws Exception {
        start();
        // With no stored apps, both edit and remove open the add screen with saving disabled.
        for (int item : new int[] {R.id.action_edit, R.id.action_remove}) {
            menu(item);
            assertEquals("Add application", activity.getTitle().toString());
            assertFalse(activity.findViewById(R.id.save_button).isEnabled());
        }
    }
}
