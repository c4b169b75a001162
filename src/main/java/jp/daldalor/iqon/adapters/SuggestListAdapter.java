/*
 * Shows search suggestions (a tag plus its hit count) and turns a tap on a row into a keyword
 * search. getView stores each row's tag on the view itself and registers the adapter as the click
 * listener, so onClick recovers the tag from the clicked view, logs an event, records the keyword
 * in search history, hides the keyboard and opens SetsTagListActivity for the tag. setUserSession
 * has to be called before any row is clicked, because onClick reads the user id from the session.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.SetsTagListActivity;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.KeywordSearchType;
import jp.daldalor.iqon.libs.SearchHistoryHelper;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.SuggestCellData;

public class SuggestListAdapter extends ArrayAdapter<SuggestCellData> implements View.OnClickListener {
    /**
     * The constructor does not assign its mode argument to this field, so the event path and the
     * activity launch in onClick use this initial value.
     */
    private String mode = MODE_SETS_SEARCH_SUGGEST;

    /**
     * Also the prefix of the logged event path, giving "/sets/search_suggest_list/search_event/".
     */
    public static String MODE_SETS_SEARCH_SUGGEST = "/sets/search_suggest_list/";

    private Context context;
    private SearchHistoryHelper helper;
    private UserSession userSession;

    public SuggestListAdapter(Context context, int resource, ArrayList<SuggestCellData> objects, String mode) {
        super(context, resource, objects);
        this.context = context;

        // The history helper is created only when the mode argument equals the sets constant; for
        // any other mode it stays null.
        if(mode.equals(MODE_SETS_SEARCH_SUGGEST)) {
            helper = new SearchHistoryHelper(context, KeywordSearchType.SETS_SEARCH);
        }
    }

    public void setUserSession(UserSession userSession) {
        this.userSession = userSession;
    }

    @Override
    public void onClick(View v) {
        // The tag was put on the row view by getView, so a single listener can serve every row.
        String tag = (String) v.getTag();

        Logger.publishEvent(mode + "search_event/", userSession.getUserId());

        helper.addKeyword(tag);

        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the clicked view's window token to close the soft keyboard before the next screen
        // opens.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        if(mode.equals(MODE_SETS_SEARCH_SUGGEST)) {
            Intent intent = new Intent(context, SetsTagListActivity.class);
            intent.putExtra("tag", tag);
            context.startActivity(intent);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent){
        if(convertView == null){
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sets_search_suggest_list_part, null);
        }

        TextView textView = (TextView)convertView.findViewById(R.id.suggest_tag);

        final SuggestCellData cellData = getItem(position);

        // Recycled rows get a fresh tag here, so onClick always sees the suggestion currently
        // shown.
        convertView.setTag(cellData.getTag());
        convertView.setOnClickListener(this);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(cellData.getTag());
        // A count of zero or less shows the tag alone, without the bracketed number.
        if(cellData.getHitCount() > 0) {
            // A full-width space separates the tag from its count.
            sb.append("　");

            int start = sb.length();
            sb.append(" (").append(cellData.getHitCount().toString()).append(")");
            TextAppearanceSpan searchSuggestCountTextAppearance = new TextAppearanceSpan(context, R.style.iQON_SearchSuggestCountTextStyle);
            sb.setSpan(searchSuggestCountTextAppearance, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(sb);

        return convertView;
    }
}
