/*
 * Builds a tappable accordion of item categories for the search filter and returns the chosen
 * category to the hosting activity. onCreateView starts FetchCategoryListTask, which requests the
 * category tree through a disk cache. Its onPostExecute hands the "results" array to makeView,
 * which adds a parent row and a children block to containerLayout for each category and pairs them
 * in a UIAccordionList. A global-layout listener then calls setParentClickListener on every
 * accordion once the list is filled, guarded by isAccordionProcessed. Tapping a child row sets
 * RESULT_OK with the category id and name and finishes the activity.
 */
package jp.daldalor.iqon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.DiscCache;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.ui.UIAccordionList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemSearchFilterCategoryListFragmentOld extends Fragment
{
    /**
     * Kept from onCreateView for the row-building helpers, so those helpers can only run after
     * onCreateView.
     */
    private LayoutInflater inflater;
    private LinearLayout containerLayout;
    private ArrayList<UIAccordionList> accordionLists;
    private View rootView;
    /**
     * Global layout fires on every layout pass, so this flag limits the accordion click wiring to
     * the first pass that finds rows.
     */
    private boolean isAccordionProcessed = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;

        rootView = inflater.inflate(R.layout.item_search_category_list, null);

        containerLayout = (LinearLayout) rootView.findViewById(R.id.container);

        final ViewTreeObserver viewTreeObserver = containerLayout.getViewTreeObserver();
        assert viewTreeObserver != null;
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override
          public void onGlobalLayout() {
              // An empty list means the fetch has not finished yet, so wiring waits for a later
              // layout pass.
              if (accordionLists.size() > 0 && !isAccordionProcessed) {
                  for (UIAccordionList uiAccordionList : accordionLists) {
                      uiAccordionList.setParentClickListener();
                  }
                  isAccordionProcessed = true;
              }
          }
        });

        // Must exist before the task's onPostExecute runs, because makeView appends to it.
        accordionLists = new ArrayList<UIAccordionList>();

        FetchCategoryListTask task = new FetchCategoryListTask();
        task.execute();

        return rootView;
    }

    private void makeView(JSONArray results)
    {
        try {
            for (int i = 0; i < results.length(); i++) {
                JSONObject categoryData = results.getJSONObject(i);
                // item_id is optional: a number such as 123 becomes "123", while a null becomes ""
                // so the parent row gets no thumbnail.
                String itemId = (!categoryData.isNull("item_id")) ? String.valueOf(categoryData.getInt("item_id")) : "";
                String categoryId1 = categoryData.getString("category_id1");
                String categoryName1 = categoryData.getString("category_name");

                // "categories" is an object mapping each child category id to its display name.
                JSONObject childrenCategoryJSONObject = categoryData.getJSONObject("categories");
                LinearLayout parentLayout = this.getParentCategoryView(categoryId1, categoryName1, itemId);
                LinearLayout childrenLayout = this.getChildrenCategoryView(categoryId1, categoryName1, childrenCategoryJSONObject);

                // Parent and children are added back to back, so each header sits directly above
                // its own block in the container.
                containerLayout.addView(parentLayout);
                containerLayout.addView(childrenLayout);

                // Only pairs the two views here; click handling is attached later by the layout
                // listener.
                UIAccordionList uiAccordionList = new UIAccordionList(parentLayout, childrenLayout);

                accordionLists.add(uiAccordionList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private LinearLayout getParentCategoryView(String categoryId, String categoryName, String itemId)
    {
        LinearLayout parentLayout = (LinearLayout) inflater.inflate(R.layout.item_search_category_list_parent, null);
        TextView categoryNameTextView = (TextView) parentLayout.findViewById(R.id.category_name);
        ImageView itemThumbnail = (ImageView) parentLayout.findViewById(R.id.item_thumbnail);

        // The thumbnail URL is built from the item id with the "_m.jpg" suffix, and nothing is
        // loaded for an empty id.
        if (itemId != null && !itemId.equals("")) {
            ImageViewUpdater.updateImageView(getActivity(), itemThumbnail, Util.getItemImageUrl(itemId, "_m.jpg"));
        }

        categoryNameTextView.setText(categoryName);

        return parentLayout;
    }

    private LinearLayout getChildrenCategoryView(String parentCategoryId, String parentCategoryName, JSONObject childrenCategoryJSONObject)
    {
        LinearLayout childrenContainer = new LinearLayout(getActivity());
        childrenContainer.setOrientation(LinearLayout.VERTICAL);

        // The first child row carries the parent's own id, so choosing it selects the whole parent
        // category; its label is the fixed prefix followed by the parent name.
        childrenContainer.addView(this.getChildCategoryLayout(parentCategoryId, "すべての" + parentCategoryName));

        try {
            Iterator<?> keys = childrenCategoryJSONObject.keys();

            ArrayList<String> keyList = new ArrayList<String>();

            while (keys.hasNext()) {
                String key = (String)keys.next();
                keyList.add(key);
            }

            // Keys are sorted as strings, not numbers: ids "9" and "10" come out as "10", "9".
            Collections.sort(keyList);

            for (String categoryId: keyList) {
                String categoryName = childrenCategoryJSONObject.getString(categoryId);

                // Any child name containing the marker 'そのほか' is prefixed with the parent name, so
                // a child named 'そのほか' under parent "Tops" shows "Topsそのほか".
                if (categoryName.contains("そのほか")) {
                    categoryName = parentCategoryName + categoryName;
                }

                childrenContainer.addView(this.getChildCategoryLayout(categoryId, categoryName));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return childrenContainer;
    }

    private RelativeLayout getChildCategoryLayout(final String categoryId, final String categoryName)
    {
        RelativeLayout childLayout = (RelativeLayout) inflater.inflate(R.layout.item_search_category_list_child, null);
        assert childLayout != null;
        // The selection goes back under SELECTED_CATEGORY_ID and SELECTED_CATEGORY_NAME, and the
        // activity closes at once.
        childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentCallBack = new Intent();
                intentCallBack.putExtra("SELECTED_CATEGORY_ID", categoryId);
                intentCallBack.putExtra("SELECTED_CATEGORY_NAME", categoryName);
                getActivity().setResult(Activity.RESULT_OK, intentCallBack);
                getActivity().finish();
            }
        });
        TextView categoryNameTextView = (TextView) childLayout.findViewById(R.id.category_name);
        categoryNameTextView.setText(categoryName);

        return childLayout;
    }

    /**
     * An inner class, so it can reach the fragment's makeView and getActivity.
     */
    class FetchCategoryListTask extends AsyncTask<Void, Void, ApiRequest>
    {
        @Override
        protected ApiRequest doInBackground(Void... params)
        {
            ApiRequest request = null;

            try {
                // With this cache set and ignoreCache false, a stored response can be used instead
                // of a network call.
                DiscCache discCache = new DiscCache(getActivity());

                request = new ApiRequest();

                request.setPath("item_category/new/");
                request.setCache(discCache);
                request.ignoreCache = false;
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
                // Only a 200 response builds the list; any other code leaves the container empty.
                if (request.getResponseCode() == 200) {
                    JSONObject response = request.getJSONResponse();

                    JSONArray results = response.getJSONArray("results");

                    ItemSearchFilterCategoryListFragmentOld.this.makeView(results);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
