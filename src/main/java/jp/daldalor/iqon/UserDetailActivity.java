/*
 * Shows one user's profile screen and, for the signed-in user's own page, a profile-edit entry.
 * FetchUserInfoTask loads the user record plus up to four published sets and four liked items in
 * the background, stores them in the fields, and calls updateUserLayout. updateUserLayout fills
 * the header, counts, profile text, brand list and grids, and starts three further loads: a
 * Retrofit call for created collections, FetchAskInfoTask for the ask lists, and a liked-sets load
 * whose result returns as a LoadLikeSetsEvent on the Otto bus. Scrolling drives a parallax cover
 * and a toolbar fade. Loaded lists go into the saved instance state so a recreated screen can
 * rebuild without refetching.
 */
package jp.daldalor.iqon;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.cards.SetsGridCardUpdater;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.LogEventPublishController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.AskFindMode;
import jp.daldalor.iqon.enums.SetsGridLayoutType;
import jp.daldalor.iqon.enums.UserListType;
import jp.daldalor.iqon.events.AddCollectionEvent;
import jp.daldalor.iqon.events.CollectionSelectDialogDismissEvent;
import jp.daldalor.iqon.events.LoadLikeSetsEvent;
import jp.daldalor.iqon.fragments.CollectionSelectDialogFragment;
import jp.daldalor.iqon.fragments.PhotoViewFragment;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.CollectionUtil;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.models.collection.CollectionResponse;
import jp.daldalor.iqon.models.v2.User;
import jp.daldalor.iqon.tasks.UserSessionFetchDataTask;
import jp.daldalor.iqon.ui.AskLegacyCellView;
import jp.daldalor.iqon.ui.CollectionLegacyCellView;
import jp.daldalor.iqon.ui.ItemCellView;
import jp.daldalor.iqon.ui.MenuFromDetailListView;
import jp.daldalor.iqon.ui.MenuListView;
import jp.daldalor.iqon.ui.NotifyingScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the scroll listener so that notifyingScrollView reports every scroll to
 * onScrollChanged, which is registered in onCreate right after binding.
 */
public class UserDetailActivity extends AppCompatActivity implements NotifyingScrollView.OnScrollChangedListener {

  /**
   * Row limit sent with each of the three ask requests in FetchAskInfoTask.
   */
  private static final int LIST_CONTENTS_NUM = 3;
  /**
   * Limit for published sets, liked items and liked sets; four cells fill the two-column grids as
   * two rows. The collections call passes its own literal 4.
   */
  private static final int GRID_CONTENTS_NUM = 4;

  @BindView(R.id.loading) RelativeLayout loading;
  @BindView(R.id.virtual_toolbar_back_button_layout) FrameLayout virtualToolbarBackButtonLayout;
  @BindView(R.id.toolbar_shadow) View toolbarShadow;
  @BindView(R.id.virtual_toolbar_title) TextView virtualToolbarTitle;
  @BindView(R.id.virtual_toolbar) RelativeLayout virtualToolbar;
  @BindView(R.id.notifying_scroll_view) NotifyingScrollView notifyingScrollView;
  @BindView(R.id.cover_image) ImageView coverImage;
  @BindView(R.id.cover_image_filter) View coverImageFilter;
  @BindView(R.id.header_place_holder) View headerPlaceHolder;
  @BindView(R.id.profile_image) ImageView profileImage;
  @BindView(R.id.user_verified_layout) RelativeLayout userVerifiedLayout;
  @BindView(R.id.user_name) TextView userName;
  @BindView(R.id.follow_button) TextView followButton;
  @BindView(R.id.unfollow_button) TextView unfollowButton;
  @BindView(R.id.preference_button) TextView preferenceButton;
  @BindView(R.id.is_followed) TextView isFollowed;
  @BindView(R.id.sets_count_layout) LinearLayout setsCountLayout;
  @BindView(R.id.sets_count) TextView setsCount;
  @BindView(R.id.follower_count_layout) LinearLayout followerCountLayout;
  @BindView(R.id.follower_count) TextView followerCount;
  @BindView(R.id.follow_count_layout) LinearLayout followCountLayout;
  @BindView(R.id.follow_count) TextView followCount;
  @BindView(R.id.award_count_layout) LinearLayout awardCountLayout;
  @BindView(R.id.award_count) TextView awardCount;
  @BindView(R.id.user_profile_short) TextView userProfileShort;
  @BindView(R.id.user_profile_long) TextView userProfileLong;
  @BindView(R.id.user_profile_see_more) TextView userProfileSeeMore;
  @BindView(R.id.facebook_icon) ImageView facebookIcon;
  @BindView(R.id.twitter_icon) ImageView twitterIcon;
  @BindView(R.id.user_profile_open_contents) LinearLayout userProfileOpenContents;
  @BindView(R.id.brand_list_layout_note) TextView brandListLayoutNote;
  @BindView(R.id.brand_list_container) LinearLayout brandListContainer;
  @BindView(R.id.publish_sets_layout) RelativeLayout publishSetsLayout;
  @BindView(R.id.like_item_layout) RelativeLayout likeItemLayout;
  @BindView(R.id.like_sets_layout) RelativeLayout likeSetsLayout;
  @BindView(R.id.publish_ask_layout) RelativeLayout publishAskLayout;
  @BindView(R.id.answered_ask_layout) RelativeLayout answeredAskLayout;
  @BindView(R.id.favorite_ask_layout) RelativeLayout favoriteAskLayout;
  @BindView(R.id.created_collection_layout) RelativeLayout createdCollectionLayout;
  @BindView(R.id.add_collection_button) AppCompatTextView addCollectionButton;

  /**
   * Footer that invites the viewer to follow; updateUserLayout shows it only on another user's
   * page that is not yet followed.
   */
  @BindView(R.id.like_footer_layout) LinearLayout likeFooterLayout;
  @BindView(R.id.profile_image_footer) ImageView profileImageFooter;
  @BindView(R.id.user_name_footer) TextView userNameFooter;
  @BindView(R.id.follow_button_footer) TextView followButtonFooter;
  @BindView(R.id.unfollow_button_footer) TextView unfollowButtonFooter;
  @BindView(R.id.follow_note_footer) TextView followNoteFooter;

  @BindView(R.id.drawer_layout) DrawerLayout drawerLayout;

  /**
   * Set by FetchUserInfoTask or restored from the saved state. updateUserLayout dereferences it
   * with no null check, so it must be assigned before that call.
   */
  private User user;
  /**
   * For these lists, null means "not loaded yet" and an empty list means "loaded, nothing to
   * show". onSaveInstanceState and updateUserLayout both rely on that difference to decide what to
   * save and what to fetch again.
   */
  private ArrayList<Set> publishSets;
  private ArrayList<Item> likeItem;
  /**
   * Stays null until the liked-sets load answers through receiveLikeSets or is restored; it is
   * requested only when the user's liked-sets count is above zero.
   */
  private ArrayList<Set> likeSets;
  /**
   * The three ask lists are assigned together by FetchAskInfoTask, and code checks all three as a
   * group before calling updateAskLayout.
   */
  private ArrayList<Ask> publishAsks;
  private ArrayList<Ask> answeredAsks;
  private ArrayList<Ask> favoriteAsks;

