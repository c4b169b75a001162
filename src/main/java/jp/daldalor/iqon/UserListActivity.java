/*
 * Shows a paged list of users in a RecyclerView, where the list kind (followers, following, hot
 * users, likers of a set or ask, favoriters of an answer, a fixed set of ids, or keyword search)
 * arrives as an intent extra written by one of the createIntent factories. onCreate copies the id
 * that kind needs into its own field. loadList then picks the matching UserService call and
 * appends one User per element of the response's "results" array to the adapter. The endless
 * scroll listener asks for later pages through the same loadList. A keyword returned from
 * SearchKeywordActivity switches loading to keyword search until the clear button is pressed. All
 * requests share one CompositeDisposable, which is cleared on each new query and disposed in
 * onDestroy.
 */
package jp.daldalor.iqon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.adapters.UserListAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.KeywordSearchType;
import jp.daldalor.iqon.enums.UserListType;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.v2.User;
import jp.daldalor.iqon.ui.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListActivity extends AppCompatActivity {

    /**
     * Keys for the intent extras; each factory writes the mode and "from", plus at most one of
     * EXTRA_ID or EXTRA_USER_IDS.
     */
    private static final String EXTRA_USER_LIST_MODE = "user_list_mode";
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_USER_IDS = "user_ids";
    private static final String EXTRA_FROM = "from";

    /**
     * Passed to SearchKeywordActivity, and its request code is how onActivityResult recognises the
     * returned keyword.
     */
    private static final KeywordSearchType KEYWORD_SEARCH_TYPE = KeywordSearchType.USER_SEARCH;

    // 1始まりのカウンタ
    private static final int FIRST_PAGE = 1;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.search_form_layout)
    RelativeLayout searchFormLayout;

    @BindView(R.id.search_form)
    AppCompatEditText searchForm;

    @BindView(R.id.search_clear_image)
    AppCompatImageView keywordClearButton;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.alert_message)
    AppCompatTextView alertMessage;

    @BindView(R.id.loading)
    RelativeLayout loading;

    private UserService userService;
    private CompositeDisposable compositeDisposable;

    private UserListAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    /**
     * True once a keyword search has started, so onLoadMore fetches further search pages instead
     * of the mode's own list; reset by the clear button or by a first-page failure.
     */
    private boolean isSearch = false;
    private String keyword;
    private LinearLayoutManager linearLayoutManager; // 画面トップにスクロールさせる用
    /**
     * Placeholder row for the page now loading; only the latest one is held, and the response
     * handlers remove it.
     */
    private ProgressStub progressStub;

    private UserListType userListType;
    /**
     * Set by onLoadMore; while true, a response without "results" does not bring up the alert
     * message.
     */
    private boolean isScrolling = false;
    /**
     * Only the id matching the list mode is filled in onCreate; the others stay null.
     */
    private String userId;
    private String setId; // setlistのsetId
    private ArrayList<String> userIds;
    private String askId;
    private String answerId;
    private UserSession userSession;

    /**
     * For modes that need no id, such as HOT_USER.
     */
    public static Intent createIntent(@NonNull final Context context, @NonNull final UserListType userListType, @NonNull final String from) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(EXTRA_USER_LIST_MODE, userListType);
        intent.putExtra(EXTRA_FROM, from);
        return intent;
    }

    /**
     * For modes keyed by one id: the user for FOLLOWING and FOLLOWER, the set for SET_LIKE_USERS,
     * the ask for ASK_LIKE_USERS, the answer for ASK_FAVORITE_USERS.
     */
    public static Intent createIntent(@NonNull final Context context, @NonNull final UserListType userListType, @NonNull final String id, @NonNull final String from) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(EXTRA_USER_LIST_MODE, userListType);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_FROM, from);
        return intent;
    }

    /**
     * For SPECIFIC_USERS, whose ids are all sent in a single request.
     */
    public static Intent createIntent(@NonNull final Context context, @NonNull final UserListType userListType, @NonNull final ArrayList<String> userIds,
                                      @NonNull final String from) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(EXTRA_USER_LIST_MODE, userListType);
        intent.putStringArrayListExtra(EXTRA_USER_IDS, userIds);
        intent.putExtra(EXTRA_FROM, from);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list_layout);
        ButterKnife.bind(this);
        // Keeps the keyboard closed on entry; tapping the form mask opens SearchKeywordActivity
        // rather than editing here.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final Intent intent = getIntent();
        userListType = (UserListType) intent.getSerializableExtra(EXTRA_USER_LIST_MODE);
        final String from = intent.getStringExtra(EXTRA_FROM);
        // Reads only the extra this mode uses; modes without a case, such as HOT_USER, read none.
        switch (userListType) {
            case FOLLOWING:
            case FOLLOWER:
                userId = intent.getStringExtra(EXTRA_ID);
                break;
            case SET_LIKE_USERS:
                setId = intent.getStringExtra(EXTRA_ID);
                break;
            case SPECIFIC_USERS:
                userIds = intent.getStringArrayListExtra(EXTRA_USER_IDS);
                break;
            case ASK_LIKE_USERS:
                askId = intent.getStringExtra(EXTRA_ID);
                break;
            case ASK_FAVORITE_USERS:
                answerId = intent.getStringExtra(EXTRA_ID);
                break;
            default:
                break;
        }

        userSession = new UserSession(getApplicationContext());

        // Page-view log carrying the caller tag and mode name, tied to the signed-in user's id.
        final HashMap<String, String> attrs = new HashMap<>();
        attrs.put("from", from);
        attrs.put("mode", userListType.toString());

        Logger.publishPv("/user/list/", userSession.getUserId(), attrs);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // Hot users get the search form in place of the title, with the title string as its
            // hint; every other mode hides the form and shows the title.
            if (userListType == UserListType.HOT_USER) {
                actionBar.setDisplayShowTitleEnabled(false);
                searchForm.setHint(userListType.getTitleId());
            } else {
                searchFormLayout.setVisibility(View.GONE);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(userListType.getTitleId());
            }
        }

        userService = new RetrofitApiClient.Builder()
                .withObservable()
                .build()
                .createService(UserService.class);

        // Shown when a first page has no "results" or a returned keyword is empty.
        alertMessage.setText(userListType.getAlertMessageId());

        adapter = new UserListAdapter(this, new ArrayList<>(), "user_list");
        linearLayoutManager = new LinearLayoutManager(this);
        // Calls onLoadMore with the next page number as the user nears the end of the list.
        endlessScrollListener = new EndlessScrollListener(3, linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The specific-user request takes no page, so there is nothing further to fetch.
                if (userListType == UserListType.SPECIFIC_USERS) {
                    return;
                }
                isScrolling = true;
                // Kept in the field so the success and error handlers of this request can remove
                // it.
                progressStub = adapter.addProgressBarArea(currentPage);
                // Continues whichever list is showing: search results once a keyword was
                // submitted, otherwise the mode's own list.
                if (isSearch) {
                    loadList(UserListType.KEYWORD_SEARCH, currentPage);
                } else {
                    loadList(userListType, currentPage);
                }
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        };

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.setAdapter(adapter);

        // Hidden again by the completion or error handler of the first request.
        loading.setVisibility(View.VISIBLE);
        compositeDisposable = new CompositeDisposable();

        // compositeDisposable must exist before this call, since loadList adds the request to it.
        loadList(userListType, FIRST_PAGE);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests so their handlers no longer touch the views after the activity
        // is destroyed.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled search leaves the current list as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == KEYWORD_SEARCH_TYPE.getRequestCode()) {
            keyword = data.getStringExtra("keyword");
            searchForm.setText(keyword);
            // Puts the cursor after the returned keyword.
            searchForm.setSelection(keyword.length());
            changeKeywordClearButtonStatus(keyword);
            alertMessage.setVisibility(View.GONE);
            // 画面トップへスクロール
            linearLayoutManager.scrollToPosition(0);
            if (!TextUtils.isEmpty(keyword)) {
                // Pending requests of the old list are dropped before the adapter is cleared, so
                // late responses cannot append old users to the new search results.
                compositeDisposable.clear();
                adapter.clear();
                loading.setVisibility(View.VISIBLE);
                loadList(UserListType.KEYWORD_SEARCH, FIRST_PAGE);
                isSearch = true;
            } else {
                // An empty keyword keeps the current rows and only shows the alert message.
                alertMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toolbar != null) {
            // Adjusts the toolbar for the new configuration through Util.
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this screen; true is returned for every item.
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The mode comes in as a parameter, hiding the field, so the same screen can load
     * KEYWORD_SEARCH or HOT_USER without changing userListType.
     */
    private void loadList(final UserListType userListType, int page) {
        Observable<JSONObject> observableList = null;
        final String fromUserId = userSession.getUserId();
        // モードに応じてAPIの取得先を切り替え
        switch (userListType) {
            case FOLLOWER:
                observableList = userService.listFollowerUser(userId, page, fromUserId);
                break;
            case FOLLOWING:
                observableList = userService.listFollowingUser(userId, page, fromUserId);
                break;
            case HOT_USER:
                observableList = userService.listHotUser(page, fromUserId);
                break;
            case SET_LIKE_USERS:
                observableList = userService.listSetLikeUser(setId, page, fromUserId);
                break;
            case SPECIFIC_USERS:
                // Sends all ids in one comma-joined request with no page number.
                observableList = userService.listSpecificUser(Util.joinString(userIds, ","), fromUserId);
                break;
            case ASK_LIKE_USERS:
                observableList = userService.listAskLikeUser(askId, page, fromUserId);
                break;
            case ASK_FAVORITE_USERS:
                observableList = userService.listAskFavoriteUser(answerId, page, fromUserId);
                break;
            case KEYWORD_SEARCH:
                observableList = userService.listSearchResult(keyword, page, fromUserId);
                break;
            default:
                break;
        }

        // A mode with no case leaves this null, so nothing is requested and the loading view stays
        // as it is.
        if (observableList == null) {
            return;
        }

        // The request runs on the io scheduler, while results are handled on the main thread,
        // where the adapter and views are touched.
        Disposable disposable = observableList.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObject -> {
                    // A null or missing "results" on a fresh list shows the alert; while scrolling
                    // it falls to the else branch, where getJSONArray throws and is caught, so
                    // nothing is added.
                    if (jsonObject.isNull("results") && !isScrolling) {
                        alertMessage.setVisibility(View.VISIBLE);
                    } else {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                // Each element becomes one User, appended in response order.
                                adapter.add(new User(json));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    // On failure the placeholder and loading view are removed; a failed first page
                    // also leaves search mode so scrolling returns to the mode's own list.
                    adapter.removeProgressBarArea(progressStub);
                    loading.setVisibility(View.GONE);
                    if (page == FIRST_PAGE) {
                        isSearch = false;
                    }
                }, () -> {
                    // Runs after the success handler and does the same cleanup as the error path.
                    adapter.removeProgressBarArea(progressStub);
                    loading.setVisibility(View.GONE);
                });

        // Tracked so a new query or onDestroy can cancel it.
        compositeDisposable.add(disposable);
    }

    /**
     * Opens the search screen for a result handled in onActivityResult, with no transition
     * animation.
     */
    @OnClick(R.id.form_mask)
    public void onClickEditTextMask() {
        // スクロールリスナーの実行フラグを下ろしつつ、リスナーの状態を初期化
        endlessScrollListener.onRefresh();
        // Cleared so that a search returning no results can show the alert message.
        isScrolling = false;

        startActivityForResult(SearchKeywordActivity.createIntent(this, KEYWORD_SEARCH_TYPE), KEYWORD_SEARCH_TYPE.getRequestCode());
        overridePendingTransition(0, 0);
    }

    @OnClick(R.id.search_clear_image)
    public void onClickSearchClearButton() {
        searchForm.setText(null);
        searchForm.clearFocus();
        changeKeywordClearButtonStatus(null);
        isScrolling = false;
        isSearch = false;
        alertMessage.setVisibility(View.GONE);
        // 画面トップへスクロール
        linearLayoutManager.scrollToPosition(0);
        // Pending requests are dropped before the adapter is cleared, for the same reason as in
        // onActivityResult.
        compositeDisposable.clear();
        adapter.clear();
        // スクロールリスナーのフラグを下ろす
        endlessScrollListener.onRefresh();
        loading.setVisibility(View.VISIBLE);
        loadList(UserListType.HOT_USER, FIRST_PAGE);
    }

    private void changeKeywordClearButtonStatus(@Nullable String keyword) {
        // Null counts as empty, so passing null hides the button.
        if (TextUtils.isEmpty(keyword)) {
            keywordClearButton.setVisibility(View.GONE);
        } else {
            keywordClearButton.setVisibility(View.VISIBLE);
        }
    }

}
