/*
 * Binds a list of AppItem to rows of a chosen layout: it fills the name and writer text and loads
 * the icon asynchronously through the process-wide ImageLoader singleton. StatAdapter and
 * AppSelectAdapter reuse this row binding through the package-private constructor and the apps
 * field, and they add their own layout or paging.
 */
package com.evvofen.v.appposition.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvofen.v.appposition.R;
import com.evvofen.v.appposition.model.AppItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Lists apps with their icon, name and writer. The list is shared with the caller, so changes
 * made to it show after notifyDataSetChanged.
 */
public class AppListAdapter extends BaseAdapter {

    /**
     * Package-private so the subclasses can read it and append to it; this is the list object the
     * caller passed in.
     */
    List<AppItem> apps;
    private LayoutInflater inflater;
    private int layout;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public AppListAdapter(Activity activity, List<AppItem> apps) {
        this(activity, apps, R.layout.item_app);
    }

    /**
     * Lets subclasses choose the row layout, which must hold the name, writer and image views that
     * getView looks up.
     */
    AppListAdapter(Context context, List<AppItem> apps, int layout) {
        this.apps = apps;
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.imageLoader = ImageLoader.getInstance();
        // The loader is a singleton, so it is configured with defaults only on first use, and a
        // configuration made earlier is kept.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        // A gallery placeholder shows while an icon loads and when loading fails; icons are cached
        // in memory and on disk, so scrolling back does not fetch them again.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.drawable.ic_menu_gallery)
                .showImageOnFail(android.R.drawable.ic_menu_gallery)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The app's database id, so list click handlers receive it directly as the id argument.
        return apps.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused, and every field is set again below, so nothing from an earlier
        // app remains.
        if (convertView == null)
            convertView = inflater.inflate(layout, parent, false);
        AppItem app = apps.get(position);
        ((TextView) convertView.findViewById(R.id.app_name_text_view)).setText(app.getName());
        ((TextView) convertView.findViewById(R.id.app_writer_text_view)).setText(app.getWriter());
        // The load is asynchronous, and the loader binds each request to its ImageView, so a
        // recycled row ends up with the newest app's icon.
        imageLoader.displayImage(app.getImage(), (ImageView) convertView.findViewById(R.id.app_image_view), displayOptions);
        return convertView;
    }
}
