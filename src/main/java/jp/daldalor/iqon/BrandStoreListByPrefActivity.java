/*
 * Lists a brand's store spots within one prefecture. onCreate takes the brand and prefecture ids
 * from extras or, if both are absent, parses them from a deep-link path. It logs a page view and
 * enqueues a spot request with this activity as the callback. The title comes from the "PREF_NAME"
 * extra, or, if that is absent, from the response's info.prefecture once onResponse runs.
 * onResponse builds one row per spot; tapping a row opens a store detail or a spot list. Missing
 * ids, unsuccessful responses, errors and failures that were not cancelled go through
 * requestErrorHanding.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import retrofit2.Callback;
import retrofit2.Response;

public class BrandStoreListByPrefActivity extends AppCompatActivity
		implements Callback<JSONObject>
{
	@BindView(R.id.store_list_layout)
	ScrollView storeListLayout;
	@BindView(R.id.store_list_container)
	LinearLayout storeListContainer;
	@BindView(R.id.loading)
	RelativeLayout loading;
	@BindView(R.id.store_empty_message)
	AppCompatTextView storeEmptyMessage;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindDimen(R.dimen.card_elevation)
	int cardElevation;

	private LayoutInflater inflater;
	/**
	 * Kept so onResponse can fill in a title that was left empty.
	 */
	private ActionBar actionBar;
	private String brandId;
	private String prefId;
	/**
	 * Read from the extra so the deep-link origin carries over from the division screen; it is
	 * forced to true when ids come from the URI.
	 */
	private boolean fromAppIndexing;
	private boolean isGuestUser = false;
	private Call<JSONObject> storeCall;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.brand_store_list_by_pref_spot);
		ButterKnife.bind(this);
		loading.setVisibility(View.VISIBLE);

		inflater = LayoutInflater.from(this);

		Intent intent = getIntent();
		brandId = intent.getStringExtra("BRAND_ID");
		prefId = intent.getStringExtra("PREF_ID");
		fromAppIndexing = intent.getBooleanExtra("FROM_APP_INDEXING", false);
		String prefName = intent.getStringExtra("PREF_NAME");

		Uri data = intent.getData();
		// The path is parsed only when both ids are absent. If just one extra is present, the
		// other stays null and no request is sent.
		if (brandId == null && prefId == null && data != null) {
			String[] ids = getTargetIds(data.getPath());
			// ids is null when the path did not match. fromAppIndexing is still set, so the error
			// routing goes to registration or home.
			if (ids != null) {
				brandId = ids[0];
				prefId = ids[1];
			}
			fromAppIndexing = true;
		}

		UserSession userSession = new UserSession(getApplicationContext());
		HashMap<String, String> attrs = new HashMap<>();
		attrs.put("brand_id", brandId);
		attrs.put("prefecture_id", prefId);
		Logger.publishPv("/store_list_prefectures/", userSession.getUserId(), attrs);
		if (fromAppIndexing) {
			isGuestUser = userSession.getUserId() == null;
			Logger.publishEvent("/app_indexing/store_list_prefectures/",
					userSession.getUserId(), attrs);
		}

		setSupportActionBar(toolbar);

		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			if (prefName != null) {
				actionBar.setTitle(
						String.format(getString(R.string.store_list_by_pref_label), prefName));
			} else {
				// An empty title marks it as unset, and onResponse then fills it from the
				// response.
				actionBar.setTitle("");
			}
		}

		if (brandId != null && prefId != null) {
			RetrofitApiClient.Builder builder = new RetrofitApiClient.Builder();
			StoreService service = builder.build().createService(StoreService.class);
			storeCall = service.storeSpotByPref(brandId, prefId);
			storeCall.enqueue(this);
		} else {
			requestErrorHanding();
		}
	}

	/**
	 * Matches a digit segment followed by a word segment, e.g. "/store_locator/brand/x/12/abc/"
	 * gives "12" and Util.getPrefectureId("abc"). Greedy .* makes the last such pair win. A failed
	 * match or any exception yields null.
	 */
	private String[] getTargetIds(String path) {
		String[] ids = null;
		try {
			ids = new String[2];
			Pattern pat = Pattern.compile("/store_locator/brand/.*/(\\d+)/(\\w+)/");
			Matcher match = pat.matcher(path);
			if (match.find()) {
				ids[0] = match.group(1);
				ids[1] = Util.getPrefectureId(match.group(2));
			} else {
				throw new Exception();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Reset so that an array which is half filled, or only allocated, is never returned.
			ids = null;
		}

		return ids;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (toolbar != null) {
			Util.configurationChangedToolbar(getApplicationContext(), toolbar);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void requestErrorHanding() {
		Intent exceptIntent;
		if (isGuestUser) {
			exceptIntent = new Intent(this, RegisterActivity.class);
			startActivity(exceptIntent);
		} else if(fromAppIndexing) {
			exceptIntent = new Intent(this, HomeActivity.class);
			startActivity(exceptIntent);
		} else {
			exceptIntent = AlertActivity.createIntent(this,
					getString(R.string.alert_title_page_not_showing),
					getString(R.string.failed_fetch_data));
			startActivity(exceptIntent);
		}
		finish();
	}

	@Override
	public void onResponse(@NonNull Call<JSONObject> call,
	                       @NonNull Response<JSONObject> response)
	{
		loading.setVisibility(View.GONE);
		if (!response.isSuccessful()) {
			requestErrorHanding();
		} else {
			try {
				JSONObject jsonObject = response.body();

				// The && order matters: info is read only while the title is still empty. A
				// response without "info" then throws into the catch below, but it is harmless
				// when the title came from the extra.
				if (actionBar != null &&
						TextUtils.isEmpty(actionBar.getTitle()) &&
						!jsonObject.getJSONObject("info").isNull("prefecture")) {
					String prefName =
							jsonObject.getJSONObject("info").getString("prefecture");
					actionBar.setTitle(
							String.format(getString(R.string.store_list_by_pref_label),
									prefName));
				}

				// A missing or null "results" shows the empty message. An empty array shows an
				// empty list.
				if (jsonObject.isNull("results")) {
					storeEmptyMessage.setVisibility(View.VISIBLE);
				} else {
					storeListLayout.setVisibility(View.VISIBLE);
					JSONArray results = jsonObject.getJSONArray("results");
					// All spots are parsed before any row is inflated, so a malformed element adds
					// no rows.
					ArrayList<StoreData.Spot> spots =	new ArrayList<>();
					for (int i = 0; i < results.length(); i++) {
						JSONObject result = results.getJSONObject(i);
						spots.add(new StoreData.Spot(result));
					}

					int size = spots.size();
					for (int i = 0; i < size; i++) {
						final StoreData.Spot spot = spots.get(i);
						FrameLayout brandShopAreaCell =
								(FrameLayout)inflater.inflate(R.layout.brand_shop_area_cell,null);
						AppCompatTextView name =
								brandShopAreaCell.findViewById(R.id.name);
						AppCompatTextView count =
								brandShopAreaCell.findViewById(R.id.count);
						name.setText(spot.spotName);
						count.setText(
								String.format(getString(R.string.bracket), spot.count));
						brandShopAreaCell.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A spot with a storeId opens that store directly. Otherwise it
								// opens the spot's store list with the brand, prefecture and spot
								// ids, plus the spot name for the title.
								if (spot.storeId != null) {
									Intent intent = new Intent(BrandStoreListByPrefActivity.this,
											StoreDetailActivity.class);
									intent.putExtra("ID", spot.storeId);
									intent.putExtra("FROM_APP_INDEXING", fromAppIndexing);
									startActivity(intent);
								} else {
									Intent intent = new Intent(BrandStoreListByPrefActivity.this,
											BrandStoreListBySpotActivity.class);
									intent.putExtra("BRAND_ID", brandId);
									intent.putExtra("PREF_ID", prefId);
									intent.putExtra("SPOT_ID", spot.spotId);
									intent.putExtra("SPOT_NAME", spot.spotName);
									intent.putExtra("FROM_APP_INDEXING", fromAppIndexing);
									startActivity(intent);
								}
							}
						});
						// The last row hides its bottom border but keeps its space.
						if (i == size - 1) {
							brandShopAreaCell
									.findViewById(R.id.shop_border_bottom).setVisibility(View.INVISIBLE);
						}
						storeListContainer.addView(brandShopAreaCell);
					}
				}
			} catch (Exception e) {
				// Errors are logged and routed like a failed request.
				e.printStackTrace();
				requestErrorHanding();
			}
		}
	}

	@Override
	public void onFailure(@NonNull Call<JSONObject> call, @NonNull Throwable t) {
		// A call cancelled in onDestroy must not route to another screen.
		if (call.isCanceled()) {
			return;
		}
		requestErrorHanding();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling makes onFailure see isCanceled and return without routing.
		if (storeCall != null) {
			storeCall.cancel();
		}
		inflater = null;
		actionBar = null;
		brandId = null;
		prefId = null;
	}
}
