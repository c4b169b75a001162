/*
 * Lists prefectures fetched from the weather API and opens the spot list for the one the user
 * taps. onCreate shows the loading view, logs a page view, keeps the optional item and brand IDs
 * from its intent, sets up the toolbar and starts FetchAreaPrefectureListTask. The task requests
 * /weather/prefectures through a disk cache in the background. It then hides the loading view and,
 * on a 200 response, passes the JSON to updateAreaPrefectureList, which inflates one tappable row
 * per result. A tap calls intentToAreaSpotSelect, which forwards the prefecture ID and name plus
 * any item and brand IDs.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.DiscCache;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 都道府県一覧画面のイベントを担当するクラスです。
 */
public class AreaPrefectureSelectActivity extends AppCompatActivity {

  private UserSession userSession;
  private LayoutInflater inflater;
  /**
   * itemId and brandId are only passed through to the next screen; each is null when the launching
   * intent did not supply it.
   */
  private String itemId;
  private String brandId;

  @BindView(R.id.loading) RelativeLayout loadingImage;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.container) LinearLayout containerLayout;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.area_prefecture_select);
    ButterKnife.bind(this);

    // The loading view stays visible until the task's onPostExecute hides it, whether or not the
    // request succeeded.
    loadingImage.setVisibility(View.VISIBLE);

    inflater = LayoutInflater.from(getApplicationContext());
    userSession = new UserSession(getApplicationContext());
    Logger.publishPv("/weather/prefecture/select/", userSession.getUserId());

    Intent intent = getIntent();
    itemId = intent.getStringExtra("ITEM_ID");
    brandId = intent.getStringExtra("BRAND_ID");

    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(getString(R.string.area_prefecture_select_title));
    }

    // The task holds this activity only through a weak reference, so a pending request does not
    // keep a closed screen in memory.
    FetchAreaPrefectureListTask task = new FetchAreaPrefectureListTask(this);
    task.execute();
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (toolbar != null) {
      Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }

    // Returning true for every item reports all menu selections as handled, including IDs other
    // than home.
    return true;
  }

  @Override protected void onDestroy() {
    // cleanup
    userSession = null;
    inflater = null;
    itemId = null;
    brandId = null;
    Util.cleanupViewFromActivity(this);
    super.onDestroy();
  }

  /**
   * 与えられた都道府県のIDと名前を元に、都道府県配下にある地域一覧を取得する
   * AreaSpotSelectActivityへ遷移します。
   *
   * @param id 選択された都道府県のID
   * @param name 選択された都道府県の名前
   */
  public void intentToAreaSpotSelect(String id, String name) {
    Logger.publishEvent("/tap/weather/spot/select/", userSession.getUserId());
    Intent intent = new Intent(this, AreaSpotSelectActivity.class);
    intent.putExtra("ID", id);
    intent.putExtra("NAME", name);
    // The IDs are forwarded only when present, so the next screen receives exactly the extras this
    // one was given.
    if (itemId != null) {
      intent.putExtra("ITEM_ID", itemId);
    }

    if (brandId != null) {
      intent.putExtra("BRAND_ID", brandId);
    }
    startActivity(intent);
  }

  /**
   * 都道府県リストを画面に追加する
   *
   * @param response APIレスポンス
   */
  private void updateAreaPrefectureList(JSONObject response) {
    // Any JSON error ends the loop inside this try. Rows added before the bad entry stay on
    // screen, and later entries are skipped.
    try {
      final JSONArray results = response.getJSONArray("results");
      for (int i = 0; i < results.length(); i++) {
        // Each entry of "results" must be an object with string fields "prefecture_id" and "name".
        JSONObject data = (JSONObject) results.get(i);

        // With a null parent the row's own root layout parameters are not applied, and addView
        // later gives the row the container's default parameters.
        final FrameLayout selectListDataLayout =
            (FrameLayout) inflater.inflate(R.layout.area_select_list_row, null);

        // These final locals are captured by the click listener, so each row opens its own
        // prefecture rather than the last one in the loop.
        final String prefId = data.getString("prefecture_id");
        final String prefName = data.getString("name");

        selectListDataLayout.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            intentToAreaSpotSelect(prefId, prefName);
          }
        });

        TextView prefectureText =
            (TextView) selectListDataLayout.findViewById(R.id.area_button_text);
        prefectureText.setText(prefName);

        // 下ボーダーを消す
        if (i == results.length() - 1) {
          selectListDataLayout.findViewById(R.id.area_border_bottom).setVisibility(View.INVISIBLE);
        }

        containerLayout.addView(selectListDataLayout);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 都道府県リストを取得する
   */
  static class FetchAreaPrefectureListTask extends AsyncTask<Void, Void, ApiRequest> {

    /**
     * A null from get() means the activity has been collected. The calls below then throw, and
     * that is handled by their catch blocks.
     */
    private WeakReference<AreaPrefectureSelectActivity> reference;

    public FetchAreaPrefectureListTask(AreaPrefectureSelectActivity activity) {
      super();
      this.reference = new WeakReference<>(activity);
    }

    @Override protected ApiRequest doInBackground(Void... params) {
      ApiRequest request = null;

      try {
        // Any exception, including a collected activity, makes the task return null, and
        // onPostExecute then adds no rows.
        DiscCache discCache = new DiscCache(reference.get().getApplicationContext());
        // 都道府県一覧をAPIから取得する
        request = new ApiRequest();
        request.setPath("/weather/prefectures");
        request.setCache(discCache);
        // Setting ignoreCache to false lets the request use the disk cache passed above.
        request.ignoreCache = false;
        request.execute();
      } catch (Exception e) {
        request = null;
      }
      return request;
    }

    @Override protected void onPostExecute(ApiRequest apiRequest) {
      try {
        // The loading view is hidden before the response is checked, so a failed or non-200
        // request leaves an empty list rather than a spinner.
        reference.get().loadingImage.setVisibility(View.GONE);
        if (apiRequest != null && apiRequest.getResponseCode() == 200) {
          JSONObject response = apiRequest.getJSONResponse();
          reference.get().updateAreaPrefectureList(response);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
