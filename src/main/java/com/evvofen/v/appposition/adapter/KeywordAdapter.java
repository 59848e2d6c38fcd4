/*
 * Binds KeywordItem entries to item_keyword rows for AppEditFragment. Each row's delete button
 * calls the fragment's confirmRemoveKeyword with that row's position. The keyword list is held by
 * reference, so changes the fragment makes show after notifyDataSetChanged.
 */
package com.evvofen.v.appposition.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvofen.v.appposition.R;
import com.evvofen.v.appposition.fragment.AppEditFragment;
import com.evvofen.v.appposition.model.KeywordItem;

import java.util.List;

/**
 * Lists an app's keywords, each with a delete control that asks the fragment to confirm the
 * removal of that position.
 */
public class KeywordAdapter extends BaseAdapter {

    /**
     * Supplies the context for inflating rows and receives the delete clicks.
     */
    private AppEditFragment fragment;
    private List<KeywordItem> keywords;

    public KeywordAdapter(AppEditFragment fragment, List<KeywordItem> keywords) {
        this.fragment = fragment;
        this.keywords = keywords;
    }

    @Override
    public int getCount() {
        return keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The keyword's database id.
        return keywords.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_keyword, parent, false);
        ((TextView) convertView.findViewById(R.id.keyword_text_view)).setText(keywords.get(position).getKeyword());
        // Set on every bind, because a recycled row holds another position.
        convertView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // position is the row's index in keywords at bind time. The tests show that
                // confirming removes the keyword from both the store and the list.
                fragment.confirmRemoveKeyword(position);
            }
        });
        return convertView;
    }
}
