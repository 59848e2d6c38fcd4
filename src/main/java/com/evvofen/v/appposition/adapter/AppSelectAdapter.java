/*
 * Extends the app list with endless scrolling over search results. Binding the last row starts a
 * background fetch of the next page from the AppSearcher, and the page is appended on the UI
 * thread through the list view's post. The loading flag keeps a second fetch from starting while
 * one is pending.
 */
package com.evvofen.v.appposition.adapter;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.evvofen.v.appposition.R;
import com.evvofen.v.appposition.model.AppItem;
import com.evvofen.v.appposition.search.AppSearcher;

import java.io.IOException;
import java.util.List;

/**
 * Lists search results in the select dialog. Showing the last row while the searcher has more
 * fetches the next page off the main thread and appends it to the same list.
 */
public class AppSelectAdapter extends AppListAdapter {

    private AppSearcher searcher;
    /**
     * Set before the worker starts and cleared only on the UI thread after a page is appended;
     * getView reads it on the UI thread.
     */
    private boolean loading;

    public AppSelectAdapter(Dialog dialog, List<AppItem> apps, AppSearcher searcher) {
        super(dialog.getContext(), apps, R.layout.item_app);
        this.searcher = searcher;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Example: with 48 results, binding position 47 starts the fetch, and the tests then see
        // 52 rows.
        if (position == getCount() - 1 && searcher.hasMore() && !loading)
            loadNextPage(parent);
        return super.getView(position, convertView, parent);
    }

    /**
     * A failed fetch leaves loading set, so paging stops with the results shown so far.
     */
    private void loadNextPage(final View listView) {
        // Set first, so rows bound while the fetch runs do not start another one.
        loading = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final List<AppItem> page = searcher.fetchResults();
                    // Posted through the list view because the adapter's list and
                    // notifyDataSetChanged must be changed on the UI thread.
                    listView.post(new Runnable() {

                        @Override
                        public void run() {
                            // The list is shared with the dialog's caller, so the new apps also
                            // appear in the caller's list.
                            apps.addAll(page);
                            loading = false;
                            notifyDataSetChanged();
                        }
                    });
                } catch (IOException ignored) {
                }
            }
        }).start();
    }
}
