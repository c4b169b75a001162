/*
 * Store search screen that lists brands which have stores, with an optional keyword filter. On
 * start, and whenever the keyword becomes empty, HasStoreBrandFetchTask loads the full list in the
 * background through ApiRequest with a disc cache. A non-empty keyword returned from
 * SearchKeywordActivity instead goes through BrandService.keywordStoreExistSearch over Retrofit.
 * Both paths build Brand rows, set is_like for ids found in the session's brand ids, order them by
 * initial with "-" last, and pass them to updateAllBrandLayout, which replaces the adapter's
 * contents. The search field is covered by a mask whose click opens the keyword screen and waits
 * for its result.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import jp.daldalor.iqon.adapters.BrandListAdapter;
import jp.daldalor.iqon.api.BrandService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.BrandListType;
import jp.daldalor.iqon.enums.KeywordSearchType;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.DiscCache;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Brand;
import jp.daldalor.iqon.ui.RecyclerViewFastScroller;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class StoreSearchActivity extends AppCompatActivity {

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.fast_scroller) RecyclerViewFastScroller fastScroller;
    @BindView(R.id.search_form_layout) RelativeLayout searchFormLayout;
    @BindView(R.id.search_clear_image) AppCompatImageView keywordClearButton;
    @BindView(R.id.search_form) AppCompatEditText searchForm;
    @BindView(R.id.loading) RelativeLayout loadingLayout;
    @BindView(R.id.alert_message) AppCompatTextView alertMessage;
    @BindView(R.id.toolbar) Toolbar toolbar;

    private ActionBar actionBar;
    private BrandService brandService;
    private BrandListAdapter adapter;
    private LinearLayoutManager linearLayoutManager;
    private UserSession userSession;

    /**
     * Fixed to STORE_SEARCH. It supplies the field hint, the request code that onActivityResult
     * matches, and the mode passed to the keyword screen.
     */
    private KeywordSearchType keywordSearchType = KeywordSearchType.STORE_SEARCH;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_search);
        ButterKnife.bind(this);

        userSession = new UserSession(getApplicationContext());
        // One page view is logged for each creation of this activity, tagged with the session's
        // user id.
        Logger.publishPv("/search_store/", userSession.getUserId());


        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);

        searchForm.setHint(keywordSearchType.getHintResId());

        // The keyboard stays hidden because the field is never typed into here; the form_mask
        // click moves keyword entry to SearchKeywordActivity.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        searchFormLayout.setVisibility(View.VISIBLE);
        // Loading stays visible until the first fetch finishes; onPostExecute hides it whether the
        // fetch succeeded or failed.
        loadingLayout.setVisibility(View.VISIBLE);
        fastScroller.setVisibility(View.VISIBLE);

        brandService = new RetrofitApiClient.Builder().build().createService(BrandService.class);

        // The adapter starts empty and is filled only through updateAllBrandLayout.
        adapter = new BrandListAdapter(new ArrayList<>(), this, BrandListType.STORE);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        fastScroller.setRecyclerView(recyclerView);
        fastScroller.setViews(R.layout.item_fast_scroller, R.id.bubble_fast_scroller, R.id.thumb_fast_scroller);

        // Starts the full-list fetch off the main thread. The task holds the activity only weakly,
        // so a pending task does not keep a closed screen alive.
        HasStoreBrandFetchTask brandFetchTask = new HasStoreBrandFetchTask(this);
        brandFetchTask.execute();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the keyword screen started in onClickEditTextMask are handled, matched
        // by request code. A cancelled result leaves the list and the field as they were.
        if (resultCode == RESULT_OK && requestCode == keywordSearchType.getRequestCode()) {
            String keyword = data.getStringExtra("keyword");
            searchForm.setText(keyword);
            // Puts the cursor after the last character of the returned keyword.
            searchForm.setSelection(keyword.length());
            changeKeywordClearButtonStatus(keyword);
            loadingLayout.setVisibility(View.VISIBLE);
            alertMessage.setVisibility(View.GONE);
            // Jumps back to the top before new rows arrive, so the replaced list is not shown
            // mid-scroll.
            linearLayoutManager.scrollToPosition(0);

            // An empty keyword reloads the full list instead of sending an empty search.
            if (!TextUtils.isEmpty(keyword)) {

                loadKeywordSearch(keyword);

            } else {

                HasStoreBrandFetchTask brandFetchTask = new HasStoreBrandFetchTask(this);
                brandFetchTask.execute();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        actionBar = null;
        userSession = null;
        brandService = null;
        adapter = null;

        Util.cleanupViewFromActivity(this);
        System.gc();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (toolbar != null) Util.configurationChangedToolbar(getApplicationContext(), toolbar);

        searchFormLayout.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        // Returns true for every item, so items other than home are consumed here and never reach
        // the superclass.
        return true;
    }

    @OnClick(R.id.form_mask)
    public void onClickEditTextMask() {
        // overridePendingTransition(0, 0) removes the switch animation, so the keyword screen
        // appears in place over this one.
        startActivityForResult(SearchKeywordActivity.createIntent(this, keywordSearchType), keywordSearchType.getRequestCode());
        overridePendingTransition(0, 0);
    }

    @OnClick(R.id.search_clear_image)
    public void onClickSearchClearButton() {
        // Clearing follows the same path as an empty keyword from the keyword screen: hide the
        // clear button, show loading, scroll to top, refetch the full list.
        searchForm.setText(null);
        searchForm.clearFocus();
        changeKeywordClearButtonStatus(null);

        loadingLayout.setVisibility(View.VISIBLE);
        alertMessage.setVisibility(View.GONE);
        linearLayoutManager.scrollToPosition(0);

        HasStoreBrandFetchTask brandFetchTask = new HasStoreBrandFetchTask(this);
        brandFetchTask.execute();
    }

    /**
     * Both null and "" hide the clear button; any other text shows it.
     */
    private void changeKeywordClearButtonStatus(@Nullable String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            keywordClearButton.setVisibility(View.GONE);
        } else {
            keywordClearButton.setVisibility(View.VISIBLE);
        }
    }

    private void updateAllBrandLayout(@NonNull final ArrayList<Brand> brands) {
        // The adapter is emptied before refilling, so each call replaces the previous results
        // rather than appending to them. The fast scroller gets the new count to decide whether it
        // should hide.
        adapter.clear();
        fastScroller.checkHideFastScroller(brands.size());

        for (Brand row : brands) {
            adapter.add(row);
        }
    }

    private void loadKeywordSearch(String keyword) {
        Call<JSONObject> call = brandService.keywordStoreExistSearch(keyword);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // Loading is hidden for every response. An unsuccessful response shows nothing
                // else, and the previous list stays on screen.
                loadingLayout.setVisibility(View.GONE);

                if (response.isSuccessful()) {

                    try {
                        JSONObject jsonObject = response.body();
                        // No results shows the no-match message but leaves the adapter as it was,
                        // so earlier rows remain under the message.
                        if (jsonObject.isNull("results")) {

                            alertMessage.setVisibility(View.VISIBLE);
                            alertMessage.setText(getString(R.string.no_match_brand));

                        } else {

                            JSONArray resultsArray = jsonObject.getJSONArray("results");
                            ArrayList<Brand> brandList = new ArrayList<>();
                            // Reads the brand ids the session already holds; only the full-list
                            // task calls fetchUserData to refresh them.
                            ArrayList<String> myBrandIds = userSession.getBrandIds();
                            for (int i = 0; i < resultsArray.length(); i++) {
                                JSONObject brandData = (JSONObject) resultsArray.get(i);
                                JSONObject brand = new JSONObject();

                                String brandId = brandData.getString("brand_id");
                                brand.put("brand_name", brandData.getString("brand_name"));
                                brand.put("brand_id", brandId);
                                brand.put("brand_name_ja", brandData.getString("brand_name_ja"));
                                brand.put("brand_initial", brandData.getString("brand_initial"));
                                // is_like is added only for brands whose id is in the session
                                // list; other brands get no is_like key.
                                if (myBrandIds.size() > 0 && myBrandIds.contains(brandId)) brand.put("is_like", 1);

                                brandList.add(new Brand(brand));
                            }


                            try {
                                // Sorts by initial with "-" after every other initial. Equal
                                // initials return 0, and an exception inside
                                // the comparator returns 0.
                                Collections.sort(brandList, (k1, k2) -> {
                                    int status;

                                    try {
                                        status = k1.getBrandInitial().compareTo(k2.getBrandInitial()) == 0 ? 0 : -1;
                                        if (k1.getBrandInitial().equals("-") && !k2.getBrandInitial().equals("-")) {

                                            status = 1;

                                        } else if (!k2.getBrandInitial().equals("-") && k1.getBrandInitial().compareTo(k2.getBrandInitial()) > 0) {

                                            status = 1;
                                        }
                                    } catch (Exception e) {
                                        status = 0;
                                    }

                                    return status;
                                });
                            } catch (IllegalArgumentException exception) {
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
                // A failed request only hides the loading view: no message is shown, and the
                // earlier list stays.
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Static, so it holds no implicit reference to the activity; reaching the activity goes only
     * through the weak reference.
     */
    private static class HasStoreBrandFetchTask extends AsyncTask<Void, Void, ArrayList<Brand>> {

        private WeakReference<StoreSearchActivity> reference;

        public HasStoreBrandFetchTask(StoreSearchActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<Brand> doInBackground(Void... voids) {

            final ArrayList<Brand> brandListRows = new ArrayList<>();

            try {

                // fetchUserData runs on the background thread before the brand ids are read, so
                // the is_like marks use freshly fetched data.
                reference.get().userSession.fetchUserData();
                ArrayList<String> myBrandIds = reference.get().userSession.getBrandIds();

                ApiRequest apiRequest = new ApiRequest();
                apiRequest.setPath("brand/initial");
                apiRequest.setParam("has_store", 1);
                apiRequest.setParam("nokey", 1);
                DiscCache cache = new DiscCache(reference.get());
                apiRequest.setCache(cache);
                apiRequest.ignoreCache = false;
                apiRequest.execute();

                JSONObject response = apiRequest.getJSONResponse();
                // "results" is an object keyed by initial. Each value is an array of brand arrays
                // read by position below: id, name, then Japanese name.
                JSONObject result = response.getJSONObject("results");

                // The keys are copied into a list so they can be sorted before the rows are built.
                Iterator<String> iterator = result.keys();
                ArrayList<String> list = new ArrayList<>();

                while(iterator.hasNext()){
                    list.add(iterator.next());
                }

                // Orders keys ascending and places "-" after all others; for example, the keys C,
                // -, A are visited as A, C, -.
                Collections.sort(list, (k1, k2) -> {
                    int status;

                    try {
                        status = -1;
                        if (k1.equals("-")) {

                            status = 1;

                        } else if (!k2.equals("-") && k1.compareTo(k2) >= 0) {

                            status = 1;
                        }
                    } catch (Exception e) {
                        status = 0;
                    }

                    return status;
                });

                //index list
                for (String index : list) {

                    JSONArray indexList = result.getJSONArray(index);

                    for (int l = 0; l < indexList.length(); l++) {
                        JSONArray brand = (JSONArray) indexList.get(l);
                        JSONObject params = new JSONObject();

                        // The id is read as an int and stored as a string, so it can be matched
                        // against the string ids from the session.
                        String brandId = String.valueOf(brand.getInt(0));
                        params.put("brand_id", brandId);
                        params.put("brand_name", brand.getString(1));
                        params.put("brand_name_ja", brand.getString(2));
                        // The initial comes from the group key, not from the brand array itself.
                        params.put("brand_initial", index);

                        if (myBrandIds.contains(brandId)) params.put("is_like", 1);

                        brandListRows.add(new Brand(params));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a lost activity making reference.get() return null, gives
                // null, which onPostExecute reports as a failed fetch.
                return null;
            }

            return brandListRows;
        }

        @Override
        protected void onPostExecute(final ArrayList<Brand> brandListRows) {
            try {
                // If the activity is gone, get() returns null and the resulting exception is only
                // printed. A failed load (null) keeps the list and says so.
                if (brandListRows == null) {
                    reference.get().alertMessage.setText(R.string.failed_fetch_data);
                    reference.get().alertMessage.setVisibility(View.VISIBLE);
                } else {
                    reference.get().updateAllBrandLayout(brandListRows);
                }
                reference.get().loadingLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
