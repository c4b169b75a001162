/*
 * Lists a user's best-answer asks in a RecyclerView with endless paging and pull-to-refresh.
 * onCreateView binds the views, reads "USER_ID" and requests page 1, and the scroll listener
 * requests later pages through loadAsk. loadAsk adds a progress placeholder, enqueues a Retrofit
 * call, and on success appends Ask rows or shows the empty view. currentCall holds only the latest
 * call, which onRefresh cancels before clearing the list and restarting at page 1. The service is
 * created in onCreate, before any call.
 */
package jp.daldalor.iqon.fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.AskListAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.ui.EdgeToEdgeItemDecoration;
import jp.daldalor.iqon.ui.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AwardAskListFragment extends Fragment
    implements SwipeRefreshLayout.OnRefreshListener {

  /**
   * Valid between ButterKnife.bind in onCreateView and unbind in onDestroyView.
   */
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.loading) RelativeLayout loading;
  @BindView(R.id.empty_view) RelativeLayout emptyView;
  @BindView(R.id.empty_image) AppCompatImageView emptyImage;
  @BindView(R.id.empty_message) AppCompatTextView emptyMessage;

  @BindDimen(R.dimen.unit_margin) int unitMargin;
  @BindDimen(R.dimen.card_elevation) int cardElevation;

  private String userId;
  private UserService service;
  private Unbinder unbinder;
  private AskListAdapter adapter;
  private EndlessScrollListener endlessScrollListener;
  /**
   * Only the most recent request is kept; earlier page requests still in flight are not tracked.
   */
  private Call<JSONObject> currentCall;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    service = new RetrofitApiClient.Builder().build().createService(UserService.class);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.award_ask_list, null);
    unbinder = ButterKnife.bind(this, view);

    userId = getArguments().getString("USER_ID");
    adapter = new AskListAdapter(getActivity(), new ArrayList<>());

    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    endlessScrollListener = new EndlessScrollListener(3, layoutManager) {
      // Only onLoadMore acts; the scroll-direction callbacks are left empty.
      @Override
      public void onScrollUp() {

      }

      @Override
      public void onScrollDown() {

      }

      @Override
      public void onLoadMore(int page) {
        loadAsk(page);
      }
    };

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(endlessScrollListener);
    recyclerView.addItemDecoration(new EdgeToEdgeItemDecoration(unitMargin, cardElevation));
    recyclerView.setAdapter(adapter);

    swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
    swipeRefreshLayout.setOnRefreshListener(this);
    // Full-screen loader for the first page, hidden on the first response or failure.
    loading.setVisibility(View.VISIBLE);
    loadAsk(1);
    return view;
  }

  private void loadAsk(int page) {
    // Each page gets its own placeholder row, and the returned stub identifies which one to remove
    // when this call finishes.
    ProgressStub progressStub = adapter.addProgressBarArea(page);
    Call<JSONObject> call = service.listBestAnswerAsk(userId, page);
    currentCall = call;
    call.enqueue(new Callback<JSONObject>() {
      @Override
      public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        if (response.isSuccessful()) {
          try {
            adapter.removeProgressBarArea(progressStub);
            if (loading.getVisibility() == View.VISIBLE) {
              loading.setVisibility(View.GONE);
            }
            if (swipeRefreshLayout.isRefreshing()) {
              swipeRefreshLayout.setRefreshing(false);
            }
            JSONObject jsonObject = response.body();
            // isNull is true for a missing key as well as JSON null. The empty view shows only for
            // page 1, so a later page without results just leaves the list as it is.
            if (!jsonObject.isNull("results")) {
              emptyView.setVisibility(View.GONE);
              JSONArray jsonArray = jsonObject.getJSONArray("results");
              for (int i = 0; i < jsonArray.length(); i++) {
                // A malformed item is skipped; the remaining items are still added.
                try {
                  adapter.add(new Ask(jsonArray.getJSONObject(i)));
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            } else {
              if (page <= 1) {
                emptyView.setVisibility(View.VISIBLE);
                updateEmptyView();
              }
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        } else {
          // A non-success HTTP response removes the placeholder and stops both spinners without
          // touching the list.
          endLoading(progressStub);
        }
      }

      @Override
      public void onFailure(Call<JSONObject> call, Throwable t) {
        // A call cancelled by onRefresh returns early, so it cannot stop the spinner of the reload
        // that replaced it.
        if (call.isCanceled()) {
          return;
        }
        endLoading(progressStub);
      }
    });
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The empty layout differs by orientation, so it is rebuilt only when currently shown.
    if (emptyView.getVisibility() == View.VISIBLE) {
      updateEmptyView();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
  }

  @Override
  public void onRefresh() {
    if (currentCall != null) {
      currentCall.cancel();
    }
    // Clears rows and resets the scroll listener's paging before reloading page 1.
    adapter.clear();
    endlessScrollListener.onRefresh();
    loadAsk(1);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    service = null;
    userId = null;
    adapter = null;
    endlessScrollListener = null;
  }

  private void endLoading(ProgressStub progressStub) {
    // Guards callbacks that arrive after onDestroy cleared adapter or unbind cleared the bound
    // views.
    if (adapter == null || loading == null) {
      return;
    }
    adapter.removeProgressBarArea(progressStub);
    loading.setVisibility(View.GONE);
    swipeRefreshLayout.setRefreshing(false);
  }

  private void updateEmptyView() {
    // Landscape shows only the message on white; portrait shows only the image on the common
    // background.
    if (Util.isLandscape(getActivity().getApplicationContext())) {
      emptyView.setBackgroundColor(Color.WHITE);
      emptyMessage.setVisibility(View.VISIBLE);
      emptyImage.setVisibility(View.GONE);
    } else {
      emptyView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.common_background_color));
      emptyMessage.setVisibility(View.GONE);
      emptyImage.setVisibility(View.VISIBLE);
    }
  }
}
