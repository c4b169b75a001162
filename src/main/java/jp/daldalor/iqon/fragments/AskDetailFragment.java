/*
 * Shows one ask and its paged answers in a list, built on ListViewBaseFragment. onCreateView reads
 * the Ask from the "ASK" argument and sets the action bar title. If the signed-in user owns the
 * ask, it also posts a delete-button event. It then installs a header view and a comment-card
 * adapter before handing off to the base class. fetchDataList supplies each page of AskComment
 * objects. After loading, onPostDataLoaded and onPostDataLoadEmpty adjust the footer, add an
 * empty-results footer and may scroll once to the star comment card. disableEvent and enableEvent
 * pass the same switch to the header and to every row.
 */
package jp.daldalor.iqon.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.AskDetailActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.AskDetailEventType;
import jp.daldalor.iqon.events.AskDetailEvent;
import jp.daldalor.iqon.exceptions.NoMatchException;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.AskComment;
import jp.daldalor.iqon.models.AskCommon;
import jp.daldalor.iqon.ui.AskDetailCommentCardView;
import jp.daldalor.iqon.ui.AskDetailHeaderView;

import org.json.JSONArray;
import org.json.JSONException;

public class AskDetailFragment extends ListViewBaseFragment {

  /**
   * One-shot flag: set by setAutoScrollToStarComment and cleared in onPostDataLoaded when the
   * scroll is scheduled, so the scroll runs only after the next load.
   */
  private boolean isScrollToStarComment = false;
  private boolean isShowBottomButton = false;

  /**
   * Shared by every instance; the delayed scroll and footer-visibility runnables are posted here.
   */
  private static Handler handler = new Handler();
  private Ask ask;

  /**
   * Kept from onCreateView so generateAskCommentList can forward them to super.onCreateView and
   * addEmptyView can inflate later.
   */
  private LayoutInflater inflater;
  private ViewGroup container;
  private Bundle savedInstanceState;

  private ActionBar actionBar;
  private AskDetailActivity activity;

  private LinearLayout emptyView;
  private AskDetailAdapter adapter;
  private AskDetailHeaderView headerView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // The ask must arrive serialized under "ASK"; without arguments this line throws.
    ask = (Ask) getArguments().getSerializable("ASK");

    this.inflater = inflater;
    this.container = container;
    this.savedInstanceState = savedInstanceState;

    // The host activity must be AskDetailActivity, since the cast is unchecked.
    activity = (AskDetailActivity) getActivity();
    actionBar = activity.getSupportActionBar();

