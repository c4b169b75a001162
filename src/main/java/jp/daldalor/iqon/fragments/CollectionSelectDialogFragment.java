/*
 * Shows a dialog that lets the user put the item given by the ITEM_ID argument into their
 * collections, with paging only for premium users. onCreateDialog binds the views, reads FROM and
 * ITEM_ID, logs a page view, builds the API service and starts a premium check. When the check
 * answers in onResponse, the adapter is built and the first page is loaded. While the fragment is
 * resumed it listens on the Rx bus for refresh, purchase-popup and selection events. Selection
 * results are collected in newlySelectedMap, and both the dismiss path and the cancel path post a
 * dismiss event that says whether any collection ended up selected.
 */
package jp.daldalor.iqon.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.daldalor.iqon.IabSubscriptionActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.CollectionSelectAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.events.CollectionSelectDialogDismissEvent;
import jp.daldalor.iqon.events.CollectionSelectIabPopupEvent;
import jp.daldalor.iqon.events.CollectionSelectedEvent;
import jp.daldalor.iqon.events.RefreshCollectionListEvent;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.collection.CollectionResponse;
import jp.daldalor.iqon.tasks.CheckPremiumTask;
import jp.daldalor.iqon.ui.EndlessScrollListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionSelectDialogFragment extends DialogFragment
    implements CheckPremiumTask.AsyncTaskCallback {

  public static final String FROM = "from";
  public static final String ITEM_ID = "item_id";
  private Unbinder unbinder;
  /**
   * Keyed by collection id and holding the last selected state from each successful
   * CollectionSelectedEvent; a later event for the same id overwrites the earlier one, so
   * selecting and then deselecting leaves false.
   */
  private SparseArrayCompat<Boolean> newlySelectedMap;

  @BindView(R.id.dialog_root)
  RelativeLayout dialogRoot;
  @BindView(R.id.loading)
  RelativeLayout loading;
  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;

  private UserSession userSession;
  private UserService service;

  private CollectionSelectAdapter adapter;

  private String from;
  private String itemId;
  private boolean isPremium;

  private CompositeDisposable compositeDisposable;

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getActivity(), R.style.iQON_CustomDialog);
    dialog.setContentView(R.layout.collection_select_dialog);

    // Views live in the dialog's window, so they are bound there, and this must happen before
    // adjustDialogSize and buildCollectionList touch dialogRoot and loading.
    unbinder = ButterKnife.bind(this, dialog.getWindow().getDecorView());

    userSession = new UserSession(getContext());
    newlySelectedMap = new SparseArrayCompat<>();

    adjustDialogSize();

    // The fragment must be created with arguments, since getString is called on the bundle without
    // a null check.
    Bundle arg = getArguments();
    from = arg.getString(FROM);
    itemId = arg.getString(ITEM_ID);

    HashMap<String, String> loggerParam = new HashMap<>();
    loggerParam.put(FROM, from);
    Logger.publishPv("/collection_select_dialog/", userSession.getUserId(), loggerParam);

    RetrofitApiClient client = new RetrofitApiClient.Builder()
        .withGson()
        .build();
    service = client.createService(UserService.class);

    buildCollectionList();

    return dialog;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    adjustDialogSize();
  }

  /**
   * Converts a fixed dp height to pixels for dialogRoot: 280 dp for a phone in landscape and 432
   * dp otherwise, so at density 2.0 the height is 560 or 864 px.
   */
  private void adjustDialogSize() {
    DisplayMetrics dm = Util.getDisplayMetrics(getContext());
    float density = dm.density;

    ViewGroup.LayoutParams params = dialogRoot.getLayoutParams();
    if (Util.isLandscape(getContext()) && !Util.isTablet(getContext())) {
      params.height = (int) (280 * density);
    } else {
      params.height = (int) (432 * density);
    }
  }

  /**
   * The list is built only in the premium callback, so isPremium is known before the first page is
   * requested; refresh events and a successful purchase result come back through here as well.
   */
  private void buildCollectionList() {
    loading.setVisibility(View.VISIBLE);
    CheckPremiumTask task = new CheckPremiumTask(userSession, this);
    task.execute();
  }

  @Override
  public void onResponse(boolean premium) {
    isPremium = premium;
    // Each call creates a new adapter with a header row first, replacing the earlier list, so
    // collection rows always follow the header.
    adapter = new CollectionSelectAdapter(new ArrayList<>(), getContext(), itemId, isPremium, from);
    adapter.add(new HeaderStub());

    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    EndlessScrollListener endlessScrollListener = new EndlessScrollListener(3, layoutManager) {
      @Override
      public void onLoadMore(int page) {
        loadCollection(page);
      }

      @Override
      public void onScrollUp() {
        // do nothing
      }

      @Override
      public void onScrollDown() {
        // do nothing
      }
    };

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(endlessScrollListener);
    recyclerView.setAdapter(adapter);

    loading.setVisibility(View.GONE);
    loadCollection(1);
  }

  /**
   * Free users only ever request page 1, so scrolling further issues no call; premium users can
   * request any page.
   */
  private void loadCollection(int page) {
    // 無料ユーザでページ移動不可
    if (isPremium || page <= 1) {
      service.listCollections(userSession.getUserId(), page, itemId)
          .enqueue(new Callback<CollectionResponse>() {
            @Override
            public void onResponse(Call<CollectionResponse> call,
                Response<CollectionResponse> response) {
              // An unsuccessful response or null results leaves the list unchanged, and network
              // failures are ignored as well.
              if (response.isSuccessful() && response.body().results != null) {
                List<CollectionResponse.Collection> collectionList = response.body().results;

                // 無料会員の制限は5件
                if (!isPremium) {
                  // Free users see at most the first 5 collections of the page: with 8 results,
                  // rows 1 to 5 are added and the rest are dropped.
                  int count = 0;
                  for (CollectionResponse.Collection collection : collectionList) {
                    if (count < 5) {
                      adapter.add(collection);
                      count++;
                    } else {
                      break;
                    }
                  }
                } else {
                  adapter.addAll(collectionList);
                }
              }
            }

            @Override
            public void onFailure(Call<CollectionResponse> call, Throwable t) {
              // do nothing
            }
          });
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // A fresh CompositeDisposable is needed because onPause disposes the previous one, so bus
    // events reach this fragment only through the subscription held between onResume and onPause.
    compositeDisposable = new CompositeDisposable();
    compositeDisposable.add(
        RxBusProvider.getInstance()
            .toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(obj -> {
              if (obj instanceof RefreshCollectionListEvent) {
                buildCollectionList();
              }

              if (obj instanceof CollectionSelectIabPopupEvent) {
                IabSubscriptionActivity.startForResult(this, "collection_create", false);
              }

              if (obj instanceof CollectionSelectedEvent) {
                CollectionSelectedEvent event = (CollectionSelectedEvent) obj;
                putSelectionState(event);
              }
            }));
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The list is rebuilt only when request 777 returns RESULT_OK, so a cancelled purchase leaves
    // the list as it is.
    if (requestCode == 777 && resultCode == Activity.RESULT_OK) {
      buildCollectionList();
    }
  }

  @Override
  public void onPause() {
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

  @OnClick(R.id.dialog_button)
  public void onClickDialogButton() {
    dismiss();
  }

  private void putSelectionState(CollectionSelectedEvent event) {
    // Failed selection events are ignored, so the map only holds states that succeeded.
    if (event.isSuccess()) {
      newlySelectedMap.put(event.getCollectionId(), event.isSelected());
    }
  }

  /**
   * Returns true as soon as any entry is true; an empty map or one holding only false values gives
   * false.
   */
  private boolean checkSelected() {
    boolean isSelected = false;
    for (int i = 0, l = newlySelectedMap.size(); i < l; i++) {
      int key = newlySelectedMap.keyAt(i);
      if (newlySelectedMap.get(key, false)) {
        isSelected = true;
        break;
      }
    }
    return isSelected;
  }

  @Override
  public void dismiss() {
    CollectionSelectDialogDismissEvent event = new CollectionSelectDialogDismissEvent();
    event.setNewlySelected(checkSelected());
    RxBusProvider.getInstance().send(event);
    super.dismiss();
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    CollectionSelectDialogDismissEvent event = new CollectionSelectDialogDismissEvent();
    event.setNewlySelected(checkSelected());
    RxBusProvider.getInstance().send(event);
    super.onCancel(dialog);
  }
}