  /**
   * Screen density, used to turn dp constants into pixels, for example 15dp at density 3 gives
   * 45px.
   */
  private float density;
  private int displayWidth;
  private int commonSpaceSize;
  /**
   * Width of each content card: the display width minus one common space on each side, for example
   * 1080 - 2 * 32 = 1016.
   */
  private int cardWidth;
  /**
   * The header scroll range over which the toolbar fades in. It is computed as displayWidth / 3 in
   * integer arithmetic before widening, so 1000 gives 333.0, not 333.33.
   */
  private float enableAnimationRange;
  private UserSession userSession;
  private LayoutInflater inflater;
  private String userId;
  /**
   * Follow state that this screen keeps for the button pair. It is copied from user only on
   * another user's page, and onClickFollowButton flips it before the server call.
   */
  private boolean isFollow;
  /**
   * True when USER_ID equals the signed-in user's id. It switches the follow buttons for the
   * preference button and the own_page log attribute.
   */
  private boolean ownPage = false;

  /**
   * Non-null only while the full-screen cover viewer is attached. onBackPressed closes it first,
   * and onSaveInstanceState stores it under "photo_view".
   */
  private PhotoViewFragment photoViewFragment;
  private MenuFromDetailListView menuFromDetailListView;

  private LogEventPublishController logEventController;

  /**
   * Static, so every instance of this screen shares it. removeCallbacksAndMessages(null) therefore
   * clears any pending show or hide runnable, whichever instance posted it.
   */
  private static Handler handler = new Handler();
  /**
   * Item id from the latest AddCollectionEvent, passed to the collection picker when the bottom
   * button is tapped.
   */
  private String collectionItemId;

  /**
   * True from the moment an AddCollectionEvent schedules the bottom button until the scheduled
   * hide runs. It is reset in onResume.
   */
  private boolean isShownCollectionButton = false;

