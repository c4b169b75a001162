/*
 * Shows a user's contest awards in a staggered grid and fills in the hooks of the staggered grid
 * base class. onCreate reads the user id from the arguments. onCreateView configures a fresh
 * adapter before handing it to the base. fetchDataList turns one page of the award API's "results"
 * into ContestAward objects. The column count and display width are recomputed on every
 * configuration change. When nothing is loaded, onPostDataLoadEmpty swaps in an empty-state view:
 * three text lines in landscape, an image in portrait.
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
import jp.daldalor.iqon.adapters.AwardContestAdapter;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.ContestAward;

import org.json.JSONArray;
import org.json.JSONException;

public class AwardContestListFragment extends StaggeredGridBaseFragment {
  private String userId;

  private AwardContestAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fragment must be created with a "USER_ID" string argument; fetchDataList splices it into
    // the request path.
    userId = getArguments().getString("USER_ID");
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setBackgroundColor(ContextCompat.getColor(getContext(), R.color.common_background_color));
    // The adapter starts empty and must exist before setTabletLandScape runs, because that method
    // writes the column count and width into it.
    adapter = new AwardContestAdapter(getActivity(), 0,new ArrayList<>());
    // Configuring the adapter before setAdapter and super.onCreateView means it already knows its
    // layout when the base receives it.
    setTabletLandScape();
    setAdapter(adapter);
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rotation changes both the column count and the screen width, so the adapter is reconfigured
    // and then told to redraw.
    setTabletLandScape();
    adapter.notifyDataSetChanged();
    // The empty-state view depends on orientation, so it is rebuilt after rotation whenever the
    // list is still empty.
    if (adapter.isEmpty()) {
      onPostDataLoadEmpty();
    }
  }

  private void setTabletLandScape() {
    boolean isLandscape = Util.isLandscape(getActivity());
    boolean isTablet = Util.isTablet(getActivity());
    // Example: a phone in landscape gets calcColumnsNum(true, false) = 2; a tablet in portrait
    // gets 2; a tablet in landscape gets 3.
    adapter.setColumnsNum(calcColumnsNum(isLandscape, isTablet));
    adapter.setDisplayWidth(Util.getDisplayMetrics(getContext()).widthPixels);
  }

  /**
   * Tablets get 2 columns in portrait and 3 in landscape. Phones get 1 in portrait and 2 in
   * landscape.
   */
  public int calcColumnsNum(boolean isLandscape, boolean isTablet) {
    if (isTablet) {
      return isLandscape ? 3 : 2;
    } else {
      return isLandscape ? 2 : 1;
    }
  }
  @Override
  protected ArrayList<Object> fetchDataList() {
    ArrayList<Object> contestAwardArrayList = new ArrayList<>();
    ApiRequest apiRequest = new ApiRequest();
    apiRequest.setPath("/v2/user/" + userId + "/awards/contest/");
    // currentPage comes from the base class, so each call fetches the page the base is currently
    // on.
    apiRequest.setParam("page", currentPage);
    // The response is read immediately after execute(), with no callback in between.
    apiRequest.execute();

    try {
      // A missing "results" key throws JSONException, which is caught below. A failure partway
      // through the loop still returns the awards parsed before it.
      JSONArray resultsArray = apiRequest.getJSONResponse().getJSONArray("results");
      if (resultsArray != null && resultsArray.length() > 0) {
        for (int i = 0; i < resultsArray.length(); i++) {
          ContestAward contestAward = new ContestAward(resultsArray.getJSONObject(i));
          contestAwardArrayList.add(contestAward);
        }
      }
    } catch (JSONException jsonException) {
      jsonException.printStackTrace();
    }
    return contestAwardArrayList;
  }

  @Override
  protected void onPostDataLoadEmpty() {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    // Landscape shows the three-line text layout; portrait shows the image layout with the
    // contest-specific picture.
    if (Util.isLandscape(getActivity().getApplicationContext())) {
      LinearLayout noMatchLayout = (LinearLayout) inflater.inflate(R.layout.award_no_match_text, null);
      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      noMatchLayout.setLayoutParams(lp);

      TextView line1TextView = (TextView) noMatchLayout.findViewById(R.id.empty_text_line_1);
      TextView line2TextView = (TextView) noMatchLayout.findViewById(R.id.empty_text_line_2);
      TextView line3TextView = (TextView) noMatchLayout.findViewById(R.id.empty_text_line_3);
      line1TextView.setText(R.string.award_empty_contest_line_1);
      line2TextView.setText(R.string.award_empty_contest_line_2);
      line3TextView.setText(R.string.award_empty_contest_line_3);

      showCustomErrorView(noMatchLayout);
    } else {
      RelativeLayout noMatchLayout = (RelativeLayout) inflater.inflate(R.layout.award_list_no_match, null);
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      noMatchLayout.setLayoutParams(lp);

      ImageView noMatchImage = (ImageView) noMatchLayout.findViewById(R.id.no_match_image);
      noMatchImage.setImageResource(R.drawable.no_award_contest);

      showCustomErrorView(noMatchLayout);
    }
  }
}
