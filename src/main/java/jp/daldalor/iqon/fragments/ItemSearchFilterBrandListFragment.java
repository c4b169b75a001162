/*
 * Shows a fast-scrollable brand list for an item-search filter and hands the chosen brand back to
 * the calling activity. onCreateView removes any "brand" entry from the query and starts a
 * background task. That task fetches brand facets for the query, then the brand list grouped by
 * initial, and keeps only the brands found in the facets. While the fragment is resumed, bus
 * events either rerun that load or run a keyword search whose results are sorted by initial. A
 * brand-filter event writes the brand id into the query and finishes the activity with it. The
 * static brandFacets is shared by every instance and cleared in onDestroy.
 */
package jp.daldalor.iqon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import jp.daldalor.iqon.ItemSearchFilterContainerActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.BrandListAdapter;
import jp.daldalor.iqon.api.BrandService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.BrandListType;
import jp.daldalor.iqon.events.BrandSearchEvent;
import jp.daldalor.iqon.events.EditorBrandFilterEvent;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.DiscCache;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Brand;
import jp.daldalor.iqon.ui.RecyclerViewFastScroller;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemSearchFilterBrandListFragment extends Fragment {

  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;
  @BindView(R.id.fast_scroller)
  RecyclerViewFastScroller fastScroller;
  @BindView(R.id.loading)
  RelativeLayout loading;
  @BindView(R.id.alert_message)
  AppCompatTextView alertMessage;

  private BrandListAdapter brandListAdapter;
  private Unbinder unbinder;
  private LinearLayoutManager linearLayoutManager;
  private CompositeDisposable compositeDisposable;
  private UserSession userSession;
  private BrandService brandService;
  private HashMap<String, String> params;
  /**
   * Written by getBrandFacets on the task's background thread and read in onPostExecute. While it
   * is null, no brand passes the facet check, so the list comes out empty and the alert is shown.
   */
  private static JSONObject brandFacets = null;

  //----------------------------------------------------
  // ライフサイクル
  //----------------------------------------------------

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created before any view exists because both the fetch task and the keyword search read the
    // liked brand ids from it.
    this.userSession = new UserSession(getActivity());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.brand_search_layout, null);
    unbinder = ButterKnife.bind(this, view);
    // Stays visible until a load finishes. A failed fetch task never reaches the line that hides
    // it.
    loading.setVisibility(View.VISIBLE);
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    this.brandService = new RetrofitApiClient.Builder().build().createService(BrandService.class);

    // Starts empty. updateAllBrandLayout fills it after each load.
    brandListAdapter = new BrandListAdapter(new ArrayList<>(), getActivity(), BrandListType.EDITOR_BRAND_FILTER);
    linearLayoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setAdapter(brandListAdapter);
    fastScroller.setRecyclerView(recyclerView);
    fastScroller.setViews(R.layout.item_fast_scroller, R.id.bubble_fast_scroller, R.id.thumb_fast_scroller);

    Bundle args = getArguments();
    if (args != null) {
      // The search query travels in the "ITEM_SEARCH_QUERY" argument. If there are no arguments,
      // params stays null, and getBrandFacets then fails inside its own catch.
      params = Util.castObject(args.getSerializable("ITEM_SEARCH_QUERY"));
    }
    // Drops the current brand condition, so the facet request and the query returned on selection
    // start without a brand.
    if (params != null && params.containsKey("brand")) {
      params.remove("brand");
    }
    // Must come after params is set, because the task's facet request reads it.
    new ItemSearchBrandListDataFetchTask().execute();
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // A fresh CompositeDisposable each time, since the one disposed in onPause cannot take new
    // subscriptions.
    compositeDisposable = new CompositeDisposable();
    compositeDisposable.add(RxBusProvider.getInstance()
        .toObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Object o) -> {
          // Bus events of any other type are ignored.
          if (o instanceof BrandSearchEvent) {
            receiveBrandSearchEvent((BrandSearchEvent)o);
          } else if(o instanceof EditorBrandFilterEvent) {
            receiveEditorBrandFilterEvent((EditorBrandFilterEvent) o);
          }
        }));
  }

  @Override
  public void onPause() {
    // Events stop arriving while the fragment is paused, so no result is set from a background
    // state.
    compositeDisposable.dispose();
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (unbinder != null) {
      // Unbinding nulls the bound views. The keyword-search callbacks check loading for null to
      // detect this.
      unbinder.unbind();
      unbinder = null;
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    userSession = null;
    params = null;
    // Clearing the static keeps a later instance from reusing these facets when its own facet
    // request fails, because getBrandFacets then returns the old value.
    brandFacets = null;
  }

  //----------------------------------------------------
  // イベントを受け取った時の処理
  //----------------------------------------------------

  private void receiveBrandSearchEvent(BrandSearchEvent brandSearchEvent) {
    // Events that report failure leave the screen as it is.
    if (brandSearchEvent.isSuccess()) {
      String keyword = brandSearchEvent.getKeyword();
      this.loading.setVisibility(View.VISIBLE);
      this.alertMessage.setVisibility(View.INVISIBLE);
      this.linearLayoutManager.scrollToPosition(0);
      // A null or empty keyword reloads the full facet-filtered list through the task instead of
      // searching.
      if (!TextUtils.isEmpty(keyword)) {
        loadKeywordSearch(brandSearchEvent.getKeyword());
      } else {
        new ItemSearchBrandListDataFetchTask().execute();
      }
    }
  }

  private void receiveEditorBrandFilterEvent(EditorBrandFilterEvent editorBrandFilterEvent) {
    if(editorBrandFilterEvent.isSuccess()) {
      // The chosen id is put into the same query map that came in, so the caller gets back its
      // other conditions plus the brand.
      params.put("brand", editorBrandFilterEvent.getBrandId());
      Intent intent = new Intent(getContext(), ItemSearchFilterContainerActivity.class);
      intent.putExtra("ITEM_SEARCH_QUERY", params);
      intent.putExtra("SELECTED_BRAND_NAME", editorBrandFilterEvent.getBrandName());
      intent.putExtra("SELECTED_BRAND_ID", editorBrandFilterEvent.getBrandId());
      // Returns RESULT_OK to whoever started this activity for a result, then closes it.
      getActivity().setResult(Activity.RESULT_OK, intent);
      getActivity().finish();
    }
  }

  //----------------------------------------------------
  // ブランドの一覧を取得し、レイアウトに反映
  //----------------------------------------------------

  private void updateAllBrandLayout(@NonNull ArrayList<Brand> brands) {
    try {
      // With an empty list, the adapter is not cleared, so the earlier items stay behind the alert
      // message.
      if (brands.size() > 0) {
        brandListAdapter.clear();
        fastScroller.checkHideFastScroller(brands.size());
        for (Brand brand : brands) {
          brandListAdapter.add(brand);
        }
        loading.setVisibility(View.GONE);
        alertMessage.setVisibility(View.GONE);
      } else {
        loading.setVisibility(View.GONE);
        alertMessage.setVisibility(View.VISIBLE);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  //----------------------------------------------------
  // ブランド名で検索
  //----------------------------------------------------

  private void loadKeywordSearch(@NonNull String keyword) {
    brandService.keywordSearch(keyword).enqueue(new Callback<JSONObject>() {
      @Override
      public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // Loading is hidden before the status check. A non-2xx response leaves the alert and list
        // as they were. A view destroyed meanwhile has nothing left to fill.
        if (loading == null) {
          return;
        }
        loading.setVisibility(View.GONE);
        if(response.isSuccessful()) {
          try {
            JSONObject jsonObject = response.body();
            // isNull is true both when "results" is missing and when it is JSON null, and both
            // show the no-match message.
            if(jsonObject.isNull("results")) {
              alertMessage.setVisibility(View.VISIBLE);
              alertMessage.setText(getString(R.string.no_match_brand));
            } else {
              alertMessage.setVisibility(View.INVISIBLE);
              JSONArray resultsArray = jsonObject.getJSONArray("results");
              ArrayList<Brand> brandList = new ArrayList<>();
              JSONObject brandData, brand;
              // Used to mark matching results as liked. A brand not in this list gets no is_like
              // key at all.
              ArrayList<String> myBrandIds = userSession.getBrandIds();
              for(int i = 0; i < resultsArray.length(); i++) {
                brandData = (JSONObject) resultsArray.get(i);
                brand = new JSONObject();
                // The response entries are copied into a new object with these four keys before
                // building the Brand.
                String brandId = brandData.getString("brand_id");
                brand.put("brand_name", brandData.getString("brand_name"));
                brand.put("brand_id", brandId);
                brand.put("brand_name_ja", brandData.getString("brand_name_ja"));
                brand.put("brand_initial", brandData.getString("brand_initial"));
                if(myBrandIds.size() > 0 && myBrandIds.contains(brandId)) {
                  brand.put("is_like", 1);
                }
                brandList.add(new Brand(brand));
              }
              try {
                // "-" always sorts last; other initials sort ascending, e.g. "B" vs "A" gives 1,
                // so "A" comes first. Equal initials give 0. An IllegalArgumentException from
                // Collections.sort is handled below.
                Collections.sort(brandList, (Brand lhs, Brand rhs) -> {
                  try {
                    if (lhs.getBrandInitial().equals(rhs.getBrandInitial())) {
                      return 0;
                    } else if (lhs.getBrandInitial().equals("-")) {
                      return 1;
                    } else if (rhs.getBrandInitial().equals("-")) {
                      return -1;
                    } else if (lhs.getBrandInitial().compareTo(rhs.getBrandInitial()) >= 0) {
                      return 1;
                    } else {
                      return -1;
                    }
                  } catch (Exception exception) {
                    return 0;
                  }
                });
              } catch (IllegalArgumentException e) {
                // The message is shown and the method returns, so the list keeps its previous
                // contents.
                alertMessage.setVisibility(View.VISIBLE);
                alertMessage.setText(getString(R.string.too_match_brand));
                return;
              }

              // The new results replace the list. The loading indicator was already hidden above.
              updateAllBrandLayout(brandList);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      // A network failure hides the loading indicator and leaves the list unchanged.
      @Override
      public void onFailure(Call<JSONObject> call, Throwable t) {
        if (loading == null) {
          return;
        }
        loading.setVisibility(View.GONE);
      }
    });
  }

  //----------------------------------------------------
  // ブランドの一覧を取得
  //----------------------------------------------------

  public class ItemSearchBrandListDataFetchTask extends AsyncTask<Void, Void, ApiRequest> {
    /**
     * Runs on a worker thread and makes three calls in order. It fetches the facets first, then
     * the user data, then the brand list, and all three finish before onPostExecute runs.
     */
    @Override
    protected ApiRequest doInBackground(Void... voids) {
      try {
        // getBrandFacets also assigns the static itself, so this assignment stores the same value
        // again.
        brandFacets = getBrandFacets();
        // Refreshes the session before onPostExecute reads the liked brand ids from it.
        userSession.fetchUserData();
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setPath("brand/brand_by_initial");
        DiscCache discCache = new DiscCache(getActivity());
        apiRequest.setCache(discCache);
        // Lets the request be answered from the disc cache set just above.
        apiRequest.ignoreCache = false;
        apiRequest.execute();
        return apiRequest;
      } catch (Exception e) {
        e.printStackTrace();
        // A null result makes onPostExecute throw inside its try, so the list and the loading
        // indicator stay as they were.
        return null;
      }
    }

    @Override
    protected void onPostExecute(ApiRequest apiRequest) {
      try {
        ArrayList<String> myBrandIds = userSession.getBrandIds();
        ArrayList<Brand> brandList = new ArrayList<>();
        // The first element of "results" is an object keyed by initial. Each value is an array of
        // brand arrays laid out as id, name, Japanese name and item count.
        JSONObject result = (JSONObject) apiRequest.getJSONResponse().getJSONArray("results").get(0);
        Iterator<String> iterator = result.keys();
        ArrayList<String> list = new ArrayList<>();
        while(iterator.hasNext()) {
          list.add(iterator.next());
        }
        // Orders the initials ascending with "-" placed last. For example, the keys "B", "-", "A"
        // come out as "A", "B", "-".
        Collections.sort(list, (String lhs, String rhs) -> {
          try {
            if (lhs.equals("-")) {
              return 1;
            } else if (rhs.equals("-")) {
              return -1;
            } else if (lhs.compareTo(rhs) >= 0) {
              return 1;
            } else {
              return -1;
            }
          } catch (Exception exception) {
            return 0;
          }
        });

        for(String alphabet : list) {
          JSONArray brandsArray = result.getJSONArray(alphabet);
          for(int i = 0; i < brandsArray.length(); i++) {
            JSONArray brandData = (JSONArray) brandsArray.get(i);
            Brand brand = new Brand();
            // The numeric id is turned into a string so it matches both the liked ids and the
            // facet keys.
            String brandId = String.valueOf(brandData.getInt(0));
            brand.setBrandId(brandId);
            brand.setBrandName(brandData.getString(1));
            brand.setBrandNameJa(brandData.getString(2));
            brand.setItemCount(brandData.getInt(3));
            if(myBrandIds.contains(brandId)) {
              brand.setIsLike(true);
            } else {
              brand.setIsLike(false);
            }
            // Only brands whose id is a key in the facets are kept. The group key becomes the
            // brand's initial.
            if(brandFacets != null && brandFacets.has(brandId)) {
              brand.setBrandInitial(alphabet);
              brandList.add(brand);
            }
          }
        }

        updateAllBrandLayout(brandList);
        loading.setVisibility(View.GONE);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Runs synchronously on the task's worker thread. It picks an endpoint from the query, sends the
   * whole query with facet parameters added, and returns the brands facet object.
   */
  private JSONObject getBrandFacets() {
    try {
      ApiRequest apiRequest = new ApiRequest();
      // The like_item mode with a user_id queries that user's item list instead of the general
      // item search.
      if(params.containsKey("user_id") && params.containsKey("mode") && params.get("mode").equals("like_item")) {
        apiRequest.setPath("/v2/user/" + params.get("user_id") + "/item/my");
      } else {
        apiRequest.setPath("/item");
        if(!params.containsKey("from_item_search") || !params.get("from_item_search").equals("new")) {
          // Added for every general item search except one whose from_item_search value is "new".
          apiRequest.setParam("face_exist_flag", "0");
        }
      }
      apiRequest.setParams(params);
      apiRequest.setParam("facet", "1");
      apiRequest.setParam("facet_only", "1");
      apiRequest.execute();
      // The facet object is keyed by brand id, which is what onPostExecute checks with has.
      brandFacets = apiRequest.getJSONResponse().getJSONObject("facets").getJSONObject("brands");
    } catch (Exception e) {
      e.printStackTrace();
    }
    // If the request fails, the previous static value is returned. After onDestroy or on first
    // use, that value is null.
    return brandFacets;
  }
}
