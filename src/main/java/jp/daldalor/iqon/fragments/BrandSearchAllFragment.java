/*
 * Lists every brand grouped by initial, with a fast scroller, and switches to keyword results when
 * a BrandSearchEvent arrives on the Rx bus. The first load and any search with an empty keyword
 * run AllBrandDataFetchTask off the main thread. That task fetches the cached "brand/initial"
 * data, orders the groups with "-" last, marks the session user's liked brands and fills the
 * adapter in onPostExecute. Non-empty keywords go through a Retrofit keywordSearch call, whose
 * callback builds and sorts the same kind of Brand rows. The bus subscription lives only from
 * onResume to onPause. The bound views are unbound in onDestroyView, and the Retrofit callbacks
 * check for that.
 */
package jp.daldalor.iqon.fragments;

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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.BrandListAdapter;
import jp.daldalor.iqon.api.BrandService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.BrandListType;
import jp.daldalor.iqon.events.BrandSearchEvent;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.DiscCache;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.models.Brand;
import jp.daldalor.iqon.ui.RecyclerViewFastScroller;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Brand All Fragment
 */
public class BrandSearchAllFragment extends Fragment {
  @BindView(R.id.loading) RelativeLayout loading;

  @BindView(R.id.alert_message) AppCompatTextView alertMessage;
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.fast_scroller) RecyclerViewFastScroller fastScroller;

  private BrandListAdapter brandListAdapter;

  private BrandService brandService;
  private Unbinder unbinder;
  private LinearLayoutManager linearLayoutManager;
  private CompositeDisposable compositeDisposable;

  private UserSession userSession;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    userSession = new UserSession(this.getActivity().getApplicationContext());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.brand_search_layout, null);
    unbinder = ButterKnife.bind(this, view);
    loading.setVisibility(View.VISIBLE);
    // Keeps the soft keyboard hidden when this list is shown.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    brandService = new RetrofitApiClient.Builder().build().createService(BrandService.class);
    brandListAdapter = new BrandListAdapter(new ArrayList<>(), getActivity(), BrandListType.SEARCH_ALL);

    linearLayoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(linearLayoutManager);
    recyclerView.setAdapter(brandListAdapter);

    fastScroller.setRecyclerView(recyclerView);
    fastScroller.setViews(R.layout.item_fast_scroller, R.id.bubble_fast_scroller, R.id.thumb_fast_scroller);

    // The task holds the fragment only through a WeakReference, so a running load does not keep a
    // closed fragment in memory.
    AllBrandDataFetchTask task = new AllBrandDataFetchTask(this);
    task.execute();
    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // A new CompositeDisposable is created on each resume because the one disposed in onPause
    // cannot take new subscriptions.
    compositeDisposable = new CompositeDisposable();
    compositeDisposable.add(RxBusProvider.getInstance().toObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> {
          if (o instanceof BrandSearchEvent) {
            receiveBrandSearchEvent((BrandSearchEvent) o);
          }}));
  }

  @Override
  public void onPause() {
    // Events posted while the fragment is paused are not received.
    compositeDisposable.dispose();
    super.onPause();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
  }

  private void receiveBrandSearchEvent(@NonNull BrandSearchEvent brandSearchEvent) {
    // Unsuccessful events are ignored. A successful one resets the screen to loading, with no
    // alert and the list scrolled to the top, before either reload path runs.
    if (brandSearchEvent.isSuccess()) {
      String keyword = brandSearchEvent.getKeyword();
      loading.setVisibility(View.VISIBLE);
      alertMessage.setVisibility(View.GONE);
      linearLayoutManager.scrollToPosition(0);

      // A null or empty keyword restores the full brand list instead of searching.
      if (!TextUtils.isEmpty(keyword)) {
        loadKeywordSearch(brandSearchEvent.getKeyword());
      } else {
        AllBrandDataFetchTask task = new AllBrandDataFetchTask(this);
        task.execute();
      }
    }
  }

  private void updateAllBrandLayout(@NonNull ArrayList<Brand> brandList) {
    brandListAdapter.clear();
    // The fast scroller is given the new row count before the rows are added, so it can decide
    // whether to hide itself.
    fastScroller.checkHideFastScroller(brandList.size());
    for (Brand brand : brandList) {
      brandListAdapter.add(brand);
    }
  }

  private void loadKeywordSearch(@NonNull String keyword) {
    Call<JSONObject> call = brandService.keywordSearch(keyword);
    Callback<JSONObject> callback = new Callback<JSONObject>() {
      @Override
      public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // Retrofit delivers this callback on the main thread. The loader is hidden for any
        // response, successful or not. A view destroyed meanwhile has nothing left to fill.
        if (loading == null) {
          return;
        }
        loading.setVisibility(View.GONE);

        if (response.isSuccessful()) {
          try {
            JSONObject jsonObject = response.body();
            // isNull is true both for a missing "results" key and for a JSON null, and both cases
            // show the no-match message.
            if (jsonObject.isNull("results")) {
              alertMessage.setVisibility(View.VISIBLE);
              alertMessage.setText(getString(R.string.no_match_brand));
            } else {
              alertMessage.setVisibility(View.GONE);
              JSONArray resultsArray = jsonObject.getJSONArray("results");
              final ArrayList<Brand> brandList = new ArrayList<Brand>();
              JSONObject jsonBrand;
              String brandId;
              final ArrayList<String> myBrandIds = userSession.getBrandIds();

              for (int i = 0; i < resultsArray.length(); i++) {
                jsonBrand = (JSONObject) resultsArray.get(i);
                JSONObject brandObj = new JSONObject();
                brandId = jsonBrand.getString("brand_id");
                brandObj.put("brand_name", jsonBrand.getString("brand_name"));
                brandObj.put("brand_id", brandId);
                brandObj.put("brand_name_ja", jsonBrand.getString("brand_name_ja"));
                brandObj.put("brand_initial", jsonBrand.getString("brand_initial"));

                // Only liked brands get "is_like"; for the others the key is simply absent.
                if (myBrandIds.size() > 0 && myBrandIds.contains(brandId)) {
                  brandObj.put("is_like", 1);
                }
                brandList.add(new Brand(brandObj));
              }

              try {
                // Equal initials compare as 0, and "-" sorts after every other initial. Example:
                // initials "B", "-", "A" come out as "A", "B", "-". If reading an initial throws,
                // the pair compares as 0.
                Collections.sort(brandList, (l, r) -> {
                  try {
                    if (l.getBrandInitial().equals(r.getBrandInitial())) return 0;
                    else if (l.getBrandInitial().equals("-")) return 1;
                    else if (r.getBrandInitial().equals("-")) return -1;
                    else return l.getBrandInitial().compareTo(r.getBrandInitial()) >= 0 ? 1 : -1;
                  } catch (Exception e) {
                    return 0;
                  }
                });
              } catch (IllegalArgumentException e) {
                alertMessage.setVisibility(View.VISIBLE);
                alertMessage.setText(getString(R.string.too_match_brand));
                return;
              }

              updateAllBrandLayout(brandList);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onFailure(Call<JSONObject> call, Throwable t) {
        // On a network failure the loader is hidden, no alert is shown, and the earlier rows stay.
        if (loading == null) {
          return;
        }
        loading.setVisibility(View.GONE);
      }
    };
    call.enqueue(callback);
  }

  private static class AllBrandDataFetchTask extends AsyncTask<Void, Void, ArrayList<Brand>> {
    private WeakReference<BrandSearchAllFragment> reference;

    public AllBrandDataFetchTask(BrandSearchAllFragment fragment) {
      reference = new WeakReference<>(fragment);
    }

    @Override
    protected ArrayList<Brand> doInBackground(Void... voids) {
      final ArrayList<Brand> brandListRows = new ArrayList<Brand>();
      try {
        // If the fragment has already been collected, get() returns null. The resulting exception
        // is caught below, and an empty list is returned.
        BrandSearchAllFragment fragment = reference.get();
        // fetchUserData runs here, on the background thread, before the liked brand ids are read
        // from the session.
        fragment.userSession.fetchUserData();
        final ArrayList<String> myBrandIds = fragment.userSession.getBrandIds();

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setPath("brand/initial");
        apiRequest.setParam("nokey", 1);
        DiscCache discCache = new DiscCache(fragment.getActivity());
        apiRequest.setCache(discCache);
        // With ignoreCache false, the disc cache may answer the request instead of the network.
        apiRequest.ignoreCache = false;
        apiRequest.execute();
        JSONObject jsonResponse = apiRequest.getJSONResponse();

        JSONArray brandArray;
        Iterator<String> alphabetKeys;
        ArrayList<String> keys;

        JSONObject results = jsonResponse.getJSONObject("results");
        alphabetKeys = results.keys();
        keys = new ArrayList<>();

        while(alphabetKeys.hasNext()) {
          keys.add(alphabetKeys.next());
        }

        // Groups are ordered by their JSON key with "-" last. Example: keys "B", "-", "A" are
        // visited as "A", "B", "-". Keys are unique, so the equal case never arises.
        Collections.sort(keys, (l, r) -> {
          try {
            if (l.equals("-")) return 1;
            else if (r.equals("-")) return -1;
            else return l.compareTo(r) >= 0 ? 1 : -1;
          } catch (Exception e) {
            return 0;
          }
        });

        for (final String alpha : keys) {
          brandArray = results.getJSONArray(alpha);
          for (int j = 0; j < brandArray.length(); j++) {
            // Each brand arrives as an array of id, English name and Japanese name. The numeric id
            // becomes a String so it can match the session's liked ids.
            JSONArray brand = (JSONArray) brandArray.get(j);
            JSONObject brandObj = new JSONObject();

            final String brandId = String.valueOf(brand.getInt(0));
            brandObj.put("brand_id", brandId);
            brandObj.put("brand_name", brand.getString(1));
            brandObj.put("brand_name_ja", brand.getString(2));
            brandObj.put("brand_initial", alpha);

            if (myBrandIds.contains(brandId)) {
              brandObj.put("is_like", 1);
            }

            brandListRows.add(new Brand(brandObj));
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return brandListRows;
    }

    @Override
    protected void onPostExecute(ArrayList<Brand> brandListRows) {
      try {
        // A collected fragment or views already unbound make this throw. The exception is caught
        // and logged, and nothing is shown.
        BrandSearchAllFragment fragment = reference.get();
        fragment.updateAllBrandLayout(brandListRows);
        fragment.loading.setVisibility(View.GONE);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
