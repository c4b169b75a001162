/*
 * Shows an item ranking for one top-level category, passed in the launching intent, with a toolbar
 * spinner that narrows it to a sub category. onCreate starts a background task that fetches the
 * sub categories through a disk-cached API request, and the task's onPostExecute builds the
 * spinner; each selection swaps a ranking list fragment into the container. While resumed, the
 * activity listens on the shared event bus: an add-collection event briefly shows a bottom button
 * that opens a collection picker dialog, and a dismiss event with a new selection shows a
 * snackbar.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.AddCollectionEvent;
import jp.daldalor.iqon.events.CollectionSelectDialogDismissEvent;
import jp.daldalor.iqon.fragments.CollectionSelectDialogFragment;
import jp.daldalor.iqon.fragments.ItemRankingCategoryListFragment;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.CollectionUtil;
import jp.daldalor.iqon.libs.DiscCache;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankingCategoryActivity extends AppCompatActivity {
  /**
   * Static, so one handler serves every instance of this activity;
   * removeCallbacksAndMessages(null) here clears all pending show/hide runnables, including ones
   * another instance posted.
   */
  private static Handler handler = new Handler();
  private ActionBar actionBar;
  private UserSession userSession;
  /**
   * Read by the background task and sent as category_id1; also the fragment argument for spinner
   * position 0.
   */
  private String categoryId1;
  private String categoryName;
  private LayoutInflater inflater;
  private String collectionItemId;
  /**
   * True from the moment an add-collection event schedules the button until the hide runnable
   * runs; onResume resets it.
   */
  private boolean isShownCollectionButton = false;

  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.add_collection_button)
  AppCompatTextView addCollectionButton;
  private CompositeDisposable compositeDisposable;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ranking_category);
    ButterKnife.bind(this);
    userSession = new UserSession(getApplicationContext());

    Intent intent = getIntent();
    categoryId1 = intent.getStringExtra("CATEGORY");
    categoryName = intent.getStringExtra("CATEGORY_NAME");

    Logger.publishPv("/ranking/category/", userSession.getUserId());

    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle("");
    }

    // If the activity is collected before doInBackground runs, reference.get() returns null and
    // the resulting exception is caught, so the task yields an empty list.
    ItemSearchCategoryUpdateTask categoryUpdateTask = new ItemSearchCategoryUpdateTask(this);
    categoryUpdateTask.execute();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (toolbar != null) {
      Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    isShownCollectionButton = false;
    // A fresh container on each resume, since the one disposed in onPause discards anything added
    // to it later.
    compositeDisposable = new CompositeDisposable();
    // Events are delivered on the main thread because both handlers touch views.
    compositeDisposable.add(RxBusProvider.getInstance().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(busEvent -> {
      if (busEvent instanceof AddCollectionEvent) {
        receiveAddCollectionEvent((AddCollectionEvent) busEvent);
      }
      if (busEvent instanceof CollectionSelectDialogDismissEvent) {
        CollectionSelectDialogDismissEvent event = (CollectionSelectDialogDismissEvent) busEvent;
        if (event.isNewlySelected()) {
          showSnackbar(R.string.added_to_collection_message);
        }
      }
    }));
  }

  @Override
  protected void onPause() {
    // Pending runnables are dropped, so a button scheduled to appear will not show after resuming;
    // a visible one is hidden right away.
    handler.removeCallbacksAndMessages(null);
    if (addCollectionButton.getVisibility() == View.VISIBLE) {
      addCollectionButton.setVisibility(View.GONE);
      Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_exit);
    }
    // Ends the bus subscription so events arriving while paused are not handled.
    compositeDisposable.dispose();
    super.onPause();
  }

  private void receiveAddCollectionEvent(AddCollectionEvent event) {
    collectionItemId = event.getId();
    // A button already shown or scheduled for an earlier item is hidden first, restarting the
    // cycle for the newest item id.
    if (isShownCollectionButton == true) {
      addCollectionButton.setVisibility(View.GONE);
      Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_exit);
    }
    isShownCollectionButton = true;
    // Clearing pending callbacks means only the latest event's show/hide pair runs; otherwise an
    // older hide could cut the new button short.
    handler.removeCallbacksAndMessages(null);
    // Show the button after a short delay, then hide it again after it has been visible for a while
    handler.postDelayed(() -> {
      addCollectionButton.setVisibility(View.VISIBLE);
      Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_enter);
      handler.postDelayed(() -> {
        isShownCollectionButton = false;
        addCollectionButton.setVisibility(View.GONE);
        Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_exit);
      }, CollectionUtil.SHOW_BOTTOM_BUTTON_DURATION);
    }, CollectionUtil.ENTER_BOTTOM_BUTTON_DURATION);
  }

  @OnClick(R.id.add_collection_button)
  public void onClickAddCollectionButton() {
    Bundle args = new Bundle();
    // The id from the most recent add-collection event, or null if none arrived in this instance.
    args.putString("item_id", collectionItemId);
    args.putString("from", "ranking_category");
    CollectionSelectDialogFragment fragment = new CollectionSelectDialogFragment();
    fragment.setArguments(args);
    fragment.show(getSupportFragmentManager(), "collection_select");
  }

  public void showSnackbar(@StringRes int stringResId) {
    Snackbar.make(findViewById(android.R.id.content), stringResId, Snackbar.LENGTH_LONG).show();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    actionBar = null;
    userSession = null;
    categoryId1 = null;
    categoryName = null;

    Util.cleanupViewFromActivity(this);

    System.gc();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        break;
    }

    // Returns true for every item, including ones not handled above.
    return true;
  }

  private void changeFragment(Fragment f) {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.replace(R.id.fragment_container, f);
    // commit() would throw if the spinner selection arrives after the activity saved its state;
    // this variant commits anyway, and the transaction is then not part of the saved state.
    ft.commitAllowingStateLoss();
  }

  /**
   * Static with a weak reference, so a running task does not keep the activity alive.
   * categoryPosMap is filled in onPostExecute and read by the spinner listener it creates.
   */
  public static class ItemSearchCategoryUpdateTask extends AsyncTask<Void, Void, ArrayList<ItemSearchIndexRow>> {
    private WeakReference<RankingCategoryActivity> reference;
    // Sub category ids, indexed by spinner position minus one
    private ArrayList<String> categoryPosMap;

    public ItemSearchCategoryUpdateTask(RankingCategoryActivity reference) {
      this.reference = new WeakReference<>(reference);
      this.categoryPosMap = new ArrayList<>();
    }

    @Override
    public ArrayList<ItemSearchIndexRow> doInBackground(Void... params) {
      ArrayList<ItemSearchIndexRow> itemSearchIndexRows = new ArrayList<>();

      try {
        ApiRequest apiRequest = new ApiRequest();
        DiscCache discCache = new DiscCache(reference.get().getApplicationContext());
        apiRequest.setPath("item/category_top");
        apiRequest.setCache(discCache);
        // Allows a cached response from DiscCache to be used instead of a fresh request.
        apiRequest.ignoreCache = false;
        apiRequest.setParam("category_id1", reference.get().categoryId1);
        apiRequest.execute();
        JSONArray results = apiRequest.getJSONResponse().getJSONArray("results");

        JSONObject itemSearchIndexRowData;
        ItemSearchIndexRow itemSearchIndexRow;

        // A missing category field throws to the outer catch, which stops parsing but keeps the
        // rows already added.
        for (int i = 0; i < results.length(); i++) {
          itemSearchIndexRowData = (JSONObject) results.get(i);

          itemSearchIndexRow = new ItemSearchIndexRow();
          itemSearchIndexRow.categoryIdString = itemSearchIndexRowData.getString("category_id2");
          itemSearchIndexRow.jpLabelString = itemSearchIndexRowData.getString("category_name");
          itemSearchIndexRow.enLabelString = itemSearchIndexRowData.getString("category_name_english");
          try {
            // getInt throws when item_id is absent or not numeric; such a row is skipped, so the
            // spinner lists only sub categories that carry an item id.
            itemSearchIndexRow.itemIdString = String.valueOf(itemSearchIndexRowData.getInt("item_id"));
          } catch (Exception e) {
            continue;
          }

          itemSearchIndexRows.add(itemSearchIndexRow);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      return itemSearchIndexRows;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemSearchIndexRow> itemSearchIndexRows) {
      try {
        Iterator<ItemSearchIndexRow> iterator = itemSearchIndexRows.iterator();
        ArrayList<String> categoryArrayList = new ArrayList<>();

        // Spinner position 0 is the whole top category, labelled with its passed name or the "all"
        // string.
        if (reference.get().categoryName != null) {
          categoryArrayList.add(reference.get().categoryName);
        } else {
          categoryArrayList.add(reference.get().getString(R.string.all));
        }

        ItemSearchIndexRow data;
        while (iterator.hasNext()) {
          data = iterator.next();
          categoryArrayList.add(data.jpLabelString);
          // Keeps the spinner and categoryPosMap aligned with an offset of one: for results A and
          // B the spinner shows [name, A, B], and picking position 2 reads categoryPosMap.get(1),
          // B's sub category id.
          categoryPosMap.add(data.categoryIdString);
        }

        // The spinner takes the title's place in the toolbar.
        reference.get().actionBar.setDisplayShowTitleEnabled(false);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(reference.get().getApplicationContext(), R.layout.custom_spinner, categoryArrayList);
        adapter.setDropDownViewResource(R.layout.custom_spinner_dropdown);

        Spinner spinner = (Spinner) reference.get().inflater.inflate(R.layout.toolbar_spinner, null);
        // A Spinner reports its initial position 0 once laid out, so this listener also loads the
        // first list, using CATEGORY_ID1.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
          @Override
          public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position, long id) {
            Logger.publishEvent("/ranking/category/filter/sub_category/", reference.get().userSession.getUserId());
            Fragment fragment = new ItemRankingCategoryListFragment();
            Bundle args = new Bundle();
            // The fragment receives exactly one of CATEGORY_ID1 or CATEGORY_ID2, never both.
            if (position == 0) {
              args.putString("CATEGORY_ID1", reference.get().categoryId1);
            } else {
              args.putString("CATEGORY_ID2", categoryPosMap.get(position - 1));
            }
            fragment.setArguments(args);
            reference.get().changeFragment(fragment);
          }

          @Override
          public void onNothingSelected(AdapterView<?> adapterView) {
          }
        });
        spinner.setAdapter(adapter);

        // Failures here, such as fields nulled by onDestroy, are caught below, leaving the toolbar
        // without a spinner.
        reference.get().toolbar.addView(spinner);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Holder for one parsed result row; the spinner uses only the Japanese label and the sub
   * category id.
   */
  private static class ItemSearchIndexRow {
    public String categoryIdString;
    public String jpLabelString;
    public String enLabelString;
    public String itemIdString;
  }
}
