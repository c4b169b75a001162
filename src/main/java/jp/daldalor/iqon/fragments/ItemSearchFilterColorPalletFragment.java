/*
 * Shows a grid of color swatches for filtering item search and marks only the colors that have
 * matches as tappable. onCreateView reads the current query from the arguments, drops its
 * color_new entry, shows the cover and spinner, and starts a fetch task. The task asks the API for
 * facet counts over color_new using that query, either from the user's own items or from the
 * general item search. onPostExecute gives the counts to the adapter or shows a no-match message.
 * Tapping a swatch with matches writes its code into the query and returns the query to the
 * activity as RESULT_OK.
 */
package jp.daldalor.iqon.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.ColorPalletAdapter;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

import org.json.JSONObject;

public class ItemSearchFilterColorPalletFragment extends Fragment
{
    private ItemSearchColorPalletAdapter adapter;
    private TextView noMatchTextView;
    private RelativeLayout loading;
    private RelativeLayout coverLayout;
    private UserSession userSession;
    /**
     * One map shared by the task, which sends it as request parameters, and the click handler,
     * which adds color_new to it before returning it.
     */
    private HashMap<String, String> params;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        adapter = new ItemSearchColorPalletAdapter(getActivity());
        userSession = new UserSession(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.item_search_color_pallet, null);
        // The caller must supply the query under ITEM_SEARCH_QUERY; without it, the containsKey
        // call below fails.
        params = Util.castObject(getArguments().getSerializable("ITEM_SEARCH_QUERY"));

        // Removed so the facet request goes out without a color filter; the click handler later
        // writes the newly chosen value.
        if (params.containsKey("color_new")) {
            params.remove("color_new");
        }

        coverLayout = (RelativeLayout) rootView.findViewById(R.id.cover_layout);

        noMatchTextView = (TextView) rootView.findViewById(R.id.no_match);

        noMatchTextView.setText(getString(R.string.no_match_colors));

        loading = (RelativeLayout) rootView.findViewById(R.id.loading);

        // The spinner shows from the start and is hidden only when nothing matches or the fetch
        // fails; on success the cover is hidden instead.
        loading.setVisibility(View.VISIBLE);

        GridView gridView = (GridView)rootView.findViewById(R.id.item_search_color_pallet);

        gridView.setAdapter(adapter);

        ItemSearchColorPalletDataFetchTask task = new ItemSearchColorPalletDataFetchTask();
        task.execute();

        return rootView;
    }

    /*
     * Adapter sub class
     */
    public class ItemSearchColorPalletAdapter extends ColorPalletAdapter
    {
        public ItemSearchColorPalletAdapter(Context context)
        {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            float density = getContext().getResources().getDisplayMetrics().density;
            // Swatches are 40 dp squares, so on a device with density 2.0 each one is 80 px.
            int colorRectSize = (int) (40 * density);
            final String colorCode = (String) this.getItem(position);
            RoundView view = new RoundView(this.getContext(), colorCode);
            view.setLayoutParams(new GridView.LayoutParams(colorRectSize, colorRectSize)); //must be "GridView.LayoutParams"!!
            // colors without facet hits are marked as not selectable
            if (facetColorMapForColorCode == null || !facetColorMapForColorCode.containsKey(colorCode)) {
                // The click handler ignores any view carrying this tag, so colors absent from the
                // facet map cannot be tapped.
                view.setTag("00000000");
            }

            // A swatch whose own code equals the tag value is never tappable, even when it has
            // facet hits.
            if (colorCode.equals("00000000")) {
                view.setTag("00000000");
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The code is read from the view's tag, not from the captured colorCode, so a
                    // null tag or the sentinel tag does nothing.
                    String colorCode = (String) v.getTag();
                    if (colorCode != null && !colorCode.equals("00000000")) {
                        Logger.publishEvent("/item/search/filter/color/selected/", userSession.getUserId());

                        Intent intentCallBack = new Intent();
                        // Writes into the shared params map, which is returned whole, with the
                        // remaining search conditions, under ITEM_SEARCH_QUERY.
                        params.put("color_new", colorCode);
                        intentCallBack.putExtra("ITEM_SEARCH_QUERY", params);
                        intentCallBack.putExtra("SELECTED_COLOR_CODE", colorCode);
                        getActivity().setResult(Activity.RESULT_OK, intentCallBack);
                        getActivity().finish();
                    }
                }
            });

            return view;
        }
    }

    /*
     * AsyncTask sub classes
     */
    public class ItemSearchColorPalletDataFetchTask extends AsyncTask<Void, Void, ApiRequest>
    {
        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground, so the grid is covered while the
            // request is running.
            coverLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public ApiRequest doInBackground(Void... params)
        {
            try {
                ApiRequest request = new ApiRequest();

                // Mode "like_item" counts within the current user's own items and skips the
                // face_exist_flag choice; every other mode uses /item.
                if (ItemSearchFilterColorPalletFragment.this.params != null && ItemSearchFilterColorPalletFragment.this.params.containsKey("mode") && ItemSearchFilterColorPalletFragment.this.params.get("mode").equals("like_item")) {
                    request.setPath("v2/user/" + userSession.getUserId() + "/item/my/");
                } else {
                    request.setPath("/item");

                    // face_exist_flag "0" is added unless from_item_search is exactly "new".
                    if (!ItemSearchFilterColorPalletFragment.this.params.containsKey("from_item_search") || !ItemSearchFilterColorPalletFragment.this.params.get("from_item_search").equals("new")) {
                        request.setParam("face_exist_flag", "0");
                    }
                }

                request.setParams(ItemSearchFilterColorPalletFragment.this.params);
                // These three facet settings are set after the query has been copied in, and they
                // ask for per-color counts rather than items.
                request.setParam("facet", "1");
                request.setParam("facet_only", "1");
                request.setParam("facet_column", "color_new");
                request.execute();

                return request;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(ApiRequest request)
        {
            try {
                JSONObject json = request.getJSONResponse();
                JSONObject info = json.getJSONObject("info");
                // A total of 0 goes straight to the no-match message, without reading facets.
                int total = info.getInt("total");

                if (total > 0) {
                    JSONObject facets = json.getJSONObject("facets");
                    // Counts are read from "color_news", while the request names the column
                    // "color_new".
                    JSONObject colorFacets = facets.getJSONObject("color_news");
                    Iterator<?> it = colorFacets.keys();

                    HashMap<String, Integer> colorFacetHashMap = new HashMap<String, Integer>();

                    while (it.hasNext()) {
                        String key = (String)it.next();
                        // Empty keys are skipped, so an empty string never becomes a color in the
                        // adapter.
                        if (!TextUtils.isEmpty(key)) {
                            colorFacetHashMap.put(key, colorFacets.getInt(key));
                        }
                    }

                    if (colorFacetHashMap.size() > 0) {
                        // The adapter receives only colors that have counts; notifyDataSetChanged
                        // redraws the grid so getView can mark the rest as untappable.
                        adapter.setFacetColorMap(colorFacetHashMap);

                        adapter.notifyDataSetChanged();

                        coverLayout.setVisibility(View.GONE);
                    } else {
                        // A zero total and an empty facet map end in the same state: spinner
                        // hidden, message shown.
                        loading.setVisibility(View.GONE);
                        noMatchTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    loading.setVisibility(View.GONE);
                    noMatchTextView.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // Any failure, including a null request from doInBackground, ends here. The
                // spinner is hidden, while the cover stays visible.
                e.printStackTrace();
                loading.setVisibility(View.GONE);
            }
        }
    }
}
