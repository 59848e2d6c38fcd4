/*
 * Shows one stored app, looked up by the APP_ID argument, with its image, name and writer and an
 * expandable list of its keywords and their statistics. The adapter is built over the app's own
 * keyword list, and loadStatistics refills the statistics on those same KeywordItem objects before
 * redrawing. The view is rebuilt on each onCreateView.
 */
package com.evvofen.v.appposition.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvofen.v.appposition.MainActivity;
import com.evvofen.v.appposition.R;
import com.evvofen.v.appposition.adapter.StatisticAdapter;
import com.evvofen.v.appposition.db.DbHelper;
import com.evvofen.v.appposition.db.DbManager;
import com.evvofen.v.appposition.model.AppItem;
import com.evvofen.v.appposition.model.KeywordItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

public class AppStatKeyFragment extends Fragment {

  private DbManager appStore;

  private AppItem app;
  private StatisticAdapter keywordAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.appStore = new DbManager(new DbHelper(this.getActivity()));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ((MainActivity) getActivity()).setTitleText(getString(R.string.keyword_list));

    View rootView = inflater.inflate(R.layout.fragment_stat_key, container, false);

    this.app = this.appStore.getApp(getArguments().getLong("APP_ID"));

    // The shared image loader gets a default configuration only if it has not been set up yet. The
    // gallery icon stands in while loading or on failure.
    ImageLoader imageLoader = ImageLoader.getInstance();
    if (!imageLoader.isInited()) {
      imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
    }
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(android.R.drawable.ic_menu_gallery)
            .showImageOnFail(android.R.drawable.ic_menu_gallery)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .build();
    imageLoader.displayImage(this.app.getImage(), (ImageView) rootView.findViewById(R.id.app_image_view), displayOptions);

    ((TextView) rootView.findViewById(R.id.app_name_text_view)).setText(this.app.getName());
    ((TextView) rootView.findViewById(R.id.app_writer_text_view)).setText(this.app.getWriter());

    ExpandableListView keywordListView = rootView.findViewById(R.id.stat_key_list_view);
    keywordAdapter = new StatisticAdapter(this.getActivity(), this.app.getKeywordItemList());
    keywordListView.setAdapter(keywordAdapter);

    this.loadStatistics();

    return rootView;
  }

  /**
   * Does nothing when no app is loaded. Latest positions are loaded first, then each keyword's
   * history is reloaded from a cutoff day.
   */
  public void loadStatistics() {
    if (this.app != null) {
      appStore.loadLatestPositions(Collections.singletonList(this.app));
      // The history is appended to each keyword's list, so a reload starts from empty lists.
      for (KeywordItem keyword : this.app.getKeywordItemList()) {
        keyword.getStatistics().clear();
      }
      // Load statistics for the configured number of days (30 by default)
      Calendar calendar = Calendar.getInstance();
      // The setting is stored as a string and parsed, so a non-numeric value makes parseInt throw.
      calendar.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("STATISTIC_DAYS", "30")));
      // The cutoff is an int in yyyyMMdd form; with the default of 30 it is the date 30 days
      // before now. Such ints order the same way as the dates they encode, so a later day is
      // always a larger number.
      int fromDay = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()));
      appStore.loadStatisticHistory(Collections.singletonList(this.app), fromDay);
      keywordAdapter.notifyDataSetChanged();
    }
  }
}
