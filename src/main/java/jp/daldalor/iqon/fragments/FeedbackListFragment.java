/*
 * Shows feedback entries for the USER tab, loaded page by page from
 * FeedbackService.listFeedbackUser for the session user, in a pull-to-refresh ListView with a
 * footer spinner, an error layout with retry, and an empty view whose button opens an editor
 * screen. When the "DELAY" argument is true (the default), building the list waits for a
 * FeedbackTabEvent for USER on the bus, which this fragment listens to only between onResume and
 * onPause. loadFeedback is the one request path: endless scroll passes later pages, and onRefresh
 * cancels the pending call, clears the adapter and restarts at page 1. Each page with results
 * appends entries and AdStub rows, hides the empty view, and schedules hiding the activity's USER
 * indicator.
 */
package jp.daldalor.iqon.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.Space;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import jp.daldalor.iqon.FeedbackActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.FeedbackListAdapter;
import jp.daldalor.iqon.api.FeedbackService;
import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.data.repository.FeedbackRepositoryImpl;
import jp.daldalor.iqon.editor.EditorLPActivity;
import jp.daldalor.iqon.editor.EditorTopActivity;
import jp.daldalor.iqon.enums.FeedbackTabs;
import jp.daldalor.iqon.events.FeedbackTabEvent;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Feedback;
import jp.daldalor.iqon.models.repository.FeedbackRepository;
import jp.daldalor.iqon.ui.ListViewEndlessScrollListener;
import jp.daldalor.iqon.ui.feedback.EmptyView;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Delay in milliseconds before the USER indicator is hidden after a page arrives.
     */
    private static final int DELAYED_HIDE_NOTIFICATION_TIME = 1000;
    /**
     * One Handler shared by all instances; it posts both the delayed indicator hide and the editor
     * navigation from the empty view.
     */
    private static final Handler handler = new Handler();

    /**
     * Holds the ButterKnife binding made in onCreateView until onDestroy releases it.
     */
    private Unbinder unbinder;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.list_view)
    ListView listView;
    @BindView(R.id.loading)
    RelativeLayout loading;
    @BindView(R.id.empty_view_container)
    FrameLayout emptyViewContainer;
    @BindView(R.id.error_layout)
    RelativeLayout errorLayout;
    /**
     * The spinner footer; listFooterSpace can follow it as a second footer, so onRefresh and
     * loadFeedback read a footer count above one as the spacer being present.
     */
    private FrameLayout listFooterLayout;
    private ProgressBar listFooterLoading;
    private RelativeLayout listViewLayout;
    // endless scroll
    private ListViewEndlessScrollListener endlessScrollListener;
    /**
     * Stays null until generateFeedbackUserList runs; receiveEvent treats the list having no
     * adapter as the sign that this has not happened yet.
     */
    private FeedbackListAdapter feedbackListAdapter;
    private EmptyView emptyView;
    private Space listFooterSpace;
    private UserSession userSession;
    private FeedbackService service;
    /**
     * Only the most recent request is kept, since each loadFeedback replaces it; onRefresh cancels
     * it.
     */
    private Call<JSONObject> currentCall;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session supplies the user id for every request and the set counts checked by the
        // empty view's button.
        userSession = new UserSession(getActivity());
        RetrofitApiClient client = new RetrofitApiClient.Builder().build();
        service = client.createService(FeedbackService.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        listViewLayout = (RelativeLayout) inflater.inflate(R.layout.feedback_list, null);
        unbinder = ButterKnife.bind(this, listViewLayout);
        listFooterLayout = (FrameLayout) inflater.inflate(R.layout.footer_progress_layout, null);
        listFooterLoading = (ProgressBar) listFooterLayout.findViewById(R.id.progress_bar);
        emptyView = (EmptyView) inflater.inflate(R.layout.feedback_empty_view, null);

        // Space for footer
        listFooterSpace = new Space(getContext());
        // Height is 16dp in pixels, e.g. (int)(16 × 1.5) = 24 px at density 1.5.
        listFooterSpace.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                     (int)(16f * Util.getDisplayMetrics(getContext()).density)));
        // getArguments() must not be null; a missing "DELAY" counts as true, returning the bare
        // layout so the first request waits for the tab event.
        boolean isDelay = getArguments().getBoolean("DELAY", true);
        return isDelay ? listViewLayout : generateFeedbackUserList();
    }

    /**
     * Order matters: footer before adapter, as older platform versions need, then the loading
     * view, then page 1; a second call would add another spinner footer and request page 1 again.
     */
    private View generateFeedbackUserList() {
        // adapter
        feedbackListAdapter = new FeedbackListAdapter(getActivity(),
                                                      0,
                                                      new ArrayList<>());
        // endless scroll listener
        endlessScrollListener = new ListViewEndlessScrollListener() {
            @Override
            public void onLoadMore(int page) {
                loadFeedback(page);
            }
        };
        listView.setOnScrollListener(endlessScrollListener);
        listView.addFooterView(listFooterLayout);
        listView.setDivider(null);
        listView.setAdapter(feedbackListAdapter);
        // The loading overlay belongs to the first page; page 2 onward uses the footer spinner
        // instead.
        loading.setVisibility(View.VISIBLE);
        listFooterLoading.setVisibility(View.GONE);
        loadFeedback(1);
        return listViewLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pull-to-refresh is blocked while the list is past its first row or the first child's
        // top is not zero. With no children,
        // getChildAt(0) is null and the exception is swallowed, so an empty list can still be
        // refreshed.
        swipeRefreshLayout.setOnChildScrollUpCallback((parent, child) -> {
            boolean canScroll = false;
            try {
                if (listView != null && (listView.getFirstVisiblePosition() > 0 ||
                                         listView.getChildAt(0).getTop() != 0)) {
                    canScroll = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return canScroll;
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Subscribe
    public void receiveEvent(FeedbackTabEvent event) {
        // A set adapter means the list was already built, so later USER events are ignored; events
        // for other tabs never build it.
        if (event.getTab() == FeedbackTabs.USER && listView.getAdapter() == null) {
            generateFeedbackUserList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events posted while this fragment is paused do not reach receiveEvent.
        BusHolder.get().register(this);
    }

    @Override
    public void onPause() {
        BusHolder.get().unregister(this);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ButterKnife nulls the bound fields here; a later response reaching onResponse then
        // throws into its catch and goes to showErrorMessage.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onRefresh() {
        try {
            // More than one footer means the spacer from an exhausted list is attached; removing
            // it lets a fresh run of pages add it again.
            if (listView.getFooterViewsCount() > 1) {
                listView.removeFooterView(listFooterSpace);
            }
            // A cancelled call ends in onFailure, which returns on isCanceled, so the old page
            // neither shows an error nor adds rows after the clear.
            if (currentCall != null) {
                currentCall.cancel();
            }
            feedbackListAdapter.clear();

            // current position reset
            endlessScrollListener.onRefresh();
            loadFeedback(1);

            // update icon
            FeedbackActivity feedbackActivity = (FeedbackActivity) getActivity();
            // Passes true here, whereas the delayed hide after a loaded page passes false.
            feedbackActivity.hideNotificationIndicator(FeedbackTabs.USER, true);
        } catch (Exception e) {
            // On any failure, e.g. the adapter or scroll listener not built yet, the activity is
            // finished and a new FeedbackActivity is started with no extras.
            e.printStackTrace();
            getActivity().finish();
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            getActivity().startActivity(intent);
        }
    }

    private void loadFeedback(int page) {
        // Page 1 keeps the footer spinner hidden; the overlay or the swipe spinner shows progress
        // instead.
        if (page > 1) {
            listFooterLoading.setVisibility(View.VISIBLE);
        }
        currentCall = service.listFeedbackUser(userSession.getUserId(), page);
        currentCall.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (!response.isSuccessful()) {
                    showErrorMessage();
                } else {
                    try {
                        // Clears every progress indicator before reading the body, whichever one
                        // was showing.
                        if (loading.getVisibility() == View.VISIBLE) {
                            loading.setVisibility(View.GONE);
                        }
                        if (listFooterLoading.getVisibility() == View.VISIBLE) {
                            listFooterLoading.setVisibility(View.GONE);
                        }
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }

                        JSONObject jsonObject = response.body();
                        // A present "results" array, even an empty one, hides the empty view and
                        // appends; a missing or null one ends the data, showing the empty view for
                        // page 1 or the spacer footer for later pages.
                        if (!jsonObject.isNull("results")) {
                            JSONArray results = jsonObject.getJSONArray("results");
                            emptyViewContainer.setVisibility(View.GONE);

                            for (int i = 0; i < results.length(); i++) {
                                try {
                                    // The ad check uses the current row count, so earlier AdStub
                                    // rows shift later positions; with 9 rows and
                                    // shouldShowFeedbackAd(9) true, the ad takes index 9 and the
                                    // entry index 10.
                                    int position = feedbackListAdapter.getCount();
                                    if (AdFrequency.getInstance().isEnableNativeAd() &&
                                        AdFrequency.getInstance().shouldShowFeedbackAd(position)) {
                                        feedbackListAdapter.add(new AdStub());
                                    }
                                    feedbackListAdapter.add(new Feedback(results.getJSONObject(i)));
                                } catch (Exception e) {
                                    // A malformed entry is skipped without stopping the rest of
                                    // the page.
                                    e.printStackTrace();
                                }
                            }
                            FeedbackRepository repository = new FeedbackRepositoryImpl();
                            // Called for every page that carries a "results" array, even an empty
                            // one.
                            repository.adjustSaveNum(FeedbackTabs.USER);

                            handler.postDelayed(() -> {
                                // After the 1000 ms delay the fragment may be detached, so a null
                                // activity skips the hide.
                                FeedbackActivity feedbackActivity = (FeedbackActivity) getActivity();
                                if (feedbackActivity != null) {
                                    feedbackActivity.hideNotificationIndicator(FeedbackTabs.USER,
                                                                               false);
                                }
                            }, DELAYED_HIDE_NOTIFICATION_TIME);
                        } else {
                            if (page <= 1) {
                                showEmptyMessage();
                            } else {
                                // The footer-count test adds the spacer at most once, however many
                                // later pages come back without results.
                                if (listView.getFooterViewsCount() < 2) {
                                    listView.addFooterView(listFooterSpace);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorMessage();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Cancellation comes from onRefresh, which has already issued a new request, so it
                // is not treated as an error.
                if (call.isCanceled()) {
                    return;
                }
                showErrorMessage();
            }
        });
    }

    /**
     * Stops the swipe and footer spinners, hides a visible empty view and shows the error layout;
     * the retry listener is set anew on each call, replacing the previous one.
     */
    private void showErrorMessage() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        listFooterLoading.setVisibility(View.GONE);
        if (emptyViewContainer != null && emptyViewContainer.getVisibility() == View.VISIBLE) {
            emptyViewContainer.setVisibility(View.GONE);
        }
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
            AppCompatTextView errorMessage =
                (AppCompatTextView) errorLayout.findViewById(R.id.error_message);
            errorMessage.setText(R.string.recommend_at_error);

            Button retryButton = (Button) errorLayout.findViewById(R.id.retry_button);
            // Retry hides the error layout first, then onRefresh clears the adapter and requests
            // page 1.
            retryButton.setOnClickListener(view -> {
                if (errorLayout != null) {
                    errorLayout.setVisibility(View.GONE);
                }
                onRefresh();
            });
        }
    }

    private void showEmptyMessage() {
        try {
            // Hides a leftover error layout before the empty view is shown.
            if (errorLayout.getVisibility() == View.VISIBLE) {
                errorLayout.setVisibility(View.GONE);
            }
            // EmptyView
            emptyView.setEmptyImage(R.drawable.feedback_empty_you);
            emptyView.setEmptyMessage(new EmptyView.EmptyMessage() {
                // The three lines are looked up from resources on each call, so they need the
                // fragment attached at that moment.
                @Override
                public String line1() {
                    return getResources().getString(R.string.feedback_empty_you_line_1);
                }

                @Override
                public String line2() {
                    return getResources().getString(R.string.feedback_empty_you_line_2);
                }

                @Override
                public String line3() {
                    return getResources().getString(R.string.feedback_empty_you_line_3);
                }
            });
            emptyView.setButtonText(R.string.editor_top_create);
            emptyView.setOnClickActionButtonListener(view -> {
                // navigate to the editor
                handler.post(() -> {
                    // Runs in a later message on the shared Handler rather than within the click
                    // itself; session data is fetched again before the set counts below are read.
                    userSession.fetchUserData();
                    // check editor-lp-popup
                    SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
                    boolean isShowEditorLP =
                        sharedPreferences.getBoolean("editor_lp_popup_done", false);
                    // EditorLPActivity opens only when the "editor_lp_popup_done" flag is false
                    // and both published and draft set counts are below 1; e.g. a user with one
                    // draft and no flag goes to EditorTopActivity.
                    if (!isShowEditorLP &&
                        userSession.getPublishSetsCount() < 1 &&
                        userSession.getDraftSetsCount() < 1) {
                        Intent intent = new Intent(getActivity(), EditorLPActivity.class);
                        // Both targets receive the same "FROM" and "IS_LANDSCAPE" extras; only the
                        // activity class differs.
                        intent.putExtra("FROM", "home_option_menu");
                        intent.putExtra("IS_LANDSCAPE",
                                        Util.isLandscape(getActivity().getApplicationContext()));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), EditorTopActivity.class);
                        intent.putExtra("FROM", "home_option_menu");
                        intent.putExtra("IS_LANDSCAPE",
                                        Util.isLandscape(getActivity().getApplicationContext()));
                        startActivity(intent);
                    }
                });
            });
            emptyViewContainer.setVisibility(View.VISIBLE);
            // A second empty first page, e.g. after a refresh, finds emptyView already in the
            // container; addView then throws IllegalStateException, caught below, with the
            // container already visible.
            emptyViewContainer.addView(emptyView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
