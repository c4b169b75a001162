/*
 * Supplies search suggestions for an autocomplete list backed by an ArrayAdapter of strings. The
 * filter asks the item service for suggestions matching the typed text and turns the results array
 * into a list. It then replaces the adapter's contents with that list. getView draws each adapter
 * entry into a single text cell, so setAdapter must be called before any view or filter result is
 * used.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.api.ItemService;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemSearchAutoComplete implements AutoCompleteInterface<String> {

  private LayoutInflater inflater;
  private ArrayAdapter<String> adapter;
  private ItemService service;

  public ItemSearchAutoComplete(Context context) {
    inflater = LayoutInflater.from(context);
    // The service client is built once per instance and reused for every filter request.
    service = (new RetrofitApiClient.Builder().build()).createService(ItemService.class);
  }

  @Override
  public void setAdapter(ArrayAdapter<String> adapter) {
    this.adapter = adapter;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // A recycled row is reused as it is, and only a missing one is inflated.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.item_search_auto_complete_cell, null);
    }

    AppCompatTextView tagName = (AppCompatTextView) convertView.findViewById(R.id.text);
    tagName.setText(adapter.getItem(position));
    return convertView;
  }

  @Override
  public Filter getFilter() {
    return new Filter() {
      @Override
      public CharSequence convertResultToString(Object resultValue) {
        // Each result value is already a suggestion string, so it is returned unchanged as the
        // completion text.
        String str = (String) (resultValue);
        return str;
      }

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        // Starts empty, so a failed request still publishes an empty list rather than null.
        ArrayList<String> words = new ArrayList<>();
        try {
          // Runs on the filter's worker thread, so the suggestion request is made synchronously
          JSONObject jsonObject = service.searchSuggestText(constraint.toString()).execute().body();
          // A response without a results entry, or with a null one, leaves the list empty.
          if (! jsonObject.isNull("results")) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i ++) {
              // Each entry is cast to String, so an entry of another type throws and ends the
              // loop, keeping only the words read before it.
              words.add((String) jsonArray.get(i));
            }
          }
        } catch (Exception e){
          e.printStackTrace();
        }
        FilterResults filterResults = new FilterResults();
        filterResults.values = words;
        filterResults.count = words.size();

        return filterResults;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // Runs on the UI thread after performFiltering and swaps the whole adapter contents for
        // the new words.
        List<String> list = Util.castObject(results.values);
        adapter.clear();
        adapter.addAll(list);
        // An empty result invalidates the data set instead of reporting it as changed.
        if (results.count > 0) {
          adapter.notifyDataSetChanged();
        } else {
          adapter.notifyDataSetInvalidated();
        }

      }
    };
  }

}
