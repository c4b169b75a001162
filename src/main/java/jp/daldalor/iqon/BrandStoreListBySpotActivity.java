/*
 * Shows the stores of one brand in one spot of a prefecture. onCreate takes the brand, prefecture
 * and spot IDs from intent extras. When all three extras are absent, it parses them out of the
 * intent's data path instead. It then logs a page view and enqueues a single
 * StoreService.storeBySpot request with this activity as the callback. onResponse inflates one
 * tappable row per returned store into storeListContainer, each opening StoreDetailActivity, or
 * shows the empty message when results is null. Every failure path goes through
 * requestErrorHanding, which picks a destination from isGuestUser and fromAppIndexing and then
 * finishes this activity.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.daldalor.iqon.api.StoreService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.StoreData;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BrandStoreListBySpotActivity extends AppCompatActivity implements retrofit2.Callback<JSONObject> {
    private LayoutInflater inflater;
    /**
     * True when launched with the FROM_APP_INDEXING extra or through a data path; it is passed on
     * to StoreDetailActivity and used to choose the error destination.
     */
    private boolean fromAppIndexing;
    /**
     * Set only in onCreate, when fromAppIndexing is true and the session has no user ID; otherwise
     * it stays false.
     */
    private boolean isGuestUser = false;
    private ActionBar actionBar;
    /**
     * Held so onDestroy can cancel the request if it is still in flight.
     */
    private Call<JSONObject> storeCall;

    @BindDimen(R.dimen.card_elevation)
    int cardElevation;
    @BindView(R.id.store_list_container)
    LinearLayout storeListContainer;
    @BindView(R.id.store_list_layout)
    ScrollView storeListLayout;
    @BindView(R.id.loading)
    RelativeLayout loading;
    @BindView(R.id.store_empty_message)
    AppCompatTextView storeEmptyMessage;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_store_list_by_pref_spot);
        ButterKnife.bind(this);

        // The loading overlay stays up until onResponse hides it; onFailure never hides it,
        // because it either returns or finishes the activity.
        loading.setVisibility(View.VISIBLE);

        this.inflater = LayoutInflater.from(this);

        Intent intent = getIntent();
        String brandId = intent.getStringExtra("BRAND_ID");
        String prefId = intent.getStringExtra("PREF_ID");
        String spotId = intent.getStringExtra("SPOT_ID");
        this.fromAppIndexing = intent.getBooleanExtra("FROM_APP_INDEXING", false);

        // 地域・場所のID情報をパスから取得
        String spotName = intent.getStringExtra("SPOT_NAME");
        Uri intentData = intent.getData();
        // The path is parsed only when none of the three ID extras was given; a partial set of
        // extras is used as is and, with any ID null, ends in the error branch below.
        if ( brandId == null && prefId == null && spotId == null && intentData != null ) {
            String ids[] = getTargetIds(intentData.getPath());
            // When parsing fails the IDs stay null, so the request is skipped and
            // requestErrorHanding runs, but fromAppIndexing is still set to true.
            if ( ids != null ) {
                brandId = ids[0];
                prefId = ids[1];
                spotId = ids[2];
            }
            fromAppIndexing = true;
        }

        UserSession userSession = new UserSession(this.getApplicationContext());

        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("brand_id", brandId);
        attrs.put("prefecture_id", prefId);
        attrs.put("spot_id", spotId);
        Logger.publishPv("/store_list_area/", userSession.getUserId(), attrs);
        if ( this.fromAppIndexing ) {
            // Computed before requestErrorHanding can run further down in onCreate, since that
            // method checks this flag first.
            this.isGuestUser = (userSession.getUserId() == null) ? true : false;
            Logger.publishEvent("/app_indexing/store_list_area/", userSession.getUserId(), attrs);
        }

        setSupportActionBar(toolbar);
        this.actionBar = getSupportActionBar();
        if ( actionBar != null ) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // Without a SPOT_NAME extra the title is left empty, which lets onResponse fill it
            // from the response's info.spot.
            if ( spotName != null ) {
                actionBar.setTitle(String.format(getString(R.string.store_list_by_spot_label), spotName));
            } else {
                actionBar.setTitle("");
            }
        }

        // All three IDs are required; for example, a data path that does not match the pattern
        // leaves them null and goes straight to the error handling.
        if ( brandId != null && prefId != null && spotId != null ) {
            StoreService storeService = new RetrofitApiClient.Builder().build().createService(StoreService.class);
            this.storeCall = storeService.storeBySpot(brandId, prefId, spotId);
            this.storeCall.enqueue(this);
        }
        else {
            requestErrorHanding();
        }
    }

    // パスから地域・場所等のIDを取得する
    private String[] getTargetIds(String path) {
        // For a path such as /store_locator/brand/x/12/abc/34/, group 1 gives 12 as the brand ID,
        // group 2 gives abc, which is converted with Util.getPrefectureId, and group 3 gives 34 as
        // the spot ID; find() matches anywhere in the path, and the trailing slash is required.
        String ids[] = new String[3];
        try {
            Pattern pattern = Pattern.compile("/store_locator/brand/.*/(\\d+)/(\\w+)/(\\d+)/");
            Matcher matcher = pattern.matcher(path);
            // A non-matching path is routed into the catch block, so the method returns null
            // rather than a partly filled array; a null path also ends there, because matcher
            // throws on null.
            if (! matcher.find()) throw new Exception();
            ids[0] = matcher.group(1);
            ids[1] = Util.getPrefectureId(matcher.group(2));
            ids[2] = matcher.group(3);
        } catch (Exception e) {
            e.printStackTrace();
            ids = null;
        }
        return ids;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ( toolbar != null ) {
            Util.configurationChangedToolbar(this.getApplicationContext(), toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button acts exactly like the back button; any other item goes to the
                // default handling.
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void requestErrorHanding() {
        // Guest status takes priority over app indexing: a guest goes to RegisterActivity, an
        // app-indexing visitor to HomeActivity, and anyone else to AlertActivity with a
        // page-not-shown message.
        if (this.isGuestUser) {
            Intent exceptIntent = new Intent(this, RegisterActivity.class);
            startActivity(exceptIntent);
        } else if ( fromAppIndexing ) {
            Intent exceptIntent = new Intent(this, HomeActivity.class);
            startActivity(exceptIntent);
        } else {
            Intent exceptIntent = AlertActivity.createIntent(
                    this,
                    getString(R.string.alert_title_page_not_showing),
                    getString(R.string.failed_fetch_data)
            );
            startActivity(exceptIntent);
        }
        // Finishing in every branch means no error path leaves this list on screen.
        finish();
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // Hidden before the success check, so the error branch clears the overlay too.
        loading.setVisibility(View.GONE);

        if (! response.isSuccessful()) {
            requestErrorHanding();
        } else {
            try {
                JSONObject jsonObject = response.body();
                // The title is filled only while it is still empty, so a SPOT_NAME extra is never
                // overwritten; when the check reaches it, info must be present, or the JSON
                // exception goes to the catch below.
                if ( actionBar != null && TextUtils.isEmpty(actionBar.getTitle()) && ! jsonObject.getJSONObject("info").isNull("spot") ) {
                    String spotName = jsonObject.getJSONObject("info").getString("spot");
                    actionBar.setTitle(String.format(getString(R.string.store_list_by_spot_label), spotName));
                }
                // A null results field counts as no stores; an empty array instead shows the list
                // layout with no rows.
                if (jsonObject.isNull("results")) {
                    storeEmptyMessage.setVisibility(View.VISIBLE);
                } else {
                    storeListLayout.setVisibility(View.VISIBLE);
                    JSONArray results = jsonObject.getJSONArray("results");
                    ArrayList<StoreData.StoreList> storeDataArrayList = new ArrayList<StoreData.StoreList>();

                    // All results are parsed before any row is built, so an exception from
                    // getJSONObject or the StoreList constructor is thrown before the container is
                    // touched.
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.getJSONObject(i);
                        storeDataArrayList.add(new StoreData.StoreList(result));
                    }

                    for (int i = 0; i < storeDataArrayList.size(); i++) {
                        // Final so the click listener can capture this store's ID.
                        final StoreData.StoreList store = storeDataArrayList.get(i);
                        FrameLayout brandShopAreaCell = (FrameLayout) inflater.inflate(R.layout.brand_shop_area_cell, null);
                        AppCompatTextView name = (AppCompatTextView) brandShopAreaCell.findViewById(R.id.name);
                        name.setText(store.shopName);

                        // The count view of the shared cell layout is hidden for every row here.
                        brandShopAreaCell.findViewById(R.id.count).setVisibility(View.GONE);

                        brandShopAreaCell.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(BrandStoreListBySpotActivity.this, StoreDetailActivity.class);
                                intent.putExtra("ID", store.storeId);
                                intent.putExtra("FROM_APP_INDEXING", fromAppIndexing);
                                startActivity(intent);
                            }
                        });

                        // Only the last row hides its bottom border; with 3 stores, the row at i
                        // == 2 gets it set to INVISIBLE, which keeps its space.
                        if (i == storeDataArrayList.size() - 1) {
                            brandShopAreaCell.findViewById(R.id.shop_border_bottom).setVisibility(View.INVISIBLE);
                        }

                        storeListContainer.addView(brandShopAreaCell);
                    }
                }
            } catch (Exception e) {
                // Any failure in parsing or building rows gives up on the whole list and leaves
                // through requestErrorHanding.
                e.printStackTrace();
                requestErrorHanding();
            }
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        // onDestroy cancels the call, and a canceled call reports here; returning keeps a
        // destroyed activity from starting another one.
        if (call.isCanceled()) return;
        requestErrorHanding();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // storeCall stays null when the IDs were incomplete, since no request was made then.
        if ( this.storeCall != null ) {
            this.storeCall.cancel();
        }
        this.inflater = null;
        this.actionBar = null;
    }
}
