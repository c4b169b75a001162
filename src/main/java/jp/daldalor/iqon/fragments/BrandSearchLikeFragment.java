/*
 * Lists the brands the session user has liked. onCreateView binds the views, shows the loader,
 * queues a Retrofit listFavoriteBrand call for the session user id and returns the view before any
 * result arrives. On success the callback fills the adapter through Brand.formatBrandList, or
 * shows a no-likes message when "results" is absent or null. On failure it shows a fetch-error
 * message. onDestroyView unbinds the views and onDestroy drops the adapter and session, so a late
 * callback stops at its null check.
 */
package jp.daldalor.iqon.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.BrandListAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.BrandListType;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.models.Brand;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Brand Like Fragment
 */
public class BrandSearchLikeFragment extends Fragment {

  @BindView(R.id.loading) RelativeLayout loading;

  @BindView(R.id.alert_message) AppCompatTextView alertMessage;
  @BindView(R.id.recycler_view) RecyclerView recyclerView;

  private BrandListAdapter brandListAdapter;

  private Unbinder unbinder;
  private UserSession userSession;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    userSession = new UserSession(this.getActivity().getApplicationContext());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.brand_search_layout, null);
    unbinder = ButterKnife.bind(this, view);
    brandListAdapter = new BrandListAdapter(new ArrayList<>(), getActivity(), BrandListType.SEARCH_LIKE);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setAdapter(brandListAdapter);
    loading.setVisibility(View.VISIBLE);
    UserService userService = new RetrofitApiClient.Builder().build().createService(UserService.class);
    Call<JSONObject> call = userService.listFavoriteBrand(userSession.getUserId());
    Callback<JSONObject> callback = new Callback<JSONObject>() {
      @Override
      public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // loading becomes null once onDestroyView unbinds the views, and brandListAdapter once
        // onDestroy clears it. Either means the screen is gone.
        if (loading == null || brandListAdapter == null) {
          return;
        }
        if (loading.getVisibility() == View.VISIBLE) {
          loading.setVisibility(View.GONE);
        }

        if (response.isSuccessful()) {
          try {
            JSONObject jsonObject = response.body();
            // A missing or JSON-null "results" hides the list and shows the no-likes message
            // instead.
            if (!jsonObject.isNull("results")) {
              JSONArray result = jsonObject.getJSONArray("results");
              ArrayList<Brand> list = new ArrayList<Brand>();

              // formatBrandList fills the list from the JSON array, given the session, before the
              // rows are added to the adapter in one call.
              Brand.formatBrandList(result, list, userSession);
              brandListAdapter.addAll(list);
            } else {
              recyclerView.setVisibility(View.GONE);
              alertMessage.setVisibility(View.VISIBLE);
              alertMessage.setText(R.string.brand_search_no_like);
            }
          } catch (Exception e) {
            // A parse error is only logged; the loader is hidden, the list stays empty and no
            // message is shown.
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onFailure(Call<JSONObject> call, Throwable t) {
        // The failure message is shown only while the views are still bound.
        if (loading != null) {
          loading.setVisibility(View.GONE);
          alertMessage.setVisibility(View.VISIBLE);
          alertMessage.setText(R.string.failed_fetch_data);
        }
      }
    };

    call.enqueue(callback);
    return view;
  }

  @Override
  public void onDestroy() {
    // Clearing these references makes a callback that arrives after destruction return early at
    // its null check.
    userSession = null;
    brandListAdapter = null;
    super.onDestroy();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
  }
}
