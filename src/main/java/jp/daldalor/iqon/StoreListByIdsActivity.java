/*
 * Shows the stores whose ids arrive in the "STORE_IDS" string extra. onCreate shows the loading
 * view and enqueues one Retrofit request for those ids, with the activity itself as the callback.
 * onResponse hides the loading view, then either shows the empty message or inflates one clickable
 * cell per store into a linear container; tapping a cell opens StoreDetailActivity with that
 * store's id. An unsuccessful response, or a failure that was not a cancel, opens an alert screen
 * and finishes this one. onDestroy cancels the pending call, and onFailure ignores cancelled
 * calls, so a closed screen never launches the alert.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import jp.daldalor.iqon.api.StoreService;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.StoreData;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class StoreListByIdsActivity extends AppCompatActivity implements Callback<JSONObject> {

    @BindView(R.id.store_list_layout) ScrollView storeListLayout;
    @BindView(R.id.store_list_container) LinearLayout storeListContainer;
    @BindView(R.id.loading) RelativeLayout loading;
    @BindView(R.id.store_empty_message) AppCompatTextView storeEmptyMessage;
    @BindView(R.id.toolbar) Toolbar toolbar;

    private LayoutInflater inflater;
    private Call<JSONObject> selectStoresCall;

    @Override
    public void onCreate(@Nullable Bundle instanceState) {
        super.onCreate(instanceState);
        // The layout must be set before ButterKnife.bind, because binding looks the annotated
        // views up in it and throws if one is missing.
        setContentView(R.layout.brand_store_list_by_pref_spot);
        ButterKnife.bind(this);
        loading.setVisibility(View.VISIBLE);

        inflater = LayoutInflater.from(this);
        // getStringExtra returns null when the extra is absent, and that null is passed to
        // selectStores as it stands.
        String storeIds = getIntent().getStringExtra("STORE_IDS");

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.store);
        }

        StoreService storeService = new RetrofitApiClient.Builder().build().createService(StoreService.class);
        // The call is kept in a field so onDestroy can cancel it if the screen closes before the
        // answer arrives.
        selectStoresCall = storeService.selectStores(storeIds);
        // Retrofit on Android delivers onResponse and onFailure on the main thread, so both can
        // touch the views directly.
        selectStoresCall.enqueue(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toolbar != null) Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts at true so the home case reports the item as handled; every other item defers to
        // the superclass result.
        boolean flag = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    /**
     * The alert is started before finish, so the user sees the error screen instead of returning
     * to an empty list.
     */
    private void requestErrorHanding() {
        Intent intent = AlertActivity.createIntent(this, getString(R.string.alert_title_page_not_showing), getString(R.string.failed_fetch_data));
        startActivity(intent);
        finish();
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // Hidden before any branch, so the spinner also goes away when the response is an error.
        loading.setVisibility(View.GONE);
        if (!response.isSuccessful()) {
            requestErrorHanding();
        } else {
            try {
                JSONObject jsonObject = response.body();
                // isNull is true for both a missing key and a JSON null. An empty array instead
                // takes the list branch and shows the scroll view with no cells.
                if (jsonObject.isNull("results")) {
                    storeEmptyMessage.setVisibility(View.VISIBLE);
                } else {
                    storeListLayout.setVisibility(View.VISIBLE);
                    JSONArray results = jsonObject.getJSONArray("results");
                    // Every entry is parsed before any cell is built. If one entry throws, the
                    // catch below skips the whole list, and the scroll view stays visible and
                    // empty.
                    ArrayList<StoreData.StoreList> stores = new ArrayList<>();
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        stores.add(new StoreData.StoreList(result));
                    }
                    for (int i = 0; i < stores.size(); i++) {
                        // Declared final so the click listener below can capture this store.
                        final StoreData.StoreList store = stores.get(i);
                        // The cell is inflated without a parent, so its root layout attributes are
                        // not applied; addView gives it the container's default layout params.
                        FrameLayout container = (FrameLayout) inflater.inflate(R.layout.brand_shop_list_cell, null);
                        ((TextView) container.findViewById(R.id.shop_city)).setText(store.brandName);
                        ((TextView) container.findViewById(R.id.shop_name)).setText(store.shopName);
                        container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(StoreListByIdsActivity.this, StoreDetailActivity.class);
                                intent.putExtra("ID", store.storeId);
                                startActivity(intent);
                            }
                        });
                        // Only the last cell hides its bottom border, and INVISIBLE keeps its
                        // space. With 3 stores, this applies at i == 2.
                        if (i == stores.size() - 1) container.findViewById(R.id.shop_border_bottom).setVisibility(View.INVISIBLE);
                        storeListContainer.addView(container);
                    }
                }
            } catch (Exception e) {
                // Parse errors are only printed. The loading view is already hidden, and the
                // screen keeps whatever was shown up to the failure.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        // The cancel in onDestroy reaches this method with isCanceled true. Returning here stops
        // an alert from being started for a screen that is already gone.
        if (call.isCanceled()) return;
        requestErrorHanding();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selectStoresCall != null) selectStoresCall.cancel();
        // Cleared here; the inflater is only used in onResponse, which a cancelled call does not
        // reach.
        inflater = null;
    }

}
