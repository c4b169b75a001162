/*
 * Shows one brand's stores grouped by division: each division is a card, and each card lists
 * prefectures with their store counts. onCreate takes the brand id from the "BRAND_ID" extra or,
 * if that is absent, from a deep-link path. It logs a page view and enqueues a store request with
 * this activity as the callback. onResponse parses the results and builds the cards, and
 * updateDivisionLayout fills each card with tappable prefecture rows. A missing id, an
 * unsuccessful response, a parse or view error, or a failure that was not cancelled all go through
 * requestErrorHanding, which opens another screen and finishes this one.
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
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

public class BrandStoreListByDivActivity extends AppCompatActivity
		implements Callback<JSONObject>
{
	@BindView(R.id.store_list_layout)
	ScrollView storeListLayout;
	@BindView(R.id.division_container)
	LinearLayout divisionContainer;
	@BindView(R.id.loading)
	RelativeLayout loading;
	@BindView(R.id.store_empty_message)
	AppCompatTextView storeEmptyMessage;
	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindDimen(R.dimen.card_elevation)
	int cardElevation;

	/**
	 * Null when neither the extra nor the deep-link path yields an id; no request is sent in that
	 * case. It is also passed on to the per-prefecture screen.
	 */
	private String brandId;
	private LayoutInflater inflater;
	private float density;
	/**
	 * Set only on the deep-link path, so it stays false for in-app navigation. Together with
	 * fromAppIndexing it picks the error destination.
	 */
	private boolean isGuestUser = false;
	private boolean fromAppIndexing = false;
	/**
	 * Kept so onDestroy can cancel the request while it is still pending.
	 */
	private Call<JSONObject> storeCall;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.brand_store_list_by_div);
		ButterKnife.bind(this);
		loading.setVisibility(View.VISIBLE);

		inflater = LayoutInflater.from(this);
		density = getResources().getDisplayMetrics().density;

		Intent intent = getIntent();
		brandId = intent.getStringExtra("BRAND_ID");

		Uri data = intent.getData();
		// The extra takes precedence, and the URI path is parsed only when the extra is absent.
		// getTargetId can still return null, which skips the request below.
		if (brandId == null && data != null) {
			brandId = getTargetId(data.getPath());
			fromAppIndexing = true;
		}

		UserSession userSession = new UserSession(getApplicationContext());
		HashMap<String, String> attrs = new HashMap<>();
		// brand_id may be null here; HashMap accepts null values.
		attrs.put("brand_id", brandId);
		Logger.publishPv("/store_list_all/", userSession.getUserId(), attrs);
		if (fromAppIndexing) {
			isGuestUser = userSession.getUserId() == null;
			Logger.publishEvent("/app_indexing/store_list_all/", userSession.getUserId(),
					attrs);
		}

		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			actionBar.setTitle(R.string.store_list_by_div_label);
		}

		// Without an id, onCreate routes to the error screen and finishes at once.
		if (brandId != null) {
			RetrofitApiClient.Builder builder = new RetrofitApiClient.Builder();
			StoreService service = builder.build().createService(StoreService.class);
			storeCall = service.storeDiv(brandId);
			storeCall.enqueue(this);
		} else {
			requestErrorHanding();
		}
	}

	/**
	 * Pulls the digit segment that is followed by a slash. Because .* is greedy, the last such
	 * segment wins: "/store_locator/brand/x/12/34/" gives "34". A path that does not match throws
	 * on purpose, and a null path throws inside matcher; both are caught and null is returned.
	 */
	private String getTargetId(String path) {
		String id = null;
		try {
			Pattern pat = Pattern.compile("/store_locator/brand/.*/(\\d+)/");
			Matcher match = pat.matcher(path);
			if (match.find()) {
				id = match.group(1);
			} else {
				throw new Exception();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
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
		// The toolbar's up arrow behaves like the back button.
		if (id == android.R.id.home) {
			onBackPressed();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Guests who arrived by deep link go to registration, other deep-link arrivals go to home, and
	 * in-app navigation shows an alert. isGuestUser can only be true when fromAppIndexing is, so
	 * the first branch is checked first. Every branch finishes this activity.
	 */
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
		// Hidden before branching, so the spinner is gone in both the error path and the success
		// path.
		loading.setVisibility(View.GONE);
		if (!response.isSuccessful()) {
			requestErrorHanding();
		} else {
			try {
				JSONObject jsonObject = response.body();

				// isNull is true for a missing key or a JSON null, and shows the empty message. An
				// empty array instead shows the scroll view with no cards.
				if (jsonObject.isNull("results")) {
					storeEmptyMessage.setVisibility(View.VISIBLE);
				} else {
					storeListLayout.setVisibility(View.VISIBLE);
					JSONArray results = jsonObject.getJSONArray("results");
					// Every element is parsed before any card is inflated. A non-object element
					// makes getJSONObject throw, which jumps to the catch before any card has been
					// added.
					ArrayList<StoreData.Division> divisions =	new ArrayList<>();
					for (int i = 0; i < results.length(); i++) {
						JSONObject result = results.getJSONObject(i);
						divisions.add(new StoreData.Division(result));
					}

					for (int i = 0; i < divisions.size(); i++) {
						// Inflated without a parent, so the layout params are given at addView
						// instead.
						CardView divisionCard =
								(CardView) inflater.inflate(
										R.layout.brand_store_division_card, null);
						updateDivisionLayout(divisionCard, divisions.get(i));
						LinearLayout.LayoutParams divParam =
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT
								);
						// The negative side margins push each card out by its elevation on both
						// sides. The bottom gap is 10 dp converted to pixels: at density 2.0 that
						// is 20 px.
						divParam.setMargins(-cardElevation, 0, -cardElevation,
								(int) (10 * density));
						divisionContainer.addView(divisionCard, divParam);
					}
				}
			} catch (Exception e) {
				// Parse and view errors are logged and routed like a failed request.
				e.printStackTrace();
				requestErrorHanding();
			}
		}
	}

	@Override
	public void onFailure(@NonNull Call<JSONObject> call, @NonNull Throwable t) {
		// A call cancelled by onDestroy must not start another screen from an activity that is
		// being destroyed.
		if (call.isCanceled()) {
			return;
		}
		requestErrorHanding();
	}

	/**
	 * Sets the card's division title, then appends one row per prefecture to the card's own list
	 * container.
	 */
	private void updateDivisionLayout(CardView cardView, StoreData.Division division) {
		AppCompatTextView divisionName =
				cardView.findViewById(R.id.division_name);
		LinearLayout storeListContainer =
				cardView.findViewById(R.id.store_list_container);

		divisionName.setText(division.divisionName);

		final ArrayList<StoreData.Prefecture> prefectures =
				division.prefectures;
		int size = prefectures.size();
		for (int i = 0; i < size; i++) {
			final StoreData.Prefecture prefecture = prefectures.get(i);
			FrameLayout brandShopAreaCell =
					(FrameLayout) inflater.inflate(
							R.layout.brand_shop_area_cell, null
					);
			AppCompatTextView name = brandShopAreaCell.findViewById(R.id.name);
			AppCompatTextView count = brandShopAreaCell.findViewById(R.id.count);
			name.setText(prefecture.prefName);
			count.setText(
					String.format(getString(R.string.bracket), prefecture.count));
			brandShopAreaCell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A row with a storeId opens that store's details directly. Otherwise it opens
					// the prefecture list for this brand. fromAppIndexing is forwarded so that
					// screen routes errors the same way.
					if (prefecture.storeId != null) {
						Intent intent = new Intent(BrandStoreListByDivActivity.this,
								StoreDetailActivity.class);
						intent.putExtra("ID", prefecture.storeId);
						intent.putExtra("FROM_APP_INDEXING", fromAppIndexing);
						startActivity(intent);
					} else {
						Intent intent = new Intent(BrandStoreListByDivActivity.this,
								BrandStoreListByPrefActivity.class);
						intent.putExtra("BRAND_ID", brandId);
						intent.putExtra("PREF_ID", prefecture.prefId);
						intent.putExtra("FROM_APP_INDEXING", fromAppIndexing);
						startActivity(intent);
					}
				}
			});

			// Only the final row hides its bottom border. INVISIBLE keeps the space the border
			// takes.
			if (i == size - 1) {
				brandShopAreaCell
						.findViewById(R.id.shop_border_bottom).setVisibility(View.INVISIBLE);
			}
			storeListContainer.addView(brandShopAreaCell);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (storeCall != null) {
			storeCall.cancel();
		}
		// Cleared after the call is cancelled.
		inflater = null;
		brandId = null;
	}
}
