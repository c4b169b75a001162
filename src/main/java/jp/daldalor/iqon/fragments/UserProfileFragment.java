/*
 * Shows a user's profile screen: the comment text plus sections of published, commented and liked
 * sets, asks, items, clippings, brands and stores, each headed by a label with a count.
 * RemoteDataSource fetches three batches; each batch zips several API list calls into one
 * UserProfileData tagged with a Unit value. The batches are concatenated, cached and delivered on
 * the main thread to updateLayout, which fills only the sections for that tag through the build
 * helpers. Grid sizes are computed in onCreateView and again on configuration change and read by
 * the grid builders. Subscriptions live in compositeDisposable and are cleared, with the view
 * bindings, in onDestroyView.
 */
package jp.daldalor.iqon.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.Space;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.AskFindListActivity;
import jp.daldalor.iqon.ClippingListActivity;
import jp.daldalor.iqon.ItemGridActivity;
import jp.daldalor.iqon.LikeBrandListActivity;
import jp.daldalor.iqon.LikeStoreListActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.SetsGridActivity;
import jp.daldalor.iqon.StoreDetailActivity;
import jp.daldalor.iqon.UserPreferenceProfileActivity;
import jp.daldalor.iqon.api.ObservableUserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.AskFindMode;
import jp.daldalor.iqon.enums.BrandListType;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.Brand;
import jp.daldalor.iqon.models.Clipping;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.models.StoreData;
import jp.daldalor.iqon.models.v2.User;
import jp.daldalor.iqon.ui.AskListCardView;
import jp.daldalor.iqon.ui.BrandCellView;
import jp.daldalor.iqon.ui.ClippingCardView;
import jp.daldalor.iqon.ui.ItemGridCardView;
import jp.daldalor.iqon.ui.SetGridCardView;
import jp.daldalor.iqon.ui.SinkLabelView;
import jp.daldalor.iqon.ui.UserDetailEmptyCardView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the profile User from the "USER" argument and the viewer's id from UserSession; that id is
 * used both for the API requests and in the extras of every list screen the labels open.
 */
public class UserProfileFragment extends Fragment {

  /**
   * Number of asks and clippings requested per section, and the count above which their labels
   * open a full list.
   */
  private static final int CARD_LIST_LIMIT = 2;
  /**
   * Number of liked stores requested and favorite brands kept, and the count above which those
   * labels open a full list.
   */
  private static final int LIST_LIMIT = 3;

  @BindDimen(R.dimen.unit_margin) int unitMargin;
  @BindDimen(R.dimen.card_elevation) int cardElevation;
  @BindView(R.id.loading) RelativeLayout loading;

  @BindView(R.id.profile_layout) LinearLayout profileLayout;
  @BindView(R.id.user_profile_text_layout) CardView userProfileTextLayout;
  @BindView(R.id.user_profile_text) AppCompatTextView userProfileText;
  @BindView(R.id.user_profile_text_more_read) AppCompatTextView userProfileTextMoreRead;
  @BindView(R.id.user_profile_text_empty_view) LinearLayout userProfileTextEmptyView;

  @BindView(R.id.user_detail_profile_publish_sets_adjust_space)
  Space publishSetsAdjustSpace;
  @BindView(R.id.user_detail_profile_publish_sets_container) FrameLayout publishSetsContainer;
  @BindView(R.id.user_detail_profile_commented_sets_container)
  FrameLayout commentedSetsContainer;
  @BindView(R.id.user_detail_profile_publish_ask_container) FrameLayout publishAskContainer;
  @BindView(R.id.user_detail_profile_answered_ask_container)
  FrameLayout answeredAskContainer;
  @BindView(R.id.user_detail_profile_liked_item_container) FrameLayout likedItemContainer;
  @BindView(R.id.user_detail_profile_favorite_set_container)
  FrameLayout favoriteSetContainer;
  @BindView(R.id.user_detail_profile_favorite_ask_container) FrameLayout favoriteAskContainer;
  @BindView(R.id.user_detail_profile_liked_clipping_container)
  FrameLayout likedClippingContainer;
  @BindView(R.id.user_detail_profile_favorite_brand_container)
  CardView favoriteBrandContainer;
  @BindView(R.id.user_detail_profile_like_store_container) CardView likeStoreContainer;

  @BindView(R.id.user_detail_profile_commented_sets_layout) LinearLayout commentedSetsLayout;
  @BindView(R.id.user_detail_profile_answered_ask_layout) LinearLayout answeredAskLayout;
  @BindView(R.id.user_detail_profile_liked_item_layout) LinearLayout likedItemLayout;
  @BindView(R.id.user_detail_profile_favorite_set_layout) LinearLayout favoriteSetLayout;
  @BindView(R.id.user_detail_profile_favorite_ask_layout) LinearLayout favoriteAskLayout;
  @BindView(R.id.user_detail_profile_liked_clipping_layout) LinearLayout likedClippingLayout;
  @BindView(R.id.like_store_label) SinkLabelView likeStoreLabel;
  @BindView(R.id.liked_clipping_label) SinkLabelView likedClippingLabel;
  @BindView(R.id.favorite_set_label) SinkLabelView favoriteSetLabel;
  @BindView(R.id.commented_sets_label) SinkLabelView commentedSetsLabel;
  @BindView(R.id.publish_sets_label) SinkLabelView publishSetsLabel;
  @BindView(R.id.favorite_brand_label) SinkLabelView favoriteBrandLabel;
  @BindView(R.id.favorite_ask_label) SinkLabelView favoriteAskLabel;
  @BindView(R.id.publish_ask_label) SinkLabelView publishAskLabel;
  @BindView(R.id.user_detail_profile_like_store_layout) LinearLayout likeStoreLayout;
  @BindView(R.id.answered_ask_label) SinkLabelView answeredAskLabel;
  @BindView(R.id.liked_item_label) SinkLabelView likedItemLabel;
  @BindView(R.id.user_detail_profile_favorite_brand_layout) LinearLayout favoriteBrandLayout;
  @BindView(R.id.user_detail_profile_publish_ask_layout) LinearLayout publishAskLayout;

