/*
 * Shows a list of price ranges for an item search, each with its count of matching items, and
 * returns the chosen range to the calling activity. onCreateView reads the search query map from
 * the arguments, strips any existing price bounds, and starts a background task that requests
 * facet counts for that query. The task walks the fixed price table in order and builds a row for
 * each id that has a count; onPostExecute fills the adapter on the UI thread. A tap writes the
 * row's bounds into the same params map the task used, then finishes the activity with the query,
 * label and id as the result.
 */
package jp.daldalor.iqon.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.Util;

import org.json.JSONObject;

/**
 * The params map is shared between the click handler and the background task, which reads it
 * through the outer-class reference.
 */
public class ItemSearchFilterPriceListFragment extends Fragment implements AdapterView.OnItemClickListener {
    private ItemSearchPriceListAdapter adapter;
    private View rootView;
    private UserSession userSession;
    private HashMap<String ,String> params;
    private RelativeLayout loading;
    private TextView noMatchTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ItemSearchPriceListAdapter(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<ItemSearchPriceListRow>());
        userSession = new UserSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.item_search_condition_listview, null);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        noMatchTextView = (TextView) rootView.findViewById(R.id.no_match);
        noMatchTextView.setText(getString(R.string.no_match_price));
        loading = (RelativeLayout) rootView.findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);

        // Price bounds are removed before the facet request so every range is counted against the
        // rest of the query rather than only against a previously chosen range.
        params = (HashMap<String, String>) Util.castObject(getArguments().getSerializable("ITEM_SEARCH_QUERY"));
        if( params.containsKey("price_max") ) {
            params.remove("price_max");
        }
        if( params.containsKey("price_min") ) {
            params.remove("price_min");
        }

        // The adapter already exists from onCreate and rows are only added in onPostExecute, so
        // starting the task before the adapter is attached does not lose results.
        ItemSearchPriceListDataFetchTask task = new ItemSearchPriceListDataFetchTask();
        task.execute();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ItemSearchPriceListRow priceListRow = adapter.getItem(position);

        Intent intentCallBack = new Intent();
        // Only non-empty bounds are written, so an open-ended range sets one side only: id 1 puts
        // price_max=5000 and no price_min, and id 7 puts price_min=50001 and no price_max.
        if( !TextUtils.isEmpty(priceListRow.minPrice) ) {
            params.put("price_min", priceListRow.minPrice);
        }
        if( !TextUtils.isEmpty(priceListRow.maxPrice) ) {
            params.put("price_max", priceListRow.maxPrice);
        }
        intentCallBack.putExtra("ITEM_SEARCH_QUERY", params);
        intentCallBack.putExtra("SELECTED_PRICE_VIEW", priceListRow.priceView);
        intentCallBack.putExtra("SELECTED_PRICE_ID", priceListRow.priceId);
        // -1 is Activity.RESULT_OK; the caller receives the updated query map plus the row's label
        // and id.
        getActivity().setResult(-1, intentCallBack);
        getActivity().finish();
    }

    /**
     * getView reuses convertView when given and binds the price label and the item count, run
     * through Util.getFormattedNumber and wrapped in parentheses.
     */
    public class ItemSearchPriceListAdapter extends ArrayAdapter<ItemSearchPriceListRow> {
        private LayoutInflater inflater;

        public ItemSearchPriceListAdapter(Context context, int id, ArrayList<ItemSearchPriceListRow> items) {
            super(context, id, items);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = inflater.inflate(R.layout.item_search_price_list_row, null);
            }

            ItemSearchPriceListRow priceData = getItem(pos);
            TextView priceViewTextView = (TextView) view.findViewById(R.id.price_view);
            priceViewTextView.setText(priceData.priceView);

            TextView priceItemCountTextView = (TextView) view.findViewById(R.id.price_item_count);
            priceItemCountTextView.setText("(" + Util.getFormattedNumber(priceData.itemCountString) + ")");

            return view;
        }
    }

    /**
     * All fields are strings taken straight from the facet response and the option table; an empty
     * bound means that side has no limit.
     */
    public class ItemSearchPriceListRow {
        public String maxPrice;
        public String minPrice;
        public String priceId;
        public String priceView;
        public String itemCountString;
    }

    /**
     * Fixed table of seven price ranges keyed by id; priceIdList fixes the display order, which
     * iterating the HashMaps would not guarantee.
     */
    public class ItemSearchPriceOption {
        public List<String> priceIdList = Arrays.asList("1","2","3","4","5","6","7");
        HashMap<String,String> minPrices = new HashMap<String, String>() {{
            put("1", "");
            put("2", "5001");
            put("3", "10001");
            put("4", "20001");
            put("5", "30001");
            put("6", "40001");
            put("7", "50001");
        }};
        HashMap<String,String> maxPrices = new HashMap<String, String>() {{
            put("1", "5000");
            put("2", "10000");
            put("3", "20000");
            put("4", "30000");
            put("5", "40000");
            put("6", "50000");
            put("7", "");
        }};

        HashMap<String,String> viewPrices = new HashMap<String, String>() {{
            put("1", "¥5,000以下");
            put("2", "¥5,001-¥10,000");
            put("3", "¥10,001-¥20,000");
            put("4", "¥20,001-¥30,000");
            put("5", "¥30,001-¥40,000");
            put("6", "¥40,001-¥50,000");
            put("7", "¥50,001以上");
        }};

        /**
         * The three getters return an empty string for an id missing from the table instead of
         * null.
         */
        public String getMinPrice(String priceId) {
            return minPrices.containsKey(priceId) ? minPrices.get(priceId) : "";
        }
        public String getMaxPrice(String priceId) {
            return maxPrices.containsKey(priceId) ? maxPrices.get(priceId) : "";
        }
        public String getPriceView(String priceId) {
            return viewPrices.containsKey(priceId) ? viewPrices.get(priceId) : "";
        }
    }

    /**
     * Runs the facet request off the UI thread and turns the price facets into rows; null means
     * the request or parsing failed, while an empty list means no range had a count.
     */
    public class ItemSearchPriceListDataFetchTask extends AsyncTask<Void, Void, ArrayList<ItemSearchPriceListRow>> {
        @Override
        public ArrayList<ItemSearchPriceListRow> doInBackground(Void... params) {
            ArrayList<ItemSearchPriceListRow> priceListRows = new ArrayList<>();
            ApiRequest apiRequest = new ApiRequest();
            ItemSearchPriceOption priceOption = new ItemSearchPriceOption();
            // In like_item mode the counts come from the user's own item path built from the
            // session user id; otherwise the general item path is used with face_exist_flag=0.
            if( ItemSearchFilterPriceListFragment.this.params != null && ItemSearchFilterPriceListFragment.this.params.containsKey("mode") && ItemSearchFilterPriceListFragment.this.params.get("mode").equals("like_item") ) {
                apiRequest.setPath("v2/user/"+userSession.getUserId()+"/item/my/");
            } else {
                apiRequest.setPath("/item");
                apiRequest.setParam("face_exist_flag", "0");
            }
            apiRequest.setParams(ItemSearchFilterPriceListFragment.this.params);
            apiRequest.setParam("facet", "1");
            apiRequest.setParam("facet_only", "1");
            apiRequest.execute();
            //TODO execute時の例外処理
            try {
                // Any exception here, such as a missing facets or prices object, makes the task
                // return null instead of a partial list.
                JSONObject priceFacets = apiRequest.getJSONResponse().getJSONObject("facets").getJSONObject("prices");
                for( String priceId : priceOption.priceIdList ) {
                    // Ids absent from the response or with an empty count produce no row; for
                    // example, if prices holds only "2" and "5", two rows appear in that order.
                    String itemCountString = priceFacets.optString(priceId, null);
                    if( !TextUtils.isEmpty(itemCountString) ) {
                        ItemSearchPriceListRow itemSearchPriceListRow = new ItemSearchPriceListRow();
                        itemSearchPriceListRow.priceId = priceId;
                        itemSearchPriceListRow.itemCountString = itemCountString;
                        itemSearchPriceListRow.maxPrice = priceOption.getMaxPrice(priceId);
                        itemSearchPriceListRow.minPrice = priceOption.getMinPrice(priceId);
                        itemSearchPriceListRow.priceView = priceOption.getPriceView(priceId);
                        priceListRows.add(itemSearchPriceListRow);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return priceListRows;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemSearchPriceListRow> priceListData) {
            try {
                if (priceListData == null) {
                    loading.setVisibility(View.GONE);
                } else if (priceListData.size() > 0) {
                    for (ItemSearchPriceListRow data : priceListData) {
                        adapter.add(data);
                    }
                    adapter.notifyDataSetChanged();
                    rootView.findViewById(R.id.empty).setVisibility(View.GONE);
                } else {
                    loading.setVisibility(View.GONE);
                    noMatchTextView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