  /**
   * A fresh container is created in every onResume because onPause disposes it, and a disposed
   * CompositeDisposable immediately disposes anything added later.
   */
  private CompositeDisposable compositeDisposable;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.user_detail);
    ButterKnife.bind(this);
    notifyingScrollView.setOnScrollChangedListener(this);

    // Kept for the cell inflation done by the grid and list builders below.
    inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );

    density = getResources().getDisplayMetrics().density;
    // Width in pixels. Every size below is derived from it: card width, cover height, grid cell
    // sizes and the fade range.
    displayWidth = Util.getDisplayMetrics(getApplicationContext()).widthPixels;
    commonSpaceSize = getResources().getDimensionPixelSize(R.dimen.common_space_size);
    cardWidth = displayWidth - commonSpaceSize * 2;
    enableAnimationRange = displayWidth / 3;

    // LoginUser
    userSession = new UserSession(this);

    Intent intent = getIntent();
    // USER_ID is required: equals is called on it directly in the next check.
    userId = intent.getStringExtra("USER_ID");

    String from = intent.getStringExtra("FROM");

    if (userId.equals(userSession.getUserId())) ownPage = true;

    // Page-view attributes always carry own_page as "1" or "0", and carry "from" only when the
    // caller supplied a FROM extra.
    HashMap<String, String> attrs = new HashMap<>();
    if (from != null) attrs.put("from", from);
    if (ownPage) {
      attrs.put("own_page", "1");
    } else {
      attrs.put("own_page", "0");
    }
    Logger.publishPv("/user_detail/", userSession.getUserId(), attrs);

    logEventController = new LogEventPublishController(getApplicationContext());

    // Both start fully transparent; onScrollChanged raises their alpha as the page scrolls.
    virtualToolbar.setAlpha(0.0f);
    toolbarShadow.setAlpha(0.0f);

    // From KitKat on, the toolbar grows by the status bar height and the back button is pushed
    // down by the same amount, so the button stays below the status bar.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
      int statusBarSize = Util.getStatusBarHeight(getApplicationContext());
      ViewGroup.LayoutParams toolbarLp = virtualToolbar.getLayoutParams();
      toolbarLp.height += statusBarSize;
      virtualToolbar.setLayoutParams(toolbarLp);

      RelativeLayout.LayoutParams backButtonLp = (RelativeLayout.LayoutParams) virtualToolbarBackButtonLayout.getLayoutParams();
      backButtonLp.setMargins(0, statusBarSize, 0, 0);
      virtualToolbarBackButtonLayout.setLayoutParams(backButtonLp);

      // Status bar overlay
      if (android.os.Build.VERSION.SDK_INT >= 21) {
        toolbarShadow.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
      }
    }

    // The placeholder is exactly enableAnimationRange tall, so the toolbar reaches full opacity
    // when this placeholder has scrolled out of view.
    headerPlaceHolder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)enableAnimationRange));

    // The drawer is built before any data loads; its user data arrives separately through
    // UserSessionFetchDataTask.
    initNavDrawer();

    if (savedInstanceState != null) {
      // The screen is rebuilt from saved data only if the user, published sets and liked items
      // were all saved; otherwise it fetches everything again. The ask lists and liked sets are
      // optional, and updateUserLayout fetches whichever is still null.
      if (savedInstanceState.getSerializable("USER") != null && savedInstanceState.getSerializable("PUBLISH_SETS") != null
          && savedInstanceState.getSerializable("LIKE_ITEM") != null) {
        user = (User) savedInstanceState.getSerializable("USER");
        publishSets = (ArrayList<Set>) Util.castObject(savedInstanceState.getSerializable("PUBLISH_SETS"));
        likeItem = (ArrayList<Item>) Util.castObject(savedInstanceState.getSerializable("LIKE_ITEM"));

        if (savedInstanceState.getSerializable("PUBLISH_ASK") != null && savedInstanceState.getSerializable("ANSWERED_ASK") != null
            && savedInstanceState.getSerializable("FAVORITE_ASK") != null) {
          publishAsks = (ArrayList<Ask>) Util.castObject(savedInstanceState.getSerializable("PUBLISH_ASK"));
          answeredAsks = (ArrayList<Ask>) Util.castObject(savedInstanceState.getSerializable("ANSWERED_ASK"));
          favoriteAsks = (ArrayList<Ask>) Util.castObject(savedInstanceState.getSerializable("FAVORITE_ASK"));
        }

        if (savedInstanceState.getSerializable("LIKE_SETS") != null) {
          likeSets = (ArrayList<Set>) Util.castObject(savedInstanceState.getSerializable("LIKE_SETS"));
        }
        updateUserLayout();
      } else {
        loading.setVisibility(View.VISIBLE);

        FetchUserInfoTask itemTask = new FetchUserInfoTask(this);
        itemTask.execute();
      }
      // A cover viewer that was open before recreation comes back through the fragment manager,
      // and the toolbar stays hidden while it shows.
      photoViewFragment = (PhotoViewFragment) getSupportFragmentManager().getFragment(savedInstanceState, "photo_view");

      if (photoViewFragment != null) {
        virtualToolbar.setVisibility(View.GONE);
        virtualToolbarBackButtonLayout.setVisibility(View.GONE);
      }

      // Reset the scroll position after restoring the layout
      notifyingScrollView.post(new Runnable() {
        public void run() {
          notifyingScrollView.scrollTo(0, 0);
        }
      });

    } else {
      // First launch always shows the loading view and fetches; updateUserLayout later hides the
      // loading view and reveals the scroll view.
      loading.setVisibility(View.VISIBLE);

      FetchUserInfoTask itemTask = new FetchUserInfoTask(this);
      itemTask.execute();
    }
  }

  /**
   * Adds the side menu at a computed drawer width on the start edge, then fills it with session
   * data once the background fetch answers.
   */
  private void initNavDrawer() {
    drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
    menuFromDetailListView = new MenuFromDetailListView(this);
    menuFromDetailListView.buildLayout(MenuListView.MenuType.DETAIL, drawerLayout);

    int drawerWidth = Util.calcDrawerWidth(getApplicationContext());
    DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(drawerWidth, DrawerLayout.LayoutParams.MATCH_PARENT);
    lp.gravity = Gravity.START;

    drawerLayout.addView(menuFromDetailListView, lp);

    UserSessionFetchDataTask task = new UserSessionFetchDataTask(userSession, new UserSessionFetchDataTask.AsyncTaskCallback() {
      @Override
      public void onResponse(UserSession userSession) {
        menuFromDetailListView.bindUserData(userSession);
      }
    });
    task.execute();
  }

  @Override
  public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
    int scrollY = who.getScrollY();
    float rangeScrollY = Math.min(scrollY, enableAnimationRange);

    // Moving the cover and its filter by half the scroll gives the parallax. The halving is
    // integer division, so scrollY 5 gives -2.
    translationY(coverImage, -scrollY / 2);
    translationY(coverImageFilter, -scrollY / 2);

    float floatAlpha = rangeScrollY / enableAnimationRange;
    virtualToolbar.setAlpha(floatAlpha);
    toolbarShadow.setAlpha(floatAlpha);
  }

  /**
   * The start and end values are equal, so the view jumps straight to the offset instead of
   * sliding there. A new animator is started on every scroll callback.
   */
  private void translationY(View view, int scrollY) {
    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", scrollY, scrollY);
    objectAnimator.start();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (user != null && publishSets != null && likeItem != null) {
      outState.putSerializable("USER", user);
      outState.putSerializable("PUBLISH_SETS", publishSets);
      outState.putSerializable("LIKE_ITEM", likeItem);

      if (publishAsks != null && answeredAsks != null && favoriteAsks != null) {
        outState.putSerializable("PUBLISH_ASK", publishAsks);
        outState.putSerializable("ANSWERED_ASK", answeredAsks);
        outState.putSerializable("FAVORITE_ASK", favoriteAsks);
      }

      if (likeSets != null) {
        outState.putSerializable("LIKE_SETS", likeSets);
      }
    }

    // putFragment lets onCreate find the same viewer again with getFragment under "photo_view".
    if (photoViewFragment != null) {
      getSupportFragmentManager().putFragment(outState, "photo_view", photoViewFragment);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Any show or hide cycle from before the pause was cleared in onPause, so the flag starts
    // false again.
    isShownCollectionButton = false;

    compositeDisposable = new CompositeDisposable();
    // The Rx bus is observed on the main thread because the handlers touch views. An
    // AddCollectionEvent schedules the bottom button, and a dismiss event from the picker shows a
    // snackbar only when a collection was newly chosen.
    compositeDisposable.add((RxBusProvider
        .getInstance()
        .toObservable())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> {
          if (o instanceof AddCollectionEvent) {
            receiveAddCollectionEvent((AddCollectionEvent) o);
          }

          if (o instanceof CollectionSelectDialogDismissEvent) {
            final CollectionSelectDialogDismissEvent event = (CollectionSelectDialogDismissEvent) o;
            if (event.isNewlySelected()) {
              showSnackbar(R.string.added_to_collection_message);
            }
          }
        }));
    // Otto registration makes receiveLikeSets live only between onResume and onPause; a
    // LoadLikeSetsEvent posted while paused is not delivered here.
    BusHolder.get().register(this);
  }

  @Override
  protected void onPause() {
    // Drops pending show and hide runnables so none fires while paused, then hides the button at
    // once if it is showing.
    handler.removeCallbacksAndMessages(null);
    if (addCollectionButton.getVisibility() == View.VISIBLE) {
      addCollectionButton.setVisibility(View.GONE);
      Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_exit);
    }
    // Disposing and unregistering here balances the subscription and registration made in
    // onResume.
    compositeDisposable.dispose();
    BusHolder.get().unregister(this);
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Clears references to loaded data and helpers once the screen is destroyed.
    userSession = null;
    logEventController = null;
    userId = null;
    user = null;
    publishSets = null;
    likeItem = null;
    likeSets = null;
    publishAsks = null;
    answeredAsks = null;
    favoriteAsks = null;
    inflater = null;
    photoViewFragment = null;

    CommonActions.commonActionAtDestroy(this);
  }

  @OnClick(R.id.virtual_toolbar_back_button_layout)
  public void onClickBackButton() {
    onBackPressed();
  }

  @OnClick(R.id.user_profile_see_more)
  public void onClickProfileSeeMore() {
    publishLogEvent("profile_open", null);

    userProfileSeeMore.setVisibility(View.GONE);
    userProfileShort.setVisibility(View.GONE);
    userProfileLong.setVisibility(View.VISIBLE);
    userProfileOpenContents.setVisibility(View.VISIBLE);
  }

  @OnClick(R.id.user_profile_close)
  public void onClickProfileClose() {
    publishLogEvent("profile_close", null);

    userProfileSeeMore.setVisibility(View.VISIBLE);
    userProfileShort.setVisibility(View.VISIBLE);
    userProfileLong.setVisibility(View.GONE);
    userProfileOpenContents.setVisibility(View.GONE);
  }

  @OnClick(R.id.add_collection_button)
  public void onClickAddCollectionButton() {
    final Bundle args = new Bundle();
    args.putString("item_id", collectionItemId);
    args.putString("from", "user_detail");

    CollectionSelectDialogFragment fragment = new CollectionSelectDialogFragment();
    fragment.setArguments(args);

    fragment.show(getSupportFragmentManager(), "collection_select");
  }

  /**
   * Requires user, publishSets and likeItem to be non-null. It runs both after a fresh fetch and
   * after a restore, so every section is built from the fields alone.
   */
  private void updateUserLayout() {
    loading.setVisibility(View.GONE);
    notifyingScrollView.setVisibility(View.VISIBLE);

    // Created Collections
    RetrofitApiClient apiClient = new RetrofitApiClient.Builder()
        .withGson()
        .build();
    UserService service = apiClient.createService(UserService.class);
    // The created-collections request is asynchronous and limited to 4. The section appears only
    // on a successful response with non-null results; on failure or a null body list it keeps the
    // layout's default visibility.
    Call<CollectionResponse> call = service.listCollections(userId, 4);
    call.enqueue(new retrofit2.Callback<CollectionResponse>() {

      @Override
      public void onResponse(Call<CollectionResponse> call, Response<CollectionResponse> response) {
        if (response.isSuccessful()) {

          if (response.body().results != null) {
            List<CollectionResponse.Collection> collections = response.body().results;
            // A non-null but empty list still makes the section visible, with an empty table under
            // the title.
            if (collections != null) {
              createdCollectionLayout.setVisibility(View.VISIBLE);
              LinearLayout container = (LinearLayout) createdCollectionLayout.findViewById(R.id.thumbnails_container);
              TextView title = (TextView) createdCollectionLayout.findViewById(R.id.title);
              title.setText(getString(R.string.created_collection));
              TextView seeMoreButton = (TextView) createdCollectionLayout.findViewById(R.id.see_more);
              seeMoreButton.setOnClickListener(view -> {
                publishLogEvent("set_more", null);
                CollectionGridActivity.startAsUser(UserDetailActivity.this, userId, "user_detail");
              });

              LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
              lp.setMargins(0, commonSpaceSize, 0, 0);
              createdCollectionLayout.setLayoutParams(lp);
              container.setOrientation(LinearLayout.VERTICAL);
              // Collections are laid out in the same two-column card width as the other grids; see
              // collectionGridUpdater for the margins.
              collectionGridUpdater(collections, container);
            }
          }
        }
      }

      @Override
      public void onFailure(Call<CollectionResponse> call, Throwable t) {

      }
    });

    // Cover Image
    int displayHeight = displayWidth * 2 / 3;
    coverImage.setVisibility(View.VISIBLE);
    coverImage.setLayoutParams(new RelativeLayout.LayoutParams(displayWidth, displayHeight));
    coverImageFilter.setVisibility(View.VISIBLE);
    coverImageFilter.setLayoutParams(new RelativeLayout.LayoutParams(displayWidth, displayHeight));

    // Without a cover URL no click listener is set and the cover cannot be opened.
    if (user.getCoverImageUrl() != null) {
      ImageViewUpdater.updateImageViewWithoutMemory(UserDetailActivity.this, coverImage, user.getCoverImageUrl());

      // One listener serves the placeholder and the toolbar; coverImage itself gets none.
      View.OnClickListener coverOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          publishLogEvent("cover_zoom", null);

          // A new viewer is added to fragment_container on each tap and stored in
          // photoViewFragment. The toolbar stays hidden until onBackPressed removes the viewer.
          photoViewFragment = new PhotoViewFragment();
          Bundle args = new Bundle();

          args.putString("IMAGE_URL", user.getCoverImageUrl());
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) args.putBoolean("TRANSLUCENT_STATUS", true);

          photoViewFragment.setArguments(args);
          FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
          transaction.add(R.id.fragment_container, photoViewFragment);
          transaction.commit();

          virtualToolbar.setVisibility(View.GONE);
          virtualToolbarBackButtonLayout.setVisibility(View.GONE);
        }
      };

      virtualToolbar.setOnClickListener(coverOnClickListener);
      headerPlaceHolder.setOnClickListener(coverOnClickListener);

    }

    ImageViewUpdater.updateImageViewWithRoundMask(getApplicationContext(), profileImage, user.getProfileLargeImageUrl());
    userName.setText(user.getName());
    virtualToolbarTitle.setText(user.getName());

    // The verified badge appears only when the authorized flag is set; otherwise it keeps its
    // layout default.
    if (user.getAuthorizedFlag()) userVerifiedLayout.setVisibility(View.VISIBLE);

    if (ownPage) {
      preferenceButton.setVisibility(View.VISIBLE);
    } else {
      // Seeds the follow state from the server. exchangeFollowButton(false) never animates, and
      // when the user is already followed it hides the footer outright.
      isFollow = user.getFollowFlag();
      exchangeFollowButton(false);

      if (!isFollow) {
        likeFooterLayout.setVisibility(View.VISIBLE);
        ImageViewUpdater.updateImageViewWithRoundMask(getApplicationContext(), profileImageFooter, user.getProfileLargeImageUrl());
        userNameFooter.setText(user.getName());
        // The footer note is the user's name followed by a suffix string resource.
        followNoteFooter.setText(user.getName() + getString(R.string.user_detail_footer_note_at));
      }
    }

    // The "follows you" label depends only on the server flag, so it can show on the user's own
    // page too.
    if (user.getFollowedFlag()) {
      isFollowed.setVisibility(View.VISIBLE);
    }

    setsCount.setText(String.valueOf(user.getSetsCount()));
    // Each count is always displayed, but a tap handler is attached only when the count is above
    // zero, so a zero count does nothing when tapped.
    if (user.getSetsCount() > 0) {
      setsCountLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          publishLogEvent("set_count", null);
          intentToPublishSetsList();
        }
      });
    }

    followerCount.setText(String.valueOf(user.getFollowerCount()));
    if (user.getFollowerCount() > 0) {
      followerCountLayout.setOnClickListener(view -> {
        publishLogEvent("follower_count", null);
        startActivity(UserListActivity.createIntent(this, UserListType.FOLLOWER, userId, "user"));
      });
    }

    followCount.setText(String.valueOf(user.getFollowingCount()));
    if (user.getFollowingCount() > 0) {
      followCountLayout.setOnClickListener(view -> {
        publishLogEvent("follow_count", null);
        startActivity(UserListActivity.createIntent(this, UserListType.FOLLOWING, userId, "user"));
      });
    }

    // Without awards the award block keeps its layout default and gets no handler.
    if (user.getAwardCount() > 0) {
      awardCountLayout.setVisibility(View.VISIBLE);
      awardCount.setText(String.valueOf(user.getAwardCount()));

      awardCountLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          publishLogEvent("award_count", null);

          Intent intent = new Intent(UserDetailActivity.this, AwardActivity.class);
          intent.putExtra("USER_ID", userId);
          // The award screen opens on the first tab that has entries, in the order contest, then
          // clipping, then ask.
          if (user.getAwardContestCount() > 0) {
            intent.putExtra("DEFAULT_TAB_TYPE", AwardActivity.AwardType.CONTEST);
          } else if (user.getAwardClippingCount() > 0) {
            intent.putExtra("DEFAULT_TAB_TYPE", AwardActivity.AwardType.CLIPPING);
          } else {
            intent.putExtra("DEFAULT_TAB_TYPE", AwardActivity.AwardType.ASK);
          }
          startActivity(intent);
        }
      });
    }

    // An empty or missing comment leaves the layout's default text and only greys it with #cccccc.
    if (user.getComment() != null && !user.getComment().equals("")) {
      userProfileShort.setText(user.getComment());
      userProfileLong.setText(user.getComment());
    } else {
      userProfileShort.setTextColor(Color.parseColor("#cccccc"));
      userProfileLong.setTextColor(Color.parseColor("#cccccc"));
    }

    // Stays true only when there are no brands and no social links. With nothing extra to reveal,
    // the long profile is shown at once and the see-more link is removed.
    boolean hideSeeMoreButton = true;

    if (user.getBrandList() == null || user.getBrandList().size() == 0) {
      brandListLayoutNote.setVisibility(View.VISIBLE);
    } else {
      hideSeeMoreButton = false;

      int count = 0;
      // Two brand cells share a row inside the card's inner space, for example (1016 - 2 * 32) / 2
      // = 476px each.
      int cellWidth = (cardWidth - 2 * commonSpaceSize) / 2;
      LinearLayout linearLayout = null;

      // Map keys are brand ids, passed on as the ID extra, and values are the names shown. Cells
      // are placed two per row in the map's key iteration order: count 0 starts a row, count 1
      // joins it, count 2 starts the next.
      for (final String key : user.getBrandList().keySet()) {
        if (count % 2 == 0) {
          linearLayout = new LinearLayout(getApplicationContext());

          linearLayout.setOrientation(LinearLayout.HORIZONTAL);
          linearLayout.setClipToPadding(false);
          brandListContainer.addView(linearLayout);
        }

        TextView brandName = (TextView) inflater.inflate(R.layout.user_detail_brand_cell, null);
        brandName.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        brandName.setText(user.getBrandList().get(key));
        brandName.getPaint().setUnderlineText(true);

        brandName.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            HashMap<String, String> addAttr = new HashMap<>();
            addAttr.put("brand_id", key);
            publishLogEvent("brand", addAttr);

            Intent intent = new Intent(UserDetailActivity.this, BrandDetailActivity.class);
            intent.putExtra("ID", key);
            intent.putExtra("FROM", "user");
            startActivity(intent);
          }
        });

        linearLayout.addView(brandName);
        count++;
      }
      brandListContainer.setVisibility(View.VISIBLE);
    }

    // Social Icon
    if ((user.getFacebookUrl() != null && !user.getFacebookUrl().equals("") || user.getTwitterAccount() != null && !user.getTwitterAccount().equals(""))) {
      hideSeeMoreButton = false;

      if (user.getFacebookUrl() != null && !user.getFacebookUrl().equals("")) {
        facebookIcon.setVisibility(View.VISIBLE);
        // The URL travels in the view tag, and the click handler reads it back from the tag it was
        // given.
        facebookIcon.setTag(user.getFacebookUrl());
        facebookIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            publishLogEvent("facebook", null);
            String url = v.getTag().toString();

            Intent intent = new Intent(UserDetailActivity.this, WebViewActivity.class);
            intent.putExtra("URL", url);
            startActivity(intent);
          }
        });
      }

      if (user.getTwitterAccount() != null && !user.getTwitterAccount().equals("")) {
        twitterIcon.setVisibility(View.VISIBLE);
        // The profile URL is built by appending the account name to a fixed mobile-site base.
        twitterIcon.setTag("https://mobile.twitter.com/" + user.getTwitterAccount());
        twitterIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            publishLogEvent("twitter", null);
            String url = v.getTag().toString();

            Intent intent = new Intent(UserDetailActivity.this, WebViewActivity.class);
            intent.putExtra("URL", url);
            startActivity(intent);
          }
        });
      }

    }

    if (hideSeeMoreButton) {
      userProfileShort.setVisibility(View.GONE);
      userProfileLong.setVisibility(View.VISIBLE);
      userProfileSeeMore.setVisibility(View.GONE);
    }

    // Ask
    publishAskLayout.setVisibility(View.GONE);
    answeredAskLayout.setVisibility(View.GONE);
    favoriteAskLayout.setVisibility(View.GONE);

    if (publishAsks != null && answeredAsks != null && favoriteAsks != null) {
      updateAskLayout();
    } else {
      FetchAskInfoTask askTask = new FetchAskInfoTask(this);
      askTask.execute();
    }

    // See More
    if (publishSets.size() > 0) {
      publishSetsLayout.setVisibility(View.VISIBLE);
      LinearLayout container = (LinearLayout) publishSetsLayout.findViewById(R.id.thumbnails_container);
      TextView title = (TextView) publishSetsLayout.findViewById(R.id.title);
      title.setText(getString(R.string.publish_sets));
      TextView seeMoreButton = (TextView) publishSetsLayout.findViewById(R.id.see_more);
      seeMoreButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          publishLogEvent("set_more", null);
          intentToPublishSetsList();
        }
      });

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.setMargins(0, commonSpaceSize, 0, 0);
      publishSetsLayout.setLayoutParams(lp);
      container.setOrientation(LinearLayout.VERTICAL);
      setsGridUpdater(publishSets, container, SetsGridLayoutType.NEW_SETS);
    }

    if (likeItem.size() > 0) {
      likeItemLayout.setVisibility(View.VISIBLE);
      LinearLayout container = (LinearLayout) likeItemLayout.findViewById(R.id.thumbnails_container);
      TextView title = (TextView) likeItemLayout.findViewById(R.id.title);
      title.setText(getString(R.string.like_item));
      TextView seeMoreButton = (TextView) likeItemLayout.findViewById(R.id.see_more);
      seeMoreButton.setOnClickListener(view -> {
        publishLogEvent("like_item_more", null);
        ItemGridActivity.startUserLike(this, userId);
      });

      LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
      lp.setMargins(0, commonSpaceSize, 0, 0);
      likeItemLayout.setLayoutParams(lp);
      container.setOrientation(LinearLayout.VERTICAL);
      updateLikeItemLayout(likeItem, container);
    }

    // Liked sets are looked up only when the count is positive. The load's result comes back as a
    // LoadLikeSetsEvent to receiveLikeSets, which then builds the section.
    if (user.getLikeSetsCount() > 0) {
      if (likeSets != null) {
        updateLikeSetsLayout();
      } else {
        jp.daldalor.iqon.models.User.loadLikeSets(userId, userSession.getUserId(), GRID_CONTENTS_NUM);
      }
    }

  }

  /**
   * Shows whichever of the two top buttons matches isFollow, using INVISIBLE so the hidden one
   * keeps its space. When following from the visible footer with animation, the footer swaps to
   * its unfollow button and fades out by its height plus 40dp: a 200px footer at density 3 moves
   * -320px. In any other follow case the footer is simply hidden.
   */
  private void exchangeFollowButton(boolean fadeAnimationFlag) {
    if (isFollow) {
      followButton.setVisibility(View.INVISIBLE);
      unfollowButton.setVisibility(View.VISIBLE);

      if (fadeAnimationFlag && likeFooterLayout.getVisibility() == View.VISIBLE) {
        followButtonFooter.setVisibility(View.GONE);
        unfollowButtonFooter.setVisibility(View.VISIBLE);

        int scrollY = likeFooterLayout.getHeight() + (int)(40 * density);
        Util.advancedFadeout(getApplicationContext(), likeFooterLayout, notifyingScrollView, -scrollY);

      } else {
        likeFooterLayout.setVisibility(View.GONE);
      }
    } else {
      followButton.setVisibility(View.VISIBLE);
      unfollowButton.setVisibility(View.INVISIBLE);
    }
  }

  @OnClick({R.id.follow_button, R.id.unfollow_button, R.id.follow_button_footer})
  public void onClickFollowButton(View v) {

    String eventName = "";
    String where = "";
    boolean animate = false;
    int id = v.getId();

    if (id == R.id.follow_button) {
      eventName = "/follow/";
      where = "user_top";
    } else if (id == R.id.unfollow_button) {
      eventName = "/unfollow/";
      where = "user_top";
    } else if (id == R.id.follow_button_footer) {
      animate = true;
      eventName = "/follow/";
      where = "user_bottom";
    }

    HashMap<String, String> attrs = new HashMap<>();
    attrs.put("where", where);
    Logger.publishEvent(eventName, userSession.getUserId(), attrs);

    // The state is flipped locally before the request, without waiting for the server's answer,
    // and the matching follow or unfollow call and log event follow.
    isFollow = !isFollow;
    if (isFollow) {
      jp.daldalor.iqon.models.User.follow(userId, userSession);
      logEventController.publishUserFollowEvent(userId, "user");
    } else {
      jp.daldalor.iqon.models.User.unFollow(userId, userSession);
      logEventController.publishUserUnFollowEvent(userId, "user");
    }

    // Keeps the saved user in step, so a restored screen shows the state the viewer last chose.
    user.setFollow(isFollow);
    exchangeFollowButton(animate);
  }

  @OnClick(R.id.preference_button)
  public void onClickPreferenceButton() {
    publishLogEvent("profile_edit", null);
    Intent intent = new Intent(this, UserPreferenceProfileActivity.class);
    startActivity(intent);
  }

  @Subscribe
  public void receiveLikeSets(LoadLikeSetsEvent loadLikeSetsEvent) {
    if (loadLikeSetsEvent.isSuccess() && loadLikeSetsEvent.getUserId().equals(userId)) {
      likeSets = (ArrayList<Set>) loadLikeSetsEvent.getSets();
      updateLikeSetsLayout();
    }
  }

  /**
   * Builds the liked-sets card the same way as the published-sets card, but with the LIKE_SETS
   * layout type and a see-more link to the user's liked list.
   */
  private void updateLikeSetsLayout() {
    likeSetsLayout.setVisibility(View.VISIBLE);
    LinearLayout container = (LinearLayout) likeSetsLayout.findViewById(R.id.thumbnails_container);
    TextView title = (TextView) likeSetsLayout.findViewById(R.id.title);
    title.setText(getString(R.string.like_sets));
    TextView seeMoreButton = (TextView) likeSetsLayout.findViewById(R.id.see_more);
    seeMoreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        publishLogEvent("like_set_more", null);
        SetsGridActivity.startById(UserDetailActivity.this, SetsGridActivity.SetsListType.SETS_USER_LIKE_LIST, userId);
      }
    });
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.setMargins(0, commonSpaceSize, 0, 0);
    likeSetsLayout.setLayoutParams(lp);
    container.setOrientation(LinearLayout.VERTICAL);
    setsGridUpdater(likeSets, container, SetsGridLayoutType.LIKE_SETS);
  }

  /**
   * Lays out collections two per row. The cell size leaves three common spaces of the card width,
   * for example (1016 - 3 * 32) / 2 = 460px.
   */
  private void collectionGridUpdater(List<CollectionResponse.Collection> collections, LinearLayout container) {

    final int SIZE_AUTO_SCROLL = 0;
    int itemsInARow = 2;
    int cellSize = (cardWidth - commonSpaceSize * 3) / 2;
    TableLayout tableLayout = new TableLayout(getApplicationContext());
    TableRow tableRow = null;
    int count = 0;

    for (final CollectionResponse.Collection collection : collections) {
      if (count % itemsInARow == 0) {
        tableRow = new TableRow(getApplicationContext());
        tableLayout.addView(tableRow);
      }

      final CollectionLegacyCellView cellView = (CollectionLegacyCellView) inflater.inflate(R.layout.collection_legacy_cell_view, null);

      cellView.setCoverImageWidth(cellSize);
      cellView.build(collection);

      TableRow.LayoutParams lp = new TableRow.LayoutParams(cellSize, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Margins depend on position: index 1 gets a left gap, index 2 a top gap, index 3 both. Any
      // cell past the fourth is added with no margins.
      switch (count) {
        case 0:
          lp.setMargins(SIZE_AUTO_SCROLL, SIZE_AUTO_SCROLL, SIZE_AUTO_SCROLL, SIZE_AUTO_SCROLL);
          break;
        case 1:
          lp.setMargins(commonSpaceSize, SIZE_AUTO_SCROLL, SIZE_AUTO_SCROLL, SIZE_AUTO_SCROLL);
          break;
        case 2:
          lp.setMargins(SIZE_AUTO_SCROLL, commonSpaceSize, SIZE_AUTO_SCROLL, SIZE_AUTO_SCROLL);
          break;
        case 3:
          lp.setMargins(commonSpaceSize, commonSpaceSize, SIZE_AUTO_SCROLL, SIZE_AUTO_SCROLL);
          break;
      }

      tableRow.addView(cellView, lp);
      count++;
    }

    container.addView(tableLayout);
  }

  /**
   * Builds the same two-column table for sets. layoutType decides both how the cards are drawn and
   * which tap event is logged.
   */
  private void setsGridUpdater(ArrayList<Set> sets, LinearLayout container, SetsGridLayoutType layoutType) {

    final int SIZE_AUTO_SCROLL = 0;
    int itemsInARow = 2;
    int cellSize = (cardWidth - commonSpaceSize * 3) / 2;
    TableLayout tableLayout = new TableLayout(getApplicationContext());
    TableRow tableRow = null;
    int count = 0;

    // Each cell gets its own click listeners, which capture the set so the logged set id or owner
    // id matches that cell.
    for (final Set set : sets) {
      if (count % itemsInARow == 0) {
        tableRow = new TableRow(getApplicationContext());
        tableLayout.addView(tableRow);
      }

      FrameLayout setsLayout = (FrameLayout) inflater.inflate(R.layout.sets_cell_layout, null);
      SetsGridCardUpdater cardUpdater = new SetsGridCardUpdater(getApplicationContext(), setsLayout, set);

      cardUpdater.setLayoutType(layoutType);
      cardUpdater.setImageSize(cellSize);

      // for Analytics
      cardUpdater.setUserSession(userSession);
      cardUpdater.setWhere("user_detail");
      cardUpdater.setOnClickImageListener(new SetsGridCardUpdater.OnClickImageListener() {
        @Override
        public void onClick() {
          HashMap<String, String> attrs = new HashMap<>();
          attrs.put("set_id", set.getSetId());

          if (layoutType == SetsGridLayoutType.NEW_SETS) {
            publishLogEvent("set_detail", attrs);
          } else if (layoutType == SetsGridLayoutType.LIKE_SETS) {
            publishLogEvent("like_set_detail", attrs);
          }
        }
      });

      cardUpdater.setOnClickUserListener(new SetsGridCardUpdater.OnClickUserListener() {
        @Override
        public void onClick() {
          HashMap<String, String> attrs = new HashMap<>();
          attrs.put("to_user_id", set.getUserId());
          publishLogEvent("like_set_user", attrs);
        }
      });

      cardUpdater.getCardLayout();

      // Only second-column cells, where count % 2 == 1, get a left margin of one common space; the
      // rows themselves have no gap between them.
      if (count % itemsInARow == 1) {
        TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(commonSpaceSize, SIZE_AUTO_SCROLL, SIZE_AUTO_SCROLL, SIZE_AUTO_SCROLL);
        tableRow.addView(setsLayout, lp);
      } else {
        tableRow.addView(setsLayout);
      }

      count++;
    }

    container.addView(tableLayout);
  }

  /**
   * Sizes come from fixed paddings in dp. At density 3 with cardWidth 1016: card padding 45px and
   * content padding 24px give cells of (1016 - 90) / 2 = 463px and images of (1016 - 90 - 96) / 2
   * = 415px.
   */
  private void updateLikeItemLayout(ArrayList<Item> items, LinearLayout container) {

    int count = 0;
    int cardPaddingSize = (int)(15 * density);
    int contentsPaddingSize = (int)(8 * density);
    int itemCellWidth = (cardWidth - cardPaddingSize * 2) / 2;
    int itemImageWidth = (cardWidth - cardPaddingSize * 2 - contentsPaddingSize * 4) / 2;

    TableLayout tableLayout = new TableLayout(getApplicationContext());
    TableRow tableRow = null;

    // Items are placed two per row, the same way as the other grids, with a new TableRow at each
    // even count.
    for (final Item item : items) {
      if (count % 2 == 0) {
        tableRow = new TableRow(getApplicationContext());
        tableLayout.addView(tableRow);
      }

      ItemCellView itemCellView = (ItemCellView) inflater.inflate(R.layout.item_cell_view, null);
      itemCellView.setWhere("user");
      itemCellView.setUserSession(userSession);
      itemCellView.setImageWidth(itemImageWidth);
      itemCellView.setItem(item);
      itemCellView.setOnClickItemListener(new ItemCellView.OnClickItemListener() {
        @Override
        public void onClick() {
          HashMap<String, String> attrs = new HashMap<String, String>();
          attrs.put("item_id", item.getItemId());
          publishLogEvent("like_item_detail", attrs);
        }
      });

      // The width, session and click listener are set before build, so the cell is built with
      // them.
      itemCellView.build();

      itemCellView.setLayoutParams(new TableRow.LayoutParams(itemCellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
      tableRow.addView(itemCellView);

      count++;
    }
    container.addView(tableLayout);
  }

  /**
   * All three ask lists must be non-null. Each list with at least one entry shows its section;
   * empty lists leave their sections hidden.
   */
  private void updateAskLayout() {
    if (publishAsks.size() > 0) {
      publishAskLayout.setVisibility(View.VISIBLE);
      formatAskList(publishAskLayout, AskFindMode.USER_PUBLISH, publishAsks);
    }

    if (answeredAsks.size() > 0) {
      answeredAskLayout.setVisibility(View.VISIBLE);
      formatAskList(answeredAskLayout, AskFindMode.USER_ANSWERED, answeredAsks);
    }

    if (favoriteAsks.size() > 0) {
      favoriteAskLayout.setVisibility(View.VISIBLE);
      formatAskList(favoriteAskLayout, AskFindMode.USER_LIKE, favoriteAsks);
    }
  }

  /**
   * Sizes the card, labels it from the mode, links see-more to the full list for this user and
   * mode, and appends one cell per ask.
   */
  private void formatAskList(RelativeLayout containerLayout, final AskFindMode mode, ArrayList<Ask> asks) {
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    lp.setMargins(0, commonSpaceSize, 0, 0);
    containerLayout.setLayoutParams(lp);

    containerLayout.findViewById(R.id.content_label_layout).setVisibility(View.VISIBLE);
    TextView captionText = (TextView) containerLayout.findViewById(R.id.label_caption);
    captionText.setText(getString(mode.getLabelId()));

    TextView seeMoreButton = (TextView) containerLayout.findViewById(R.id.label_action_button);
    seeMoreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(UserDetailActivity.this, AskFindListActivity.class);
        intent.putExtra("ID", userId);
        intent.putExtra("MODE", mode);
        startActivity(intent);
      }
    });

    LinearLayout container = (LinearLayout) containerLayout.findViewById(R.id.clipping_container);
    AskLegacyCellView askLegacyCellView;

    for (int i = 0; i < asks.size(); i++) {
      askLegacyCellView = (AskLegacyCellView) inflater.inflate(R.layout.ask_legacy_cell_view, null);
      // The analytics tag is the mode name in lowercase; for example USER_PUBLISH becomes
      // "user_publish".
      askLegacyCellView.setWhere(mode.toString().toLowerCase());
      askLegacyCellView.setAsk(asks.get(i));
      // Only the final cell is flagged, for example index 2 of a three-item list.
      askLegacyCellView.isLastItem((i == asks.size() - 1));
      container.addView(askLegacyCellView);
    }
  }

  /**
   * Holds the activity only through a WeakReference, so a running request does not keep a closed
   * screen in memory.
   */
  private static class FetchUserInfoTask extends AsyncTask<Void, Void, ApiRequest> {

    private WeakReference<UserDetailActivity> reference;
    private String targetUserId;
    private String fromUserId;
    private JSONObject publishSetsResponse;
    private JSONObject likeItemResponse;

    public FetchUserInfoTask(UserDetailActivity activity) {
      this.reference = new WeakReference<UserDetailActivity>(activity);
    }

    /**
     * Reads the ids on the main thread before the background step. If either is missing the task
     * is cancelled, and a cancelled AsyncTask does not call onPostExecute.
     */
    @Override
    protected void onPreExecute() {
      String localUserId = reference.get().userId;
      if (localUserId != null) {
        this.targetUserId = localUserId;
      }  else {
        cancel(true);
      }

      UserSession localUserSession = reference.get().userSession;
      if (localUserSession != null) {
        fromUserId = localUserSession.getUserId();
      } else {
        cancel(true);
      }
    }

    @Override
    protected ApiRequest doInBackground(Void... param) {
      ApiRequest request = null;

      try {
        ApiRequest apiLikeItemRequest = new ApiRequest();
        apiLikeItemRequest.setPath("/v2/user/" + this.targetUserId + "/item/my/");
        apiLikeItemRequest.setParam("limit", GRID_CONTENTS_NUM);
        apiLikeItemRequest.setParam("like_user_id", fromUserId);
        apiLikeItemRequest.execute();
        if (apiLikeItemRequest.getResponseCode() == 200) {
          this.likeItemResponse = apiLikeItemRequest.getJSONResponse();
        }

        ApiRequest apiPublishSetsRequest = new ApiRequest();
        apiPublishSetsRequest.setPath("/v2/user/" + this.targetUserId + "/sets/");
        apiPublishSetsRequest.setParam("limit", GRID_CONTENTS_NUM);
        apiPublishSetsRequest.setParam("like_user_id", fromUserId);
        apiPublishSetsRequest.execute();
        if (apiPublishSetsRequest.getResponseCode() == 200) {
          this.publishSetsResponse = apiPublishSetsRequest.getJSONResponse();
        }

        request = new ApiRequest();
        request.setPath("/v2/user/" + this.targetUserId);

        // from_user_id is sent only when viewing someone else, matching the follow flags that
        // updateUserLayout reads.
        if (!this.targetUserId.equals(this.fromUserId)) {
          request.setParam("from_user_id", fromUserId);
        }

        request.setParam("fieldgroup", "large");
        request.execute();

      } catch (Exception e) {
        request = null;
      }
      return request;
    }

    @Override
    protected void onPostExecute(ApiRequest apiRequest) {
      if (apiRequest != null && apiRequest.getResponseCode() == 200) {

        User user = null;
        ArrayList<Set> publishSets = null;
        ArrayList<Item> likeItem = null;

        try {
          JSONObject resultJSONObject = apiRequest.getJSONResponse();
          if (!resultJSONObject.isNull("results")) {
            JSONObject userJSONObject = resultJSONObject.getJSONArray("results").getJSONObject(0);
            user = new User(userJSONObject);
          }

          // Both lists are always non-null here, so updateUserLayout can call size on them.
          publishSets = new ArrayList<>();
          if (this.publishSetsResponse != null && !this.publishSetsResponse.isNull("results")) {
            JSONArray publishSetsResultsJSONArray = this.publishSetsResponse.getJSONArray("results");

            for (int i = 0; i < publishSetsResultsJSONArray.length(); i++) {
              JSONObject result = publishSetsResultsJSONArray.getJSONObject(i);
              publishSets.add(new Set(result));
            }
          }

          likeItem = new ArrayList<>();
          if (this.likeItemResponse != null && !this.likeItemResponse.isNull("results")) {
            JSONArray likeItemResultsJSONArray = this.likeItemResponse.getJSONArray("results");

            for (int i = 0; i < likeItemResultsJSONArray.length(); i++) {
              JSONObject result = likeItemResultsJSONArray.getJSONObject(i);
              likeItem.add(new Item(result));
            }
          }

          reference.get().user = user;
          reference.get().publishSets = publishSets;
          reference.get().likeItem = likeItem;
          reference.get().updateUserLayout();

        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (reference.get() != null && !reference.get().isFinishing()) {
        // The user could not be fetched: the same alert as the profile screen's, in place of a
        // loading view that would never end; a screen already left shows nothing.
        UserDetailActivity activity = reference.get();
        activity.startActivity(AlertActivity.createIntent(activity,
            activity.getString(R.string.alert_title_page_not_showing),
            activity.getString(R.string.user_detail_error_message)));
        activity.finish();
      }
    }

  }

  /**
   * Loads the three ask lists the same way FetchUserInfoTask loads the profile, through a
   * WeakReference and the same cancel-on-missing-id check.
   */
  private static class FetchAskInfoTask extends AsyncTask<Void, Void, ApiRequest> {

    private WeakReference<UserDetailActivity> reference;
    private String targetUserId;
    private String fromUserId;
    private JSONObject answeredAskResponse;
    private JSONObject favoriteAskResponse;

    public FetchAskInfoTask(UserDetailActivity activity) {
      this.reference = new WeakReference<UserDetailActivity>(activity);
    }

    @Override
    protected void onPreExecute() {

      String localUserId = reference.get().userId;
      if (localUserId != null) {
        this.targetUserId = localUserId;
      }  else {
        cancel(true);
      }

      UserSession localUserSession = reference.get().userSession;
      if (localUserSession != null) {
        fromUserId = localUserSession.getUserId();
      } else {
        cancel(true);
      }

    }

    @Override
    protected ApiRequest doInBackground(Void... param) {
      ApiRequest request = null;

      try {
        ApiRequest favoriteAskRequest = new ApiRequest();
        favoriteAskRequest.setPath(String.format("/v2/user/%s/ask/favorite/", this.targetUserId));
        favoriteAskRequest.setParam("like_user_id", fromUserId);
        favoriteAskRequest.setParam("limit", LIST_CONTENTS_NUM);
        favoriteAskRequest.execute();
        if (favoriteAskRequest.getResponseCode() == 200) {
          this.favoriteAskResponse = favoriteAskRequest.getJSONResponse();
        }

        ApiRequest answeredAskRequest = new ApiRequest();
        answeredAskRequest.setPath(String.format("/v2/user/%s/ask/answered/", this.targetUserId));
        answeredAskRequest.setParam("like_user_id", fromUserId);
        answeredAskRequest.setParam("limit", LIST_CONTENTS_NUM);
        answeredAskRequest.execute();
        if (answeredAskRequest.getResponseCode() == 200) {
          this.answeredAskResponse = answeredAskRequest.getJSONResponse();
        }

        request = new ApiRequest();
        request.setPath(String.format("/v2/user/%s/ask/", this.targetUserId));
        request.setParam("like_user_id", fromUserId);
        request.setParam("limit", LIST_CONTENTS_NUM);
        request.execute();

      } catch (Exception e) {
        request = null;
      }
      return request;
    }

    @Override
    protected void onPostExecute(ApiRequest apiRequest) {
      if (apiRequest != null && apiRequest.getResponseCode() == 200) {

        try {
          ArrayList<Ask> publishAsks = new ArrayList<>();
          JSONObject publishJSONResponse = apiRequest.getJSONResponse();

          if (!publishJSONResponse.isNull("results")) {
            JSONArray publishJSONArray = publishJSONResponse.getJSONArray("results");
            for (int i = 0; i < publishJSONArray.length(); i++) {
              JSONObject publishJSONObject = publishJSONArray.getJSONObject(i);
              publishAsks.add(new Ask(publishJSONObject));
            }
          }

          ArrayList<Ask> answeredAsks = new ArrayList<>();
          if (this.answeredAskResponse != null && !this.answeredAskResponse.isNull("results")) {
            JSONArray answeredAskResultsJSONArray = this.answeredAskResponse.getJSONArray("results");
            for (int i = 0; i < answeredAskResultsJSONArray.length(); i++) {
              JSONObject result = answeredAskResultsJSONArray.getJSONObject(i);
              answeredAsks.add(new Ask(result));
            }
          }

          ArrayList<Ask> favoriteAsks = new ArrayList<>();
          if (this.favoriteAskResponse != null && !this.favoriteAskResponse.isNull("results")) {
            JSONArray favoriteAskResultsJSONArray = this.favoriteAskResponse.getJSONArray("results");
            for (int i = 0; i < favoriteAskResultsJSONArray.length(); i++) {
              JSONObject result = favoriteAskResultsJSONArray.getJSONObject(i);
              favoriteAsks.add(new Ask(result));
            }
          }

          reference.get().publishAsks = publishAsks;
          reference.get().answeredAsks = answeredAsks;
          reference.get().favoriteAsks = favoriteAsks;
          reference.get().updateAskLayout();

        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

  }

  /**
   * Every tap event on this screen goes out under one event name, with "where" naming the control.
   * Extra attributes are copied in after "where", so a key of the same name replaces it. Any
   * exception is printed and swallowed, so a logging failure never stops the tap's action.
   */
  private void publishLogEvent(@NonNull String where, @Nullable HashMap<String, String> addAttr) {
    try {
      HashMap<String, String> attrs = new HashMap<>();
      attrs.put("where", where);

      if (addAttr != null && addAttr.size() > 0) {
        for (String key :addAttr.keySet()) {
          attrs.put(key, addAttr.get(key));
        }
      }

      Logger.publishEvent("/tap/user_detail/", userSession.getUserId(), attrs);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Each event restarts the cycle. A button already showing is hidden first, then all pending
   * runnables are cleared. The button appears after the enter delay and hides again after the show
   * duration, so two quick events leave a single show and hide.
   */
  private void receiveAddCollectionEvent(AddCollectionEvent event) {
    this.collectionItemId = event.getId();

    if (isShownCollectionButton) {
      addCollectionButton.setVisibility(View.GONE);
      Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_exit);
    }

    isShownCollectionButton = true;

    handler.removeCallbacksAndMessages(null);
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

  /**
   * Shared by the sets-count tap and the published-sets see-more link.
   */
  private void intentToPublishSetsList() {
    SetsGridActivity.startById(UserDetailActivity.this, SetsGridActivity.SetsListType.SETS_USER_PUBLISH_LIST, userId);
  }

  /**
   * Called from the Rx subscriber in onResume; the snackbar is anchored to the window's content
   * root.
   */
  public void showSnackbar(@StringRes int stringResId) {
    Snackbar.make(findViewById(android.R.id.content), stringResId, Snackbar.LENGTH_LONG).show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        onBackPressed();
        break;
      default:
        break;
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    if (menuFromDetailListView != null && drawerLayout.isDrawerOpen(menuFromDetailListView)) {
      drawerLayout.closeDrawers();
    } else {
      if (photoViewFragment != null) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(photoViewFragment);
        transaction.commit();

        virtualToolbar.setVisibility(View.VISIBLE);
        virtualToolbarBackButtonLayout.setVisibility(View.VISIBLE);
        photoViewFragment = null;
      } else {
        super.onBackPressed();
      }
    }
  }

}
