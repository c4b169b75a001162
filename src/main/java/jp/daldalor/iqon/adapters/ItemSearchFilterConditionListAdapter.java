/*
 * Builds the rows of a list of filter conditions, one ConditionList per row. Each row shows an
 * optional image, the condition's name and a formatted count, and tints the text and shows a check
 * icon when the condition is selected. The image comes either from a URL loaded through
 * ImageViewUpdater or from a drawable resource set as the view's background. A tap on a row passes
 * its position to the OnCategoryClick listener registered through setOnCategoryClickListener.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import java.io.Serializable;
import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;

public class ItemSearchFilterConditionListAdapter extends ArrayAdapter<ItemSearchFilterConditionListAdapter.ConditionList> {

    public static interface OnCategoryClick {
        public void onClick(int position);
    }

    /**
     * Receives the tapped row's position; while it is null, taps on rows do nothing.
     */
    private OnCategoryClick listener;

    private LayoutInflater inflater;

    public ItemSearchFilterConditionListAdapter(Context context, List<ConditionList> objects) {
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnCategoryClickListener(OnCategoryClick listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every branch below sets the image visibility, the text colors and
        // the check icon explicitly; otherwise a reused row would keep the previous condition's
        // state.
        if (convertView == null) convertView = inflater.inflate(R.layout.item_search_filter_list_cell, null);
        final ConditionList item = getItem(position);
        final FrameLayout cellLayout = (FrameLayout) convertView.findViewById(R.id.item_search_filter_condition_list_cell);
        final AppCompatImageView image = (AppCompatImageView) convertView.findViewById(R.id.item_search_filter_condition_list_cell_item_image);
        final AppCompatTextView name = (AppCompatTextView) convertView.findViewById(R.id.item_search_filter_condition_list_cell_item_name);
        final AppCompatTextView count = (AppCompatTextView) convertView.findViewById(R.id.item_search_filter_condition_list_cell_item_count);
        final AppCompatImageView checkIcon = (AppCompatImageView) convertView.findViewById(R.id.item_search_filter_condition_list_cell_item_check_icon);
        // A non-null URL wins over imageResource. The URL path loads into the image content and
        // clears the background, while the resource path sets the background and clears the image
        // content, so a recycled row that switches between the two keeps no stale picture. With no
        // URL and imageResource 0, the image is removed from the layout.
        if (item.imageUrl != null) {
            image.setBackgroundDrawable(null);
            ImageViewUpdater.updateImageView(getContext(), image, item.imageUrl);
            image.setVisibility(View.VISIBLE);
        } else if (item.imageResource != 0) {
            image.setImageDrawable(null);
            image.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), item.imageResource));
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }
        name.setText(item.conditionName);
        // The formatted count is wrapped in full-width parentheses. A null count clears the text.
        if (item.count != null) count.setText(String.format("（%s）", Util.getFormattedNumber(item.count)));
        else count.setText("");
        // Selected rows tint the name and count with R.color.iqon and show the check icon; other
        // rows go back to black and hide the icon.
        if (item.isSelected) {
            name.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
            count.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            name.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            count.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            checkIcon.setVisibility(View.GONE);
        }
        // The listener is attached again on each bind, so a recycled cell reports the position it
        // currently shows.
        cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick(position);
            }
        });
        return convertView;
    }

    /**
     * Each shorter constructor fills the unused image source with null or 0 and sets isSelected to
     * false. Only the five-argument form can set both sources, and in that case getView uses the
     * URL.
     */
    public static class ConditionList implements Serializable {
        public String conditionName;
        public String imageUrl;
        public int imageResource;
        public String count;
        public boolean isSelected;

        public ConditionList(String name, String imageUrl, String count) {
            this(name, imageUrl, 0, count, false);
        }

        public ConditionList(String name, int imageResource, String count) {
            this(name, null, imageResource, count, false);
        }

        public ConditionList(String name, String imageUrl, String count, boolean isSelected) {
            this(name, imageUrl, 0, count, isSelected);
        }

        public ConditionList(String name, int imageResource, String count, boolean isSelected) {
            this(name, null, imageResource, count, isSelected);
        }

        public ConditionList(String name, String imageUrl, int imageResource, String count, boolean isSelected) {
            this.conditionName = name;
            this.imageUrl = imageUrl;
            this.imageResource = imageResource;
            this.count = count;
            this.isSelected = isSelected;
        }
    }
}
