/*
 * Feeds an expandable list where each group row is a KeywordItem and its children are the
 * Statistic entries in that keyword's getStatistics() list. Group rows show the current position,
 * shown as ">N" when above the MAX_POSITION preference, plus a trend arrow and the change from the
 * previous position. Child rows show a localized date and a position. Both row kinds reuse
 * recycled views through holder objects stored as view tags.
 */
package com.evvofen.v.appposition.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvofen.v.appposition.R;
import com.evvofen.v.appposition.model.KeywordItem;
import com.evvofen.v.appposition.model.Statistic;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Expandable list of keywords (groups), each with its dated Statistic rows (children, taken from
 * getStatistics()).
 */
public class StatisticAdapter extends BaseExpandableListAdapter{

    private Activity activity;
    private List<KeywordItem> keywords;
    /**
     * Read once in the constructor, so a later change to the MAX_POSITION preference only applies
     * to a newly built adapter.
     */
    private int maxPosition;
    private Drawable expandUpIcon;
    private Drawable expandDownIcon;
    /**
     * Parses stored day values, which are ints whose digits run year, month, day; dateFormat then
     * renders the parsed Date in the device locale's medium style.
     */
    private SimpleDateFormat dayFormat;
    private DateFormat dateFormat;

    public StatisticAdapter(Activity activity, List<KeywordItem> keywords) {
        this.activity = activity;
        this.keywords = keywords;
        // The preference is stored as a string, so a value that is not a whole number makes
        // Integer.parseInt throw NumberFormatException and the adapter is not built.
        maxPosition = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(activity).getString("MAX_POSITION", "50"));
        this.expandUpIcon = activity.getResources().getDrawable(R.mipmap.expand_up);
        this.expandDownIcon = activity.getResources().getDrawable(R.mipmap.expand_down);
        this.dayFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
    }

    public KeywordItem getKeyword(int groupPosition) {
        return keywords.get(groupPosition);
    }

    /**
     * Child lists come from getStatistics() on the keyword, so group and child indexes must match
     * what getChildrenCount reports.
     */
    public Statistic getStatistic(int groupPosition, int childPosition){
        return keywords.get(groupPosition).getStatistics().get(childPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getStatistic(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions; hasStableIds returns false, so the list does not treat them as
        // identities across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        Statistic statistic = keywords.get(groupPosition).getStatistics().get(childPosition);
        DayHolder dayHolder;
        // The holder is created only when a row is inflated and is kept as its tag; the else
        // branch casts the tag, so a recycled convertView must come from item_stat_day.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_stat_day, parent, false);
            dayHolder = new DayHolder();
            dayHolder.dayText = convertView.findViewById(R.id.day_text_view);
            dayHolder.positionText = convertView.findViewById(R.id.position_text_view);
            convertView.setTag(dayHolder);
        } else
            dayHolder = (DayHolder) convertView.getTag();

        String date;
        try {
            // The int date is turned into text and parsed with the yyyyMMdd pattern; if parsing
            // fails, the raw digits are shown instead.
            Date parsed = dayFormat.parse(String.valueOf(statistic.getDate()));
            date = dateFormat.format(parsed);
        }
        catch (ParseException ex) {
            date = String.valueOf(statistic.getDate());
        }
        dayHolder.dayText.setText(date);
        dayHolder.positionText.setText(String.valueOf(statistic.getPosition()));
        // Alternates colours by child index: indexes 0, 2, 4 get R.color.odd_child and 1, 3, 5 get
        // R.color.even_child.
        convertView.setBackgroundResource(childPosition % 2 == 0 ? R.color.odd_child : R.color.even_child);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return keywords.get(groupPosition).getStatistics().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getKeyword(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return keywords.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        KeywordItem keyword = keywords.get(groupPosition);
        KeywordHolder keywordHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_stat_key, parent, false);
            keywordHolder = new KeywordHolder();
            keywordHolder.keywordNameText = convertView.findViewById(R.id.keyword_name_text_view);
            keywordHolder.keywordPositionText = convertView.findViewById(R.id.keyword_position_text_view);
            keywordHolder.trendImage = convertView.findViewById(R.id.trend_postition_image_view);
            keywordHolder.differenceText = convertView.findViewById(R.id.difference_position_text_view);
            convertView.setTag(keywordHolder);
        } else {
            keywordHolder = (KeywordHolder) convertView.getTag();
        }
        keywordHolder.keywordNameText.setText(keyword.getKeyword());
        int curPosition = keyword.getCurPosition();
        int prevPosition = keyword.getPrevPosition();
        // With maxPosition 50, a current position of 60 shows ">50" while 12 shows "12".
        String positionText = String.valueOf(curPosition > maxPosition ? ">" + maxPosition : curPosition);
        keywordHolder.keywordPositionText.setText(positionText);
        // Positive when the number dropped: prev 12 and cur 8 give 4, shown as an up arrow and
        // "+4"; prev 8 and cur 12 give -4, shown as a down arrow and "-4".
        int difference = prevPosition - curPosition;
        if (difference > 0) {
            keywordHolder.trendImage.setImageResource(R.mipmap.arrows_up);
            String diff = "+" + difference;
            keywordHolder.differenceText.setText(diff);
        }
        else if (difference == 0 || prevPosition == 0){
            keywordHolder.trendImage.setImageResource(R.mipmap.arrows_stay);
            keywordHolder.differenceText.setText("0");
        } else {
            keywordHolder.trendImage.setImageResource(R.mipmap.arrows_down);
            keywordHolder.differenceText.setText(String.valueOf(difference));
        }
        // The expand icon is looked up on every call rather than kept in KeywordHolder; expanded
        // groups get expandDownIcon and collapsed ones get expandUpIcon.
        if (isExpanded)
            ((ImageView) convertView.findViewById(R.id.expand_image_view)).setImageDrawable(expandDownIcon);
        else
            ((ImageView) convertView.findViewById(R.id.expand_image_view)).setImageDrawable(expandUpIcon);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are display-only and never take selection.
        return false;
    }

    private class DayHolder{
        TextView dayText;
        TextView positionText;
    }

    private class KeywordHolder{
        TextView keywordNameText;
        TextView keywordPositionText;
        ImageView trendImage;
        TextView differenceText;
    }
}
