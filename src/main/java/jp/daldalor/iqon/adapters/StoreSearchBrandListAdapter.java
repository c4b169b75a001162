/*
 * Feeds a list of Brand rows into a ListView and supports fast-scroll section jumping. getView
 * fills each recycled row with the brand's initial, name, Japanese name and a liked icon, and
 * makes a tap on the row open BrandStoreListByDivActivity with that brand's id. Section jumping
 * reads two public collections that are filled from outside the adapter: sections holds the
 * section labels in order, and indexer maps each label to the list position where it starts.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.daldalor.iqon.BrandStoreListByDivActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Brand;

public class StoreSearchBrandListAdapter extends ArrayAdapter<Brand> implements SectionIndexer {
    /**
     * Field initialisers run after the ArrayAdapter constructor has stored the context, so
     * getContext() already returns it here.
     */
    private LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);

    public HashMap<String, Integer> indexer = new HashMap<String, Integer>();
    public ArrayList<String> sections = new ArrayList<String>();

    public StoreSearchBrandListAdapter(Context context, int textViewResourceId, List<Brand> objects) {
        super(context, textViewResourceId, objects);
    }

    public View getView(int position, View convertView, ViewGroup parent){
        try {
            final Brand brand = getItem(position);

            if(convertView == null){
                // A row is inflated only when the list has no recycled view to hand back; it is
                // inflated without a parent.
                convertView = inflater.inflate(R.layout.brand_search_list_row, null);
            }
            TextView brandNameTextView = (TextView)convertView.findViewById(R.id.brand_name);
            TextView brandNameInitialTextView = (TextView)convertView.findViewById(R.id.brand_name_initial);
            TextView brandNameJaTextView = (TextView)convertView.findViewById(R.id.brand_name_ja);
            ImageView brandLikedIcon = (ImageView)convertView.findViewById(R.id.brand_liked_icon);

            // The icon is reset to GONE first because a recycled row may still show the icon from
            // the brand it displayed before.
            brandLikedIcon.setVisibility(View.GONE);
            if(brand.isLike()) {
                brandLikedIcon.setVisibility(View.VISIBLE);
            }

            brandNameInitialTextView.setText(brand.getBrandInitial());
            brandNameTextView.setText(Util.roundString(brand.getBrandName(), 23));
            brandNameJaTextView.setText(brand.getBrandNameJa());

            // The listener is rebound on every call so that a recycled row opens the brand now
            // shown, captured through the final brand variable.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), BrandStoreListByDivActivity.class);
                    intent.putExtra("BRAND_ID", brand.getBrandId());
                    // Starting an activity from a context that may not be an Activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });
        } catch (IndexOutOfBoundsException e) {
            // getItem throws for a position outside the list; the row view is then returned as it
            // was passed in or inflated.
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        int index = 0;

        try {
            // Looks up the label at the section index, then its start position. With sections
            // ["A","B"] and indexer {"A":0,"B":5}, section 1 gives 5; section 3, or a label
            // missing from indexer (null cannot unbox to int), falls through to 0.
            index = indexer.get(sections.get(section));
        } catch (Exception e) {
        }
        return index;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    @Override
    public Object[] getSections() {
        // Returns the labels as a new array in section order, matching the indices that
        // getPositionForSection accepts.
        return sections.toArray();
    }
}
