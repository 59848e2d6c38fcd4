/*
 * Builds one of three screens chosen by the ACTION_TYPE argument: adding an app found by an online
 * search, editing the keywords of a stored app, or removing a stored app. Every screen reads and
 * writes through the DbManager created in onCreate. selectedApp is the app that saving and keyword
 * inserts apply to. In add mode the flow is search, pick a result in a dialog, save, then add
 * keywords; the search runs on a worker thread and posts its UI work back through rootView.
 * Keyword deletion goes through confirmRemoveKeyword, which removes the row from both the store
 * and the shown list.
 */
package com.evvofen.v.appposition.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvofen.v.appposition.MainActivity;
import com.evvofen.v.appposition.R;
import com.evvofen.v.appposition.adapter.AppListAdapter;
import com.evvofen.v.appposition.adapter.AppSelectAdapter;
import com.evvofen.v.appposition.adapter.KeywordAdapter;
import com.evvofen.v.appposition.db.DbHelper;
import com.evvofen.v.appposition.db.DbManager;
import com.evvofen.v.appposition.search.AppSearcher;
import com.evvofen.v.appposition.model.AppItem;
import com.evvofen.v.appposition.model.KeywordItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AppEditFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Mode the current rootView was built for; -1 matches no mode, so nothing counts as built yet.
     */
    private int actionType = -1;

    private EditText appNameEdit;
    private View searchButton;
    private View saveButton;

    private EditText keywordEdit;
    private View addKeywordButton;

    private BaseAdapter appAdapter;
    private List<AppItem> apps;

    private BaseAdapter keywordAdapter;
    private List<KeywordItem> keywordItems;

    private DbManager appStore;
    private MainActivity activity;

    private View rootView;

    /**
     * App that saveApp stores and that addKeyword links keywords to; it is set by picking a search
     * result or by the edit spinner.
     */
    private AppItem selectedApp;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept and returned unchanged when the fragment is shown again in the same
        // mode. It is rebuilt only on first use or when ACTION_TYPE changes, and ACTION_TYPE
        // defaults to 0 when absent. A value outside 0 to 2 builds nothing and returns the
        // previous rootView, or null.
        if (rootView == null || actionType != getArguments().getInt("ACTION_TYPE", 0)) {
            actionType = getArguments().getInt("ACTION_TYPE", 0);
            // 0 - add, 1 - edit, 2 - remove
            switch (actionType) {
                case 0:
                    showAddView(inflater, container);
                    break;
                case 1:
                    showEditView(inflater, container);
                    break;
                case 2:
                    showRemoveView(inflater, container);
                    break;
            }
        }
        return rootView;
    }

    /**
     * The keyword list starts empty, and saveApp enables the keyword field and button once the
     * picked app is stored.
     */
    private void showAddView(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_add_app, container, false);

        ((MainActivity) getActivity()).setTitleText(getString(R.string.add_application));

        this.appNameEdit = rootView.findViewById(R.id.app_name_edit_text);

        this.searchButton = rootView.findViewById(R.id.search_button);
        this.searchButton.setOnClickListener(this);

        this.saveButton = rootView.findViewById(R.id.save_button);
        this.saveButton.setOnClickListener(this);

        this.keywordItems = new ArrayList<KeywordItem>();
        this.keywordEdit = rootView.findViewById(R.id.keyword_edit_text);

        this.addKeywordButton = rootView.findViewById(R.id.add_keyword_button);
        this.addKeywordButton.setOnClickListener(this);

        this.keywordAdapter = new KeywordAdapter(this, this.keywordItems);
        ((ListView) rootView.findViewById(R.id.list_view)).setAdapter(this.keywordAdapter);
    }

    /**
     * Runs fetchResults off the main thread, since it may block and can throw IOException. No
     * results or an IOException ends in a toast; otherwise a title-less dialog lists the results,
     * and tapping one shows it and closes the dialog. The progress indicator is hidden in finally,
     * so it goes away on every outcome.
     */
    private void searchApp() {
        activity.showProgress();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    final ArrayList<AppItem> results = new ArrayList<AppItem>();
                    final AppSearcher searcher = new AppSearcher(appNameEdit.getText().toString());
                    results.addAll(searcher.fetchResults());
                    if (results.isEmpty()) {
                        showToast(getString(R.string.app_not_found));
                    } else {
                        // The dialog must be built on the UI thread, so this work is posted
                        // through rootView.
                        rootView.post(new Runnable() {

                            @Override
                            public void run() {
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.dialog_select_app);

                                ListView listView = dialog.getWindow().findViewById(R.id.select_app_list_view);
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View v, int position, long l) {
                                        // results is the same list the dialog's adapter shows, so
                                        // the tapped position indexes it directly.
                                        displaySelectedApp(results.get(position));
                                        dialog.dismiss();
                                    }
                                });
                                listView.setAdapter(new AppSelectAdapter(dialog, results, searcher));
                                dialog.show();
                            }
                        });
                    }
                } catch (IOException ioe) {
                    showToast(getString(R.string.app_search_error));
                } finally {
                    activity.hideProgress();
                }
            }
        }).start();
    }

    /**
     * Shows the picked app's name, writer and image and enables Save; nothing is stored at this
     * point.
     */
    private void displaySelectedApp(AppItem selectedApp) {
        this.selectedApp = selectedApp;
        ((TextView) rootView.findViewById(R.id.app_name_text_view)).setText(selectedApp.getName());
        ((TextView) rootView.findViewById(R.id.app_writer_text_view)).setText(selectedApp.getWriter());
        imageLoader.displayImage(selectedApp.getImage(), (ImageView) rootView.findViewById(R.id.app_image_view), displayOptions);
        this.saveButton.setEnabled(true);
    }

    /**
     * Posting through rootView lets this be called from the search worker thread as well as the UI
     * thread.
     */
    private void showToast(final String msg) {
        rootView.post(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    /**
     * An id of -1 from insertApp is treated as the app being stored already and only shows a
     * toast. On success the id is copied into selectedApp, the search controls are locked and the
     * keyword controls are enabled, so later keywords go to this saved app.
     */
    private void saveApp() {
        long appId = this.appStore.insertApp(this.selectedApp);
        if (appId == -1L) {
            showToast(getString(R.string.already_added));
        } else {
            this.selectedApp.setId(appId);
            this.appNameEdit.setText(this.selectedApp.getName());
            this.appNameEdit.setEnabled(false);
            this.searchButton.setEnabled(false);
            this.saveButton.setEnabled(false);
            this.keywordEdit.setEnabled(true);
            this.addKeywordButton.setEnabled(true);
        }
    }

    /**
     * With no stored apps, the edit screen falls back to the add screen. Otherwise the spinner
     * lists every stored app, and the keyword list starts with the keywords of the spinner's
     * current position; onItemSelected swaps them when the selection changes.
     */
    private void showEditView(LayoutInflater inflater, ViewGroup container) {
        apps = this.appStore.getAllApps();
        if (apps.isEmpty()) {
            showAddView(inflater, container);
        } else {
            this.rootView = inflater.inflate(R.layout.fragment_edit_app, container, false);

            ((MainActivity) getActivity()).setTitleText(getString(R.string.edit_application));

            this.appAdapter = new AppListAdapter(this.getActivity(), apps);
            Spinner spinner = this.rootView.findViewById(R.id.app_choose_spinner);
            spinner.setAdapter(this.appAdapter);
            spinner.setOnItemSelectedListener(this);

            // This list object is the one handed to KeywordAdapter, so later changes edit it in
            // place instead of replacing it.
            this.keywordItems = this.appStore.getKeywords(apps.get(spinner.getSelectedItemPosition()));
            this.keywordEdit = this.rootView.findViewById(R.id.keyword_edit_text);
            this.addKeywordButton = this.rootView.findViewById(R.id.add_keyword_button);
            this.addKeywordButton.setOnClickListener(this);
            this.keywordAdapter = new KeywordAdapter(this, this.keywordItems);
            ((ListView) this.rootView.findViewById(R.id.list_view)).setAdapter(this.keywordAdapter);
        }
    }

    /**
     * Empty input does nothing. An id of -1 from insertKeyword is reported as a duplicate.
     * Otherwise the keyword takes its id, is appended to the shown list, and the field is cleared.
     * The keyword is linked to selectedApp, so that must already be set.
     */
    private void addKeyword() {
        if (this.keywordEdit.getText().length() > 0) {
            KeywordItem keywordItem = new KeywordItem(this.keywordEdit.getText().toString());
            long keywordId = this.appStore.insertKeyword(keywordItem, selectedApp);
            if (keywordId == -1L) {
                showToast(getString(R.string.already_added));
            } else {
                keywordItem.setId(keywordId);
                this.keywordItems.add(keywordItem);
                this.keywordAdapter.notifyDataSetChanged();
                this.keywordEdit.setText("");
            }
        }
    }

    /**
     * Falls back to the add screen when nothing is stored. Tapping a row asks for confirmation:
     * Yes deletes that app from the store and pops the back stack to leave the screen, and No only
     * closes the dialog.
     */
    private void showRemoveView(LayoutInflater inflater, ViewGroup container) {
        this.apps = this.appStore.getAllApps();
        if (this.apps.isEmpty()) {
            this.showAddView(inflater, container);
        } else {
            this.rootView = inflater.inflate(R.layout.fragment_remove_app, container, false);

            ((MainActivity) getActivity()).setTitleText(getString(R.string.remove_application));

            this.appAdapter = new AppListAdapter(this.getActivity(), this.apps);

            final ListView listView = this.rootView.findViewById(R.id.list_view);
            listView.setAdapter(this.appAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                            .setMessage(getString(R.string.confirm_deletion))
                            .setNegativeButton(getString(R.string.no), null)
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    AppEditFragment.this.appStore.deleteApp(apps.get(position));
                                    getFragmentManager().popBackStack();
                                }
                            }).create();
                    alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    alertDialog.show();
                }
            });
        }
    }

    /**
     * Asks before deleting the keyword at position in keywordItems. On Yes it is deleted from the
     * store first, then removed at the same index from the shown list, so the list and the store
     * stay matched.
     */
    public void confirmRemoveKeyword(final int position) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.confirm_deletion))
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AppEditFragment.this.appStore.deleteKeyword(keywordItems.get(position));
                        keywordItems.remove(position);
                        keywordAdapter.notifyDataSetChanged();
                    }
                }).create();
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Routes the buttons registered in showAddView and showEditView; edit mode registers only
        // the add-keyword button.
        switch (view.getId()) {
            case R.id.search_button:
                searchApp();
                break;
            case R.id.add_keyword_button:
                addKeyword();
                break;
            case R.id.save_button:
                saveApp();
                break;
        }
    }

    /**
     * The selected app becomes the target for new keywords, and the shown keyword list is refilled
     * in place with that app's stored keywords.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        this.selectedApp = apps.get(position);
        this.keywordItems.clear();
        this.keywordItems.addAll(this.appStore.getKeywords(this.selectedApp));
        this.keywordAdapter.notifyDataSetChanged();
    }

    /**
     * With no selection, selectedApp and the keyword list keep their current values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Runs before onCreateView, so the store, the activity and the image settings exist before any
     * mode view is built. The shared image loader gets a default configuration only if it has not
     * been set up yet. The display options show the gallery icon while loading or on failure, and
     * cache images in memory and on disk.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appStore = new DbManager(new DbHelper(this.getActivity()));
        this.activity = (MainActivity) this.getActivity();

        this.imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        }

        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.drawable.ic_menu_gallery)
                .showImageOnFail(android.R.drawable.ic_menu_gallery)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }
}
