/*
 * Offers users for an autocomplete field by matching a case-insensitive name prefix against a
 * fixed copy of the starting list. The constructor copies the list into userAll before filtering
 * alters the adapter's own list. performFiltering builds a fresh suggestions list from userAll,
 * and publishResults replaces the adapter's contents with it. getView shows each match's avatar
 * and name.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.SetsCommentActivity;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;

public class SetCommentSuggestAdapter extends ArrayAdapter<SetsCommentActivity.SuggestUserData> {
    private LayoutInflater inflater;
    private ArrayList<SetsCommentActivity.SuggestUserData> suggestions;
    private ArrayList<SetsCommentActivity.SuggestUserData> userAll;

    public SetCommentSuggestAdapter(Context context, int resource, ArrayList<SetsCommentActivity.SuggestUserData> objects) {
        super(context, resource, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This copy is taken once, so clear() and add() in publishResults cannot lose candidates.
        // Users added to the adapter later are not in userAll and are never suggested.
        userAll = Util.castObject(objects.clone());
        suggestions = new ArrayList<SetsCommentActivity.SuggestUserData>();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.set_detail_comment_suggest_cell, null);
        }

        SetsCommentActivity.SuggestUserData userData = getItem(position);
        ImageView userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
        ImageViewUpdater.updateImageViewWithRoundMask(getContext(), userIcon, userData.getUserProfileImageURL());
        TextView userName = (TextView) convertView.findViewById(R.id.user_name);
        userName.setText(userData.getUserName());
        return convertView;
    }

    Filter filter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return ((SetsCommentActivity.SuggestUserData) resultValue).getUserName();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null constraint returns empty results with a count of 0, so publishResults leaves
            // the list unchanged.
            if (constraint != null) {
                // A new list is built on each pass instead of clearing the old one, which may
                // still be handed to publishResults.
                suggestions = new ArrayList<SetsCommentActivity.SuggestUserData>();
                for (SetsCommentActivity.SuggestUserData userData : userAll) {
                    // Both sides are lowercased. For example, "Ma" matches "mari" and "MAKO" but
                    // not "Emma".
                    if (userData.getUserName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(userData);
                    }
                }
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<SetsCommentActivity.SuggestUserData> filteredList = Util.castObject(results.values);
            // When nothing matches, the previous suggestions stay shown, because only a positive
            // count clears and refills the list.
            if (results.count > 0) {
                clear();
                for (SetsCommentActivity.SuggestUserData userData : filteredList) {
                    add(userData);
                }
                notifyDataSetChanged();
            }
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }
}