  /**
   * Kept from onCreateView so the build helpers, which run later in subscription callbacks, can
   * inflate cards.
   */
  private LayoutInflater inflater;
  private Unbinder unbinder;
  private User user;

  private UserSession userSession;
  private String userId;
  /**
   * Horizontal gap between grid cards, in pixels; set in onCreateView and recomputed in
   * onConfigurationChanged.
   */
  private int cardCellSpaceSize;
  /**
   * Pixel width given to each card in a set or item grid row.
   */
  private int gridCardWidthSize;
  /**
   * Pixel width handed to each grid card for its image.
   */
  private int gridCardImageSize;
  /**
   * Cards per grid row from Util.getGridCellCount; it also caps each grid at one row and sets when
   * set and item labels become clickable.
   */
  private int gridCardColumnNum;
  private float density;

  /**
   * Cached, main-thread stream of the three profile batches; subscribing again replays the stored
   * results instead of refetching.
   */
  private Observable<UserProfileData> profileDataObservable;

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    this.inflater = inflater;
    // Inflated with a null parent, so the root view's layout parameters come from the container
    // that later holds it.
    NestedScrollView profileView =
        (NestedScrollView) inflater.inflate(R.layout.user_profile_layout, null);
    // Binding has to happen before the sizes below, because unitMargin and cardElevation are bound
    // dimension fields and are zero until then.
    unbinder = ButterKnife.bind(this, profileView);
    Bundle args = getArguments();
    if (args != null) {
      user = (User) args.getSerializable("USER");
    }

    // The viewer's id drives every request, so this screen always describes the logged-in user
    // rather than the User passed in the arguments.
    userSession = new UserSession(getContext().getApplicationContext());
    userId = userSession.getUserId();
    DisplayMetrics dm = Util.getDisplayMetrics(getContext().getApplicationContext());
    density = dm.density;
    int horizontalAllSize = dm.widthPixels;
    // Outer card margin is one unit margin less one elevation, so the card shadows reach into the
    // screen margin.
    int cardHorizontalMarginSize = unitMargin - cardElevation;
    gridCardColumnNum = Util.getGridCellCount(getActivity().getApplicationContext());
    // Space between neighbouring cards: one unit margin less two elevations, one for each card's
    // shadow.
    cardCellSpaceSize = unitMargin - (cardElevation * 2);
    // Card width is the screen width minus both outer margins and the gaps between columns,
    // divided evenly. Example: 1080 px wide, unitMargin 24, cardElevation 4, 2 columns gives outer
    // margin 20 and gap 16, so (1080 - 40 - 16) / 2 = 512 px.
    gridCardWidthSize =
        (horizontalAllSize - ((cardHorizontalMarginSize) * 2) - ((cardCellSpaceSize) * (gridCardColumnNum - 1))) / gridCardColumnNum;
    // Image width subtracts (3 × columns + 1) unit margins before dividing. Same example: 24 × 7 =
    // 168, so (1080 - 168) / 2 = 456 px.
    gridCardImageSize =
        (horizontalAllSize - (unitMargin * (gridCardColumnNum * 3 + 1))) / gridCardColumnNum;
    // The loading view stays visible until the first batch arrives in updateLayout.
    loading.setVisibility(View.VISIBLE);
    RemoteDataSource remoteDataSource = new RemoteDataSource(userId);

    // concat subscribes to each batch only after the one before it completes, so the sections fill
    // in order 1, 2, 3; if a batch errors, later batches are never emitted. The work runs on a new
    // thread and results come back on the main thread, where updateLayout touches views.
    profileDataObservable = Observable.concat(remoteDataSource.unit1(),
        remoteDataSource.unit2(),
        remoteDataSource.unit3()).cache().subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    // The first subscription starts the network requests that cache then stores.
    compositeDisposable.add(profileDataObservable.subscribe(this::updateLayout, Throwable::printStackTrace));

