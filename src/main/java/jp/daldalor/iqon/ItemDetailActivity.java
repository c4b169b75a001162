/*
 * Shows the detail page for one item, whose id comes from the "ID" extra or from the digits in a
 * deep-link path. The item, its similar items, the sets that use it, like results and a no-match
 * signal all arrive through @Subscribe methods on the BusHolder bus, which the activity joins only
 * between onResume and onPause. Collection events travel on a separate RxBus subscription that
 * exists only for the same window. Once an Item arrives, updateItemDetailLayout fills the main
 * views and, for non-guests, starts the secondary loads: premium check, then similar items, used
 * sets and added collections, plus nearby stores and used asks. Each secondary load fills its own
 * card grid, sized by the column and width values computed in onCreate, and the received* flags
 * stop a filled section from being requested again.
 */
package jp.daldalor.iqon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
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
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.daldalor.iqon.api.ItemService;
import jp.daldalor.iqon.api.StoreService;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.LogEventPublishController;
import jp.daldalor.iqon.commons.PopupUpdateAuthController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.EditorTemplateListActivity;
import jp.daldalor.iqon.enums.AskFindMode;
import jp.daldalor.iqon.events.AddCollectionEvent;
import jp.daldalor.iqon.events.CollectionSelectDialogDismissEvent;
import jp.daldalor.iqon.events.ItemLikeEvent;
import jp.daldalor.iqon.events.LoadSimilarItemListEvent;
import jp.daldalor.iqon.events.LoadUsedSetsEvent;
import jp.daldalor.iqon.exceptions.NoMatchException;
import jp.daldalor.iqon.fragments.CollectionSelectDialogFragment;
import jp.daldalor.iqon.fragments.GuestUserDialogFragment;
import jp.daldalor.iqon.libs.AdUtil;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.CollectionUtil;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.models.StoreData;
import jp.daldalor.iqon.models.collection.CollectionResponse;
import jp.daldalor.iqon.tasks.CheckPremiumTask;
import jp.daldalor.iqon.tasks.UserSessionFetchDataTask;
import jp.daldalor.iqon.ui.AskCellView;
import jp.daldalor.iqon.ui.CollectionGridCardView;
import jp.daldalor.iqon.ui.CollectionSimpleCellView;
import jp.daldalor.iqon.ui.ItemGridCardView;
import jp.daldalor.iqon.ui.LikeButton;
import jp.daldalor.iqon.ui.MenuFromDetailListView;
import jp.daldalor.iqon.ui.MenuListView;
import jp.daldalor.iqon.ui.NotifyingScrollView;
import jp.daldalor.iqon.ui.SetGridCardView;
import jp.daldalor.iqon.ui.SinkLabelView;
import jp.daldalor.iqon.ui.ToolbarShadowController;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Single-item detail screen that also listens to its own scroll view, so scrolling can drive the
 * ad loader and the toolbar shadow.
 */
public class ItemDetailActivity extends AppCompatActivity implements NotifyingScrollView.OnScrollChangedListener {

    /**
     * Sent as the "limit" of the ask request and reused as the threshold that makes the asks label
     * clickable. With a total of 5 the label opens the full list; with a total of 3 it stays
     * plain.
     */
    private static final int USED_ASK_COUNT = 3;

    /**
     * Clears the session, id, action bar and log attributes before the shared teardown in
     * CommonActions, so no code that runs after this may rely on those fields.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        userSession = null;
        itemId = null;
        actionBar = null;
        attrs = null;

        CommonActions.commonActionAtDestroy(this);
    }

    /**
     * Re-creates the subscriptions that onPause tore down, so bus and RxBus events reach this
     * screen only while it is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // onPause hides the add-collection button and drops its pending timers, so the flag is
        // reset to match a button that is no longer shown.
        isShownCollectionButton = false;

        // A new CompositeDisposable is needed on every resume because onPause disposes the old
        // one, and RxJava disposes at once anything added to a disposed composite.
        compositeDisposable = new CompositeDisposable();

        // Events are observed on the main thread because both handlers change views. A dismiss
        // event always reloads the user's selected collections, but the snackbar appears only when
        // the dialog reports a new selection.
        compositeDisposable.add(RxBusProvider.getInstance().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (o instanceof AddCollectionEvent) {
                        receiveAddCollectionEvent((AddCollectionEvent) o);
                    }

                    if (o instanceof CollectionSelectDialogDismissEvent) {
                        loadSelectedCollection();
                        CollectionSelectDialogDismissEvent event = (CollectionSelectDialogDismissEvent) o;
                        if (event.isNewlySelected()) {
                            showSnackbar(R.string.added_to_collection_message);
                        }
                    }
                }));

        // Paired with the unregister in onPause. Items, no-match errors, likes, similar items and
        // used sets are all delivered through this registration.
        BusHolder.get().register(this);
    }

    @Override
    protected void onPause() {
        // The handler is a static field shared by every instance, so this clears every pending
        // show or hide of the add-collection button, not only this screen's.
        handler.removeCallbacksAndMessages(null);
        // Hides a visible bottom button with its exit animation so it is not left on screen when
        // the user comes back.
        if (addCollectionButton.getVisibility() == View.VISIBLE) {
            addCollectionButton.setVisibility(View.GONE);
            Util.startAnimation(getApplicationContext(), addCollectionButton,
                    R.anim.bottom_button_exit);
        }

        // Ends the RxBus subscription made in onResume; a fresh composite is built on the next
        // resume.
        compositeDisposable.dispose();

        BusHolder.get().unregister(this);

        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run before any bound view or @BindDimen value is read, and the
        // grid math below depends on unitMargin and cardElevation.
        super.onCreate(savedInstanceState);

        CommonActions.commonActionAtFirst(this);

        setContentView(R.layout.item_detail);
        ButterKnife.bind(this);

        loadingImage.setVisibility(View.VISIBLE);

        this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        userSession = new UserSession(getApplicationContext());

        Intent intent = getIntent();
        // An explicit "ID" extra takes priority; the URI is consulted only when no such extra was
        // passed.
        this.itemId = intent.getStringExtra("ID");

        Uri uri = intent.getData();
        if (this.itemId == null && uri != null) {
            // Only a deep-link launch sets isGuestUser and fromAppIndexing, so launches through
            // the "ID" extra are always treated as signed-in and non-indexed.
            this.itemId = getTargetId(uri.getPath());
            this.isGuestUser = (this.userSession.getUserId() == null);
            this.fromAppIndexing = true;
        }

        // ログ集計用
        String from = getIntent().getStringExtra("FROM");
        // Base map for analytics. cloneAttrs copies it for each event, so keys added per event
        // stay out of it.
        this.attrs = new HashMap<>();
        if (this.itemId != null) {
            this.attrs.put("item_id", this.itemId);
        }
        if (from != null) {
            this.attrs.put("from", from);
        }
        Logger.publishPv("/item/detail/", this.userSession.getUserId(), attrs);

        if (this.fromAppIndexing) {
            // This key goes into the shared map rather than a clone, so every later event cloned
            // from attrs also carries is_guest_user. The page view published above was sent before
            // the key existed.
            this.attrs.put("is_guest_user", String.valueOf(this.isGuestUser));
            Logger.publishEvent("/app/indexing/item/detail/", this.userSession.getUserId(), attrs);
        }

        this.isLandscape = Util.isLandscape(getApplicationContext());
        this.isTablet = Util.isTablet(getApplicationContext());

        // Phone portrait keeps the field defaults: 4 items in 2 columns, which is two rows. Tablet
        // landscape shows 4 in 4 columns (one row), tablet portrait 6 in 3 columns (two rows), and
        // phone landscape 3 in 3 (one row).
        if (this.isTablet && this.isLandscape) {
            this.maxSimilarItemsCount = 4;
            this.maxUsedSetsCount = 4;
            this.maxAddedCollectionCount = 4;
            this.gridCardColumnNum = 4;
        }
        else if (this.isTablet) {
            this.maxSimilarItemsCount = 6;
            this.maxUsedSetsCount = 6;
            this.maxAddedCollectionCount = 6;
            this.gridCardColumnNum = 3;
        }
        else if (this.isLandscape) {
            this.maxSimilarItemsCount = 3;
            this.maxUsedSetsCount = 3;
            this.maxAddedCollectionCount = 3;
            this.gridCardColumnNum = 3;
        }

        this.density = getResources().getDisplayMetrics().density;

        this.displayWidth = Util.getDisplayMetrics(getApplicationContext()).widthPixels;

        // Worked example with a 1080px screen, unitMargin 16px, cardElevation 2px and 2 columns:
        // horizontalMargin is 14. cardCellSpaceSize is 16 - 4 = 12. gridCardWidthSize is (1080 -
        // 28 - 12) / 2 = 520. gridCardImageSize is (1080 - 16 * 7) / 2 = 484. Integer division
        // drops any remainder pixels.
        int horizontalMargin = this.unitMargin - this.cardElevation;
        this.cardCellSpaceSize = this.unitMargin - (this.cardElevation * 2);
        this.gridCardWidthSize = ((this.displayWidth - (horizontalMargin * 2) - (this.cardCellSpaceSize * (this.gridCardColumnNum - 1))) / this.gridCardColumnNum);
        this.gridCardImageSize = (this.displayWidth - (this.unitMargin * ((this.gridCardColumnNum * 3) + 1))) / this.gridCardColumnNum;

        // Created before the scroll listener is attached, and onScrollChanged still null-checks
        // it.
        this.toolbarShadowController = new ToolbarShadowController(this);
        this.toolbarShadowController.setView(toolbarShadow);

        setSupportActionBar(toolbar);

        this.actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        // Must follow adLoader being set further down only in practice: onScrollChanged calls
        // adLoader without a null check, so scrolling that happened before onCreate finished would
        // fail.
        containerScrollView.setOnScrollChangedListener(this);

        // リクエスト処理
        if (this.itemId != null) {
            // The main image is requested from the id alone, so it can appear before the item data
            // arrives.
            loadItemImage(this.itemId);
            if (savedInstanceState != null && savedInstanceState.getSerializable("ITEM") != null) {
                // A restored Item skips the network fetch entirely. Item.find is called when no
                // Item was saved.
                if (savedInstanceState.getSerializable("ITEM") != null) {
                    // A restored Item skips Item.find, receiveItem and the real-view log, so
                    // publishItemDetailRealViewEvent is not sent again after a rotation.
                    this.item = (Item) savedInstanceState.getSerializable("ITEM");
                }
                updateItemDetailLayout();

                // スクロール位置をTopまで戻す
                containerScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        containerScrollView.scrollTo(0,0);
                    }
                });
            } else {
                // The result comes back asynchronously through receiveItem, or through
                // receiveNoMatch when the item is not found.
                Item.find(this.itemId, this.userSession);
            }
        } else {
            // Neither the extra nor the URI path gave an id, so the screen redirects and finishes
            // at once.
            this.itemRequestForErrorHanding();
        }

        // Guests get no side menu. menuFromDetailListView then stays null, which onBackPressed
        // checks for.
        if (!this.isGuestUser) {
            initNavDrawer();
        }

        // Created on every launch, guest or not, because onScrollChanged uses it unconditionally.
        adLoader = AdUtil.DetailAdLoader.from(ItemDetailActivity.this);
        adLoader
                .setPlacementId("3")
                .setWhere("item_detail")
                .setAd("1", adLayout)
                .load("1");
    }

    /**
     * Adds the detail-type menu as a start-edge drawer whose width comes from
     * Util.calcDrawerWidth, then fetches the user's data in the background and binds it to the
     * menu when it arrives.
     */
    private void initNavDrawer() {
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        menuFromDetailListView = new MenuFromDetailListView(ItemDetailActivity.this);
        menuFromDetailListView.buildLayout(MenuListView.MenuType.DETAIL, drawerLayout);

        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(
                Util.calcDrawerWidth(getApplicationContext()), DrawerLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.START;
        drawerLayout.addView(menuFromDetailListView, lp);

        UserSessionFetchDataTask fetchDataTask = new UserSessionFetchDataTask(userSession, userSession1 ->
                menuFromDetailListView.bindUserData(userSession1));
        fetchDataTask.execute();
    }

    /**
     * Forwards each scroll to the ad loader and, when present, to the toolbar shadow controller.
     */
    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        adLoader.onScrollChanged(who, l, t, oldl, oldt);

        if (this.toolbarShadowController != null) {
            this.toolbarShadowController.onScrollChanged(who, l, t, oldl, oldt);
        }
    }

