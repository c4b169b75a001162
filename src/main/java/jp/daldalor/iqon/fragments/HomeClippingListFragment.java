/*
 * Shows one tab of paged clippings in a swipe-to-refresh list, with a video-ad header on the NEW
 * tab and native ad rows mixed in. onCreateView builds the adapter and scroll listener, then
 * requests page 1. The scroll listener asks for later pages, and loadClipping picks the service
 * call by listType and keeps it in pendingCall. The fragment receives each response itself:
 * onResponse and onFailure end the loading state through finishLoading, and onResponse then adds
 * rows. A pull to refresh cancels the pending call, clears the adapter, resets the scroll listener
 * and starts again from page 1.
 */
package jp.daldalor.iqon.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ad.AdException;
import jp.daldalor.iqon.ad.Controller;
import jp.daldalor.iqon.ad.OnLoadListener;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.adapters.ClippingListAdapter;
import jp.daldalor.iqon.api.ClippingService;
import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.HomeClippingListType;
import jp.daldalor.iqon.enums.HomeTab;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.AdUtil;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Clipping;
import jp.daldalor.iqon.ui.EdgeToEdgeItemDecoration;
import jp.daldalor.iqon.ui.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeClippingListFragment extends Fragment
    implements SwipeRefreshLayout.OnRefreshListener, Callback<JSONObject>, HomeListInterface {

  @BindDimen(R.dimen.unit_margin)
  int unitMargin;
  @BindDimen(R.dimen.card_elevation)
  int cardElevation;
  @BindDimen(R.dimen.home_list_refresh_offset_start)
  int homeListRefreshOffsetStart;
  @BindDimen(R.dimen.home_list_refresh_offset_end)
  int homeListRefreshOffsetEnd;
  @BindView(R.id.loading)
  RelativeLayout loading;
  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;
  @BindView(R.id.swipe_refresh_layout)
  SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Defaults to NEW and is replaced from the TYPE argument in onCreateView. It selects the
   * endpoint and filter, the ad position rule and the ad placement.
   */
  private HomeClippingListType listType = HomeClippingListType.NEW;
  private ClippingListAdapter adapter;
  private EndlessScrollListener endlessScrollListener;
  /**
   * Kept from onCreateView so onResponse can inflate the header row later.
   */
  private LayoutInflater inflater;
  /**
   * Progress row of the most recent request only. A newer loadClipping overwrites it, and
   * finishLoading removes whichever one is stored.
   */
  private ProgressStub progressStub;
  private ClippingService service;
  private UserSession userSession;
  private Unbinder unbinder;
  /**
   * The latest enqueued request, cancelled by onRefresh. Earlier calls are no longer reachable
   * once it is replaced.
   */
  private Call<JSONObject> pendingCall;

  public HomeClippingListFragment() {
    // Do nothing.
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    userSession = new UserSession(getActivity().getApplicationContext());
    // Created once per fragment instance and reused for every page and every refresh.
    service =
        new RetrofitApiClient.Builder().build().createService(ClippingService.class);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    // ParentのActivity, Fragmentを取得
    this.inflater = inflater;
    // Both casts require this fragment to sit in a HomeActivity and inside a HomeClippingFragment.
    // The scroll callbacks below use them to hide and show the bottom button and the pill tabs.
    final HomeActivity activity = (HomeActivity) getActivity();
    final HomeClippingFragment fragment = (HomeClippingFragment) getParentFragment();

    // ViewをInflateする
    RelativeLayout homeFragment =
        (RelativeLayout) inflater.inflate(R.layout.home_clipping_list, null);

    // 内包しているViewをButterKnifeする
    unbinder = ButterKnife.bind(this, homeFragment);

    // Argumentsをセットする
    Bundle arguments = getArguments();
    if (arguments != null) {
      listType = (HomeClippingListType)arguments.getSerializable("TYPE");
    }

    // 計測のPVを送信
    HashMap<String, String> map = new HashMap<>();
    map.put("tab", listType.toString().toLowerCase());
    Logger.publishPv("/home/clipping/", userSession.getUserId(),
        map);

    // RecyclerView の各項目で使うAdapter
    adapter = new ClippingListAdapter(getActivity(),
        new ArrayList<>(), "home");
    adapter.setHomeClippingListType(listType);

    // RecyclerViewのLayoutとオプションの設定
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

    // The listener supplies the page number for each further load. Scrolling down hides the
    // activity's bottom button and the parent's pill tabs, and scrolling up shows them again.
    endlessScrollListener = new EndlessScrollListener(3, layoutManager) {
      @Override
      public void onLoadMore(int current_page) {
        loadClipping(current_page);
      }

      @Override
      public void onScrollDown() {
        activity.hideBottomButton();
        fragment.hidePillTab();
      }

      @Override
      public void onScrollUp() {
        activity.showBottomButton();
        fragment.showPillTab();
      }
    };

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(endlessScrollListener);

    recyclerView.addItemDecoration(new EdgeToEdgeItemDecoration(unitMargin, cardElevation));

    recyclerView.setAdapter(adapter);

    swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
    swipeRefreshLayout.setProgressViewOffset(false, homeListRefreshOffsetStart, homeListRefreshOffsetEnd);
    // Pulling the list down calls onRefresh on this fragment.
    swipeRefreshLayout.setOnRefreshListener(this);

    // The overlay stays up until the first page request finishes.
    loading.setVisibility(View.VISIBLE);

    // 最初のクリッピングを読み込む
    loadClipping(1);

    return homeFragment;
  }

  /**
   * クリッピングを読み込み
   */
  private void loadClipping(int current_page) {
    // A progress row is added for every request, including page 1, and its handle is kept for
    // finishLoading.
    progressStub = adapter.addProgressBarArea(current_page);

    // Every type except POPULAR uses the new-clipping endpoint. NEW passes a null filter, and each
    // category tab passes its tab label string as the filter.
    switch (this.listType) {
      case NEW:
        (pendingCall = service.listNewClipping(null, current_page)).enqueue(this);
        break;
      case POPULAR:
        (pendingCall = service.listPopularClipping(current_page)).enqueue(this);
        break;
      case FASHION:
        (pendingCall = service.listNewClipping(getString(R.string.clipping_fashion_tab_label), current_page)).enqueue(this);
        break;
      case IQON_MAGAZINE:
        (pendingCall = service.listNewClipping(getString(R.string.clipping_iqon_magazine_tab_label), current_page)).enqueue(this);
        break;
      case HAIRDO:
        (pendingCall = service.listNewClipping(getString(R.string.clipping_hairdo_tab_label), current_page)).enqueue(this);
        break;
      case MAKEUP:
        (pendingCall = service.listNewClipping(getString(R.string.clipping_makeup_tab_label), current_page)).enqueue(this);
        break;
      case LIFESTYLE:
        (pendingCall = service.listNewClipping(getString(R.string.clipping_lifestyle_tab_label), current_page)).enqueue(this);
        break;
    }
  }

  @Override
  public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
    // Only successful responses add rows to the list.
    if (response.isSuccessful()) {
      try {
        // Loading ends before any parsing, so the spinners stop even if the code below throws.
        finishLoading();

        // 広告をつける
        if (listType == HomeClippingListType.NEW && adapter.getItemCount() == 0) {
          RelativeLayout headerView =
              (RelativeLayout) inflater.inflate(R.layout.home_linear_manager_header_view, null);
          FrameLayout movieAdPlaceholder = (FrameLayout) headerView.findViewById(R.id.movie_ad_placeholder);
          AdUtil.loadFiveAd(getContext(), movieAdPlaceholder, HomeTab.CLIPPING.getSlotId());

          adapter.setHeaderView(headerView);
          // A HeaderStub row holds the header's place, so positions computed later count it.
          adapter.add(new HeaderStub());
        }

        JSONObject jsonObject = response.body();
        // A missing or null results key adds no rows, but loading has still ended.
        if (!jsonObject.isNull("results")) {
          JSONArray jsonArray = jsonObject.getJSONArray("results");
          // クリッピング一覧を処理する
          for (int i = 0; i < jsonArray.length(); i++) {
            // Each item is guarded on its own, so a bad clipping or ad row is skipped and the rest
            // of the page still loads.
            try {
              // The clipping's position is read before any ad row is added. The ad rule is checked
              // against it, and a true result puts the ad row just before this clipping.
              final int position = adapter.getItemCount();

              boolean isShowAd = false;
              // The NEW tab uses the header-aware rule because its list starts with the header
              // row, while other tabs use the plain rule. Both rules also need native ads to be
              // enabled.
              if (listType == HomeClippingListType.NEW) {
                isShowAd = AdFrequency.getInstance().isEnableNativeAd() && AdFrequency.getInstance().shouldShowListAdUsedHeader(position);
              } else {
                isShowAd = AdFrequency.getInstance().isEnableNativeAd() && AdFrequency.getInstance().shouldShowListAd(position);
              }
              if (isShowAd) {
                final AdStub adStub = new AdStub();
                adapter.add(adStub);
                // The stub holds the row until loadAd either replaces it with the ad or removes
                // it.
                loadAd(adStub);
              }

              adapter.add(new Clipping(jsonArray.getJSONObject(i)));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // A non-success response ends loading without adding rows.
      finishLoading();
    }
  }

  /**
   * Removes the stored progress row and hides the first-load overlay and the refresh spinner. The
   * checks skip steps that are already done, and any exception is printed rather than thrown.
   */
  private void finishLoading() {
    try {
      adapter.removeProgressBarArea(progressStub);
      if (loading.getVisibility() == View.VISIBLE) {
        loading.setVisibility(View.GONE);
      }
      if (swipeRefreshLayout.isRefreshing()) {
        swipeRefreshLayout.setRefreshing(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The ad result replaces the stub, wherever it now is, on success. On empty, on failure, or
   * if the controller throws, the stub is removed.
   */
  private void loadAd(final AdStub adStub) {
    // 広告を読み込む
    try {
      // A new controller is made for each ad row, loading the current list type's placement for
      // this user.
      Controller adController = new Controller(getActivity());
      adController.load(this.listType.getAdPlacementId(), new OnLoadListener() {
        @Override
        public void onSucess(Unit unit) {
          try {
            // The index is looked up when the callback runs because rows may have been added or
            // removed since the stub was inserted. An exception from set is caught and printed.
            adapter.set(adapter.getObjects().indexOf(adStub), unit);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onEmpty(String memo) {
          try {
            adapter.remove(adStub);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        @Override
        public void onFailed(String memo) {
          try {
            adapter.remove(adStub);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }, userSession.getUserId());
    } catch (AdException e) {
      e.printStackTrace();
      adapter.remove(adStub);
    }
  }

  @Override
  public void onFailure(Call<JSONObject> call, Throwable t) {
    // Calls are cancelled only by onRefresh, which has already cleared the list and started page
    // 1. Running finishLoading here would remove the new request's progress row and stop the
    // refresh spinner early.
    if (call.isCanceled()) {
      return;
    }
    finishLoading();
  }

  @Override
  public int getMaxVisibleItemPosition() {
    // Delegates to the scroll listener, which exists only after onCreateView has run.
    return this.endlessScrollListener.getMaxVisibleItemPosition();
  }

  @Override
  public void onParentPageSelected() {
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // unbinder is set to null so that a repeated onDestroyView does not unbind twice, which would
    // throw IllegalStateException.
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
  }

  @Override
  public void onRefresh() {
    // Cancelling first keeps the old page's response from adding rows after the clear. Its
    // onFailure then returns early. The scroll listener is reset alongside the cleared list before
    // page 1 is requested again.
    if (pendingCall != null) {
      pendingCall.cancel();
    }
    adapter.clear();
    this.endlessScrollListener.onRefresh();
    loadClipping(1);
  }
}
