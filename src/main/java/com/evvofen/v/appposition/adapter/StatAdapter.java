/*
 * Adds a keywords text to each item_stat_app row, on top of the parent's name, writer and icon
 * binding. Each keyword's current position must already be set on its KeywordItem. Positions are
 * printed one per line and capped at the MAX_POSITION setting.
 */
package com.evvofen.v.appposition.adapter;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvofen.v.appposition.R;
import com.evvofen.v.appposition.model.AppItem;
import com.evvofen.v.appposition.model.KeywordItem;

import java.util.List;

/**
 * Lists apps with their keywords' current positions, one keyword a line. Positions past the
 * MAX_POSITION limit show as ">limit", as in StatisticAdapter.
 */
public class StatAdapter extends AppListAdapter {

    private Activity activity;

    public StatAdapter(Activity activity, List<AppItem> apps) {
        super(activity, apps, R.layout.item_stat_app);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // Read on every bind, so a changed setting shows at the next redraw; 50 is the default.
        int maxPosition = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString("MAX_POSITION", "50"));
        StringBuilder positions = new StringBuilder();
        // An app with no keywords gets empty text.
        for (KeywordItem keyword : apps.get(position).getKeywordItemList()) {
            int curPosition = keyword.getCurPosition();
            // A newline goes only between entries, so the text never ends with an empty line.
            if (positions.length() > 0)
                positions.append('\n');
            // Example with limit 50: a keyword at 51 prints "photo: >50", and one at 8 prints
            // "photo: 8".
            positions.append(keyword.getKeyword()).append(": ")
                    .append(curPosition > maxPosition ? ">" + maxPosition : String.valueOf(curPosition));
        }
        ((TextView) convertView.findViewById(R.id.keywords_text_view)).setText(positions);
        return convertView;
    }
}