    return profileView;
  }

  /**
   * The grid sizes depend on the screen width and column count, so they are recomputed before the
   * layout is rebuilt.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    DisplayMetrics dm = Util.getDisplayMetrics(getContext().getApplicationContext());
    int horizontalAllSize = dm.widthPixels;
    int cardHorizontalMarginSize = unitMargin - cardElevation;
    cardCellSpaceSize = unitMargin - (cardElevation * 2);
    gridCardColumnNum = Util.getGridCellCount(getActivity().getApplicationContext());
    gridCardWidthSize =
        (horizontalAllSize - ((cardHorizontalMarginSize) * 2) - ((cardCellSpaceSize) * (gridCardColumnNum - 1))) / gridCardColumnNum;
    gridCardImageSize =
        (horizontalAllSize - (unitMargin * (gridCardColumnNum * 3 + 1))) / gridCardColumnNum;

    // Resubscribes to the cached stream, so updateLayout runs again with the stored data. Set and
    // item grids clear and rebuild with the new sizes; ask, clipping, brand and store lists return
    // early because their containers already have children.
    compositeDisposable.add(profileDataObservable.subscribe(this::updateLayout, Throwable::printStackTrace));
  }

  /**
   * Called once per batch, and again per batch after each configuration change. Every section
   * writes its label and contents from scratch, so repeated calls leave the same screen.
   */
  private void updateLayout(UserProfileData userProfileData) {
    switch (userProfileData.unitType) {
      // The first batch reveals the profile and hides the loading view; later batches assume that
      // has already happened.
      case UNIT_1:
      if(profileLayout.getVisibility() == View.GONE) {
        profileLayout.setVisibility(View.VISIBLE);
      }
      if(loading.getVisibility() == View.VISIBLE) {
        loading.setVisibility(View.GONE);
      }
      // Reads the fragment's User field, so the arguments must carry a "USER" entry by the time
      // the first batch arrives.
      updateProfile(user);
      publishSetsLabel.setVisibility(View.VISIBLE);
      publishSetsLabel.setLabelString(getString(R.string.publish_sets));
      publishSetsLabel.setSubString(String.valueOf(Util.getFormattedNumber(userProfileData.unit1.publishSet.total)));
      // The label opens the full list only when more exist than one grid row shows. Example: 2
      // columns and total 3 makes it clickable; total 2 clears the listener so a reused label
      // doesn't keep an old click.
      if (userProfileData.unit1.publishSet.total > gridCardColumnNum) {
        publishSetsLabel.setOnClickListener(view -> SetsGridActivity.startById(getActivity(),
            SetsGridActivity.SetsListType.SETS_USER_PUBLISH_LIST, userId));
      } else {
        publishSetsLabel.setOnClickListener(null);
      }

      // Published sets always show, either as a grid or as an empty card. The commented and ask
      // sections below stay hidden when they have no results.
      if (userProfileData.unit1.publishSet.results.size() == 0) {
        publishSetsContainer.removeAllViews();
        publishSetsContainer.addView(buildEmptyCard(UserDetailEmptyCardView.EmptyCardEnum.PUBLISH_SETS));
      } else {
        buildSetGrid(publishSetsContainer, userProfileData.unit1.publishSet.results);
      }
      publishSetsLabel.build();

      // This section is only made visible when there are results; otherwise it keeps the
      // visibility it has in the layout.
      if (userProfileData.unit1.commentedSet.results.size() > 0) {
        commentedSetsLayout.setVisibility(View.VISIBLE);
        commentedSetsLabel.setVisibility(View.VISIBLE);
        commentedSetsLabel.setLabelString(getString(R.string.comment_sets));
        commentedSetsLabel.setSubString(String.valueOf(Util.getFormattedNumber(userProfileData.unit1.commentedSet.total)));
        if (userProfileData.unit1.commentedSet.total > gridCardColumnNum) {
          commentedSetsLabel.setOnClickListener(view -> SetsGridActivity.startById(getActivity(),
              SetsGridActivity.SetsListType.SETS_USER_COMMENT_LIST, userId));
        } else {
          commentedSetsLabel.setOnClickListener(null);
        }
        commentedSetsLabel.build();
        buildSetGrid(commentedSetsContainer, userProfileData.unit1.commentedSet.results);
      }

      if (userProfileData.unit1.publishAsk.results.size() > 0) {
        publishAskLayout.setVisibility(View.VISIBLE);
        publishAskLabel.setVisibility(View.VISIBLE);
        publishAskLabel.setLabelString(getString(R.string.publish_ask));
        publishAskLabel.setSubString(String.valueOf(Util.getFormattedNumber(userProfileData.unit1.publishAsk.total)));
        // Ask lists show at most CARD_LIST_LIMIT cards, so the label opens AskFindListActivity
        // only when the total exceeds that.
        if (userProfileData.unit1.publishAsk.total > CARD_LIST_LIMIT) {
          publishAskLabel.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), AskFindListActivity.class);
            intent.putExtra("ID", userId);
            intent.putExtra("MODE", AskFindMode.USER_PUBLISH);
            startActivity(intent);
          });
        } else {
          publishAskLabel.setOnClickListener(null);
        }
        publishAskLabel.build();
        buildAskList(publishAskContainer, userProfileData.unit1.publishAsk.results);
      }
        break;
      // Answered asks show only when present, while liked items and favorite sets always show,
      // with an empty card when there are no results.
      case UNIT_2:
        if (userProfileData.unit2 != null) {
          if (userProfileData.unit2.answeredAsk.results.size() > 0) {
            answeredAskLayout.setVisibility(View.VISIBLE);
            answeredAskLabel.setVisibility(View.VISIBLE);
            answeredAskLabel.setLabelString(getString(R.string.answered_ask));
            answeredAskLabel.setSubString(String.valueOf(Util.getFormattedNumber(userProfileData.unit2.answeredAsk.total)));
            if (userProfileData.unit2.answeredAsk.total > CARD_LIST_LIMIT) {
              answeredAskLabel.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), AskFindListActivity.class);
                intent.putExtra("ID", userId);
                intent.putExtra("MODE", AskFindMode.USER_ANSWERED);
                startActivity(intent);
              });
            } else {
              answeredAskLabel.setOnClickListener(null);
            }
            answeredAskLabel.build();
            buildAskList(answeredAskContainer, userProfileData.unit2.answeredAsk.results);
          }

          // Liked items use the grid column count as the threshold, since the grid shows one row
          // of cards.
          likedItemLayout.setVisibility(View.VISIBLE);
          likedItemLabel.setVisibility(View.VISIBLE);
          likedItemLabel.setLabelString(getString(R.string.like_item));
          likedItemLabel.setSubString(String.valueOf(Util.getFormattedNumber(userProfileData.unit2.likedItem.total)));
          if (userProfileData.unit2.likedItem.total > gridCardColumnNum) {
            likedItemLabel.setOnClickListener(view -> {
              ItemGridActivity.startUserLike(getActivity(), userId);
            });
          } else {
            likedItemLabel.setOnClickListener(null);
          }
          // removeAllViews comes before the empty card is added so that a replay does not stack a
          // second card.
          if (userProfileData.unit2.likedItem.results.size() == 0) {
            likedItemContainer.removeAllViews();
            likedItemContainer.addView(buildEmptyCard(UserDetailEmptyCardView.EmptyCardEnum.LIKE_ITEM));
          } else {
            buildItemGrid(likedItemContainer, userProfileData.unit2.likedItem.results);
          }
          likedItemLabel.build();

          favoriteSetLayout.setVisibility(View.VISIBLE);
          favoriteSetLabel.setVisibility(View.VISIBLE);
          favoriteSetLabel.setLabelString(getString(R.string.like_sets));
          favoriteSetLabel.setSubString(String.valueOf(Util.getFormattedNumber(userProfileData.unit2.favoriteSet.total)));
          if (userProfileData.unit2.favoriteSet.total > gridCardColumnNum) {
            favoriteSetLabel.setOnClickListener(view -> {
              SetsGridActivity.startById(getActivity(),
                  SetsGridActivity.SetsListType.SETS_USER_LIKE_LIST, userId);
            });
          } else {
            favoriteSetLabel.setOnClickListener(null);
          }
          if (userProfileData.unit2.favoriteSet.results.size() == 0) {
            favoriteSetContainer.removeAllViews();
            favoriteSetContainer.addView(buildEmptyCard(UserDetailEmptyCardView.EmptyCardEnum.LIKE_SETS));
          } else {
            buildSetGrid(favoriteSetContainer, userProfileData.unit2.favoriteSet.results);
          }
          favoriteSetLabel.build();
        }
        break;
      // Favorite asks, brands and stores show only when present; liked clippings always show, with
      // an empty card when there are none.
      case UNIT_3:
        if (userProfileData.unit3 != null) {

          if (userProfileData.unit3.favoriteAsk.results.size() > 0) {
            favoriteAskLayout.setVisibility(View.VISIBLE);
            favoriteAskLabel.setVisibility(View.VISIBLE);
            favoriteAskLabel.setLabelString(getString(R.string.favorite_ask));
            favoriteAskLabel.setSubString(String.valueOf(Util.getFormattedNumber(userProfileData.unit3.favoriteAsk.total)));
            if (userProfileData.unit3.favoriteAsk.total > CARD_LIST_LIMIT) {
              favoriteAskLabel.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), AskFindListActivity.class);
                intent.putExtra("ID", userId);
                intent.putExtra("MODE", AskFindMode.USER_LIKE);
                startActivity(intent);
              });
            } else {
              favoriteAskLabel.setOnClickListener(null);
            }
            favoriteAskLabel.build();
            buildAskList(favoriteAskContainer, userProfileData.unit3.favoriteAsk.results);
          }

          likedClippingLayout.setVisibility(View.VISIBLE);
          likedClippingLabel.setVisibility(View.VISIBLE);
          likedClippingLabel.setLabelString(getString(R.string.like_clipping));
          likedClippingLabel.setSubString(String.valueOf(Util.getFormattedNumber(userProfileData.unit3.likedClipping.total)));
          // The full clipping list is opened with the id from userSession, which is the same value
          // as userId.
          if (userProfileData.unit3.likedClipping.total > CARD_LIST_LIMIT) {
            likedClippingLabel.setOnClickListener(view -> {
              ClippingListActivity.startLikeClipping(getActivity(), userSession.getUserId());
            });
          } else {
            likedClippingLabel.setOnClickListener(null);
          }
          // The clipping empty card gets 6 dp side margins; density converts dp to pixels, for
          // example 6 × 3.0 = 18 px.
          if (userProfileData.unit3.likedClipping.results.size() == 0) {
            FrameLayout.LayoutParams clippingCardParams  =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            clippingCardParams.setMargins((int) (6*density),0,(int) (6*density),0);
            likedClippingContainer.removeAllViews();
            likedClippingContainer.addView(buildEmptyCard(UserDetailEmptyCardView.EmptyCardEnum.LIKE_CLIPPING), clippingCardParams );
          } else {
            buildClippingList(likedClippingContainer, userProfileData.unit3.likedClipping.results);
          }
          likedClippingLabel.build();

          if (userProfileData.unit3.favoriteBrand.results.size() > 0) {
            favoriteBrandLayout.setVisibility(View.VISIBLE);
            favoriteBrandLabel.setVisibility(View.VISIBLE);
            favoriteBrandLabel.setLabelString(getString(R.string.like_brand));
            favoriteBrandLabel.setSubString(String.valueOf(Util.getFormattedNumber(userProfileData.unit3.favoriteBrand.total)));

            // Brand results are cut to LIST_LIMIT during parsing, so a full list is only worth
            // opening when the total is larger.
            if (userProfileData.unit3.favoriteBrand.total > LIST_LIMIT) {
              favoriteBrandLabel.setOnClickListener(view -> {
                LikeBrandListActivity.start(getActivity(), userId);
              });
            } else {
              favoriteBrandLabel.setOnClickListener(null);
            }
            favoriteBrandLabel.build();

            buildBrandList(favoriteBrandContainer, userProfileData.unit3.favoriteBrand.results);
          }

          if (userProfileData.unit3.likeStore.results.size() > 0) {
            likeStoreLayout.setVisibility(View.VISIBLE);
            likeStoreLabel.setVisibility(View.VISIBLE);
            likeStoreLabel.setLabelString(getString(R.string.like_store));
            likeStoreLabel.setSubString(String.valueOf(Util.getFormattedNumber(userProfileData.unit3.likeStore.total)));
            if (userProfileData.unit3.likeStore.total > LIST_LIMIT) {
              likeStoreLabel.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), LikeStoreListActivity.class);
                intent.putExtra("USER_ID", userId);
                startActivity(intent);
              });
            } else {
              likeStoreLabel.setOnClickListener(null);
            }
            likeStoreLabel.build();
            buildStoreList(likeStoreContainer, userProfileData.unit3.likeStore.results);
          }
        }
        break;
    }
  }

  /**
   * Bound by ButterKnife to the edit button; opens the screen for editing the profile.
   */
  @OnClick(R.id.user_profile_edit) public void onClick() {
    Intent intent = new Intent(getActivity(), UserPreferenceProfileActivity.class);
    startActivity(intent);
  }

  /**
   * An empty comment shows the empty-state view and hides the spacer above published sets;
   * otherwise the text is shown and checked for truncation.
   */
  private void updateProfile(User user) {
    if(TextUtils.isEmpty(user.getComment())) {
      userProfileTextEmptyView.setVisibility(View.VISIBLE);
      publishSetsAdjustSpace.setVisibility(View.GONE);
    } else {
      userProfileTextLayout.setVisibility(View.VISIBLE);
      userProfileText.setText(user.getComment());
      // post defers the check until the TextView has been laid out, because getLayout returns null
      // before then.
      userProfileText.post(() -> {
        // By the time the posted check runs the view may already have been unbound; ButterKnife's
        // unbind sets the bound fields to null, hence these checks.
        if (userProfileText != null && userProfileTextMoreRead != null) {
          Layout layout = userProfileText.getLayout();
          if (layout != null) {
            int line = layout.getLineCount();
            if (line > 0) {
              // Only the last line can end in an ellipsis, so a positive count there means the
              // text was cut off; the "read more" view then shows and tapping the card opens the
              // full text in a dialog.
              int ellipsisCount = layout.getEllipsisCount(line - 1);
              if (ellipsisCount > 0) {
                userProfileTextMoreRead.setVisibility(View.VISIBLE);
                userProfileTextLayout.setOnClickListener(view -> {
                  Bundle args = new Bundle();
                  args.putSerializable("user", user);
                  UserDetailProfileDialogFragment dialogFragment = new UserDetailProfileDialogFragment();
                  dialogFragment.setArguments(args);
                  dialogFragment.show(getActivity().getSupportFragmentManager(), "user_profile");
                });
              } else {
                // If the text fits, it gets 8 dp top and bottom margins instead of the read-more
                // affordance, for example 24 px each at density 3.0.
                RelativeLayout.LayoutParams relativeLayoutParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParams.setMargins(0, (int) (8 * density), 0, (int) (8 * density));
                userProfileText.setLayoutParams(relativeLayoutParams);
              }
            }
          }
        }
      });
    }
  }

  /**
   * Inflates an empty-state card of the given type; it is given the profile User, so the user
   * field must already be set.
   */
  private View buildEmptyCard(UserDetailEmptyCardView.EmptyCardEnum emptyCardEnum) {
    UserDetailEmptyCardView view =
        (UserDetailEmptyCardView) inflater.inflate(R.layout.user_detail_empty_card_view, null);
    view.setType(emptyCardEnum);
    view.setUser(user);
    view.build();
    return view;
  }

  /**
   * Rebuilds a one-row grid of set cards in targetLayout. Any old children are removed first, so a
   * replay after rotation uses the current sizes.
   */
  private void buildSetGrid(ViewGroup targetLayout, List<Set> setList) {
    LinearLayout cellLayout = null;
    if (targetLayout.getChildCount() > 0) {
      targetLayout.removeAllViews();
    }
    int setsSize = setList.size();
    for (int i = 0; i < setsSize; i++) {
      // Stops after one row. Example: 4 results with 2 columns shows results 0 and 1 only.
      if (i == gridCardColumnNum) {
        break;
      }

      // Starts a new horizontal row at each multiple of the column count; with the break above,
      // only index 0 does so.
      if (i % gridCardColumnNum == 0) {
        cellLayout = new LinearLayout(getContext());
        cellLayout.setOrientation(LinearLayout.HORIZONTAL);
        targetLayout.addView(cellLayout);
      }
      SetGridCardView setGridCardView = (SetGridCardView) inflater.inflate(R.layout.set_grid_card_view, null);
      setGridCardView.setImageWidth(gridCardImageSize);
      setGridCardView.setWhere("my_page_profile");
      setGridCardView.setUserSession(userSession);
      setGridCardView.setSet(setList.get(i));
      setGridCardView.build();
      LinearLayout.LayoutParams layoutParams =
          new LinearLayout.LayoutParams(gridCardWidthSize, LinearLayout.LayoutParams.WRAP_CONTENT);
      // The first card in a row has no left margin and the others are pushed right by the gap.
      // Every card gets a bottom margin of one elevation so its shadow isn't clipped.
      if (i % gridCardColumnNum == 0) {
        layoutParams.setMargins(0, 0, 0, cardElevation);
      } else {
        layoutParams.setMargins(cardCellSpaceSize, 0, 0, cardElevation);
      }
      if(cellLayout != null) {
        cellLayout.addView(setGridCardView, layoutParams);
      }
    }
  }

  /**
   * Same one-row grid as buildSetGrid but with item cards; it clears old children first and stops
   * at gridCardColumnNum cards.
   */
  private void buildItemGrid(ViewGroup targetLayout, List<Item> itemList) {
    LinearLayout cellLayout = null;
    if (targetLayout.getChildCount() > 0) {
      targetLayout.removeAllViews();
    }
    int setsSize = itemList.size();
    for (int i = 0; i < setsSize; i++) {
      if (i == gridCardColumnNum) {
        break;
      }

      if (i % gridCardColumnNum == 0) {
        cellLayout = new LinearLayout(getContext());
        cellLayout.setOrientation(LinearLayout.HORIZONTAL);
        targetLayout.addView(cellLayout);
      }
      ItemGridCardView itemGridCardView =
          (ItemGridCardView) inflater.inflate(R.layout.item_grid_card_view, null);
      itemGridCardView.setImageWidth(gridCardImageSize);
      itemGridCardView.setWhere("my_page_profile");
      itemGridCardView.setUserSession(userSession);
      itemGridCardView.setItem(itemList.get(i));
      itemGridCardView.build();
      LinearLayout.LayoutParams layoutParams =
          new LinearLayout.LayoutParams(gridCardWidthSize, LinearLayout.LayoutParams.WRAP_CONTENT);
      if (i % gridCardColumnNum == 0) {
        layoutParams.setMargins(0, 0, 0, cardElevation);
      } else {
        layoutParams.setMargins(cardCellSpaceSize, 0, 0, cardElevation);
      }
      if(cellLayout != null) {
        cellLayout.addView(itemGridCardView, layoutParams);
      }
    }
  }

  /**
   * Builds a vertical list with one card per ask. If the container already has children the call
   * does nothing, so replays of the cached stream don't duplicate the list.
   */
  private void buildAskList(ViewGroup targetLayout, List<Ask> askList) {
    if (targetLayout.getChildCount() > 0) {
      return;
    }
    LinearLayout container = new LinearLayout(getContext());
    container.setOrientation(LinearLayout.VERTICAL);
    int askSize = askList.size();
    for (int i = 0; i < askSize; i++) {
      Ask ask = askList.get(i);
      AskListCardView askListCardView = (AskListCardView) inflater.inflate(R.layout.ask_list_card_view, null);
      askListCardView.setAsk(ask);
      LinearLayout.LayoutParams linearLayoutParams =
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
      // Negative side margins of 1.5 elevations widen each card past the container edges; the
      // bottom gap is unitMargin minus three elevations. Example: elevation 4 and margin 24 give
      // -6 px sides and 12 px bottom.
      linearLayoutParams.setMargins(-(int)(cardElevation * 1.5 ), 0, -(int)(cardElevation * 1.5), unitMargin - cardElevation * 3);
      container.addView(askListCardView, linearLayoutParams);
    }
    targetLayout.addView(container);
  }

  /**
   * Builds a vertical list of clipping cards with the same margins as the ask list. It returns
   * early when the container already has content.
   */
  private void buildClippingList(ViewGroup targetLayout, List<Clipping> clippingList) {
    if (targetLayout.getChildCount() > 0) {
      return;
    }
    LinearLayout container = new LinearLayout(getContext());
    container.setOrientation(LinearLayout.VERTICAL);
    int clippingSize = clippingList.size();
    for (int i = 0; i < clippingSize; i++) {
      Clipping clipping = clippingList.get(i);
      ClippingCardView clippingCardView =
          (ClippingCardView) inflater.inflate(R.layout.clipping_card_view, null);
      clippingCardView.setClipping(clipping);
      clippingCardView.build();
      LinearLayout.LayoutParams linearLayoutParams =
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
      linearLayoutParams.setMargins(-(int) (cardElevation * 1.5), 0, -(int) (cardElevation * 1.5),
          unitMargin - cardElevation * 3);
      container.addView(clippingCardView, linearLayoutParams);
    }
    targetLayout.addView(container);
  }

  /**
   * Builds one 72 dp row per brand, for example 216 px at density 3.0. It returns early when the
   * container is already filled.
   */
  private void buildBrandList(ViewGroup targetLayout, List<Brand> brandList) {
    if (targetLayout.getChildCount() > 0) {
      return;
    }
    LinearLayout container = new LinearLayout(getContext());
    container.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams borderLayoutParam =
        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            (int) (0.7 * density));
    borderLayoutParam.setMargins((int) (16 * density), 0, (int) (16 * density),
        0);
    int brandListSize = brandList.size();
    for (int i = 0; i < brandListSize; i++) {
      Brand brand = brandList.get(i);
      BrandCellView brandCellView = (BrandCellView) inflater.inflate(R.layout.brand_list_cell, null);
      // The last row hides its divider so the list doesn't end with a line.
      if (i == brandListSize - 1) {
        brandCellView.hideBorderLine();
      }
      brandCellView.build(brand, BrandListType.MY_PROFILE_LIKE);
      container.addView(brandCellView,
          new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              (int) (72 * density)));
    }
    targetLayout.addView(container);
  }

  /**
   * Builds one row per liked store; tapping a row opens StoreDetailActivity with that store's id
   * under "ID". It returns early when the container already has content.
   */
  private void buildStoreList(ViewGroup targetLayout, List<StoreData.StoreList> storeList) {
    if (targetLayout.getChildCount() > 0) {
      return;
    }
    LinearLayout container = new LinearLayout(getContext());
    container.setOrientation(LinearLayout.VERTICAL);
    int storeListSize = storeList.size();
    for (int i = 0; i < storeListSize; i++) {
      StoreData.StoreList store = storeList.get(i);
      FrameLayout storeListDetail = (FrameLayout) inflater.inflate(R.layout.brand_shop_list_cell, null);
      TextView cityName = (TextView) storeListDetail.findViewById(R.id.shop_city);
      cityName.setText(store.brandName);
      TextView shopName = (TextView) storeListDetail.findViewById(R.id.shop_name);
      shopName.setText(store.shopName);
      // The last row's bottom border is made INVISIBLE instead of GONE, so it still takes up its
      // space.
      if (i == storeListSize -1) {
        View borderBottomView = storeListDetail.findViewById(R.id.shop_border_bottom);
        borderBottomView.setVisibility(View.INVISIBLE);
      }
      storeListDetail.setOnClickListener(view -> {
        Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
        intent.putExtra("ID", store.storeId);
        startActivity(intent);
      });
      container.addView(storeListDetail);
    }
    targetLayout.addView(container);
  }

  /**
   * Unbinding sets the bound view fields to null, and the subscriptions are cleared in the same
   * step so that late results don't reach the destroyed views.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    if (unbinder != null) {
      unbinder.unbind();
      unbinder = null;
    }
    // clear disposes the current subscriptions but leaves the container usable, so a recreated
    // view can add new ones.
    compositeDisposable.clear();
  }
  /**
   * Collects the initial subscription and each one added on configuration change.
   */
  private CompositeDisposable compositeDisposable = new CompositeDisposable();

  /**
   * Tags which of the three batches a UserProfileData carries, and so which switch branch in
   * updateLayout reads it.
   */
  private enum Unit {
    UNIT_1, UNIT_2, UNIT_3
  }

  /**
   * One section's data: total is the server-reported count from "info", results holds the fetched
   * page. results starts empty, so size checks work when a response has no results.
   */
  private static class Content<T> {
    private int total;
    private List<T> results = new ArrayList<T>();
  }

  /**
   * Third batch: favorite asks, liked clippings, favorite brands and liked stores.
   */
  private static class Unit3 {
    private Content<Ask> favoriteAsk = new Content<>();
    private Content<Clipping> likedClipping = new Content<>();
    private Content<Brand> favoriteBrand = new Content<>();
    private Content<StoreData.StoreList> likeStore = new Content<>();
  }

  /**
   * Second batch: answered asks, liked items and favorite sets.
   */
  private static class Unit2 {
    private Content<Ask> answeredAsk = new Content<>();
    private Content<Item> likedItem = new Content<>();
    private Content<Set> favoriteSet = new Content<>();

  }

  /**
   * First batch: published sets, commented sets and published asks.
   */
  private static class Unit1 {
    private Content<Set> publishSet = new Content<>();
    private Content<Set> commentedSet = new Content<>();
    private Content<Ask> publishAsk = new Content<>();

  }

  /**
   * All three unit holders are created up front, but each emission fills only the one named by
   * unitType; the others stay empty.
   */
  private static class UserProfileData {
    private  Unit unitType;
    private Unit1 unit1 = new Unit1();
    private Unit2 unit2 = new Unit2();
    private Unit3 unit3 = new Unit3();
  }

  /**
   * Creates the observable API service and builds one observable per batch. Each zips that batch's
   * requests and parses the JSON into a UserProfileData.
   */
  private static class RemoteDataSource {
    private static final int PAGE = 1;
    /**
     * Page size for grid sections; the fragment still shows only one row, up to gridCardColumnNum
     * cards.
     */
    private static final int GRID_LIMIT = 4;

    /**
     * Builds a new API client for each data source; each fragment view creates its own.
     */
    private RemoteDataSource(String id) {
      this.userId = id;
      RetrofitApiClient apiClient = new RetrofitApiClient.Builder().withObservable().build();
      service = apiClient.createService(ObservableUserService.class);
    }

    /**
     * zip emits once, after every request has emitted a response, and passes the three responses
     * together to the parsing function.
     */
    private Observable<UserProfileData> unit1() {
      Observable<JSONObject> unit1_publish_set = service.listPublishSet(userId, userId, PAGE, GRID_LIMIT);
      Observable<JSONObject> unit1_commented_set = service.listCommentedSet(userId, userId, PAGE, GRID_LIMIT);
      Observable<JSONObject> unit1_publish_ask = service.listPublishAsk(userId, null, PAGE, CARD_LIST_LIMIT);

      return Observable.zip(unit1_publish_set, unit1_commented_set, unit1_publish_ask, (publishSets, commentedSet, publishAsk) -> {
        UserProfileData userProfileData = new UserProfileData();
        userProfileData.unitType = Unit.UNIT_1;

        JSONArray results;
        try {
          // isNull is true when "results" is missing or JSON null; the section then keeps total 0
          // and an empty list.
          if (!publishSets.isNull("results")) {
            // getJSONObject throws when "info" is missing. The catch below then skips the rest of
            // this batch but still emits what was parsed so far.
            JSONObject info = publishSets.getJSONObject("info");
            userProfileData.unit1.publishSet.total = info.optInt("total", 0);
            results = publishSets.getJSONArray("results");
            for(int i = 0; i < results.length(); i++) {
              JSONObject obj = results.getJSONObject(i);
              userProfileData.unit1.publishSet.results.add(new Set(obj));
            }
          }

          if (!commentedSet.isNull("results")) {
            JSONObject info = commentedSet.getJSONObject("info");
            userProfileData.unit1.commentedSet.total = info.optInt("total", 0);
            results = commentedSet.getJSONArray("results");
            for(int i = 0; i < results.length(); i++) {
              JSONObject obj = results.getJSONObject(i);
              userProfileData.unit1.commentedSet.results.add(new Set(obj));
            }
          }

          if (!publishAsk.isNull("results")) {
            JSONObject info = publishAsk.getJSONObject("info");
            userProfileData.unit1.publishAsk.total = info.optInt("total", 0);
            results = publishAsk.getJSONArray("results");
            for(int i = 0; i < results.length(); i++) {
              JSONObject obj = results.getJSONObject(i);
              userProfileData.unit1.publishAsk.results.add(new Ask(obj));
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        return userProfileData;
      });
    }

    /**
     * Same parsing as unit1 for answered asks, liked items and favorite sets, tagged UNIT_2.
     */
    private Observable<UserProfileData> unit2() {
      Observable<JSONObject> unit2_answered_ask = service.listAnsweredAsk(userId, null, PAGE, CARD_LIST_LIMIT);
      Observable<JSONObject> unit2_liked_item = service.listLikedItem(userId, userId, PAGE, GRID_LIMIT);
      Observable<JSONObject> unit2_favorite_set = service.listFavoriteSetO(userId, userId, PAGE, GRID_LIMIT);
      return Observable.zip(unit2_answered_ask, unit2_liked_item, unit2_favorite_set, (answeredAsk, likedItem, favoriteSet) -> {
        UserProfileData userProfileData = new UserProfileData();
        userProfileData.unitType = Unit.UNIT_2;

        JSONArray results;
        try {
          if (!answeredAsk.isNull("results")) {
            JSONObject info = answeredAsk.getJSONObject("info");
            userProfileData.unit2.answeredAsk.total = info.optInt("total", 0);
            results = answeredAsk.getJSONArray("results");
            for(int i = 0; i < results.length(); i++) {
              JSONObject obj = results.getJSONObject(i);
              userProfileData.unit2.answeredAsk.results.add(new Ask(obj));
            }
          }

          if (!likedItem.isNull("results")) {
            JSONObject info = likedItem.getJSONObject("info");
            userProfileData.unit2.likedItem.total = info.optInt("total", 0);
            results = likedItem.getJSONArray("results");
            for(int i = 0; i < results.length(); i++) {
              JSONObject obj = results.getJSONObject(i);
              userProfileData.unit2.likedItem.results.add(new Item(obj));
            }
          }

          if (!favoriteSet.isNull("results")) {
            JSONObject info = favoriteSet.getJSONObject("info");
            userProfileData.unit2.favoriteSet.total = info.optInt("total", 0);
            results = favoriteSet.getJSONArray("results");
            for(int i = 0; i < results.length(); i++) {
              JSONObject obj = results.getJSONObject(i);
              userProfileData.unit2.favoriteSet.results.add(new Set(obj));
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        return userProfileData;
      });
    }

    /**
     * Zips four requests for the third batch and tags the result UNIT_3.
     */
    private Observable<UserProfileData> unit3() {
      Observable<JSONObject> unit3_favorite_ask = service.listFavoriteAsk(userId, null, PAGE, CARD_LIST_LIMIT);
      Observable<JSONObject> unit3_liked_clipping = service.listLikedClipping(userId, PAGE, CARD_LIST_LIMIT);
      // The favorite-brand request passes no page or limit, so the parser below caps the list
      // itself.
      Observable<JSONObject> unit3_favorite_brand = service.listFavoriteBrand(userId);
      Observable<JSONObject> unit3_like_store = service.listLikeStore(userId, null, PAGE, LIST_LIMIT);
      return Observable.zip(unit3_favorite_ask, unit3_liked_clipping, unit3_favorite_brand, unit3_like_store, (favoriteAsk, likedClipping, favoriteBrand, likeStore) -> {
        UserProfileData userProfileData = new UserProfileData();
        userProfileData.unitType = Unit.UNIT_3;
        JSONArray results;

        try {
          if (!favoriteAsk.isNull("results")) {
            JSONObject info = favoriteAsk.getJSONObject("info");
            userProfileData.unit3.favoriteAsk.total = info.optInt("total", 0);
            results = favoriteAsk.getJSONArray("results");
            for(int i = 0; i < results.length(); i++) {
              JSONObject obj = results.getJSONObject(i);
              userProfileData.unit3.favoriteAsk.results.add(new Ask(obj));
            }
          }

          if (!likedClipping.isNull("results")) {
            JSONObject info = likedClipping.getJSONObject("info");
            userProfileData.unit3.likedClipping.total = info.optInt("total", 0);
            results = likedClipping.getJSONArray("results");
            for(int i = 0; i < results.length(); i++) {
              JSONObject obj = results.getJSONObject(i);
              userProfileData.unit3.likedClipping.results.add(new Clipping(obj));
            }
          }

          if (!favoriteBrand.isNull("results")) {
            JSONObject info = favoriteBrand.getJSONObject("info");
            userProfileData.unit3.favoriteBrand.total = info.optInt("total", 0);
            results = favoriteBrand.getJSONArray("results");
            for(int i = 0; i < results.length(); i++) {
              // Keeps at most LIST_LIMIT brands. Example: 10 returned, 3 kept, while total still
              // reports the full count.
              if (i == LIST_LIMIT) {
                break;
              }
              JSONObject obj = results.getJSONObject(i);
              userProfileData.unit3.favoriteBrand.results.add(new Brand(obj));
            }
          }

          if (!likeStore.isNull("results")) {
            JSONObject info = likeStore.getJSONObject("info");
            userProfileData.unit3.likeStore.total = info.optInt("total", 0);
            results = likeStore.getJSONArray("results");
            for(int i = 0; i < results.length(); i++) {
              JSONObject obj = results.getJSONObject(i);
              userProfileData.unit3.likeStore.results.add(new StoreData.StoreList(obj));
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return userProfileData;
      });
    }

    /**
     * Fixed at construction and used as the user id in every request of this data source.
     */
    private String userId;
    private ObservableUserService service;
  }
}
