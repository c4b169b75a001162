/*
 * Shows one store's detail page and lets the user like or unlike the store. The store detail and
 * the store contents are fetched in parallel and combined into a StoreData, which fills the
 * header, address, phone and hours rows, a static map, content cards and related-store lists. The
 * loaded StoreData is cached in a serializable factory that is saved with the instance state, so a
 * recreated activity shows it again without a refetch. Liking is optimistic: the header, both
 * buttons and the count change at once, then LikeTask posts to the server and a LikeCallback
 * either confirms the change or rolls it back. A footer like bar tracks the scroll position while
 * a scroll listener is installed, which happens only while the store is not liked.
 */
package jp.daldalor.iqon;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.AnimRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.daldalor.iqon.api.StoreService;
import jp.daldalor.iqon.commons.ApiControllerChecker;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.StoreDetailContentType;
import jp.daldalor.iqon.fragments.GuestUserDialogFragment;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.StoreData;
import jp.daldalor.iqon.tasks.UserSessionFetchDataTask;
import jp.daldalor.iqon.ui.LikeButton;
import jp.daldalor.iqon.ui.MenuFromDetailListView;
import jp.daldalor.iqon.ui.MenuListView;
import jp.daldalor.iqon.ui.NotifyingScrollView;
import jp.daldalor.iqon.ui.StoreContentsCardView;

import org.json.JSONObject;

public class StoreDetailActivity extends AppCompatActivity {