    setHasOptionsMenu(true);
    setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.common_background_color));
    // Assigned to the base class field before super.onCreateView runs at the end of
    // generateAskCommentList.
    listViewBaseLayout = (RelativeLayout) inflater.inflate(R.layout.list_view_base, null);

    return generateAskCommentList(ask);
  }

  @Override
  public void onDestroy() {
    // Drops references to the model, activity and views; adapter and savedInstanceState are kept.
    super.onDestroy();
    ask = null;
    activity = null;
    actionBar = null;
    container = null;
    headerView = null;
    inflater = null;
    emptyView = null;
  }

  /**
   * Order matters: header and adapter are set before super.onCreateView builds the list view that
   * they are attached to.
   */
  private View generateAskCommentList(final Ask ask) {
    isShowBottomButton = ask.getStatus() == Ask.AskStatus.OPEN;

    if (isShowBottomButton) {
      activity.showBottomButton();
    }

    AskCommon.AskUserInfo userInfo = ask.getUserInfo();
    if (userInfo != null) {
      actionBar.setTitle(String.format(getString(R.string.ask_detail_title), userInfo.getName()));

      String userId = userSession.getUserId();
      // A null session user id, as when nobody is signed in, skips the owner-only delete event and
      // star notification toggle.
      if (userId != null && userId.equals(userInfo.getUserId())) {
        AskDetailEvent event = new AskDetailEvent();
        AskDetailEvent.EventContainer eventContainer = new AskDetailEvent.EventContainer();
        eventContainer.setEventType(AskDetailEventType.SHOW_ASK_DELETE_BUTTON);
        event.addEvent(eventContainer);
        BusHolder.get().post(event);

        if (ask.getStatus() == Ask.AskStatus.CLOSED) {
          activity.showStarNotification();
        } else {
          activity.hideStarNotification();
        }
      }
    }

    headerView = (AskDetailHeaderView) inflater.inflate(R.layout.ask_detail_header, null);
    headerView.build(ask);
    setHeaderView(headerView);

    // Resource id 0 is passed because getView inflates its own cell layout and never uses the
    // resource.
    adapter = new AskDetailAdapter(getActivity(), 0, new ArrayList<>());
    adapter.setUserSession(userSession);
    adapter.setAsk(ask);
    setAdapter(adapter);

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * The count includes the header, so position 1 is the first answer. That row is placed at the
   * header's current top offset; for example, a header scrolled to -120 puts the first answer at
   * -120.
   */
  public void scrollToAnswerList() {
    if (listView.getCount() > 2) {
      int y = listView.getChildAt(0).getTop();
      listView.setSelectionFromTop(1, y);
    }
  }

  public void disableEvent() {
    if (adapter != null) {
      // notifyDataSetChanged makes visible rows rebind, so getView applies the new event state to
      // cards already on screen.
      adapter.setIsEventEnable(false);
      adapter.notifyDataSetChanged();
    }
    if (headerView != null) {
      headerView.disableEvent();
    }
  }

  public void enableEvent() {
    if (adapter != null) {
      adapter.setIsEventEnable(true);
      adapter.notifyDataSetChanged();
    }
    if (headerView != null) {
      headerView.enableEvent();
    }
  }

  /**
   * onCreateView must have run first, since adapter is used unchecked. Visible rows keep the old
   * status until they are rebound.
   */
  public void setAskStatus(Ask.AskStatus status) {
    adapter.setStatus(status);
  }

  public void setAutoScrollToStarComment() {
    isScrollToStarComment = true;
  }

  public void setShowBottomButton(boolean isShow) {
    isShowBottomButton = isShow;
  }

  public AskDetailHeaderView getHeaderView() {
    return this.headerView;
  }

  /**
   * Loads page currentPage. A missing or null "results" gives an empty list. Any other exception
   * while reading the reply is printed and rethrown as a JSONException, so no partial list is
   * returned.
   */
  @Override
  protected ArrayList<Object> fetchDataList()
      throws NoMatchException, JSONException {

    ArrayList<Object> askCommentArrayList = new ArrayList<>();
    ApiRequest apiRequest = new ApiRequest();
    apiRequest.setPath("ask/" + ask.getAskId() + "/answer");
    // currentPage comes from the base class; like_user_id sends the signed-in user's id with the
    // page request.
    apiRequest.setParam("page", currentPage);
    apiRequest.setParam("like_user_id", userSession.getUserId());
    apiRequest.execute();

    try {
      JSONArray resultsArray = apiRequest.getJSONResponse().optJSONArray("results");

      if (resultsArray != null &&
          resultsArray.length() > 0) {
        for (int i = 0; i < resultsArray.length(); i++) {
          AskComment askComment = new AskComment(resultsArray.getJSONObject(i));
          askCommentArrayList.add(askComment);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new JSONException(e.toString());
    }

    return askCommentArrayList;
  }

  @Override
  protected void onPostDataLoaded() {
    super.onPostDataLoaded();
    // The scroll waits 500 ms and then lasts 500 ms. It moves by the star card's top within its
    // parent minus 16 dp; at density 2 with the card at 400 px, that is 400 - 32 = 368 px. Any
    // failure, such as a missing card, is printed and ignored.
    if (headerView != null &&
        isScrollToStarComment) {
      isScrollToStarComment = false;
      handler.postDelayed(() -> {
        try {
          View commentCardView = headerView.findViewById(R.id.ask_star_comment_card);
          listView.smoothScrollBy(
              commentCardView.getTop() - (int) (16 * getContext().getResources().getDisplayMetrics().density),
              500);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }, 500);
    }
    // A non-null emptyView means an earlier load was empty. It is removed now that answers exist,
    // and the footer spacer appears after 250 ms.
    if (emptyView != null) {
      listView.removeFooterView(emptyView);
      handler.postDelayed(() -> {
        listFooterSpace.setVisibility(View.VISIBLE);
      }, 250);
    } else {
      // With no earlier empty load, open asks show the spacer, while other statuses drop the whole
      // footer layout.
      if (ask.getStatus() == Ask.AskStatus.OPEN) {
        handler.postDelayed(() -> {
          listFooterSpace.setVisibility(View.VISIBLE);
        }, 250);
      } else {
        listView.removeFooterView(listFooterLayout);
      }
    }
  }
  
  @Override
  protected void onPostDataLoadEmpty() {
    super.onPostDataLoadEmpty();
    // Hides the base class error layout and spinner so only the empty-results footer shows.
    errorLayout.setVisibility(View.GONE);
    progressBar.setVisibility(View.GONE);
    addEmptyView();
  }

  private void addEmptyView() {
    // Inflated once and reused on later empty loads.
    if (emptyView == null) {
      emptyView = (LinearLayout) inflater.inflate(R.layout.ask_detail_empty_view, null);
      AppCompatTextView textViewLine1 = (AppCompatTextView) emptyView.findViewById(R.id.empty_message_line_1);
      AppCompatTextView textViewLine2 = (AppCompatTextView) emptyView.findViewById(R.id.empty_message_line_2);
      textViewLine1.setText(getString(R.string.ask_detail_no_match_line_1));
      textViewLine2.setText(getString(R.string.ask_detail_no_match_line_2));
    }
    // Removing before adding keeps repeated empty loads from stacking duplicate footers; the
    // footer is added as not selectable.
    listView.removeFooterView(emptyView);
    listView.addFooterView(emptyView, null, false);
  }

  /**
   * Static, so it holds no reference to the fragment. Every card gets the ask owner's id, the ask
   * status, the session and the event switch.
   */
  private static class AskDetailAdapter extends ArrayAdapter<Object> {
    private String consultUserId;
    private UserSession userSession;
    private Ask.AskStatus askStatus;
    private boolean isEnableEvent = true;
    private LayoutInflater inflater;

    public AskDetailAdapter(Context context, int resourceId, List<Object> objects) {
      super(context, resourceId, objects);
      inflater = LayoutInflater.from(context);
    }

    public void setUserSession(UserSession userSession) {
      this.userSession = userSession;
    }

    public void setIsEventEnable(boolean enable) {
      isEnableEvent = enable;
    }

    public void setAsk(Ask ask) {
      AskCommon.AskUserInfo userInfo = ask.getUserInfo();
      if (userInfo != null) {
        // consultUserId stays null when the ask has no user info.
        consultUserId = ask.getUserInfo().getUserId();
      }
      askStatus = ask.getStatus();
    }

    public void setStatus(Ask.AskStatus status) {
      askStatus = status;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
      AskDetailCommentCardView askDetailCommentCardView;

      // Reuses the recycled view; every row is assumed to be an AskDetailCommentCardView.
      if (v == null) {
        askDetailCommentCardView = (AskDetailCommentCardView) inflater.inflate(R.layout.ask_detail_comment_cell, null);
      } else {
        askDetailCommentCardView = (AskDetailCommentCardView) v;
      }

      // Items are AskComment objects, the only type fetchDataList adds.
      final AskComment askComment = (AskComment) getItem(position);
      askDetailCommentCardView.setUserSession(userSession);
      askDetailCommentCardView.setConsultUserId(consultUserId);
      askDetailCommentCardView.setAskStatus(askStatus);
      // Event state is set on every bind, so a recycled card never keeps the state of its previous
      // row.
      if (isEnableEvent) {
        askDetailCommentCardView.enableEvent();
      } else {
        askDetailCommentCardView.disableEvent();
      }
      askDetailCommentCardView.build(askComment);
      return askDetailCommentCardView;
    }
  }
}