    /**
     * Returns the first run of digits that sits between two slashes. "/item/12345/" gives "12345",
     * but "/item/12345" has no closing slash and gives null. A null path makes Pattern.matcher
     * throw, which also ends in the catch. In every failing case the method returns null and
     * onCreate falls through to the error redirect.
     */
    private String getTargetId(String path) {
        String itemId = null;

        try {
            Pattern pattern = Pattern.compile("/([0-9]+)/");
            Matcher match = pattern.matcher(path);
            boolean isId = match.find();
            if (isId) {
                itemId = match.group(1);
            } else {
                // Thrown only to reach the shared catch, which prints a trace and leaves itemId
                // null.
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return itemId;
    }

    /**
     * Only a loaded Item is saved; without one, onCreate on recreation goes back to fetching it
     * with Item.find.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (this.item != null) {
            outState.putSerializable("ITEM", this.item);
        }
    }

    /**
     * The image URL is built from the id and the "_l.jpg" suffix, so nothing from the Item object
     * is needed yet.
     */
    private void loadItemImage(String itemId) {
        ImageViewUpdater.updateImageView(
                getApplicationContext(),
                mainItemImageView,
                Util.getItemImageUrl(itemId, "_l.jpg")
        );
    }

    /**
     * Logs a view of the loaded item with brand, domain, category and stock. A positive discount
     * price is reported as sale "true", and zero or less as "false". It runs only from
     * receiveItem, so restored items are not logged here.
     */
    private void publishItemDetailRealViewEvent() {
        if (this.item != null) {
            HashMap<String, String> attrs = cloneAttrs();
            attrs.put("item_id", this.item.getItemId());
            attrs.put("brand_id", this.item.getBrandId());
            attrs.put("domain_id", this.item.getDomainId());
            if (this.item.getDiscountPrice() > 0) {
                attrs.put("sale", "true");
            } else {
                attrs.put("sale", "false");
            }
            attrs.put("category", this.item.getCategoryId2());
            attrs.put("stock", String.valueOf(this.item.hasStock()));

            Logger.publishPv("/item/detail/real_view/", this.userSession.getUserId(), attrs);
        }
    }

    /**
     * A successful like may change whether the simple collection button should show, so the check
     * runs again; failures are only logged.
     */
    @Subscribe
    public void receiveItemLikeEvent(ItemLikeEvent event) {
        if (event.isSuccess()) {
            Log.d("ITEM_LIKE", "success");
            judgeShowSimpleCollectionButton();
        } else {
            Log.d("ITEM_LIKE", "failed");
        }
    }

    /**
     * Layout comes before logging so the views are filled even if publishing fails; both rely on
     * this.item already being set.
     */
    @Subscribe
    public void receiveItem(Item item) {
        this.item = item;
        updateItemDetailLayout();
        publishItemDetailRealViewEvent();
    }

    /**
     * The item could not be found, so the same redirect-and-finish path used for a missing id
     * applies.
     */
    @Subscribe
    public void receiveNoMatch(NoMatchException noMatchException) {
        itemRequestForErrorHanding();
    }

    /**
     * Events for a different item id, failed loads and empty lists are ignored. receivedUsedSets
     * becomes true only after a non-empty grid is drawn, so in every other case a later
     * updateItemDetailLayout requests the sets again.
     */
    @Subscribe
    public void receiveUsedSetList(LoadUsedSetsEvent event) {
        if (event.isSuccess()) {
            if (event.getItemId().equals(this.itemId)) {
                if (event.getUsedSets() != null && event.getUsedSets().size() > 0) {
                    this.usedSetsLayout.setVisibility(View.VISIBLE);
                    // Cleared first so a second event for the same item replaces the grid instead
                    // of appending to it.
                    this.usedSetsLayout.removeAllViews();

                    SinkLabelView labelView = (SinkLabelView) findViewById(R.id.used_sets_label);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setLabelString(getString(R.string.used_sets_title));
                    labelView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickShowAllUsedSetsButton();
                        }
                    });
                    labelView.build();

                    LinearLayout horizontalLayout = null;

                    // Stops at maxUsedSetsCount even if more sets came back, so the grid never
                    // exceeds the device's limit.
                    for (int i = 0; i < event.getUsedSets().size(); i++) {
                        if (i >= this.maxUsedSetsCount) {
                            break;
                        }

                        // A new row starts every gridCardColumnNum cards. With 2 columns and 4
                        // sets, rows are created at i = 0 and i = 2, and cards 1 and 3 go to the
                        // right of the one before them.
                        if (i % this.gridCardColumnNum == 0) {
                            horizontalLayout = new LinearLayout(getApplicationContext());
                            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                            this.usedSetsLayout.addView(horizontalLayout);
                        }

                        // Inflated with a null parent, so the card's size comes only from the
                        // LayoutParams set below.
                        SetGridCardView card = (SetGridCardView) this.inflater.inflate(R.layout.set_grid_card_view, null);
                        card.setImageWidth(gridCardImageSize);
                        card.setWhere("item_detail");
                        card.setUserSession(userSession);
                        card.setSet(event.getUsedSets().get(i));
                        card.setOnClickSetListener(new SetGridCardView.OnClickSetListener() {
                            @Override
                            public void onClick() {
                                HashMap<String, String> attrs = cloneAttrs();
                                attrs.put("where", "used_set");

                                Logger.publishEvent("/tap/item_detail/", userSession.getUserId(), attrs);
                            }
                        });

                        card.setOnClickUserListener(new SetGridCardView.OnClickUserListener() {
                            @Override
                            public void onClick() {
                                HashMap<String, String> attrs = cloneAttrs();
                                attrs.put("where", "used_set_user");

                                Logger.publishEvent("/tap/item_detail/", userSession.getUserId(), attrs);
                            }
                        });

                        card.setOnClickSetLikeListener(new SetGridCardView.OnClickSetLikeListener() {
                            @Override
                            public void onClick() {
                                HashMap<String, String> attrs = cloneAttrs();
                                attrs.put("where", "used_set_like");

                                Logger.publishEvent("/tap/item_detail/", userSession.getUserId(), attrs);
                            }
                        });

                        card.build();

                        // Every card gets the computed width and a bottom gap of cardElevation.
                        // Only cards after the first in a row get the cardCellSpaceSize gap on the
                        // left, which matches the (columns - 1) gaps in the width formula.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.gridCardWidthSize, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (i % this.gridCardColumnNum == 0) {
                            lp.setMargins(0, 0, 0, this.cardElevation);
                        } else {
                            lp.setMargins(this.cardCellSpaceSize, 0, 0, this.cardElevation);
                        }

                        if (horizontalLayout != null) {
                            horizontalLayout.addView(card, lp);
                        }
                    }

                    this.receivedUsedSets = true;
                }
            }
        }
    }

    /**
     * Unlike the used-set handler, this one sets receivedSimilarItems after every event, including
     * failed, empty or other-item events. The only exception is the early return while the item is
     * still null, which leaves the flag false so a later load is allowed.
     */
    @Subscribe
    public void receiveSimilarItemList(LoadSimilarItemListEvent event) {
        if (event.isSuccess()) {
            if (event.getItemId().equals(this.itemId)) {
                if (event.getSimilarItemList() != null && event.getSimilarItemList().size() > 0) {

                    // itemが未取得の場合は何もしない
                    if (this.item == null) {
                        return;
                    }

                    // The server's total, not the list size, decides whether the label becomes a
                    // "see all" link.
                    final int totalCount = event.getCount();

                    this.similarItemLayout.setVisibility(View.VISIBLE);
                    this.similarItemLayout.removeAllViews();

                    SinkLabelView labelView = (SinkLabelView) findViewById(R.id.similar_item_label);
                    labelView.setVisibility(View.VISIBLE);
                    // For decoration items the label opens the full list for everyone whenever the
                    // total exceeds the shown count. For other items, premium users open the list
                    // and everyone else is sent to the purchase screen.
                    if (this.item.isDecoItem()) {
                        labelView.setLabelString(getString(R.string.similar_item_deco));
                        if (totalCount > this.maxSimilarItemsCount) {
                            labelView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onClickShowAllSimilarItemButton();
                                }
                            });
                        }
                    } else {
                        labelView.setLabelString(getString(R.string.similar_item));

                        if (totalCount > this.maxSimilarItemsCount) {
                            labelView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // isPremium is read when the label is tapped, not when it is
                                    // built, so the result of CheckPremiumTask counts even if it
                                    // arrives after this event.
                                    if (isPremium) {
                                        onClickShowAllSimilarItemButton();
                                    } else {
                                        onClickPurchasePremium();
                                    }
                                }
                            });
                        }
                    }
                    labelView.build();

                    LinearLayout horizontalLayout = null;

                    for (int i = 0; i < event.getSimilarItemList().size(); i++) {
                        if (i >= this.maxSimilarItemsCount) {
                            break;
                        }

                        if (i % this.gridCardColumnNum == 0) {
                            horizontalLayout = new LinearLayout(getApplicationContext());
                            horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                            this.similarItemLayout.addView(horizontalLayout);
                        }

                        ItemGridCardView card = (ItemGridCardView) this.inflater.inflate(R.layout.item_grid_card_view, null);
                        card.setImageWidth(gridCardImageSize);
                        card.setWhere("item_detail");
                        card.setUserSession(userSession);
                        card.setItem(event.getSimilarItemList().get(i));
                        // The tap log reads this.item when tapped: decoration items are logged as
                        // "other_item", and other items as "similar_item" with the current item's
                        // stock.
                        card.setOnClickItemListener(new ItemGridCardView.OnClickItemListener() {
                            @Override
                            public void onClick() {
                                HashMap<String, String> attrs = cloneAttrs();
                                if (item.isDecoItem()) {
                                    attrs.put("where", "other_item");
                                } else {
                                    attrs.put("where", "similar_item");
                                    attrs.put("stock", String.valueOf(item.hasStock()));
                                }

                                Logger.publishEvent("/tap/item_detail/", userSession.getUserId(), attrs);
                            }
                        });

                        card.setOnClickItemLikeListener(new ItemGridCardView.OnClickItemLikeListener() {
                            @Override
                            public void onClick() {
                                HashMap<String, String> attrs = cloneAttrs();
                                attrs.put("where", "similar_item_like");

                                Logger.publishEvent("/tap/item_detail/", userSession.getUserId(), attrs);
                            }
                        });

                        card.build();

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.gridCardWidthSize, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (i % this.gridCardColumnNum == 0) {
                            lp.setMargins(0, 0, 0, this.cardElevation);
                        } else {
                            lp.setMargins(this.cardCellSpaceSize, 0, 0, this.cardElevation);
                        }

                        if (horizontalLayout != null) {
                            horizontalLayout.addView(card, lp);
                        }
                    }

                    // Non-premium users viewing a non-decoration item see a purchase prompt under
                    // the grid when more items exist than are shown. For example, a total of 10
                    // with a maximum of 4 gives four cards plus the prompt.
                    if (!this.isPremium && !this.item.isDecoItem()) {
                        if (totalCount > this.maxSimilarItemsCount) {
                            View purchaseLayout = this.inflater.inflate(R.layout.item_detail_purchase_view, null);

                            AppCompatButton purchasePremiumButton = purchaseLayout.findViewById(R.id.purchase_premium_button);
                            purchasePremiumButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onClickPurchasePremium();
                                }
                            });

                            this.similarItemLayout.addView(purchaseLayout);
                        }
                    }
                }
            }
        }
        // Set outside the success checks, so any handled event stops updateItemDetailLayout from
        // requesting similar items again.
        this.receivedSimilarItems = true;
    }

    /**
     * Remembers the item id for the collection dialog, then shows the bottom button after
     * ENTER_BOTTOM_BUTTON_DURATION and hides it again after SHOW_BOTTOM_BUTTON_DURATION.
     */
    private void receiveAddCollectionEvent(AddCollectionEvent event) {
        this.collectionItemId = event.getId();

        // A button already on screen from an earlier event is hidden first, so the enter animation
        // can replay.
        if (this.isShownCollectionButton) {
            this.addCollectionButton.setVisibility(View.GONE);
            Util.startAnimation(getApplicationContext(), this.addCollectionButton,
                                R.anim.bottom_button_exit);
        }

        this.isShownCollectionButton = true;

        // Cancels the pending show or hide from an earlier event, so repeated likes restart the
        // timing instead of stacking it.
        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(() -> {
            this.addCollectionButton.setVisibility(View.VISIBLE);
            Util.startAnimation(getApplicationContext(), this.addCollectionButton,
                                R.anim.bottom_button_enter);

            handler.postDelayed(() -> {
                // The flag is cleared together with the hide, so the next event does not play a
                // second exit animation.
                this.isShownCollectionButton = false;
                this.addCollectionButton.setVisibility(View.GONE);
                Util.startAnimation(getApplicationContext(), this.addCollectionButton,
                                    R.anim.bottom_button_exit);
            }, CollectionUtil.SHOW_BOTTOM_BUTTON_DURATION);

        }, CollectionUtil.ENTER_BOTTOM_BUTTON_DURATION);
    }

    /**
     * Background fetch of asks linked to this item. The activity is held only through a
     * WeakReference, so the task keeps no strong reference to the screen while the request runs.
     * isUserPhoto() must be called before execute, because onPostExecute reads the flag to choose
     * between a single ask and a list.
     */
    private static class FetchUsedItemAskTask extends AsyncTask<Void, Void, ApiRequest> {
        private boolean isUserPhoto = false;

        private WeakReference<ItemDetailActivity> reference;

        private UserSession userSession;
        private String itemId;

        private FetchUsedItemAskTask(ItemDetailActivity activity, UserSession userSession, String itemId) {
            this.reference = new WeakReference<>(activity);
            this.userSession = userSession;
            this.itemId = itemId;
        }

        private void isUserPhoto() {
            this.isUserPhoto = true;
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            // Runs on the worker thread. It requests up to USED_ASK_COUNT asks for the item with
            // the current user id as like_user_id, and hands the finished request to the main
            // thread for parsing.
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setPath(String.format("/item/%s/ask/", itemId));
            apiRequest.setParam("like_user_id", this.userSession.getUserId());
            apiRequest.setParam("limit", USED_ASK_COUNT);
            apiRequest.execute();

            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            try {
                // Only a 200 response with both "info" and "results" present is used. Any JSON or
                // parsing exception is printed and nothing is shown.
                if (apiRequest.getResponseCode() == 200) {
                    JSONObject res = apiRequest.getJSONResponse();

                    if (!res.isNull("info") &&
                            !res.isNull("results")) {
                        JSONObject info = res.getJSONObject("info");
                        // "total" is the server's full count, which may be larger than the number
                        // of results returned and is what decides the "see all" link.
                        int total = info.getInt("total");

                        ArrayList<Ask> asks = new ArrayList<Ask>();

                        JSONArray results = res.getJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            Ask ask = new Ask(results.getJSONObject(i));
                            asks.add(ask);
                        }

                        if (this.isUserPhoto) {
                            this.reference.get().updateUsedAsk(asks.get(0));
                        } else {
                            this.reference.get().updateUsedAskList(total, asks);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For user-photo items this is where the loading view is hidden and the scroll view shown,
     * because updateItemDetailLayout skips that step for them. The single ask is added as the last
     * cell in the used-photo container.
     */
    private void updateUsedAsk(Ask ask) {
        this.loadingImage.setVisibility(View.GONE);
        this.containerScrollView.setVisibility(View.VISIBLE);
        this.usedPhotoLayout.setVisibility(View.VISIBLE);

        SinkLabelView labelView = (SinkLabelView) findViewById(R.id.used_photo_label);
        labelView.setVisibility(View.VISIBLE);
        labelView.setLabelString(getString(R.string.item_used_photo));
        labelView.build();

        LinearLayout linearLayout = findViewById(R.id.used_photo_container);

        AskCellView askCellView = (AskCellView) this.inflater.inflate(R.layout.ask_cell_view, null);
        askCellView.isUsedAskItem();
        askCellView.setWhere("item_used_photo");
        askCellView.setAsk(ask);
        askCellView.isLastItem(true);

        linearLayout.addView(askCellView);
    }

    /**
     * Builds a card for each returned ask in the used-ask container, marking only the final one as
     * the last item. The label opens AskFindListActivity in ITEM_USED mode only when the total
     * exceeds USED_ASK_COUNT.
     */
    private void updateUsedAskList(int total, ArrayList<Ask> asks) {
        if (asks.size() > 0 ) {
            final AskFindMode mode = AskFindMode.ITEM_USED;
            this.usedAskLayout.setVisibility(View.VISIBLE);

            LinearLayout linearLayout = findViewById(R.id.used_ask_container);

            SinkLabelView labelView = (SinkLabelView) findViewById(R.id.used_ask_label);
            labelView.setVisibility(View.VISIBLE);
            labelView.setLabelString(getString(mode.getLabelId()));
            if (total > USED_ASK_COUNT) {
                labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ItemDetailActivity.this, AskFindListActivity.class);
                        intent.putExtra("ID", itemId);
                        intent.putExtra("MODE", mode);
                        startActivity(intent);
                    }
                });
            }
            labelView.build();

            for (int i = 0; i < asks.size(); i++) {
                AskCellView askCellView = (AskCellView) this.inflater.inflate(R.layout.ask_cell_view, null);
                // The "where" value is the mode's enum name in lower case, so renaming the enum
                // constant changes the logged value.
                askCellView.setWhere(mode.toString().toLowerCase());
                askCellView.isUsedAskItem();
                askCellView.setAsk(asks.get(i));

                if (i == asks.size() - 1) {
                    askCellView.isLastItem(true);
                } else {
                    askCellView.isLastItem(false);
                }

                linearLayout.addView(askCellView);
            }
        }

        // Set even when the list is empty, so an item with no asks is not fetched again.
        this.receivedUsedAsks = true;
    }

    /**
     * Click Handler
     */

    @OnClick({R.id.like_button, R.id.decoration_like_button, R.id.item_like_button_bottom}) public void onClickLikeButton(View v) {
        // The like button, the decoration like button and the footer like button all share this
        // handler. Everything sits in one try block, so a tap before the item has loaded throws on
        // this.item and is caught below.
        try {
            if (this.isGuestUser) {
                showDialogForGuestUser();
            } else {
                // The shown count is worked out locally before the server call: a like adds one,
                // and an unlike subtracts one but never goes below zero, so 0 stays 0.
                int likeCount = this.item.getLikeCount();
                if (!this.item.isLike) {

                    /**
                     * ログ集計用
                     * isSale: true/false
                     */
                    try {
                        LogEventPublishController eventPublishController = new LogEventPublishController(
                                getApplicationContext());
                        // Sent as the sale flag for the like log; any exception from logging is
                        // caught here so the like still goes ahead.
                        boolean isSale = this.item.getAvailableStatus() == 1;
                        eventPublishController.publishItemLikeEvent(this.itemId, "item_detail", isSale);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    likeButton.executeAnimation();
                    likeButtonBottom.executeAnimation();
                    likeCount++;

                    PopupUpdateAuthController popupUpdateAuthController = new PopupUpdateAuthController(getApplicationContext());
                    popupUpdateAuthController.incrementLikeCount();

                    // Going through RxBus reaches the onResume subscription, which schedules the
                    // bottom add-collection button for this item.
                    AddCollectionEvent addCollectionEvent = new AddCollectionEvent();
                    addCollectionEvent.setId(this.item.getItemId());
                    RxBusProvider.getInstance().send(addCollectionEvent);
                }
                else {
                    likeButton.setStartState();
                    likeButtonBottom.setStartState();
                    if (likeCount > 0) {
                        likeCount--;
                    }
                }

                // item.like has not run yet, so isLike still holds the state before this tap and
                // its negation is the new state.
                this.itemLikeButtonBottom.setSelected(!this.item.isLike);

                // A tap on the footer's own button while the footer is visible disables that
                // button and slides the footer out by its own height. Every other case hides the
                // footer at once.
                if (v.getId() == R.id.item_like_button_bottom &&
                        this.itemDetailFooter.getVisibility() == View.VISIBLE) {
                    this.itemLikeButtonBottom.setEnabled(false);
                    int h = this.itemDetailFooter.getHeight();
                    Util.advancedFadeout(getApplicationContext(), this.itemDetailFooter, containerScrollView, -h);
                } else {
                    this.itemDetailFooter.setVisibility(View.GONE);
                }

                // Decoration and normal layouts keep separate top counters, so the new count goes
                // to the one that is showing plus the bottom counter.
                if (this.item.isDecoItem()) {
                    this.decorationItemLikeCountTextView.setText(String.valueOf(likeCount));
                } else {
                    this.itemLikeCountTop.setText(String.valueOf(likeCount));
                }
                this.itemLikeCountBottom.setText(String.valueOf(likeCount));

                // The server update comes last, after all the visual changes.
                this.item.like(userSession);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also bound to the main image. User-photo items open the originating ask when there is one.
     * Other items act only when an affiliate link exists: status 1 opens the buy flow, status 2
     * the no-stock flow, and any other status does nothing.
     */
    @OnClick({R.id.item_ec_site_button, R.id.item_no_stock_button, R.id.main_item_image_view}) public void onClickOtherSite(View view) {
        if (this.isGuestUser) {
            showDialogForGuestUser();
        } else if (this.item != null) {
            if (this.item.isUserPhoto()) {
                if (this.item.getOrgAskId() != null) {
                    Intent intent = new Intent(this, AskDetailActivity.class);
                    intent.putExtra("ASK_ID", this.item.getOrgAskId());
                    startActivity(intent);
                }
            } else {
                if (this.item.getAffiliateLink() != null) {
                    switch (this.item.getAvailableStatus()) {
                        // 買えるやつ
                        case 1:
                            onClickBuyButton(view);
                            break;

                        case 2:
                            onClickNoStockButton();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Guests get the sign-up dialog; others go through onClickCreateButton with the buy/other
     * path, which logs type "create".
     */
    @OnClick({R.id.item_create_button}) public void onClickEditorButton(View view) {
        if (this.isGuestUser) {
            showDialogForGuestUser();
        } else {
            onClickCreateButton("/tap/item_detail/buy/other/", view);
        }
    }

    @OnClick({R.id.brand_name}) public void onClickBrandName() {
        intentToBrandDetail();
    }

    /**
     * collectionItemId is set either by AddCollectionEvent or by onClickCollectionSelectButton,
     * and it is passed to the dialog as "item_id".
     */
    @OnClick(R.id.add_collection_button) public void onClickAddCollectionButton() {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", this.collectionItemId);
        bundle.putString("from", "item_detail");

        CollectionSelectDialogFragment fragment = new CollectionSelectDialogFragment();
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "collection_select");
    }

    @OnClick({R.id.collection_selected_button, R.id.simple_collection_select_button}) public void onClickCollectionSelectButton() {
        // Points the dialog at the current item rather than at an id left by an earlier
        // AddCollectionEvent.
        this.collectionItemId = this.item.getItemId();
        onClickAddCollectionButton();
    }

    @OnClick(R.id.collection_selected_see_more) public void onClickCollectionSelectedSeeMore() {
        CollectionSelectedListActivity.start(this, this.itemId);
    }

    /**
     * The path decides which attribute is added: "type" for the buy/other path and "where" for the
     * generic tap path. The main image opens the affiliate link in the in-app web view; any other
     * view opens the editor template list.
     */
    private void onClickCreateButton(String path, View view) {
        HashMap<String, String> attrs = cloneAttrs();

        if (path.equals("/tap/item_detail/buy/other/")) {
            attrs.put("type", "create");

        } else if (path.equals("/tap/item_detail/")) {
            attrs.put("where", "create");
        }

        Logger.publishEvent(path, this.userSession.getUserId(), attrs);

        if (view.getId() == R.id.main_item_image_view) {
            Util.intentToWebViewActivity(getApplicationContext(), this.item.getAffiliateLink());
        } else {
            intentToEditorTemplateList();
        }
    }

    /**
     * Logs whether the image or the button was tapped, together with the domain, then opens the
     * browser. The suffix starts with "&", so the affiliate link is expected to already carry a
     * query string.
     */
    private void onClickBuyButton(View view) {
        HashMap<String, String> attrs = cloneAttrs();

        if (view.getId() == R.id.main_item_image_view) {
            attrs.put("tap", "image");
        } else {
            attrs.put("tap", "button");
        }

        attrs.put("domain_id", this.item.getDomainId());
        Logger.publishEvent("/tap/item_detail/buy/normal/", this.userSession.getUserId(), attrs);
        String itemLink = this.item.getAffiliateLink();
        Util.intentToBrowser(getApplicationContext(),
                itemLink + "&app_from=android&user_id=" + this.userSession.getUserId());
    }

    /**
     * Logs a stockout tap on the buy/other path and opens the same affiliate link with the same
     * app and user suffix as the buy flow.
     */
    private void onClickNoStockButton() {
        HashMap<String, String> attrs = cloneAttrs();
        attrs.put("type", "stockout");
        Logger.publishEvent("/tap/item_detail/buy/other/", this.userSession.getUserId(), attrs);
        String noStockLink = this.item.getAffiliateLink();
        Util.intentToBrowser(getApplicationContext(),
                noStockLink + "&app_from=android&user_id=" + this.userSession.getUserId());
    }


    // ナビゲーションバーのメニューの処理
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every menu item, so no selection falls through to the superclass.
        switch (item.getItemId()) {
            // ナビゲーションバーに表示しているアイコンが押された時の処理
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
        // Guests have no drawer menu, and then back always goes to the superclass.
        if (this.menuFromDetailListView != null &&
                this.drawerLayout.isDrawerOpen(menuFromDetailListView)) {
            this.drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Logs a "more" tap whose "where" matches the label variant chosen in receiveSimilarItemList,
     * then opens the full grid in decoration or similar mode.
     */
    public void onClickShowAllSimilarItemButton() {
        HashMap<String, String> attrs = cloneAttrs();
        if (this.item.isDecoItem()) {
            attrs.put("where", "other_item_more");
        } else {
            attrs.put("where", "similar_item_more");
            attrs.put("stock", String.valueOf(this.item.hasStock()));
        }

        Logger.publishEvent("/tap/item_detail/", this.userSession.getUserId(), attrs);

        // 類似アイテム、または他のアイテム一覧を表示
        ItemGridActivity.startSimilar(this, this.itemId, this.item.isDecoItem());
    }

    /**
     * Guarded by the item's id and by guest status, because the set list is opened by that id.
     */
    public void onClickShowAllUsedSetsButton() {
        if (this.item.getItemId() != null) {
            if (this.isGuestUser) {
                showDialogForGuestUser();
            } else {
                HashMap<String, String> attrs = cloneAttrs();
                attrs.put("where", "used_set_more");

                Logger.publishEvent("/tap/item_detail/", this.userSession.getUserId(), attrs);
                // このアイテムが使用されているセットを表示
                SetsGridActivity.startById(this, SetsGridActivity.SetsListType.SETS_ITEM_LIST, this.item.getItemId());
            }
        }
    }

    /**
     * Opens the subscription screen for a result; onActivityResult handles what comes back.
     */
    private void onClickPurchasePremium() {
        IabSubscriptionActivity.startForResult(this, "item_detail", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // On RESULT_OK for this request code, HomeActivity is started and this item's detail is
        // opened again through IntentController, so the page is rebuilt from scratch.
        if (requestCode == 777) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(this, HomeActivity.class));
                IntentController intentController = new IntentController(this);
                intentController.intentToItemDetail(this.itemId, "item_detail");
            }
        }
    }

    /**
     * Every branch finishes this screen. Guests go to registration, deep-link launches go home,
     * and all others see an alert saying the item is unavailable.
     */
    private void itemRequestForErrorHanding() {
        Intent intent;
        if (this.isGuestUser) {
            intent = new Intent(this, RegisterActivity.class);
            startActivity(intent);
        } else if (this.fromAppIndexing) {
            intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        } else {
            intent = AlertActivity.createIntent(
                    ItemDetailActivity.this,
                    getString(R.string.alert_title_page_not_showing),
                    getString(R.string.no_item)
            );
            startActivity(intent);
        }

        finish();
    }

    /**
     * Only acts when the item has a brand id; guests get the sign-up dialog instead of the brand
     * page.
     */
    private void intentToBrandDetail() {
        if (this.item.getBrandId() != null) {
            if (this.isGuestUser) {
                showDialogForGuestUser();
            } else {
                HashMap<String, String> attrs = cloneAttrs();
                attrs.put("where", "brand");

                Logger.publishEvent("/tap/item_detail/", this.userSession.getUserId(), attrs);
                Intent intent = new Intent(this, BrandDetailActivity.class);
                intent.putExtra("ID", this.item.getBrandId());
                intent.putExtra("FROM", "item_detail");
                startActivity(intent);
            }
        }
    }

    /**
     * Publishes two events: the usual tap with the cloned base attributes, and a "more" event
     * carrying only the brand id.
     */
    private void intentToAllStoreList() {
        if (this.item.getBrandId() != null) {
            if (this.isGuestUser) {
                showDialogForGuestUser();
            } else {
                HashMap<String, String> attrs = cloneAttrs();
                attrs.put("where", "store_list");

                Logger.publishEvent("/tap/item_detail/", this.userSession.getUserId(), attrs);

                HashMap<String, String> attrs2 = new HashMap<>();
                attrs2.put("brand_id", this.item.getBrandId());

                Logger.publishEvent("/more/item_detail/store/", this.userSession.getUserId(), attrs2);

                Intent intent = new Intent(this, BrandStoreListByDivActivity.class);
                intent.putExtra("BRAND_ID", this.item.getBrandId());

                startActivity(intent);
            }
        }
    }

    /**
     * Passes the whole Item and the orientation flag, so the editor needs no second fetch.
     */
    private void intentToEditorTemplateList() {
        Intent intent = new Intent(this, EditorTemplateListActivity.class);
        intent.putExtra("ITEM", this.item);
        intent.putExtra("IS_LANDSCAPE", this.isLandscape);
        startActivity(intent);
    }

    /**
     * HashMap.clone is a shallow copy, and the keys and values are immutable Strings, so puts on
     * the copy never reach the base map.
     */
    private HashMap<String, String> cloneAttrs() {
        return Util.castObject(this.attrs.clone());
    }

    /**
     * Sizes the main image as a square. Status 2 gets 184dp. A tablet or landscape screen gets
     * 400dp. A phone in portrait gets the display width minus four unit margins. With density 3
     * the first case is 552px; with a 1080px screen and a 16px margin the last is 1016px. Any
     * exception in the whole update is caught and printed, which leaves the rest of the layout
     * unfilled.
     */
    private void updateItemDetailLayout() {
        try {
            LinearLayout.LayoutParams lp;
            if (this.item.getAvailableStatus() == 2) {
                int sizeFor2xhdpi = (int) (184 * this.density);
                lp = new LinearLayout.LayoutParams(sizeFor2xhdpi, sizeFor2xhdpi);
            } else {
                if (this.isTablet || this.isLandscape) {
                    int sizeFor2xhdpi = (int) (400 * this.density);
                    lp = new LinearLayout.LayoutParams(sizeFor2xhdpi, sizeFor2xhdpi);
                } else {
                    int width = this.displayWidth - (this.unitMargin * 4);
                    lp = new LinearLayout.LayoutParams(width, width);
                }
            }
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            mainItemImageView.setLayoutParams(lp);

            // User-photo items take a separate, smaller path: no price, footer, like state or
            // secondary loads.
            if (this.item.isUserPhoto()) {
                updateUserPhotoLayout();
            } else {
                this.loadingImage.setVisibility(View.GONE);
                this.containerScrollView.setVisibility(View.VISIBLE);

                if (this.item.isDecoItem()) {
                    this.itemDetailDecorationLayout.setVisibility(View.VISIBLE);
                    // likeButton wraps whichever like image is showing, so onClickLikeButton
                    // animates the one the user can see.
                    this.likeButton = new LikeButton(this.decorationLikeButton);

                    this.decorationItemTitleTextView.setText(this.item.getTitle());
                    this.decorationItemLikeCountTextView.setText(String.valueOf(this.item.getLikeCount()));
                    this.itemLikeCountBottom.setText(String.valueOf(this.item.getLikeCount()));

                } else {
                    this.itemDetailLayout.setVisibility(View.VISIBLE);
                    this.likeButton = new LikeButton(this.itemLikeButton);

                    this.titleTextView.setText(this.item.getTitle());
                    this.itemLikeCountTop.setText(String.valueOf(this.item.getLikeCount()));
                    this.itemLikeCountBottom.setText(String.valueOf(this.item.getLikeCount()));

                    updateNormalItemInfo();
                }

                // The bottom like button and the purchase buttons are the same for both layouts.
                this.likeButtonBottom = new LikeButton(this.itemLikeButtonBottom);
                updateLayoutStatus();

                // The footer is made visible only for items not yet liked; for liked items it
                // keeps whatever visibility the layout gave it.
                if (this.item.isLike) {
                    this.likeButton.setEndState();

                    // ボトムのメニューを表示しない（非表示を維持）
                    this.likeButtonBottom.setEndState();
                    this.itemLikeButtonBottom.setSelected(this.item.isLike);

                } else {
                    // ボトムのメニューを表示する
                    this.itemDetailFooter.setVisibility(View.VISIBLE);
                    this.likeButton.setStartState();
                    this.likeButtonBottom.setStartState();
                    this.itemLikeButtonBottom.setSelected(this.item.isLike);
                }

                if (actionBar != null) {
                    actionBar.setTitle(this.item.getTitle());
                }

                // Guests stop here, and none of the collection, premium, store or ask loads runs
                // for them.
                if (!this.isGuestUser) {
                    loadSelectedCollection();

                    // Similar items and used sets are requested only after the premium state is
                    // known, because the similar-item label and the purchase prompt read
                    // isPremium. The received flags skip sections that an earlier event already
                    // filled.
                    CheckPremiumTask checkPremiumTask = new CheckPremiumTask(this.userSession,
                            isPremium -> {
                                 this.isPremium = isPremium;

                                 if (!this.receivedSimilarItems) {
                                     item.loadSimilarItemList(userSession, maxSimilarItemsCount);
                                 }

                                 if (!this.receivedUsedSets) {
                                     item.loadUsedSetList(userSession, maxUsedSetsCount);
                                 }

                                 loadAddedCollection();
                            });
                    checkPremiumTask.execute();

                    // Runs alongside the premium check; it needs only the item's brand id.
                    loadNearlyStore();

                    if (!this.receivedUsedAsks) {
                        // Uses the default list mode, so the results go to updateUsedAskList.
                        FetchUsedItemAskTask fetchTask = new FetchUsedItemAskTask(ItemDetailActivity.this, this.userSession, itemId);
                        fetchTask.execute();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the spacer used by user photos and the user-photo title, then fetches the asks in
     * single-ask mode. The loading view stays until that fetch succeeds and calls updateUsedAsk.
     */
    private void updateUserPhotoLayout() {
        itemDetailUserPhotoSpace.setVisibility(View.VISIBLE);
        if (this.actionBar != null) {
            actionBar.setTitle(getString(R.string.item_detail_user_photo_title));
        }

        if ( !this.isGuestUser && !this.receivedUsedAsks) {
            FetchUsedItemAskTask fetchTask = new FetchUsedItemAskTask(ItemDetailActivity.this, this.userSession, this.itemId);
            fetchTask.isUserPhoto();
            fetchTask.execute();
        }

    }

    /**
     * Chooses one of three price displays. If the price and discount price are both positive and
     * differ, for example 10000 and 8000, the old price is struck through next to the discount
     * price. If only the price is positive, it shows alone. If the price is zero or less, no price
     * is shown.
     */
    private void updateNormalItemInfo() {
        this.brandNameTextView.setText(this.item.getBrandName());

        if (this.item.getPrice() > 0 &&
                (this.item.getDiscountPrice() > 0 && this.item.getPrice() != this.item.getDiscountPrice())) {
            this.priceAtDiscountTextView.setText(getString(R.string.item_detail_price_format,
                    this.item.getPriceString()));
            this.priceDiscountTextView.setText(getString(R.string.item_detail_price_format,
                    this.item.getDiscountPriceString()));
            // The strike-through is added to the view's own paint flags, so it stays on that
            // TextView for as long as it is reused.
            TextPaint tp = this.priceAtDiscountTextView.getPaint();
            tp.setFlags(this.priceAtDiscountTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tp.setAntiAlias(true);

            int rate = this.item.getDiscountPriceRate();
            // A rate of zero leaves the rate label in whatever visibility the layout gave it; this
            // method never hides it.
            if (rate != 0) {
                this.priceDiscountRate.setVisibility(View.VISIBLE);
                this.priceDiscountRate.setText(getString(R.string.item_detail_discount_price_format,
                        String.valueOf(rate)));
            }

            this.priceAtDiscountTextView.setVisibility(View.VISIBLE);
            this.priceDiscountTextView.setVisibility(View.VISIBLE);

            this.priceTextView.setVisibility(View.GONE);
        } else if (this.item.getPrice() > 0) {
            this.priceTextView.setText(getString(R.string.item_detail_price_format,
                    this.item.getPriceString()));

            this.priceAtDiscountTextView.setVisibility(View.GONE);
            this.priceDiscountTextView.setVisibility(View.GONE);

            this.priceTextView.setVisibility(View.VISIBLE);
        } else {
            this.priceAtDiscountTextView.setVisibility(View.GONE);
            this.priceDiscountTextView.setVisibility(View.GONE);

            this.priceTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is shown without an affiliate link. Status 1 shows the store button, and every other
     * status, including 2, shows the no-stock button.
     */
    private void updateLayoutStatus() {
        if (this.item.getAffiliateLink() != null) {
            switch (this.item.getAvailableStatus()) {
                case 1:
                    // 買えるやつ
                    this.itemEcSiteButton.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    // 在庫切れ
                    this.itemNoStockButton.setVisibility(View.VISIBLE);
                    break;

                default:
                    // 販売停止中
                    this.itemNoStockButton.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Shown in place of any action that needs an account.
     */
    public void showDialogForGuestUser() {
        GuestUserDialogFragment dialogFragment = new GuestUserDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "dialog_guest_user");
    }

    /**
     * Asks for the collections this user has put the item in. Retrofit on Android runs these
     * callbacks on the main thread, so views are updated directly. A failure changes nothing.
     */
    private void loadSelectedCollection() {
        ItemService api = new RetrofitApiClient.Builder().withGson().build().createService(ItemService.class);
        api.listCollectionbyUser(this.itemId, this.userSession.getUserId(), 1).enqueue(new Callback<CollectionResponse>() {
            @Override
            public void onResponse(Call<CollectionResponse> call, Response<CollectionResponse> response) {
                // A non-null results list counts as "in a collection" even if it is empty.
                if (response.isSuccessful() && response.body().results != null) {
                    isContainCollection = true;
                    simpleCollectionSelectButton.setVisibility(View.GONE);
                    collectionModuleSeparate.setVisibility(View.VISIBLE);
                    selectedCollectionLayout.setVisibility(View.VISIBLE);

                    int total = response.body().info.total;
                    // At most two cells are shown, so a "see more" link appears only when the
                    // total exceeds two.
                    if (total > 2) {
                        collectionSelectedSeeMore.setVisibility(View.VISIBLE);
                    } else {
                        collectionSelectedSeeMore.setVisibility(View.GONE);
                    }

                    final SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb.append(getString(R.string.item_detail_show_collection_selected_dialog_button_label));

                    final TextAppearanceSpan countTextAppearanceSpan = new TextAppearanceSpan(
                            getApplicationContext(),
                            R.style.iQON_BracketLabelClickableStyle
                    );

                    // Only the "（total）" part gets the clickable style; for a total of 5 the label
                    // reads as the base text followed by "（5）".
                    int spanStart = sb.length();
                    sb.append("（").append(String.valueOf(total)).append("）");

                    sb.setSpan(countTextAppearanceSpan, spanStart, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    collectionSelectedButton.setText(sb);
                    // Cleared before adding, so reloads after the dialog closes replace the old
                    // cells instead of piling them up.
                    collectionSelectedListContainer.removeAllViews();

                    int i = 0;
                    for (CollectionResponse.Collection collection : response.body().results) {
                        if (i < 2) {
                            CollectionSimpleCellView collectionSimpleCellView = (CollectionSimpleCellView)
                                    inflater.inflate(R.layout.collection_simple_cell_view, null);
                            collectionSimpleCellView.isItemDetail();
                            collectionSimpleCellView.build(collection);
                            collectionSelectedListContainer.addView(collectionSimpleCellView);
                        } else {
                            break;
                        }
                        i++;
                    }

                } else {
                    // With no collection containing the item, the small select button takes over,
                    // depending on the like state.
                    isContainCollection = false;
                    collectionModuleSeparate.setVisibility(View.GONE);
                    selectedCollectionLayout.setVisibility(View.GONE);
                    judgeShowSimpleCollectionButton();
                }
            }

            @Override
            public void onFailure(Call<CollectionResponse> call, Throwable t) {
                // Do nothing
            }
        });
    }

    /**
     * Acts only when none of the user's collections holds the item and the like state is known;
     * the button and separator are shown exactly when the item is liked. A null item throws here
     * and is caught.
     */
    private void judgeShowSimpleCollectionButton() {
        try {
            if (!this.isContainCollection && this.item.isLike != null) {
                this.collectionModuleSeparate.setVisibility(this.item.isLike ? View.VISIBLE : View.GONE);
                this.simpleCollectionSelectButton.setVisibility(this.item.isLike ? View.VISIBLE : View.GONE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests nearby stores for the item's brand. An empty push_weather_spot means no area is
     * set, so a prompt to choose one is shown instead of a list. Any parsing error is printed and
     * neither layout is shown.
     */
    private void loadNearlyStore() {
        StoreService api = new RetrofitApiClient.Builder().build().createService(StoreService.class);
        // The limit of 3 matches the check in showNearlyStoreLayout that makes the label a "see
        // all" link only above 3.
        api.nearlyPremiumStore(this.item.getBrandId(), userSession.getUserId(), 3).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject res = response.body();
                        JSONObject info = res.getJSONObject("info");
                        int total = info.getInt("total");

                        if (info.getString("push_weather_spot").equals("")) {
                            showInputSpotLayout();

                        } else {
                            if (!res.isNull("results")) {
                                ArrayList<StoreData.StoreList> nearlyStores = new ArrayList<StoreData.StoreList>();
                                JSONArray results = res.getJSONArray("results");
                                for (int i = 0; i < results.length(); i++) {
                                    StoreData.StoreList store = new StoreData.StoreList(results.getJSONObject(i));
                                    nearlyStores.add(store);
                                }

                                showNearlyStoreLayout(nearlyStores, total);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Do nothing
            }
        });
    }

    /**
     * Attached to the content root so it can appear over any part of the screen.
     */
    public void showSnackbar(@StringRes int messageResId) {
        final View rootView = findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.make(rootView, messageResId, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * The label reuses the nearby-store text with the brand name. The action button opens area
     * selection and passes the current item id.
     */
    private void showInputSpotLayout() {
        SinkLabelView labelView = (SinkLabelView) findViewById(R.id.input_spot_label);
        labelView.setVisibility(View.VISIBLE);
        labelView.setLabelString(String.format(getString(R.string.nearly_store_layout_label), this.item.getBrandName()));
        labelView.build();

        this.inputSpotLayout.setVisibility(View.VISIBLE);
        View container = this.inputSpotLayout.findViewById(R.id.input_spot_action_button);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ItemDetailActivity.this, AreaPrefectureSelectActivity.class);
                intent.putExtra("ITEM_ID", itemId);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds one cell for each store and logs the brand before opening that store's detail. The
     * last cell's border is INVISIBLE rather than GONE, so every cell keeps the same height.
     */
    private void showNearlyStoreLayout(ArrayList<StoreData.StoreList> stores, int total) {
        SinkLabelView labelView = findViewById(R.id.nearly_store_label);
        labelView.setVisibility(View.VISIBLE);
        labelView.setLabelString(String.format(getString(R.string.nearly_store_layout_label), this.item.getBrandName()));

        // total is the server's count, which can exceed the cells drawn, and it decides whether
        // the label opens the brand's full store list.
        if (total > 3) {
            labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    intentToAllStoreList();
                }
            });
        }
        labelView.build();

        this.nearlyStoreLayout.setVisibility(View.VISIBLE);
        LinearLayout container = this.nearlyStoreLayout.findViewById(R.id.nearly_store_container);
        for (int i = 0; i < stores.size(); i++) {
            StoreData.StoreList store = stores.get(i);
            final FrameLayout storeLayout = (FrameLayout) this.inflater.inflate(R.layout.brand_shop_list_cell, null);
            View border = storeLayout.findViewById(R.id.shop_border_bottom);
            if (i == stores.size() -1) {
                border.setVisibility(View.INVISIBLE);
            }
            TextView cityName = storeLayout.findViewById(R.id.shop_city);
            cityName.setText(store.cityName);

            TextView storeName = storeLayout.findViewById(R.id.shop_name);
            storeName.setText(store.shopName);

            storeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> attrs = new HashMap<>();
                    attrs.put("brand_id", item.getBrandId());

                    Logger.publishEvent("/tap/item_detail/store_cell/", userSession.getUserId(), attrs);

                    Intent intent = new Intent(ItemDetailActivity.this, StoreDetailActivity.class);
                    intent.putExtra("ID", store.storeId);
                    startActivity(intent);
                }
            });

            container.addView(storeLayout);
        }
    }

    /**
     * Lists collections from any user that contain this item. It uses the same grid math, row
     * splitting and margins as the similar-item and used-set grids, and it is capped at
     * maxAddedCollectionCount. Failures are ignored.
     */
    private void loadAddedCollection() {
        ItemService api = new RetrofitApiClient.Builder().withGson().build().createService(ItemService.class);
        api.listCollection(this.itemId, 1).enqueue(new Callback<CollectionResponse>() {
            @Override
            public void onResponse(Call<CollectionResponse> call, Response<CollectionResponse> response) {
                if (response.isSuccessful() && response.body().results != null) {
                    addedCollectionLayout.setVisibility(View.VISIBLE);
                    addedCollectionLayout.removeAllViews();

                    SinkLabelView labelView = (SinkLabelView) findViewById(R.id.added_collection_label);
                    labelView.setVisibility(View.VISIBLE);
                    labelView.setLabelString(getString(R.string.collection_as_item_title));
                    // The label opens the full collection grid only when the server total exceeds
                    // the number that can be shown.
                    if (response.body().info.total > maxAddedCollectionCount) {
                        labelView.setOnClickListener(view -> {
                            CollectionGridActivity.startAsItem(ItemDetailActivity.this, itemId, "item_detail");
                        });
                    }
                    labelView.build();

                    LinearLayout horizontalLayout = null;

                    int i = 0;
                    for (CollectionResponse.Collection collection : response.body().results) {
                        if (i < maxAddedCollectionCount) {
                            CollectionGridCardView card = (CollectionGridCardView) inflater.inflate(
                                    R.layout.collection_grid_card_view, null);
                            card.setCoverImageWidth(gridCardImageSize);
                            card.setShowUserInfo(true);
                            card.setWhere("item_detail");
                            card.build(collection);

                            if (i % gridCardColumnNum == 0) {
                                horizontalLayout = new LinearLayout(getApplicationContext());
                                horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                                addedCollectionLayout.addView(horizontalLayout);
                            }

                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(gridCardWidthSize,
                                                                                         ViewGroup.LayoutParams.WRAP_CONTENT);
                            if (i % gridCardColumnNum == 0) {
                                lp.setMargins(0, 0, 0, cardElevation);
                            } else {
                                lp.setMargins(cardCellSpaceSize, 0, 0, cardElevation);
                            }

                            if (horizontalLayout != null) {
                                horizontalLayout.addView(card, lp);
                            }

                        } else {
                            break;
                        }
                        i++;
                    }
                }
            }

            @Override
            public void onFailure(Call<CollectionResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Set once in onCreate from the extra or the URI, and compared against incoming event ids to
     * ignore results for other items.
     */
    private String itemId;
    /**
     * Shared base for analytics attributes; read it only through cloneAttrs so that per-event keys
     * stay out of it.
     */
    private HashMap<String, String> attrs;
    LayoutInflater inflater;
    /**
     * Null until receiveItem runs or a saved instance is restored. Most click handlers assume it
     * is set.
     */
    private Item item;
    private CompositeDisposable compositeDisposable;
    private float density;
    private int displayWidth;
    private int cardCellSpaceSize;
    private int gridCardWidthSize;
    private int gridCardImageSize;
    private LikeButton likeButton;
    private LikeButton likeButtonBottom;
    private ToolbarShadowController toolbarShadowController;
    /**
     * Assigned only on deep-link launches, where a missing user id counts as a guest.
     */
    private boolean isGuestUser = false;
    /**
     * These flags stop a section from being requested again once its data has been handled; they
     * are never reset within one instance.
     */
    private boolean receivedUsedAsks = false;
    private boolean receivedUsedSets = false;
    private boolean receivedSimilarItems = false;
    private boolean isLandscape = false;
    private boolean isTablet = false;
    private boolean fromAppIndexing = false;
    /**
     * Written by the CheckPremiumTask callback and read when the similar-item label is tapped or
     * the grid is built.
     */
    private boolean isPremium = false;
    /**
     * True between an AddCollectionEvent and the timed hide of the bottom button.
     */
    private boolean isShownCollectionButton = false;
    /**
     * True when the user's own collections contain this item; it suppresses the simple select
     * button.
     */
    private boolean isContainCollection = false;
    private AdUtil.DetailAdLoader adLoader;
    private MenuFromDetailListView menuFromDetailListView;

    /**
     * Phone portrait defaults, replaced in onCreate for tablets and landscape.
     */
    private int maxUsedSetsCount = 4;
    private int maxSimilarItemsCount = 4;
    private int maxAddedCollectionCount = 4;

    private int gridCardColumnNum = 2;

    /**
     * Item id passed to the collection dialog. It is set from AddCollectionEvent or from the
     * current item before the dialog opens.
     */
    private String collectionItemId;

    /**
     * Shared by every instance, so removeCallbacksAndMessages(null) on it clears all of their
     * pending callbacks.
     */
    private static Handler handler = new Handler();

    @BindDimen(R.dimen.unit_margin)
    int unitMargin;
    @BindDimen(R.dimen.card_elevation)
    int cardElevation;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_shadow)
    View toolbarShadow;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.container_scroll_view)
    NotifyingScrollView containerScrollView;

    @BindView(R.id.item_detail_footer)
    LinearLayout itemDetailFooter;
    @BindView(R.id.item_detail_user_photo_space)
    Space itemDetailUserPhotoSpace;
    @BindView(R.id.item_detail_decoration_layout)
    RelativeLayout itemDetailDecorationLayout;
    @BindView(R.id.item_detail_layout)
    RelativeLayout itemDetailLayout;

    @BindView(R.id.loading)
    RelativeLayout loadingImage;

    @BindView(R.id.main_item_image_view)
    ImageView mainItemImageView;

    @BindView(R.id.decoration_item_title)
    AppCompatTextView decorationItemTitleTextView;
    @BindView(R.id.decoration_item_like_count)
    AppCompatTextView decorationItemLikeCountTextView;
    @BindView(R.id.decoration_like_button)
    ImageView decorationLikeButton;

    @BindView(R.id.title)
    AppCompatTextView titleTextView;

    @BindView(R.id.brand_name)
    AppCompatTextView brandNameTextView;
    @BindView(R.id.price_at_discount)
    AppCompatTextView priceAtDiscountTextView;
    @BindView(R.id.discount_price)
    AppCompatTextView priceDiscountTextView;
    @BindView(R.id.price_discount_rate)
    AppCompatTextView priceDiscountRate;
    @BindView(R.id.price_text)
    AppCompatTextView priceTextView;

    @BindView(R.id.simple_collection_select_button)
    AppCompatTextView simpleCollectionSelectButton;
    @BindView(R.id.collection_module_separate)
    View collectionModuleSeparate;
    @BindView(R.id.collection_selected_list_container)
    LinearLayout collectionSelectedListContainer;
    @BindView(R.id.collection_selected_see_more)
    AppCompatTextView collectionSelectedSeeMore;
    @BindView(R.id.collection_selected_button)
    AppCompatTextView collectionSelectedButton;
    @BindView(R.id.selected_collection_layout)
    RelativeLayout selectedCollectionLayout;
    @BindView(R.id.add_collection_button)
    AppCompatTextView addCollectionButton;

    @BindView(R.id.like_count)
    AppCompatTextView itemLikeCountTop;
    @BindView(R.id.like_button)
    ImageView itemLikeButton;

    @BindView(R.id.item_like_counter_bottom)
    AppCompatTextView itemLikeCountBottom;
    @BindView(R.id.item_ec_site_button)
    TextView itemEcSiteButton;
    @BindView(R.id.item_no_stock_button)
    TextView itemNoStockButton;
    @BindView(R.id.item_like_button_bottom)
    ImageView itemLikeButtonBottom;

    @BindView(R.id.item_detail_ad_position)
    FrameLayout adLayout;
    @BindView(R.id.used_photo_layout)
    CardView usedPhotoLayout;
    @BindView(R.id.used_ask_layout)
    CardView usedAskLayout;
    @BindView(R.id.used_sets_layout)
    LinearLayout usedSetsLayout;
    @BindView(R.id.similar_item_layout)
    LinearLayout similarItemLayout;
    @BindView(R.id.added_collection_layout)
    LinearLayout addedCollectionLayout;
    @BindView(R.id.input_spot_layout)
    CardView inputSpotLayout;
    @BindView(R.id.nearly_store_layout)
    CardView nearlyStoreLayout;

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    ActionBar actionBar;
    UserSession userSession;
}
