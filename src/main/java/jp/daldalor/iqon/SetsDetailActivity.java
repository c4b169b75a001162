/*
 * Shows one saved outfit set: its image, author, description with tags, like and comment counts,
 * the items it uses, one related ask, and a grid of the author's other sets. onCreate resolves the
 * set id from an intent extra or a link path and logs a page view. It then either restores a
 * serialized Set or calls Set.find. Bus handlers, registered only between onResume and onPause,
 * take the load results and fill each section, and updateLayout starts the follow-up loads. Every
 * logged event starts from a copy of the shared attrs map, and guest sessions get a sign-up dialog
 * on most taps.
 */
package jp.daldalor.iqon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.LogEventPublishController;
import jp.daldalor.iqon.commons.PopupUpdateAuthController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.EditorActivity;
import jp.daldalor.iqon.editor.EditorTemplateActivity;
import jp.daldalor.iqon.enums.UserListType;
import jp.daldalor.iqon.events.LoadOtherSetsEvent;
import jp.daldalor.iqon.events.LoadUsedItemsEvent;
import jp.daldalor.iqon.events.SetLikeEvent;
import jp.daldalor.iqon.events.SetLoadEvent;
import jp.daldalor.iqon.fragments.GuestUserDialogFragment;
import jp.daldalor.iqon.libs.AdUtil;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.SetsUtil;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.tasks.UserSessionFetchDataTask;
import jp.daldalor.iqon.ui.AskCellView;
import jp.daldalor.iqon.ui.LikeButton;
import jp.daldalor.iqon.ui.MenuFromDetailListView;
import jp.daldalor.iqon.ui.MenuListView;
import jp.daldalor.iqon.ui.NotifyingScrollView;
import jp.daldalor.iqon.ui.SetGridCardView;
import jp.daldalor.iqon.ui.SetSplitItemsView;
import jp.daldalor.iqon.ui.SinkLabelView;
import jp.daldalor.iqon.ui.ToolbarShadowController;
import jp.daldalor.iqon.ui.UsedItemCellView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetsDetailActivity extends AppCompatActivity implements NotifyingScrollView.OnScrollChangedListener {

    /**
     * Sorts items in ascending order of getCategoryId2, compared as Integer values, so the
     * used-item list groups items of the same category together.
     */
    public static class ItemCategoryIdComparator implements Comparator<Item> {

        @Override
        public int compare(final Item item1, final Item item2) {
            return Integer.valueOf(item1.getCategoryId2()).compareTo(Integer.valueOf(item2.getCategoryId2()));
        }
    }

    /**
     * Fetches the asks tied to this set, filtered by the current user, and hands the first one to
     * updateUsedAsk. The activity is held weakly so a pending request does not keep a finished
     * activity in memory.
     */
    private static class FetchUsedSetAskTask extends AsyncTask<Void, Void, ApiRequest> {
        private WeakReference<SetsDetailActivity> reference;

        private UserSession userSession;
        private String setId;

        public FetchUsedSetAskTask(SetsDetailActivity activity, UserSession us, String setId) {
            this.reference = new WeakReference<>(activity);
            this.userSession = us;
            this.setId = setId;
        }

        @Override
        protected ApiRequest doInBackground(final Void... params) {
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setPath(String.format("/sets/%s/ask/", setId));
            apiRequest.setParam("like_user_id", userSession.getUserId());
            apiRequest.setParam("limit", USED_ASK_COUNT);
            apiRequest.execute();
            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            try {
                if (apiRequest.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    JSONObject jsonObject = apiRequest.getJSONResponse();
                    if (!jsonObject.isNull("results")) {
                        JSONArray jsArray = jsonObject.getJSONArray("results");
                        JSONObject result = jsArray.getJSONObject(0);
                        Ask ask = new Ask(result);
                        reference.get().updateUsedAsk(ask);
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Sent as the request limit; kept at 1 because onPostExecute only ever reads the first result.
     */
    private static final int USED_ASK_COUNT = 1;

    private ActionBar actionBar;

    /**
     * Filled in onCreate from Util. Together with isTablet, it picks the grid column count and how
     * many other sets to show, and in updateSetImage it switches the image to a fixed 400dp
     * square.
     */
    private boolean isLandscape = false;
    private boolean isTablet = false;
    private String setId;
    private Set set;
    /**
     * Defaults for a phone in portrait: 4 other sets in 2 columns, which makes 2 full rows.
     * onCreate overrides both for tablets and for landscape.
     */
    private int otherSetsCount = 4;
    private int gridCardColumnNum = 2;
    private float density;

    @BindDimen(R.dimen.unit_margin)
    int unitMargin;
    @BindDimen(R.dimen.card_elevation)
    int cardElevation;
    private int displayWidth;
    /**
     * Derived once in onCreate from unitMargin and cardElevation, and reused by receiveOtherSets
     * to size and space each grid card.
     */
    private int cardCellSpaceSize;
    private int gridCardWidthSize;
    private int gridCardImageSize;

    /**
     * Request code passed to startActivityForResult for SetsDeleteActivity; onActivityResult
     * closes this screen when that request returns RESULT_OK.
     */
    public static int SETS_DELETE = 1;
    private UserSession userSession;
    /**
     * Only ever set to true in onCreate, when the screen is opened from a link URI and the session
     * has no user id. It hides the drawer and follow-up loads, and turns most taps into a sign-up
     * dialog.
     */
    private boolean isGuestUser = false;
    /**
     * Base analytics attributes (set_id, from, and is_guest_user for link opens). Handlers copy it
     * through cloneAttrs before adding a per-event key, so keys such as "where" or "type" never
     * pile up here.
     */
    private HashMap<String, String> attrs;
    private boolean fromAppIndexing = false;
    private SetSplitItemsView splitItems;

    private LikeButton likeButton;
    private LikeButton likeButtonBottom;

    /**
     * True only after updateSetDetailLayout finds that the set's author is the signed-in user.
     * onPrepareOptionsMenu uses it to show the edit and delete group.
     */
    private boolean isOptionMenuOpen = false;

    private LayoutInflater inflater;
    private ToolbarShadowController toolbarShadowController;
    private AdUtil.DetailAdLoader adLoader;

    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    private MenuFromDetailListView menuFromDetailListView;
    @BindView(R.id.loading)
    RelativeLayout loadingImage;
    @BindView(R.id.container_scroll_view)
    NotifyingScrollView containerScrollView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbar_shadow)
    View toolbarShadow;


    @BindView(R.id.sets_image)
    RelativeLayout setsImageView;

    /**
     * A public static nested class, so the fragment manager can recreate it after a configuration
     * change. It only tells the user why the set cannot be deleted.
     */
    public static class NotDeleteDialogFragment extends DialogFragment {
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.delete_note);
            builder.setPositiveButton(getString(R.string.ok), null);
            builder.setCancelable(true);
            return builder.create();
        }
    }

    @BindView(R.id.set_detail_comment_write)
    AppCompatTextView commentWrite;
    @BindView(R.id.user_image)
    ImageView profileImageView;
    @BindView(R.id.like_count)
    AppCompatTextView likeCountTextView;
    @BindView(R.id.set_detail_comment_count)
    AppCompatTextView commentCount;
    @BindView(R.id.set_detail_comment_count_layout)
    RelativeLayout commentCountLayout;
    @BindView(R.id.like_and_comment_count)
    RelativeLayout likeAndCommentCountLayout;
    @BindView(R.id.nickname)
    AppCompatTextView profileNameTextView;
    @BindView(R.id.date)
    AppCompatTextView dateTextView;
    @BindView(R.id.description)
    AppCompatTextView descriptionTextView;
    @BindView(R.id.used_item_list_container)
    LinearLayout usedItemListContainer;
    @BindView(R.id.used_ask_layout)
    CardView usedAskLayout;
    @BindView(R.id.set_like_counter_bottom)
    AppCompatTextView likeCountTextViewBottom;
    @BindView(R.id.like_button)
    ImageView likeButtonImageView;
    @BindView(R.id.set_like_button_bottom)
    ImageView likeButtonImageViewBottom;
    @BindView(R.id.set_detail_footer)
    LinearLayout setDetailFooter;
    @BindView(R.id.set_detail_like_user_count)
    AppCompatTextView likeUserCountTextView;
    @BindView(R.id.set_detail_staff_recommend)
    LinearLayout staffRecommend;
    @BindView(R.id.other_sets_layout)
    LinearLayout publishSetsLayout;
    @BindView(R.id.set_detail_ad_position)
    FrameLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run after setContentView and before any bound view, such as
        // loadingImage, is touched. The loading overlay stays up until a load handler or the guest
        // branch of updateLayout hides it.
        super.onCreate(savedInstanceState);
        CommonActions.commonActionAtFirst(this);
        setContentView(R.layout.sets_detail);
        ButterKnife.bind(this);
        loadingImage.setVisibility(View.VISIBLE);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userSession = new UserSession(getApplicationContext());

        Intent intent = getIntent();
        setId = intent.getStringExtra("ID");
        Uri uri = intent.getData();

        // A link open carries no "ID" extra, so the id is read from the URI path. In that case
        // guest status and the app-indexing flag are fixed here and used for logging, layout and
        // error routing.
        if (setId == null) {
            if (uri != null) {
                setId = getTargetId(uri.getPath());
                isGuestUser = userSession.getUserId() == null;
                fromAppIndexing = true;
            }
        }
        String from = intent.getStringExtra("FROM");

        attrs = new HashMap<>();
        if (setId != null) {
            attrs.put("set_id", setId);
        }
        if (from != null) {
            attrs.put("from", from);
        }

        // The page view is logged before is_guest_user is added, so only the indexing event
        // carries that key.
        Logger.publishPv("/sets/detail/", userSession.getUserId(), attrs);
        if (fromAppIndexing) {
            attrs.put("is_guest_user", String.valueOf(isGuestUser));
            Logger.publishEvent("/app/indexing/set/detail/", userSession.getUserId(), attrs);
        }

        isLandscape = Util.isLandscape(getApplicationContext());
        isTablet = Util.isTablet(getApplicationContext());

        // Each branch sets a count that fills whole rows of the other-sets grid. Tablet landscape
        // gives 4 sets in 4 columns, tablet portrait 6 in 3, and phone landscape 3 in 3.
        if (isTablet && isLandscape) {
            otherSetsCount = 4;
            gridCardColumnNum = 4;
        } else if (isTablet) {
            otherSetsCount = 6;
            gridCardColumnNum = 3;
        } else if (isLandscape) {
            otherSetsCount = 3;
            gridCardColumnNum = 3;
        }
        density = getResources().getDisplayMetrics().density;
        displayWidth = Util.getDisplayMetrics(getApplicationContext()).widthPixels;

        // Outer margins lose one elevation per side and the gap between cards loses two, so the
        // card shadows line up with unitMargin.
        final int cardHorizontalMarginSize = unitMargin - cardElevation;
        cardCellSpaceSize = unitMargin - cardElevation * 2;

        // Card width splits what remains after two outer margins and (columns − 1) gaps. For
        // example, with displayWidth 1080, unitMargin 16, cardElevation 4 and 2 columns: margin
        // 12, gap 8, width (1080 − 24 − 8) / 2 = 524. The image size for the same numbers is (1080
        // − 16 × 7) / 2 = 484.
        gridCardWidthSize = (displayWidth - cardHorizontalMarginSize * 2 - (cardCellSpaceSize * (gridCardColumnNum - 1))) / gridCardColumnNum;
        gridCardImageSize = (displayWidth - unitMargin * (gridCardColumnNum * 3 + 1)) / gridCardColumnNum;

        toolbarShadowController = new ToolbarShadowController(this);

        toolbarShadowController.setView(toolbarShadow);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        containerScrollView.setOnScrollChangedListener(this);
        // A restored Set is drawn at once and the scroll position is reset after layout through
        // post. Without a saved Set, the id is loaded and the layout is built later in
        // receiveSetLoadEvent. With no id at all, the error route runs and the activity finishes.
        if (savedInstanceState != null && savedInstanceState.getSerializable("SET") != null) {
            set = (Set) savedInstanceState.getSerializable("SET");
            if (set != null) {
                updateLayout();
                containerScrollView.post(
                        new Runnable() {
                            public void run() {
                                containerScrollView.scrollTo(0, 0);
                            }
                        }
                );
            }
        } else if (setId != null) {
            Set.find(setId, userSession);
        } else {
            setsRequestForErrorHanding();
        }
        // Guests get no navigation drawer, so menuFromDetailListView stays null. onBackPressed
        // checks for that.
        if (!isGuestUser) {
            initNavDrawer();
        }
        // The ad loader is created in every case, and onScrollChanged calls it without a null
        // check, relying on this line.
        adLoader = AdUtil.DetailAdLoader.from(this);
        adLoader.setPlacementId("2").setWhere("set_detail").setAd("1", adLayout).load("1");
    }

    private void initNavDrawer() {
        // Builds the side menu in code, with a width from Util and START gravity. User data is
        // bound later, when the asynchronous session fetch calls back.
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        menuFromDetailListView = new MenuFromDetailListView(this);

        menuFromDetailListView.buildLayout(MenuListView.MenuType.DETAIL, drawerLayout);
        int width = Util.calcDrawerWidth(getApplicationContext());

        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(
                width,
                DrawerLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.START;
        drawerLayout.addView(menuFromDetailListView, lp);

        UserSessionFetchDataTask task = new UserSessionFetchDataTask(this.userSession, new UserSessionFetchDataTask.AsyncTaskCallback() {
            @Override
            public void onResponse(UserSession userSession) {
                menuFromDetailListView.bindUserData(userSession);
            }
        });
        task.execute();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole Set is saved so onCreate can rebuild the screen without another network load.
        if (set != null) {
            outState.putSerializable("SET", set);
        }
    }

    /**
     * Returns the first run of digits between two slashes. For example, "/sets/12345/" gives
     * "12345". With no match, the thrown exception is caught and printed and null is returned.
     * onCreate then falls through to the error route.
     */
    private String getTargetId(String str) {
        String targetId = null;
        try {
            Pattern p = Pattern.compile("/([0-9]+)/");
            Matcher m = p.matcher(str);
            if (m.find()) {
                targetId = m.group(1);
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return targetId;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            menu.setGroupVisible(R.id.set_detail_edit_menu_group, isOptionMenuOpen);
            menu.findItem(R.id.set_detail_share_icon).setVisible(true);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.set_detail_option_menu, menu);

        MenuItem item = menu.findItem(R.id.set_detail_edit_icon);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem share = menu.findItem(R.id.set_detail_share_icon);
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity. The edit icon opens a popup with the edit and delete actions
        // anchored to itself, and share opens the share choice dialog.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.set_detail_edit_icon:
                PopupMenu popup = new PopupMenu(this, (View) findViewById(R.id.set_detail_edit_icon));
                popup.setOnMenuItemClickListener(dropDownMenuItemClickListener());
                popup.inflate(R.menu.set_detail_option_menu_dropdown);
                popup.show();
                break;
            case R.id.set_detail_share_icon:
                popupShareDialog();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first, and only a second back press leaves the screen. For
        // guests there is no drawer, so back always goes straight to the superclass.
        if (menuFromDetailListView == null || !drawerLayout.isDrawerOpen(menuFromDetailListView)) {
            super.onBackPressed();
        } else {
            drawerLayout.closeDrawers();
        }
    }

    private PopupMenu.OnMenuItemClickListener dropDownMenuItemClickListener() {
        return new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                boolean eventHandled = true;
                switch (item.getItemId()) {
                    case R.id.set_detail_delete:
                        // Sets with a contest id cannot be deleted, and only an info dialog is
                        // shown. For other sets, a confirm dialog logs either "execute" or
                        // "cancel" under the same delete event. Only confirming starts
                        // SetsDeleteActivity.
                        if (set.getContestId() != null) {
                            NotDeleteDialogFragment dialogFragment = new NotDeleteDialogFragment();
                            dialogFragment.show(getSupportFragmentManager(), "dialog_not_delete");
                        } else {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SetsDetailActivity.this);
                            alertDialogBuilder.setTitle(getString(R.string.delete_confirm));
                            alertDialogBuilder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HashMap<String, String> attrs = cloneAttrs();
                                    attrs.put("type", "execute");
                                    Logger.publishEvent("/tap/set_detail/delete/", userSession.getUserId(), attrs);

                                    Intent intent = new Intent(getApplicationContext(), SetsDeleteActivity.class);
                                    intent.putExtra("user_id", userSession.getUserId());
                                    intent.putExtra("set_id", set.getSetId());

                                    startActivityForResult(intent, SETS_DELETE);
                                }
                            });
                            alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HashMap<String, String> attrs = cloneAttrs();
                                    attrs.put("type", "cancel");
                                    Logger.publishEvent("/tap/set_detail/delete/", userSession.getUserId(), attrs);
                                }
                            });
                            alertDialogBuilder.setCancelable(true);
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }

                        break;
                    case R.id.set_detail_edit:
                        intentToEditor();
                        break;
                    default:
                        eventHandled = false;
                }
                return eventHandled;
            }
        };
    }

    /**
     * Called by NotifyingScrollView on every scroll. The shadow controller is checked because
     * onDestroy sets it to null.
     */
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        adLoader.onScrollChanged(who, l, t, oldl, oldt);
        if (toolbarShadowController != null) {
            toolbarShadowController.onScrollChanged(who, l, t, oldl, oldt);
        }
    }

    @OnClick({R.id.like_button, R.id.set_like_button_bottom})
    public void onClickLikeButton(View view) {
        if (isGuestUser) {
            GuestUserDialogFragment dialogFragment = new GuestUserDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "dialog_guest_user");
        } else {
            // The count is read back from the label rather than from the Set, so it reflects
            // earlier taps on this screen. It is decremented only while above zero: for example,
            // "0" stays 0 when unliking.
            Integer currentLikeCount = Integer.valueOf(likeCountTextView.getText().toString());
            // The UI updates first, from the state before the tap: unliking resets both buttons,
            // and liking animates them. set.like is called afterwards, and a failed request only
            // surfaces as the alert in receiveSetLikeEvent.
            if (set.isLike()) {
                likeButton.setStartState();
                likeButtonBottom.setStartState();
                if (currentLikeCount > 0) {
                    currentLikeCount -= 1;
                }
            } else {
                likeButton.executeAnimation();
                likeButtonBottom.executeAnimation();
                currentLikeCount += 1;

                final PopupUpdateAuthController popupUpdateAuthController = new PopupUpdateAuthController(getApplicationContext());
                popupUpdateAuthController.incrementLikeCount();
            }

            // Footer view の処理
            if ((view.getId() == R.id.set_like_button_bottom) && (setDetailFooter.getVisibility() == View.VISIBLE)) {
                likeButtonImageViewBottom.setEnabled(false);
                int scrollY = setDetailFooter.getHeight();
                Util.advancedFadeout(getApplicationContext(), setDetailFooter, containerScrollView, -scrollY);
            } else {
                setDetailFooter.setVisibility(View.GONE);
            }

            // All three counters show the same like count and are kept in step here and in
            // updateSetDetailLayout.
            likeCountTextView.setText(String.format("%s", currentLikeCount));
            likeCountTextViewBottom.setText(String.format("%s", currentLikeCount));
            likeUserCountTextView.setText(String.format("%s", currentLikeCount));

            set.like(userSession);

            HashMap<String, String> attrs = cloneAttrs();
            attrs.put("type", "set");
            Logger.publishEvent("/tap/set_detail/like/", userSession.getUserId(), attrs);
            // Besides the generic tap log, a separate set-like event is published with
            // "sets_detail" as the source.
            LogEventPublishController publishController = new LogEventPublishController(getApplicationContext());
            publishController.publishSetLikeEvent(set.getSetId(), "sets_detail");
        }
    }

    @OnClick({R.id.user_image, R.id.nickname})
    public void onClickUserInfo(View view) {
        if (isGuestUser) {
            GuestUserDialogFragment dialogFragment = new GuestUserDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "dialog_guest_user");
        } else {
            HashMap<String, String> attrs = cloneAttrs();
            attrs.put("where", "user_icon");
            Logger.publishEvent("/tap/set_detail/", userSession.getUserId(), attrs);

            intentToUserDetailActivity(set.getUserId());
        }
    }

    @OnClick(2131297495)
    public void onClickShowAllLikeUserButton(View view) {
        if (isGuestUser) {
            GuestUserDialogFragment dialogFragment = new GuestUserDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "dialog_guest_user");
        } else {
            HashMap<String, String> attrs = cloneAttrs();
            attrs.put("where", "set_likes_more");
            Logger.publishEvent("/tap/set_detail/", userSession.getUserId(), attrs);

            try {
                // A NullPointerException, for example when the set has not loaded yet, is caught
                // and printed, so the tap does nothing.
                startActivity(UserListActivity.createIntent(this, UserListType.SET_LIKE_USERS, set.getSetId(), "sets_detail"));
            } catch (NullPointerException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @OnClick(2131297494)
    public void onClickShowAllCommentButton(View view) {
        if (isGuestUser) {
            GuestUserDialogFragment dialogFragment = new GuestUserDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "dialog_guest_user");
        } else if (set != null) {
            HashMap<String, String> attrs = cloneAttrs();
            attrs.put("where", "comment");
            Logger.publishEvent("/tap/set_detail/", userSession.getUserId(), attrs);
            try {
                Intent intent = new Intent(this, SetsCommentActivity.class);
                intent.putExtra("set", set);
                startActivity(intent);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Only failures are handled here. The message is shown in AlertActivity and the like labels
     * are left as they were.
     */
    @Subscribe
    public void receiveSetLikeEvent(SetLikeEvent likeEvent) {
        if (!likeEvent.isSuccess()) {
            Intent intent = AlertActivity.createIntent(this, null, likeEvent.getMessage());
            startActivity(intent);
        }
    }

    @Subscribe
    public void receiveSetLoadEvent(SetLoadEvent setLoadEvent) {
        // A successful load stores the Set and builds the layout. A failed load leaves through
        // setsRequestForErrorHanding, which finishes the activity.
        if (setLoadEvent.isSuccess()) {
            set = setLoadEvent.getSet();
            updateLayout();
        } else {
            setsRequestForErrorHanding();
        }
    }

    @Subscribe
    public void receiveUsedItems(LoadUsedItemsEvent loadUsedItemsEvent) {
        // The loading overlay is removed whether or not the event succeeded. Items are only drawn
        // when the event's set id matches this screen's id, so results posted for another set are
        // ignored.
        containerScrollView.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.GONE);
        if (loadUsedItemsEvent.isSuccess() && loadUsedItemsEvent.getSetId().equals(setId)) {
            ArrayList<Item> items = new ArrayList<>();
            for (Item item : loadUsedItemsEvent.getItems()) {
                // User photos and decoration items are left out, so only real items are listed,
                // sorted by category.
                if (!item.isUserPhoto() && !item.isDecoItem()) {
                    items.add(item);
                }
            }
            // カテゴリで並び替え
            Collections.sort(items, new ItemCategoryIdComparator());
            updateUsedItemsLayout(items);
        }
    }

    @Subscribe
    public void receiveOtherSets(LoadOtherSetsEvent event) {
        // Ignores failures, other set ids and empty lists; in those cases the section stays
        // hidden.
        if (event.isSuccess() && event.getSetId().equals(setId)) {
            int setsSize = event.getOtherSets().size();
            if (setsSize > 0) {
                publishSetsLayout.setVisibility(View.VISIBLE);

                SinkLabelView labelView = findViewById(R.id.other_sets_label);
                labelView.setVisibility(View.VISIBLE);
                labelView.setLabelString(getString(R.string.other_sets_title));
                labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        onClickShowAllPublishOtherSets();
                    }
                });
                labelView.build();

                LinearLayout cellLayout = null;
                // Draws at most otherSetsCount cards. Each index divisible by the column count
                // starts a new horizontal row. For example, with 3 columns and 6 sets, rows start
                // at i = 0 and i = 3.
                for (int i = 0; i < setsSize && i < otherSetsCount; i++) {
                    if (i % gridCardColumnNum == 0) {
                        cellLayout = new LinearLayout(getApplicationContext());
                        cellLayout.setOrientation(LinearLayout.HORIZONTAL);
                        publishSetsLayout.addView(cellLayout);
                    }

                    SetGridCardView setGridCardView = (SetGridCardView) inflater.inflate(R.layout.set_grid_card_view, null);
                    setGridCardView.setImageWidth(gridCardImageSize);
                    setGridCardView.setWhere("set_detail");
                    setGridCardView.setUserSession(userSession);
                    setGridCardView.setSet(event.getOtherSets().get(i));
                    setGridCardView.setOnClickSetListener(new SetGridCardView.OnClickSetListener() {
                        @Override
                        public void onClick() {
                            HashMap<String, String> attrs = cloneAttrs();
                            attrs.put("where", "user_set_detail");
                            Logger.publishEvent("/tap/set_detail/", userSession.getUserId(), attrs);
                        }
                    });
                    setGridCardView.setOnClickUserListener(new SetGridCardView.OnClickUserListener() {
                        @Override
                        public void onClick() {
                            HashMap<String, String> attrs = cloneAttrs();
                            attrs.put("where", "user_set_user");
                            Logger.publishEvent("/tap/set_detail/", userSession.getUserId(), attrs);
                        }
                    });
                    setGridCardView.setOnClickSetLikeListener(new SetGridCardView.OnClickSetLikeListener() {
                        @Override
                        public void onClick() {
                            HashMap<String, String> attrs = cloneAttrs();
                            attrs.put("where", "user_set_like");
                            Logger.publishEvent("/tap/set_detail/", userSession.getUserId(), attrs);
                        }
                    });

                    setGridCardView.build();

                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            gridCardWidthSize,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );
                    // The first card in a row has no left margin and the others are offset by the
                    // card gap. Every card gets cardElevation below it so shadows are not clipped.
                    if (i % gridCardColumnNum == 0) {
                        lp.setMargins(0, 0, 0, cardElevation);

                    } else {
                        lp.setMargins(cardCellSpaceSize, 0, 0, cardElevation);
                    }
                    if (cellLayout != null) {
                        cellLayout.addView(setGridCardView, lp);
                    }
                }
            }
        }
    }

    /**
     * Draws the image and the detail section first. For signed-in users it then starts the
     * used-items load, the ask fetch and the other-sets load, and the loading overlay is hidden in
     * receiveUsedItems. Guests skip those loads, so the overlay is hidden here.
     */
    private void updateLayout() {
        updateSetImage();
        updateSetDetailLayout();
        if (!isGuestUser) {
            set.loadUsedItemList(userSession);

            FetchUsedSetAskTask task = new FetchUsedSetAskTask(this, userSession, setId);
            task.execute();

            set.loadOtherSetList(userSession, otherSetsCount);
        } else {
            containerScrollView.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
        }
    }

    private void updateSetDetailLayout() {
        // The whole body sits in one try. If any step throws, the error is printed and the
        // remaining views keep their layout defaults.
        try {
            actionBar.setTitle(set.getTitle());
            SinkLabelView labelView = findViewById(R.id.set_info_label);
            labelView.setVisibility(View.VISIBLE);
            labelView.setLabelString(getString(R.string.set_detail_info_label));
            labelView.build();

            SpannableStringBuilder description = new SpannableStringBuilder();
            // A trailing space is appended before SetsUtil.updateTags adds the tag text to the
            // same builder. Tag taps either show the guest dialog or log a "tag_detail" tap.
            description.append(set.getDescription()).append(" ");

            SetsUtil.updateTags(getApplicationContext(), descriptionTextView, description, set.getTagsList(), isGuestUser, new SetsUtil.OnClickContentListener() {
                @Override
                public void onClick() {
                    if (isGuestUser) {
                        GuestUserDialogFragment dialogFragment = new GuestUserDialogFragment();
                        dialogFragment.show(getSupportFragmentManager(), "dialog_guest_user");
                    } else {
                        HashMap<String, String> attrs = cloneAttrs();
                        attrs.put("where", "tag_detail");
                        Logger.publishEvent("/tap/set_detail/", userSession.getUserId(), attrs);
                    }
                }
            });

            dateTextView.setText(set.getPublishTimeJa());
            ImageViewUpdater.updateImageViewWithRoundMask(getApplicationContext(), profileImageView, set.getUserProfileImageUrl());

            profileNameTextView.setText(set.getAuthorName());
            profileNameTextView.setTextSize(12);

            if (set.isHotFlag()) {
                staffRecommend.setVisibility(View.VISIBLE);
            }

            // New LikeButton wrappers are created on every call, replacing earlier ones. Their
            // start or end state follows the set's like flag, and the footer is shown only when
            // the set is not yet liked.
            likeButton = new LikeButton(likeButtonImageView);
            likeButtonBottom = new LikeButton(likeButtonImageViewBottom);

            if (set.isLike()) {
                likeButton.setEndState();
                likeButtonBottom.setEndState();

                likeButtonImageViewBottom.setSelected(set.isLike());
            } else {
                setDetailFooter.setVisibility(View.VISIBLE);
                likeButton.setStartState();
                likeButtonBottom.setStartState();

                likeButtonImageViewBottom.setSelected(set.isLike());
            }

            if (set != null) {
                commentCountLayout.setVisibility(View.VISIBLE);
                // Counts from 1 to 99 are shown as numbers, and 100 or more show the over_100
                // string. For example, 57 shows "57" and 250 shows the string. A count of 0 hides
                // the count and shows the write-a-comment prompt instead.
                if (set.getCommentCount() > 0 && set.getCommentCount() < 100) {
                    commentCount.setText(String.valueOf(set.getCommentCount()));
                } else if (set.getCommentCount() >= 100) {
                    commentCount.setText(R.string.over_100);
                } else {
                    commentCountLayout.setVisibility(View.GONE);
                    commentWrite.setVisibility(View.VISIBLE);
                }
                likeCountTextView.setText(String.valueOf(set.getLikeCount()));

                likeUserCountTextView.setText(String.valueOf(set.getLikeCount()));
                likeCountTextViewBottom.setText(String.valueOf(set.getLikeCount()));
            } else {
                likeAndCommentCountLayout.setVisibility(View.GONE);
            }

            // Only the author sees the edit and delete menu. invalidateOptionsMenu makes
            // onPrepareOptionsMenu run again with the new flag.
            if (set.getUserId().equals(userSession.getUserId())) {
                isOptionMenuOpen = true;
                invalidateOptionsMenu();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void updateUsedItemsLayout(ArrayList<Item> items) {
        // An empty list returns early and leaves the container as it was. Otherwise the container
        // is cleared first, so a repeated load does not duplicate cells.
        if (items.size() == 0) {
            return;
        }
        usedItemListContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            UsedItemCellView cellView = (UsedItemCellView) inflater.inflate(R.layout.used_item_cell_view, null);
            cellView.setItem(items.get(i));
            // The flag is true only for the final index, for example i = 2 of 3 items.
            cellView.setLastItem(!(i != items.size() - 1));
            cellView.build();
            usedItemListContainer.addView(cellView);
        }
    }

    /**
     * Called from FetchUsedSetAskTask on the main thread. It shows the section label and card and
     * appends a single ask cell marked as the last item.
     */
    private void updateUsedAsk(Ask ask) {
        SinkLabelView labelView = findViewById(R.id.used_ask_label);
        labelView.setVisibility(View.VISIBLE);
        labelView.setLabelString(getString(R.string.set_used_ask));
        labelView.build();

        usedAskLayout.setVisibility(View.VISIBLE);
        LinearLayout container = (LinearLayout) findViewById(R.id.used_ask_container);

        AskCellView askCellView = (AskCellView) inflater.inflate(R.layout.ask_cell_view, null);
        askCellView.setWhere("set_used");
        askCellView.setAsk(ask);
        askCellView.isLastItem(true);
        container.addView(askCellView);
    }

    private void onClickShowAllPublishOtherSets() {
        if (isGuestUser) {
            GuestUserDialogFragment dialogFragment = new GuestUserDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "dialog_guest_user");
        } else {
            HashMap<String, String> attrs = cloneAttrs();
            attrs.put("where", "user_set_more");
            Logger.publishEvent("/tap/set_detail/", userSession.getUserId(), attrs);
            // Opens the grid of sets published by this set's author. Guests only get the sign-up
            // dialog.
            SetsGridActivity.startById(this, SetsGridActivity.SetsListType.SETS_USER_PUBLISH_LIST, set.getUserId());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only a confirmed deletion closes this screen; a cancelled delete screen returns here
        // unchanged.
        if (requestCode == SETS_DELETE && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // These fields are cleared before the common teardown. onScrollChanged checks the shadow
        // controller because it may become null here.
        userSession = null;
        setsImageView = null;
        attrs = null;
        actionBar = null;

        toolbarShadowController = null;

        CommonActions.commonActionAtDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Unregisters from the bus while paused, so events posted in the background never reach
        // these handlers. A load that finishes during that time is not applied.
        BusHolder.get().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusHolder.get().register(this);
    }

    private void intentToUserDetailActivity(String userId) {
        if (isGuestUser) {
            GuestUserDialogFragment dialogFragment = new GuestUserDialogFragment();
            dialogFragment.show(getSupportFragmentManager(), "dialog_guest_user");
        } else {
            Intent intent = new Intent(this, UserDetailActivity.class);
            intent.putExtra("USER_ID", userId);
            startActivity(intent);
        }
    }

    private void intentToEditor() {
        Intent intent;
        HashMap<String, String> attrs = cloneAttrs();
        String templateId = set.getTemplateId();
        // A template id of exactly "0" opens the free editor with the description and, when the
        // original ask id is not "0", that ask id. Any other template id, including null, opens
        // the template editor. The logged "where" value tells the two apart.
        if (templateId != null && templateId.equals("0")) {
            intent = new Intent(getApplicationContext(), EditorActivity.class);
            intent.putExtra("set_id", set.getSetId());
            intent.putExtra("contest_id", set.getContestId());
            intent.putExtra("theme_id", set.getThemeId());
            intent.putExtra("tag", set.getTagsString());
            intent.putExtra("comment", set.getDescription());
            if (!set.getOrgAskId().equals("0")) {
                intent.putExtra("ASK_ID", set.getOrgAskId());
            }
            intent.putExtra("from", "set_detail");

            attrs.put("where", "edit_set_free");
        } else {
            intent = new Intent(getApplicationContext(), EditorTemplateActivity.class);
            intent.putExtra("set_id", set.getSetId());
            intent.putExtra("contest_id", set.getContestId());
            intent.putExtra("template_id", set.getTemplateId());
            intent.putExtra("theme_id", set.getThemeId());
            intent.putExtra("from", "set_detail");
            intent.putExtra("tags", set.getTagsString());

            attrs.put("where", "edit_set_tmpl");
        }
        Logger.publishEvent("/tap/set_detail/", userSession.getUserId(), attrs);
        startActivity(intent);
    }

    private void updateSetImage() {
        try {
            // Phone portrait uses a square of the display width minus 16dp on each side. For
            // example, at density 3 and width 1080, that is 1080 − 96 = 984 px. Tablets and
            // landscape use a fixed 400dp square, which is 800 px at density 2.
            final int marginSize = (int) (16 * density);
            int imageSize;

            imageSize = displayWidth - marginSize * 2;

            if (isTablet || isLandscape) {
                imageSize = (int) (400 * density);
                LinearLayout.LayoutParams setsImageLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);

                setsImageView.setLayoutParams(setsImageLayoutParams);
            } else {
                LinearLayout.LayoutParams setsImageLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
                setsImageView.setLayoutParams(setsImageLayoutParams);
            }

            // Guests get one plain image built from the set id and the "_org.webp" suffix, and
            // tapping it shows the sign-up dialog. Signed-in users get a SetSplitItemsView, which
            // is kept in splitItems because the share option reads its thumbnail.
            if (isGuestUser) {
                ImageView containerImage = new ImageView(getApplicationContext());
                String imageUrl = Util.getSetsImageUrl(setId, "_org.webp");
                ImageViewUpdater.updateImageView(getApplicationContext(), containerImage, imageUrl);
                setsImageView.addView(
                        containerImage,
                        new RelativeLayout.LayoutParams(
                                imageSize,
                                imageSize
                        )
                );
                setsImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        GuestUserDialogFragment dialogFragment = new GuestUserDialogFragment();
                        dialogFragment.show(getSupportFragmentManager(), "dialog_guest_user");
                    }
                });
            } else {
                splitItems = new SetSplitItemsView(getApplicationContext(), set);
                splitItems.setSplitWhere("detail");
                splitItems.setDisplayWidth(imageSize);
                splitItems.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // This logs the shared attrs map directly, without copying it or adding a
                        // key.
                        Logger.publishEvent("/tap/set_detail/set/split/", userSession.getUserId(), attrs);
                    }
                });
                splitItems.setOnClickSplitItemListener(new SetSplitItemsView.OnClickSplitItemListener() {
                    @Override
                    public void onClick() {
                        HashMap<String, String> attrs = cloneAttrs();
                        attrs.put("where", "split_item");
                        Logger.publishEvent("/tap/set_detail/", userSession.getUserId(), attrs);
                    }
                });
                splitItems.prepareItemImages();
                splitItems.loadImages();
                setsImageView.addView(splitItems.getSplitItemLayout());
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void popupShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SetsDetailActivity.this);
        builder.setTitle(getString(R.string.share_option_title));
        builder.setItems(R.array.sets_share_menu_list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intentToShare;
                // Option 0 shares an image to one specific external app package. If that package
                // is missing, its store page opens instead. Otherwise the thumbnail is written as
                // a quality-100 JPEG under files/images, exposed through the FileProvider
                // authority, and sent with the title plus "#" and the app name.
                if (which == 0) {
                    String packageName = "com.instagram.android";
                    if (!isAppInstall(packageName)) {
                        intentToAppDl(packageName);
                    } else {
                        intentToShare = new Intent(
                                Intent.ACTION_SEND
                        );
                        intentToShare.setPackage(packageName);
                        intentToShare.setType("image/*");

                        File shareFileDir = new File(getFilesDir(), "images");
                        // The directory is created on first use. The file name is fixed, so each
                        // share overwrites the previous image.
                        if (!shareFileDir.exists()) {
                            shareFileDir.mkdir();
                        }
                        File media = new File(shareFileDir, "instagram_share_image.jpg");
                        Uri mediaUri = FileProvider.getUriForFile(getApplicationContext(), "jp.daldalor.iqon.fileprovider", media);
                        if (splitItems != null) {
                            ImageView coordinateImage = splitItems.getThumbnailImageView();
                            // The drawable is cast to BitmapDrawable; any other drawable type
                            // would throw here, outside the IOException catch.
                            Bitmap bmp = ((BitmapDrawable) coordinateImage.getDrawable()).getBitmap();

                            try {
                                FileOutputStream out = new FileOutputStream(media);
                                try {
                                    if (bmp != null) {
                                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        out.flush();
                                    }
                                } finally {
                                    out.close();
                                }
                            } catch (IOException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }

                        intentToShare.putExtra(Intent.EXTRA_STREAM, mediaUri);
                        intentToShare.putExtra(Intent.EXTRA_TEXT, set.getTitle() + " #" + getString(R.string.app_name));
                        intentToShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(intentToShare, getString(R.string.share_option_title)));
                    }
                } else if (which == 1) {
                    String shareString = Util.getSetsShareString(getApplicationContext(), set.getSetId(), descriptionTextView.getText().toString());

                    intentToShare = new Intent(Intent.ACTION_SEND);
                    intentToShare.putExtra(Intent.EXTRA_TEXT, shareString);
                    intentToShare.setType("text/plain");
                    startActivity(Intent.createChooser(intentToShare, getString(R.string.share_option_title)));
                }
            }
        });

        Dialog dialog = builder.create();
        dialog.show();

        // The share tap is logged when the dialog opens, whichever option the user picks
        // afterwards.
        HashMap<String, String> attrs = cloneAttrs();
        attrs.put("where", "share");
        Logger.publishEvent("/tap/set_detail/", userSession.getUserId(), attrs);
    }

    private Boolean isAppInstall(String str) {
        try {
            // Compares the package string with each installed app's processName and returns true
            // on the first match. If the lookup throws, the error is printed and false is
            // returned.
            List<ApplicationInfo> appInfoList = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo info : appInfoList) {
                if (str.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    private void intentToAppDl(String str) {
        // Opens the app store listing for the given package through a market URI with an
        // ACTION_VIEW intent.
        Uri uri = Uri.parse("market://details?id=" + str);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }

    /**
     * Returns a shallow copy of attrs so a caller can add per-event keys without changing the base
     * map.
     */
    private HashMap<String, String> cloneAttrs() {
        return Util.castObject(attrs.clone());
    }


    private void setsRequestForErrorHanding() {
        Intent exceptIntent;
        // Guests are sent to registration, link opens with a signed-in user go to the home screen,
        // and all other cases show a "no sets" alert. The activity always finishes afterwards.
        if (isGuestUser) {
            exceptIntent = new Intent(this, RegisterActivity.class);
            startActivity(exceptIntent);
        } else if (fromAppIndexing) {
            exceptIntent = new Intent(this, HomeActivity.class);
            startActivity(exceptIntent);
        } else {
            exceptIntent = AlertActivity.createIntent(this, getString(R.string.alert_title_page_not_showing), getString(R.string.no_sets));
            startActivity(exceptIntent);
        }
        finish();
    }
}