    @BindView(R.id.container_scroll_view)
    NotifyingScrollView containerScrollView;
    @BindView(R.id.store_detail_layout)
    RelativeLayout storeDetailLayout;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.loading)
    RelativeLayout loadingLayout;
    @BindView(R.id.store_detail_header_brand_name)
    AppCompatTextView brandName;
    @BindView(R.id.store_detail_header_store_name)
    AppCompatTextView storeName;
    @BindView(R.id.store_detail_like_button)
    ImageView likeButtonImageView;
    @BindView(R.id.store_detail_like_count)
    AppCompatTextView likeCountTextView;
    @BindView(R.id.store_detail_like_appeal_text)
    AppCompatTextView appealText;
    @BindView(R.id.store_detail_header_background)
    View appealTextBackground;
    @BindView(R.id.address_layout)
    RelativeLayout addressLayout;
    @BindView(R.id.address)
    AppCompatTextView addressTextView;
    @BindView(R.id.tel_layout)
    RelativeLayout telLayout;
    @BindView(R.id.tel_layout_border_above)
    View telLayoutBorderAbove;
    @BindView(R.id.tel)
    AppCompatTextView telTextView;
    @BindView(R.id.open_hour_layout_border_above)
    View openHourLayoutBorderAbove;
    @BindView(R.id.open_hour_layout)
    RelativeLayout openHourLayout;
    @BindView(R.id.open_hour)
    AppCompatTextView openHourTextView;
    @BindView(R.id.note_layout)
    RelativeLayout noteLayout;
    @BindView(R.id.note_layout_border_above)
    View noteLayoutBorder;
    @BindView(R.id.store_detail_contents_container)
    LinearLayout container;
    @BindView(R.id.store_detail_card_similar_store)
    CardView similarStoreCard;
    @BindView(R.id.store_detail_similar_store_container)
    LinearLayout similarStoreContainer;
    @BindView(R.id.store_detail_card_same_spot_store)
    CardView sameSpotStoreCard;
    @BindView(R.id.store_detail_same_spot_store_container)
    LinearLayout sameSpotStoreContainer;
    @BindView(R.id.store_detail_card_label_same_spot_store)
    AppCompatTextView cardLabelSameSpotStore;
    @BindView(R.id.store_detail_card_label_similar_store)
    AppCompatTextView cardLabelSimilarStore;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.store_detail_footer_space)
    Space footerSpace;
    @BindView(R.id.store_detail_bottom_layout)
    RelativeLayout storeDetailBottomLayout;
    @BindView(R.id.store_detail_bottom_layout_text)
    AppCompatTextView bottomLayoutText;
    @BindView(R.id.store_detail_like_button_bottom)
    ImageView likeButtonImageViewBottom;

    /**
     * Used as a negative horizontal margin on each inflated content card.
     */
    @BindDimen(R.dimen.card_elevation) int cardElevation;
    /**
     * True when the session has no user id. Guests get a dialog instead of a like or a store-list
     * navigation, and never get the navigation drawer.
     */
    private boolean isGuestUser = false;
    private UserSession userSession;
    /**
     * Kept so onSaveInstanceState can store it together with the StoreData it cached after
     * loading.
     */
    private StoreDetailObserverFactory storeDetailObserverFactory;
    private ActionBar actionBar;
    /**
     * Set together with isLikeRequestStart at the start of likeStore and cleared when the like
     * animation ends or an unlike succeeds. Taps are ignored while either flag is set.
     */
    private boolean isLikeAnimationStart;
    /**
     * Cleared whenever LikeTask reports back, in both success and error.
     */
    private boolean isLikeRequestStart;
    private MenuFromDetailListView menuFromDetailListView;
    private LikeButton likeButton;
    /**
     * Holds the store_id attribute and is shared by the page-view event and every tap event this
     * screen publishes.
     */
    private HashMap<String, String> attrs;
    private Disposable disposable;
    private LikeButton likeButtonBottom;
    /**
     * Kept in a field so a successful unlike can reattach it after a successful like removed it.
     */
    private NotifyingScrollView.OnScrollChangedListener scrollChangedListener;
    /**
     * True when the intent flag says so or when the id came from the intent URI. A non-guest whose
     * load fails is then sent to HomeActivity instead of the alert screen.
     */
    private boolean fromAppIndexing = false;
    /**
     * Static and shared by every instance; used only to delay the rollback after a failed like by
     * 600 ms.
     */
    private static final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.store_detail);
        ButterKnife.bind(this);

        // The overlay stays up until the load succeeds. The success handler hides it and reveals
        // the scroll view.
        loadingLayout.setVisibility(View.VISIBLE);

        final Intent intent = getIntent();
        // The ID extra wins; the URI path is parsed only when that extra is missing and data is
        // present.
        String storeId = intent.getStringExtra("ID");
        fromAppIndexing = intent.getBooleanExtra("FROM_APP_INDEXING", false);
        userSession = new UserSession(getApplicationContext());
        isGuestUser = userSession.getUserId() == null;
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.store_detail_label);
        }
        final Uri data = intent.getData();
        if (storeId == null && data != null) {
            storeId = getTargetId(data.getPath());
            fromAppIndexing = true;
        }
        attrs = new HashMap<>();
        attrs.put("store_id", storeId);
        // The page view is logged before the load, so it is recorded even when loading fails.
        Logger.publishPv("/store_detail/", userSession.getUserId(), attrs);
        if (fromAppIndexing) {
            Logger.publishEvent("/app_indexing/store_detail/", userSession.getUserId(), attrs);
        }

        try {
            // If initialization throws, finish is requested for the activity.
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            finish();
        }

        // On a first start this fires both network requests. After recreation the factory returns
        // the cached StoreData through Observable.just with no schedulers, so the success handler
        // runs synchronously inside subscribe on the main thread.
        disposable = getObserverFactory(savedInstanceState).from(storeId, userSession.getUserId())
                .subscribe(storeData -> {
                    updateStoreDetail(storeData);
                    loadingLayout.setVisibility(View.GONE);
                    containerScrollView.setVisibility(View.VISIBLE);
                }, e -> {
                    e.printStackTrace();
                    // Failure routing: guests go to registration, app-indexing arrivals go to the
                    // home screen, and everyone else sees an alert. In all three cases this
                    // activity finishes.
                    if (isGuestUser) {
                        final Intent exceptIntent = new Intent(this, RegisterActivity.class);
                        startActivity(exceptIntent);
                    } else if (fromAppIndexing) {
                        final Intent exceptIntent = new Intent(this, HomeActivity.class);
                        startActivity(exceptIntent);
                    } else {
                        final Intent exceptIntent = AlertActivity.createIntent(this,
                                getString(R.string.alert_title_page_not_showing),
                                getString(R.string.store_detail_error_message));
                        startActivity(exceptIntent);
                    }
                    finish();
                });

        // Guests get no drawer, so menuFromDetailListView stays null for them, which onBackPressed
        // relies on.
        if (!isGuestUser) {
            initNavDrawer();
        }
    }

    /**
     * Builds the side menu, sizes it with Util.calcDrawerWidth, and attaches it at the start edge.
     * The user's data is filled in later, once UserSessionFetchDataTask calls back.
     */
    private void initNavDrawer() {
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        menuFromDetailListView = new MenuFromDetailListView(this);
        menuFromDetailListView.buildLayout(MenuListView.MenuType.DETAIL, drawerLayout);
        final int drawerWidth = Util.calcDrawerWidth(getApplicationContext());
        final DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(drawerWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = GravityCompat.START;
        drawerLayout.addView(menuFromDetailListView, lp);

        final UserSessionFetchDataTask task = new UserSessionFetchDataTask(userSession,
                new UserSessionFetchDataTask.AsyncTaskCallback() {
                    @Override
                    public void onResponse(UserSession userSession) {
                        menuFromDetailListView.bindUserData(userSession);
                    }
                });
        task.execute();
    }


    // Extracts the numeric store id from an app-indexing path such as /store/.../123/
    private String getTargetId(final @NonNull String path) {
        String targetId;
        try {
            // The trailing slash is required and the greedy .* lets the last digit segment win:
            // /store/a/123/ gives 123, /store/a/12/34/ gives 34, and /store/a/123 does not match.
            final Pattern p = Pattern.compile("^/store/.*/([\\d]+)/$");
            final Matcher m = p.matcher(path);
            if (m.find()) {
                targetId = m.group(1);
            } else {
                // A non-match is routed into the same catch as any other failure, so the result is
                // null.
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
            targetId = null;
        }

        return targetId;
    }

    /**
     * Reuses the factory saved under VIEW_MODEL, with its cached StoreData, when the bundle has
     * one, and otherwise makes a new one. Either way the field is set so the next save can store
     * it.
     */
    private StoreDetailObserverFactory getObserverFactory(@Nullable final Bundle savedInstanceState) {
        StoreDetailObserverFactory observerFactory;
        if (savedInstanceState != null && savedInstanceState.getSerializable("VIEW_MODEL") != null) {
            observerFactory = (StoreDetailObserverFactory) savedInstanceState
                    .getSerializable("VIEW_MODEL");
            storeDetailObserverFactory = observerFactory;
        } else {
            observerFactory = new StoreDetailObserverFactory();
            storeDetailObserverFactory = observerFactory;
        }

        return observerFactory;
    }

    /**
     * Item count per content card: SNAP and INSTAGRAM show 4 on a tablet or in landscape and 3
     * otherwise. Every other type shows 1.
     */
    private int displayedResultsNumber(final @NonNull StoreDetailContentType storeDetailContentType) {
        int number;
        if (storeDetailContentType == StoreDetailContentType.SNAP
                || storeDetailContentType == StoreDetailContentType.INSTAGRAM) {
            number = Util.isTablet(getApplicationContext()) || Util.isLandscape(getApplicationContext()) ? 4 : 3;
        } else {
            number = 1;
        }
        return number;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Up simply finishes this activity. True is returned for every item, so no item falls
        // through to other handlers.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // The null check covers guests, for whom no drawer menu was ever added.
        if (menuFromDetailListView != null && drawerLayout.isDrawerOpen(menuFromDetailListView)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the factory also saves the loaded StoreData inside it. That is what lets from()
        // skip the network after a configuration change.
        if (this.storeDetailObserverFactory != null) {
            outState.putSerializable("VIEW_MODEL", storeDetailObserverFactory);
        }
    }

    /**
     * Fills every view from one StoreData. Contracted stores get content cards, related-store
     * lists, the note row and a brand-coloured header. Other stores get the request-style wording
     * on a light gray header. Any exception is only logged, leaving the views not yet set as the
     * layout defines them.
     */
    private void updateStoreDetail(final @NonNull StoreData store) {
        try {
            if (store.isContracted) {
                for (StoreData.ContentsPosts posts : store.contentsPostsList) {
                    // Post groups with no entries get no card at all.
                    if (posts.postDataList.size() != 0) {
                        final LayoutInflater inflater = getLayoutInflater();
                        // Inflated with a null parent, so layout params must be set by hand before
                        // adding it to the container.
                        final StoreContentsCardView cardView =
                                (StoreContentsCardView) inflater.inflate(R.layout.store_contents_card_view, null);

                        final float density = getResources().getDisplayMetrics().density;
                        final LinearLayout.LayoutParams lp =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT);
                        // The card is pulled out by its elevation on both sides and tucked 3 dp
                        // up, with 13 dp below. At density 2.0 that is a -6 px top margin and a 26
                        // px bottom margin.
                        lp.setMargins((int) -cardElevation, (int) (-3 * density),
                                (int) -cardElevation, (int) (13 * density));
                        cardView.setLayoutParams(lp);
                        cardView.setContentsNum(displayedResultsNumber(posts.type));
                        cardView.setStoreId(store.storeId);
                        cardView.setFeedData(posts);
                        cardView.build();

                        container.addView(cardView);
                    }
                }
                if (store.isLike) {
                    appealText.setText(getString(R.string.store_detail_label_appeal_liked));
                } else {
                    appealText.setText(getString(R.string.store_detail_label_appeal));
                }
                appealTextBackground.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.iqon));
                // The footer bar uses the not-liked wording whatever the current like state.
                bottomLayoutText.setText(getString(R.string.store_detail_label_appeal));
                updateStoreList(StoreDetailContentType.SAME_SPOT_STORE, store,
                        sameSpotStoreCard, sameSpotStoreContainer);
                updateStoreList(StoreDetailContentType.SIMILAR_STORE, store,
                        similarStoreCard, similarStoreContainer);

                noteLayoutBorder.setVisibility(View.VISIBLE);
                noteLayout.setVisibility(View.VISIBLE);
            } else {
                if (store.isLike) {
                    appealText.setText(getString(R.string.store_detail_label_appeal_request_liked));
                } else {
                    appealText.setText(getString(R.string.store_detail_label_appeal_request));
                }
                appealTextBackground.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.gray_light));
                bottomLayoutText.setText(getString(R.string.store_detail_label_appeal_request));
            }
            brandName.setText(store.brandName);
            storeName.setText(store.name);
            // Wrappers for the header and footer icons. likeStore keeps the two in the same state.
            likeButton = new LikeButton(likeButtonImageView);
            likeButtonBottom = new LikeButton(likeButtonImageViewBottom);
            if (store.isLike) {
                likeButton.setEndState();
                likeButtonBottom.setEndState();
                likeButtonImageViewBottom.setSelected(store.isLike);
            } else {
                likeButton.setStartState();
                likeButtonBottom.setStartState();
                likeButtonImageViewBottom.setSelected(store.isLike);
            }
            // Both buttons pass the tapped view on, so likeStore knows which one to animate.
            likeButtonImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (isGuestUser) {
                        final GuestUserDialogFragment dialogFragment =
                                new GuestUserDialogFragment();
                        dialogFragment.show(getSupportFragmentManager(), "dialog_guest_user");
                    } else {
                        likeStore(store, v);
                    }
                }
            });
            likeButtonImageViewBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (isGuestUser) {
                        final GuestUserDialogFragment dialogFragment =
                                new GuestUserDialogFragment();
                        dialogFragment.show(getSupportFragmentManager(), "dialog_guest_user");
                    } else {
                        likeStore(store, v);
                    }
                }
            });

            likeCountTextView.setText(String.format("%s", store.favoriteCount));

            // A non-empty building is put on a second line under the address; a null address hides
            // the row.
            if (store.address != null) {
                final StringBuilder sb = new StringBuilder();
                sb.append(store.address);
                if (!TextUtils.isEmpty(store.building)) {
                    sb.append("\n").append(store.building);
                }
                addressTextView.setText(sb.toString());
                addressLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // Targets the Maps app directly with a geo URI centred and queried on
                            // the store's coordinates at zoom 16. When that app is missing,
                            // ActivityNotFoundException leads to its store listing via a market
                            // URI instead.
                            intent.setClassName("com.google.android.apps.maps",
                                    "com.google.android.maps.MapsActivity");
                            intent.setData(Uri.parse(String.format("geo:%s,%s?q=%s,%s&z=16",
                                    store.lat, store.lon, store.lat, store.lon)));
                            startActivity(intent);
                        } catch (final ActivityNotFoundException e) {
                            final Uri uri = Uri.parse("market://details?id=com.google.android.apps.maps");
                            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                        // Logged after either branch, so a tap counts whether or not the map app
                        // opened.
                        Logger.publishEvent("/tap/store_detail/map/", userSession.getUserId(), attrs);
                    }
                });
            } else {
                addressLayout.setVisibility(View.GONE);
            }

            // Whether a phone number exists also decides how a missing opening-hours value is
            // shown below.
            final boolean isStoreTelExist = store.tel != null;

            if (isStoreTelExist) {
                telTextView.setText(store.tel);
                telLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        try {
                            final Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_DIAL);
                            // Hyphens are removed before dialing, so 03-1234-5678 becomes
                            // tel:0312345678.
                            intent.setData(Uri.parse("tel:" + store.tel.replaceAll("-", "")));
                            startActivity(intent);
                        } catch (final Exception e) {
                            // Any failure to start the dialer shows a toast instead of crashing.
                            Toast.makeText(getApplicationContext(), R.string.not_found_phone_app, Toast.LENGTH_SHORT).show();
                        }
                        Logger.publishEvent("/tap/store_detail/tel/", userSession.getUserId(), attrs);
                    }
                });
            } else {
                telLayout.setVisibility(View.GONE);
                telLayoutBorderAbove.setVisibility(View.GONE);
            }

            if (store.openingHour != null) {
                final String openHour = store.openingHour;
                // A single hyphen, long-vowel mark, full-width hyphen or empty string counts as no
                // hours. Missing hours show a not-available text when a phone row exists;
                // otherwise the row and its border are hidden.
                if (!(openHour.equals("-") || openHour.equals("ー") || openHour.equals("") || openHour.equals("－"))) {
                    openHourTextView.setText(openHour);
                } else {
                    if (isStoreTelExist) {
                        openHourTextView.setText(getString(R.string.store_detail_not_exist_open_hour));
                    } else {
                        openHourLayout.setVisibility(View.GONE);
                        openHourLayoutBorderAbove.setVisibility(View.GONE);
                    }
                }
            } else {
                if (isStoreTelExist) {
                    openHourTextView.setText(getString(R.string.store_detail_not_exist_open_hour));
                } else {
                    openHourLayout.setVisibility(View.GONE);
                    openHourLayoutBorderAbove.setVisibility(View.GONE);
                }
            }
            try {
                final GoogleMapOptions options = new GoogleMapOptions();
                // Lite mode is used below API 19 (KitKat) and the full map at 19 and above.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    options.liteMode(true);
                } else {
                    options.liteMode(false);
                }

                final SupportMapFragment mapFragment = SupportMapFragment.newInstance(options);

                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap googleMap) {
                        // The map is static: zoom, scroll and rotate gestures are off. It shows
                        // one marker titled with the store name at zoom 16, the same zoom the geo
                        // intent uses.
                        final UiSettings uiSettings = googleMap.getUiSettings();
                        uiSettings.setZoomGesturesEnabled(false);
                        uiSettings.setScrollGesturesEnabled(false);
                        uiSettings.setRotateGesturesEnabled(false);
                        final LatLng location = new LatLng(store.lat, store.lon);
                        final MarkerOptions options = new MarkerOptions();
                        options.position(location);
                        options.title(store.name);
                        googleMap.addMarker(options);
                        final CameraUpdate cu =
                                CameraUpdateFactory.newLatLngZoom(location, 16.0F);
                        googleMap.moveCamera(cu);
                    }
                });

                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.map, mapFragment);
                // Allowing state loss keeps the commit from throwing if the load result arrives
                // after the activity's state was saved.
                ft.commitAllowingStateLoss();

            } catch (Exception e) {
                e.printStackTrace();
            }
            this.scrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(final ScrollView who, final int l, final int t, final int oldl, final int oldt) {
                    // The bar appears once the scroll offset passes the like count's bottom plus
                    // the appeal text's height. With a bottom of 400 px and a height of 60 px, t =
                    // 461 shows it and t = 460 hides it.
                    if (t > likeCountTextView.getBottom() + appealText.getHeight()) {
                        StoreDetailActivity.this.showFooterLikeModule();
                    } else {
                        StoreDetailActivity.this.hideFooterLikeModule();
                    }
                }
            };
            // Only a store that is not liked yet gets the scroll-driven footer bar. Liking removes
            // the listener and a successful unlike restores it.
            if (!store.isLike) {
                containerScrollView.setOnScrollChangedListener(this.scrollChangedListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on a change from GONE, so repeated scroll events do not replay the enter
     * animation. The footer space is made visible along with the bar.
     */
    private void showFooterLikeModule() {
        if (footerSpace.getVisibility() == View.GONE) {
            footerSpace.setVisibility(View.VISIBLE);
        }
        if (storeDetailBottomLayout.getVisibility() == View.GONE) {
            storeDetailBottomLayout.setVisibility(View.VISIBLE);
            startAnimation(storeDetailBottomLayout, R.anim.store_detail_bottom_bar_enter);
        }
    }

    /**
     * Acts only while the bar is VISIBLE, so repeated scroll events do not replay the exit
     * animation. The footer space is left as it is.
     */
    private void hideFooterLikeModule() {
        if (storeDetailBottomLayout.getVisibility() == View.VISIBLE) {
            storeDetailBottomLayout.setVisibility(View.GONE);
            startAnimation(storeDetailBottomLayout, R.anim.store_detail_bottom_bar_exit);
        }
    }

    private void startAnimation(@NonNull final View view, final @AnimRes int anim) {
        final Animation animation = AnimationUtils.loadAnimation(this, anim);
        view.startAnimation(animation);
    }

    /**
     * Optimistic toggle. The UI and storeData change first, then LikeTask posts the new state and
     * the callback either confirms or reverts. An unlike resets both buttons at once. On success
     * it clears both flags, reattaches the scroll listener, grows the footer space and shows the
     * bar if already scrolled past the threshold. On failure it restores the like, replays the
     * header animation and shows a snackbar. A like animates only the tapped button and jumps the
     * other to its end state.
     */
    private void likeStore(final @NonNull StoreData storeData, final @NonNull View v) {
        if (!isLikeAnimationStart && !isLikeRequestStart) {
            isLikeAnimationStart = true;
            isLikeRequestStart = true;
            final LikeCallback likeCallback;
            if (storeData.isLike) {
                likeButton.setStartState();
                likeButtonBottom.setStartState();
                storeData.isLike = false;
                storeData.favoriteCount -= 1;
                // The text is left unchanged if the count would go negative, so 0 is never shown
                // as -1.
                if (storeData.favoriteCount >= 0) {
                    likeCountTextView.setText(String.format("%s", storeData.favoriteCount));
                }
                updateHeaderLabel(storeData);
                likeCallback = new LikeCallback() {
                    @Override
                    public void onSuccess() {
                        isLikeAnimationStart = false;
                        isLikeRequestStart = false;
                        containerScrollView.setOnScrollChangedListener(scrollChangedListener);
                        StoreDetailActivity.this.showFooterSpace();
                        if (containerScrollView.getScrollY() > likeCountTextView.getBottom() + appealText.getHeight()) {
                            StoreDetailActivity.this.showFooterLikeModule();
                        }
                    }

                    @Override
                    public void onError(final String message) {
                        isLikeRequestStart = false;
                        storeData.isLike = true;
                        storeData.favoriteCount += 1;
                        // The animation flag is cleared only when the replayed like animation
                        // ends, so taps stay blocked until then.
                        likeButton.setOnLikeAnimationEndListener(new LikeButton.OnLikeAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                isLikeAnimationStart= false;
                            }
                        });
                        likeButton.executeAnimation();
                        likeButtonBottom.setEndState();
                        likeCountTextView.setText(String.format("%s", storeData.favoriteCount));
                        updateHeaderLabel(storeData);
                        showSnackbar(message, null);
                    }
                };
            } else {
                // Only the tapped button plays the like animation. The other one jumps straight to
                // its end state.
                if (v.getId() == R.id.store_detail_like_button) {
                    likeButton.setOnLikeAnimationEndListener(new LikeButton.OnLikeAnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            isLikeAnimationStart= false;
                        }
                    });
                    likeButton.executeAnimation();
                    likeButtonBottom.setEndState();
                } else {
                    likeButton.setEndState();
                    likeButtonBottom.setOnLikeAnimationEndListener(new LikeButton.OnLikeAnimationEndListener() {
                        @Override
                        public void onAnimationEnd() {
                            isLikeAnimationStart= false;
                        }
                    });
                    likeButtonBottom.executeAnimation();
                }

                storeData.isLike = true;
                storeData.favoriteCount += 1;
                likeCountTextView.setText(String.format("%s", storeData.favoriteCount));
                updateHeaderLabel(storeData);
                likeCallback = new LikeCallback() {
                    @Override
                    public void onSuccess() {
                        isLikeRequestStart = false;
                        // A liked store no longer uses the footer bar, so the listener is removed
                        // and the bar and its space are hidden.
                        containerScrollView.setOnScrollChangedListener(null);
                        StoreDetailActivity.this.hideFooterLikeModule();
                        StoreDetailActivity.this.hideFooterSpace();
                    }

                    @Override
                    public void onError(final String message) {
                        isLikeRequestStart = false;
                        storeData.isLike = false;
                        storeData.favoriteCount -= 1;
                        // The rollback waits 600 ms, which gives the like animation time to play
                        // before the buttons reset. Its own try/catch keeps a failure there from
                        // escaping the handler.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    StoreDetailActivity.this.hideFooterLikeModule();
                                    StoreDetailActivity.this.hideFooterSpace();

                                    likeButton.setStartState();
                                    likeButtonBottom.setStartState();
                                    likeCountTextView.setText(String.format("%s", storeData.favoriteCount));
                                    StoreDetailActivity.this.hideFooterSpace();
                                    showSnackbar(message, new Snackbar.Callback() {
                                        @Override
                                        public void onDismissed(Snackbar snackbar, int event) {
                                            // Only a tap on the footer button restores the footer
                                            // once the snackbar is dismissed, and only shows the
                                            // bar if the page is still scrolled past the
                                            // threshold.
                                            if (v.getId() == R.id.store_detail_like_button_bottom) {
                                                StoreDetailActivity.this.showFooterSpace();
                                                if (containerScrollView.getScrollY() > likeCountTextView.getBottom() + appealText.getHeight()) {
                                                    StoreDetailActivity.this.showFooterLikeModule();
                                                }
                                            }
                                        }
                                    });
                                } catch (Exception e) {e.printStackTrace();}
                            }
                        }, 600);

                    }
                };
            }
            // LikeTask reads storeData.isLike after it was flipped above, so a new like posts to
            // the favorite path and an unlike posts to the delete path.
            final LikeTask task = new LikeTask(this, storeData, userSession, likeCallback);
            task.execute();
        }
    }

    private void hideFooterSpace() {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Shrinks the space from 64 dp to 0 over 200 ms by setting its height on every
                // frame. At density 3.0 that gives 192 px at the start, 96 px halfway and 0 at the
                // end.
                footerSpace.getLayoutParams().height = (int) (64 * getResources().getDisplayMetrics().density)
                        - (int) (64 * getResources().getDisplayMetrics().density * interpolatedTime);
                footerSpace.requestLayout();
            }
        };
        animation.setDuration(200);
        footerSpace.startAnimation(animation);
    }

    private void showFooterSpace() {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The reverse of hideFooterSpace: the height grows from 0 to 64 dp over 200 ms.
                footerSpace.getLayoutParams().height = (int) (64 * getResources().getDisplayMetrics().density * interpolatedTime);
                footerSpace.requestLayout();
            }
        };
        animation.setDuration(200);
        footerSpace.startAnimation(animation);
    }

    private void updateHeaderLabel(final @NonNull StoreData storeData) {
        // The header background slides up 32 dp for 200 ms and then back for 200 ms. Clearing the
        // listener before the return animation matters because the view's animator keeps its
        // listener, which would otherwise fire again and loop.
        appealTextBackground.animate().translationY(-(int) (32 * getResources().getDisplayMetrics().density)).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                appealTextBackground.animate().setListener(null).translationY(0.0F).setDuration(200).start();
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        }).start();
        // The text slides up and fades out first. Its wording is chosen from storeData only when
        // that animation ends, so a rollback made in the meantime is reflected.
        appealText.animate().translationY(-(int) (32 * getResources().getDisplayMetrics().density)).alpha(0.0F).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                if (storeData.isContracted) {
                    if (storeData.isLike) {
                        appealText.setText(getString(R.string.store_detail_label_appeal_liked));
                    } else {
                        appealText.setText(getString(R.string.store_detail_label_appeal));
                    }
                } else {
                    if (storeData.isLike) {
                        appealText.setText(getString(R.string.store_detail_label_appeal_request_liked));
                    } else {
                        appealText.setText(getString(R.string.store_detail_label_appeal_request));
                    }
                }

                // Position and fade are restored with different durations, 350 ms and 450 ms, so
                // the text settles before it is fully opaque.
                appealText.animate().setListener(null).translationY(0.0F).setDuration(350).start();
                appealText.animate().setListener(null).alpha(1.0F).setDuration(450).start();
            }
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        }).start();
    }

    /**
     * Fills one related-store card. Same-spot rows show the city and get a label formatted with
     * the brand name. Similar-store rows show the brand. Tapping a row opens another
     * StoreDetailActivity for that store, or the guest dialog for guests.
     */
    private void updateStoreList(final @NonNull StoreDetailContentType storeDetailContentType,
                                 final @NonNull StoreData storeData,
                                 final @NonNull View cardView,
                                 final @NonNull ViewGroup container) {

        final List<StoreData.StoreList> storeDataList;
        if (storeDetailContentType == StoreDetailContentType.SAME_SPOT_STORE) {
            storeDataList = storeData.sameSpotStoreList;
            cardLabelSameSpotStore.setText(String.format(getString(storeDetailContentType.getLabelStringResourceId()),
                    storeData.brandName));
        } else {
            storeDataList = storeData.similarStoreList;
            cardLabelSimilarStore.setText(getString(storeDetailContentType.getLabelStringResourceId()));
        }

        // An empty list leaves the card's visibility as the layout defines it.
        if (storeDataList.size() > 0) {
            cardView.setVisibility(View.VISIBLE);

            // At most five rows are added: a list of 8 gives 5 rows, with the bottom border hidden
            // on the fifth.
            final int storeListSize = Math.min(5, storeDataList.size());

            for (int i = 0; i < storeListSize; i++) {
                final StoreData.StoreList store = storeDataList.get(i);
                final FrameLayout storeListDetail = (FrameLayout) getLayoutInflater().inflate(R.layout.brand_shop_list_cell, null);
                final TextView cityName = (TextView) storeListDetail.findViewById(R.id.shop_city);
                if (storeDetailContentType == StoreDetailContentType.SAME_SPOT_STORE) {
                    cityName.setText(store.cityName);
                } else if (storeDetailContentType == StoreDetailContentType.SIMILAR_STORE) {
                    cityName.setText(store.brandName);
                }

                final TextView shopName = (TextView) storeListDetail.findViewById(R.id.shop_name);
                shopName.setText(store.shopName);
                if (i == storeListSize - 1) {
                    storeListDetail.findViewById(R.id.shop_border_bottom).setVisibility(View.INVISIBLE);
                }
                storeListDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isGuestUser) {
                            final GuestUserDialogFragment dialogFragment = new GuestUserDialogFragment();
                            dialogFragment.show(getSupportFragmentManager(), "dialog_guest_user");
                        } else {
                            final Intent intent = new Intent(StoreDetailActivity.this, StoreDetailActivity.class);
                            intent.putExtra("ID", store.storeId);
                            startActivity(intent);
                        }
                    }
                });
                container.addView(storeListDetail);
            }
        }
    }

    private void showSnackbar(final @Nullable String msg, @Nullable Snackbar.Callback callback) {
        // A null message, which LikeTask sends when onPostExecute itself fails, falls back to a
        // generic text.
        final String text = msg == null ? getString(R.string.unknown_message) : msg;
        Snackbar.make(storeDetailLayout, text, Snackbar.LENGTH_LONG)
                .setAction("Action", null).setCallback(callback).show();
    }

    /**
     * LikeTask calls onSuccess only for a 200 response. Every other outcome goes to onError with a
     * message or with null.
     */
    private interface LikeCallback {
        void onSuccess();
        void onError(final String errorMessage);
    }

    /**
     * Serializable loader that also caches the result. The first from() call fetches and stores
     * the StoreData; later calls, including after a restore from the saved bundle, replay it.
     */
    private static class StoreDetailObserverFactory implements Serializable {
        private String url;
        private StoreData storeData;

        @SuppressWarnings("unused")
        public StoreDetailObserverFactory() {
        }

        /**
         * Returns itself for chaining. Without a url, from() builds the client with the builder's
         * default server.
         */
        public StoreDetailObserverFactory setUrl(final @NonNull String url) {
            this.url = url;
            return this;
        }

        public Observable<StoreData> from(@Nullable String storeId, @Nullable String userId) {
            final Observable<StoreData> rtn;
            if (storeData != null) {
                rtn = Observable.just(storeData);
            } else {
                final RetrofitApiClient client;
                if (TextUtils.isEmpty(url)) {
                    client = new RetrofitApiClient.Builder()
                            .withObservable()
                            .build();
                } else {
                    client = new RetrofitApiClient.Builder()
                            .server(url)
                            .withObservable()
                            .build();
                }
                final StoreService service = client.createService(StoreService.class);
                final Observable<JSONObject> storeDetailObservable = service.storeDetail(storeId, 1, userId);
                final Observable<JSONObject> storeContentsObservable = service.storeContents(storeId);
                // Zip emits once both requests have answered, and an error from either one fails
                // the whole load. The requests run on a new thread and the result is delivered on
                // the main thread.
                rtn = Observable.zip(storeDetailObservable, storeContentsObservable, (storeDetail, storeContents) -> {
                    // The cache is filled here, on the background thread, before the result
                    // reaches the subscriber.
                    storeData = new StoreData(storeDetail, storeContents);
                    return storeData;
                }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
            }

            return rtn;
        }
    }

    /**
     * Posts one like or unlike. The activity is held only weakly, so the task does not keep it
     * alive. If the activity has been collected, the null reference throws in onPostExecute and
     * ends in onError(null).
     */
    private static class LikeTask extends AsyncTask<Void, Void, ApiRequest> {

        private WeakReference<StoreDetailActivity> reference;
        private StoreData storeData;
        private UserSession userSession;
        private LikeCallback likeCallback;

        public LikeTask(final @NonNull StoreDetailActivity activity,
                        final @NonNull StoreData storeData,
                        final @NonNull UserSession userSession,
                        final @NonNull LikeCallback likeCallback) {
            this.reference = new WeakReference<>(activity);
            this.storeData = storeData;
            this.userSession = userSession;
            this.likeCallback = likeCallback;
        }

        @Override
        protected ApiRequest doInBackground(Void... v) {
            ApiRequest iqonApi;
            try {
                iqonApi = new ApiRequest("www.store-app.example");
                iqonApi.setSchema("https");
                iqonApi.setCookie(userSession.getSessionCookie());
                iqonApi.setParam("user_id", userSession.getUserId());
                iqonApi.setUserAgent("IQON from Android Mobile");
                if (!storeData.isLike) {
                    iqonApi.setPath("/api/v2/store/" + storeData.storeId + "/favorite/delete/");
                } else {
                    iqonApi.setPath("/api/v2/store/" + storeData.storeId + "/favorite/");
                }
                iqonApi.executePost();
                final ApiControllerChecker apiControllerChecker =
                        new ApiControllerChecker(iqonApi, userSession);
                apiControllerChecker.setHttpMethod("POST");
                apiControllerChecker.executeValidation();
            } catch (Exception e) {
                iqonApi = null;
            }
            return iqonApi;
        }

        @Override
        protected void onPostExecute(final ApiRequest iqonApi) {
            try {
                final Resources res = reference.get().getResources();
                final String errorMessage;
                // isLike false here means an unlike was attempted, so the delete-failed message is
                // prepared.
                if (!storeData.isLike) {
                    errorMessage = res.getString(R.string.like_delete_failed);
                } else {
                    errorMessage = res.getString(R.string.like_failed);
                }
                // 200 counts as success and 403 gets its own message. Any other code, or a null
                // request, gets the message prepared above for the direction.
                if (iqonApi != null && iqonApi.getResponseCode() == 200) {
                    likeCallback.onSuccess();
                } else if (iqonApi != null && iqonApi.getResponseCode() == 403) {
                    likeCallback.onError(res.getString(R.string.store_detail_like_error_message));
                } else {
                    likeCallback.onError(errorMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
                likeCallback.onError(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops references to the session, buttons, listener and cached factory.
        storeDetailObserverFactory = null;
        actionBar = null;
        userSession = null;
        attrs = null;
        likeButton = null;
        likeButtonBottom = null;
        scrollChangedListener = null;
        // Stops delivery of the load result once the activity is gone; a stop alone keeps it, so
        // the result still shows when the user comes back.
        disposable.dispose();
        disposable = null;
        super.onDestroy();
    }
}
