/*
 * Lists every stored app with its latest positions, and opens the per-app keyword statistics
 * screen when a row is tapped. The view is inflated once and kept, but loadApps runs on every
 * onCreateView, so coming back from the statistics screen shows fresh data.
 */
package com.evvofen.v.appposition.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvofen.v.appposition.MainActivity;
import com.evvofen.v.appposition.R;
import com.evvofen.v.appposition.adapter.StatAdapter;
import com.evvofen.v.appposition.db.DbHelper;
import com.evvofen.v.appposition.db.DbManager;
import com.evvofen.v.appposition.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public class AppStatFragment extends Fragment implements AdapterView.OnItemClickListener {

  private View rootView;

  private DbManager appStore;

  private StatAdapter appAdapter;
  private List<AppItem> apps;
  private ListView appListView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.appStore = new DbManager(new DbHelper(this.getActivity()));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    ((MainActivity) getActivity()).setTitleText(getString(R.string.application_list));

    if (this.rootView == null) {
      this.rootView = inflater.inflate(R.layout.fragment_stat_app, container, false);

      this.appListView = this.rootView.findViewById(R.id.app_list_view);
      this.apps = new ArrayList<AppItem>();
      this.appAdapter = new StatAdapter(this.getActivity(), this.apps);
      this.appListView.setAdapter(this.appAdapter);
    }

    this.appListView.setOnItemClickListener(this);

    this.loadApps();

    return this.rootView;
  }

  /**
   * Refills the same list the StatAdapter was built over, passes those items to
   * loadLatestPositions, then redraws.
   */
  public void loadApps() {
    if (!this.apps.isEmpty()) {
      this.apps.clear();
    }
    this.apps.addAll(this.appStore.getAllApps());
    this.appStore.loadLatestPositions(this.apps);
    this.appAdapter.notifyDataSetChanged();
  }

  /**
   * Passes the tapped app's stored id as APP_ID and replaces the main layout with the statistics
   * screen. The transaction is added to the back stack, so Back returns here.
   */
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    AppStatKeyFragment statKeyFragment = new AppStatKeyFragment();
    Bundle args = new Bundle();
    args.putLong("APP_ID", this.apps.get(position).getId());
    statKeyFragment.setArguments(args);
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    transaction.replace(R.id.main_layout, statKeyFragment, "SKF");
    transaction.addToBackStack("SKF");
    transaction.commit();
  }
}
