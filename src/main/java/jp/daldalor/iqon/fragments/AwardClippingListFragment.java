/*
 * Shows a user's clipping awards in a staggered grid supplied by StaggeredGridBaseFragment.
 * onCreate reads "USER_ID". onCreateView sets the adapter's column count and display width before
 * handing the adapter to the base class, and fetchDataList loads one page of ClippingAward
 * objects. On rotation the columns and width are recomputed, and an empty list gets its empty view
 * rebuilt for the new orientation.
 */
package jp.daldalor.iqon.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.AwardClippingAdapter;
import jp.daldalor.iqon.exceptions.NoMatchException;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.ClippingAward;

import org.json.JSONArray;
import org.json.JSONException;

public class AwardClippingListFragment extends StaggeredGridBaseFragment {

  private String userId;
  private AwardClippingAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = this.getArguments();
    userId = args.getString("USER_ID");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_background_color));
    adapter = new AwardClippingAdapter(getActivity(), 0, new ArrayList<>());
    // Columns and width are set before setAdapter so the first layout already uses them.
    setTabletLandScape();
    setAdapter(adapter);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    setTabletLandScape();
    adapter.notifyDataSetChanged();
    // The empty view layout depends on orientation, so it is rebuilt after rotation.
    if (adapter.isEmpty()) {
      onPostDataLoadEmpty();
    }
  }

  private void setTabletLandScape() {
    boolean isLandscape = Util.isLandscape(getActivity());
    boolean isTablet = Util.isTablet(getActivity());
    adapter.setColumnsNum(calcColumnsNum(isLandscape, isTablet));
    adapter.setDisplayWidth(Util.getDisplayMetrics(getContext()).widthPixels);
  }

  /**
   * Tablets use 2 columns in portrait and 3 in landscape; phones use 1 in portrait and 2 in
   * landscape. A phone rotated to landscape gets 2.
   */
  public int calcColumnsNum(boolean isLandscape, boolean isTablet) {
    int columnsNum;
    if (isTablet) {
      columnsNum = 2;
      if (isLandscape) {
        columnsNum = 3;
      }
    } else {
      columnsNum = 2;
      if (!isLandscape) {
        columnsNum = 1;
      }
    }
    return columnsNum;
  }

  @Override
  protected ArrayList<Object> fetchDataList()
      throws NoMatchException, JSONException {

    ArrayList<Object> clippingAwardArrayList = new ArrayList<>();
    ApiRequest apiRequest = new ApiRequest();
    apiRequest.setPath("/v2/user/" + userId + "/awards/clipping/");
    // currentPage comes from the base class paging.
    apiRequest.setParam("page", currentPage);
    apiRequest.execute();

    try {
      // getJSONArray throws when "results" is missing or not an array. The catch below only prints
      // the error, so that case returns an empty list. If a later element fails to parse, the list
      // holds the items parsed before it.
      JSONArray resultsArray = apiRequest.getJSONResponse().getJSONArray("results");

      if (resultsArray != null &&
          resultsArray.length() > 0) {
        for (int i = 0; i < resultsArray.length(); i++) {
          ClippingAward clippingAward = new ClippingAward(resultsArray.getJSONObject(i));
          clippingAwardArrayList.add(clippingAward);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  
    return clippingAwardArrayList;
  }

  @Override
  protected void onPostDataLoadEmpty() {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // Landscape shows three text lines filling the area; portrait shows a full-size no-award image
    // layout.
    if (Util.isLandscape(getActivity().getApplicationContext())) {
      LinearLayout noMatchLayout = (LinearLayout) inflater.inflate(R.layout.award_no_match_text, null);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.MATCH_PARENT
      );
      noMatchLayout.setLayoutParams(lp);

      TextView line1TextView = (TextView) noMatchLayout.findViewById(R.id.empty_text_line_1);
      TextView line2TextView = (TextView) noMatchLayout.findViewById(R.id.empty_text_line_2);
      TextView line3TextView = (TextView) noMatchLayout.findViewById(R.id.empty_text_line_3);
      line1TextView.setText(R.string.award_empty_clipping_line_1);
      line2TextView.setText(R.string.award_empty_clipping_line_2);
      line3TextView.setText(R.string.award_empty_clipping_line_3);

      showCustomErrorView(noMatchLayout);
    } else {
      RelativeLayout noMatchLayout = (RelativeLayout) inflater.inflate(R.layout.award_list_no_match, null);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.MATCH_PARENT
      );
      noMatchLayout.setLayoutParams(lp);

      ImageView imageView = (ImageView) noMatchLayout.findViewById(R.id.no_match_image);
      imageView.setImageResource(R.drawable.no_award_clipping);

      showCustomErrorView(noMatchLayout);
    }
  }
}
