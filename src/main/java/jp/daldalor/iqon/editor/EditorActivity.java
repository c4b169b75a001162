/*
 * Runs the set editor screen: it builds an EditorCanvasView inside the canvas layout, reads the
 * launch extras, and fills the canvas only after CheckPremiumTask reports back through onResponse.
 * The canvas is filled from locally saved data, from an item id or Item extra, or from a server
 * set that UpdateCanvasWithSetTask fetches and applies. Category buttons edit the shared query and
 * open EditorItemSearchFragment. An item chosen there comes back through
 * putItemToCanvasFromItemSearch and is placed on the canvas. The canvas items are turned into two
 * JSON shapes: an array for local saving and an object keyed by position for the draft and publish
 * screens. Fields such as setId, askId and contestId are shared by the callbacks, the async task
 * and the screens this one launches.
 */
package jp.daldalor.iqon.editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import jp.daldalor.iqon.AlertActivity;
import jp.daldalor.iqon.AskDetailActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.data.EditorItemSearchQuery;
import jp.daldalor.iqon.editor.data.ItemListData;
import jp.daldalor.iqon.editor.enums.EditorStartType;
import jp.daldalor.iqon.editor.frgments.EditorItemSearchFragment;
import jp.daldalor.iqon.editor.tasks.EditorTasks;
import jp.daldalor.iqon.editor.tasks.EditorUpdateItemDetailTask;
import jp.daldalor.iqon.editor.ui.EditorCanvasView;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.MemCache;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.libs.VolleyWrapper;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.tasks.CheckPremiumTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EditorItemSearchInterface so the search fragment can place items, show messages and
 * toggle the bottom menu. Implements CheckPremiumTask.AsyncTaskCallback so onResponse runs once
 * premium status is known.
 */
public class EditorActivity
        extends AppCompatActivity
        implements EditorItemSearchInterface, CheckPremiumTask.AsyncTaskCallback {


    /**
     * Supplies the user id for every log call and for the draft post. It is nulled in onDestroy.
     */
    private UserSession userSession;
    /**
     * Search state shared with EditorItemSearchFragment. Its categoryId, contestId and isPremium
     * are written here, and putItemToCanvasFromItemSearch replaces it with the fragment's own
     * query object.
     */
    private EditorItemSearchQuery query = new EditorItemSearchQuery(EditorItemSearchQuery.EditorType.NORMAL);
    /**
     * Null until a set exists. It comes from the intent, from local data, from the draft response,
     * or from results 1001 and 1003. Together with askId and isPublished it decides whether Next
     * publishes or drafts.
     */
    private String setId;
    private String itemId;
    private String contestId;
    private String themeId;
    private String title;
    private String comment;
    private String tags;
    private String from;
    private String askId;
    /**
     * Only UpdateCanvasWithSetTask sets this, to true when the server's draft value is 0. It stays
     * false for new or locally restored sets.
     */
    private boolean isPublished;

    /**
     * Created in code rather than from the layout. Its items list is the single source for item
     * counts, both JSON layouts and the item id list.
     */
    public EditorCanvasView canvasView;

    @BindView(R.id.canvas_layout) FrameLayout canvasLayout;

    @BindView(R.id.base_layout) RelativeLayout baseLayout;

    // 左上の「<」ボタン付近
    @BindView(R.id.editor_canvas_back_layout) RelativeLayout editorCanvasBackLayout;
    // 上部の「下書き」ボタン背景
    @BindView(R.id.draft) RelativeLayout editorCanvasDraft;
    // 右上の反転
    @BindView(R.id.editor_canvas_reverse_layout) RelativeLayout editorCanvasReverseLayout;
    // 反転ボタンの下の、最前面化・最背面化のレイアウト
    @BindView(R.id.editor_canvas_front_layout) RelativeLayout editorCanvasFrontLayout;
    // 下部メニュー全体
    @BindView(R.id.bottom_scroll_view) HorizontalScrollView scrollView;
    // 検索画面
    @BindView(R.id.item_search) FrameLayout itemSearchLayout;

    @BindView(R.id.editor_item_detail_info) RelativeLayout itemDetailLayout;
    @BindView(R.id.editor_theme_detail_info) LinearLayout themeDetailLayout;


    /**
     * 情報レイアウトを持ち上げるオフセット値
     */
    public static final float INFO_LAYOUT_OFFSET = 56.f;

    /**
     * Editorではアイテムが最低でも2個であることが要求されるので、
     * それを満たすためにセットのメニューボタンをdisableとするため、マスクする。
     * */
    @BindView(R.id.editor_canvas_menu_button_mask) View menuButtonMask;

    /**
     * Editorではアイテムが最低でも2個であることが要求されるので、
     * 下書き保存ボタンのdisableとするため、マスクする。
     * */
    @BindView(R.id.editor_canvas_draft_button_mask) View draftButtonMask;

    /**
     * ローディング表示
     * */
    @BindView(R.id.editor_loading_mask) RelativeLayout loadingMask;


    @BindView(R.id.category_default_buttons_layout) LinearLayout categoryDefaultButtonsLayout;
    @BindView(R.id.category_buttons_layout) RelativeLayout categoryButtonsLayout;

    /**
     * Maps each two-digit top category id to the layout id of its row of sub category buttons.
     * Five-digit ids are looked up by their first two characters.
     */
    private HashMap<String, Integer> subCategoryButtonLayoutIdList = new HashMap<>();

    /**
     * Log attributes shared by several events. theme_id is added at start, and from and item_num
     * are added later. Keys persist, so later events also carry earlier values.
     */
    private HashMap<String, String> attrs = new HashMap<>();

    // 続きから作成かどうかの判定用
    private Boolean useLocalData;
    private EditorLocalDataController editorLocalDataController;

    /**
     * Start mode from the TYPE extra, possibly null. Restoring local data that has an askId turns
     * it into ASK_REEDIT. After a successful draft it chooses between opening ask detail and
     * returning a result.
     */
    private EditorStartType type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor);

        // Must run before any bound view is touched, such as canvasLayout below and loadingMask
        // later.
        ButterKnife.bind(this);

        userSession = new UserSession(getApplicationContext());

        // アイテムの編集、表示エリアを生成
        canvasView = new EditorCanvasView(getApplicationContext());
        // The view is built with the application context, so the activity is handed to it through
        // this field.
        canvasView.activity = this;
        canvasLayout.addView(canvasView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // Fills the sub category map before any category tap can look it up.
        initCategoryButtons();

        editorLocalDataController = new EditorLocalDataController(this);

        useLocalData = getIntent().getBooleanExtra("use_local_data", false);
        setId = getIntent().getStringExtra("set_id");
        itemId = getIntent().getStringExtra("item_id");
        contestId = getIntent().getStringExtra("contest_id");
        themeId = getIntent().getStringExtra("theme_id");
        from = getIntent().getStringExtra("from");

        // Title, comment and tags are copied into the fields only when the extra is present.
        String title = getIntent().getStringExtra("title");

        boolean isLandscape = getIntent().getBooleanExtra("IS_LANDSCAPE", false);
        if (isLandscape) {
            Toast.makeText(this, R.string.landscape_alert, Toast.LENGTH_SHORT).show();
        }

        askId = getIntent().getStringExtra("ASK_ID");
        type = (EditorStartType) getIntent().getSerializableExtra("TYPE");

        if (title != null) {
            this.title = title;
        }

        String comment = getIntent().getStringExtra("comment");
        if (comment != null) {
            this.comment = comment;
        }

        String tags = getIntent().getStringExtra("tags");
        if (tags != null) {
            this.tags = tags;
        }

        // Adds theme_id so the page view log below carries it.
        if (themeId != null) {
            attrs.put("theme_id", themeId);
        }

        Logger.publishPv("/editor/edit/free/", userSession.getUserId(), attrs);
        // The mask stays up and the canvas stays empty until onResponse, which sets
        // query.isPremium before any item is placed.
        loadingMask.setVisibility(View.VISIBLE);
        CheckPremiumTask task = new CheckPremiumTask(userSession, this);
        task.execute();
    }


    /**
     * Callback from CheckPremiumTask. It hides the loading mask, then fills the canvas from
     * exactly one of two paths.
     */
    @Override
    public void onResponse(boolean isPremium) {
        loadingMask.setVisibility(View.GONE);
        query.isPremium = isPremium;

        // Restoring needs both the launch flag and stored data. Otherwise the else branch deletes
        // any stored data, so a fresh start drops earlier unsaved work.
        if (useLocalData && editorLocalDataController.hasLocalData()) {
            setId = editorLocalDataController.setId;
            askId = editorLocalDataController.askId;
            contestId = editorLocalDataController.contestId;
            themeId = editorLocalDataController.themeId;
            tags = editorLocalDataController.tags;

            // A restored askId switches the mode, so a later successful draft opens ask detail
            // instead of returning a result.
            if (!TextUtils.isEmpty(askId)) {
                type = EditorStartType.ASK_REEDIT;
            }

            if (contestId != null) {
                query.contestId = contestId;
            }

            try {
                // Parses the array string written by getLayoutJsonStringForLocalData through
                // saveLocalData.
                JSONArray layouts = new JSONArray(editorLocalDataController.layouts);
                putItemsByJsonArray(layouts);

                if (from != null && from.equals("convert")) {
                    canvasView.adjustInfoLayout();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            editorLocalDataController.deleteLocalData();

            if (contestId != null) {
                query.contestId = contestId;
            }

            // The item_id extra and the Item extra are handled independently, so a launch carrying
            // both places two items.
            if (itemId != null) {
                putItemOnCanvasById(itemId);
            }

            Item item = (Item) getIntent().getSerializableExtra("item");
            if (item != null) {
                putItemOnCanvasById(item.getItemId());
                // Only an item passed as an Item object is also recorded in item history.
                ItemHistoryManager itemHistoryManager = new ItemHistoryManager(getApplicationContext());
                itemHistoryManager.putHistory(item);
            }

            if (setId != null) {

                UpdateCanvasWithSetTask task = new UpdateCanvasWithSetTask(this);
                try {
                    // execute throws RejectedExecutionException when the executor refuses the
                    // task. An AsyncTask runs at most once, so the single retry builds a new
                    // instance.
                    task.execute();
                } catch (RejectedExecutionException e) {
                    try {
                        new UpdateCanvasWithSetTask(this).execute();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        // Redraws whichever path ran. Items from a server set arrive later, in the task's
        // onPostExecute.
        canvasView.invalidate();

    }


    @Override
    protected void onDestroy() {
        setId = null;
        itemId = null;
        contestId = null;
        themeId = null;
        title = null;
        comment = null;
        tags = null;
        from = null;
        askId = null;
        type = null;

        query = null;

        subCategoryButtonLayoutIdList.clear();
        subCategoryButtonLayoutIdList = null;

        attrs.clear();
        attrs = null;

        // The canvas is cleared before the reference is dropped, because getItemCount checks for
        // null afterwards.
        canvasView.clear();
        canvasView = null;
        editorLocalDataController = null;
        useLocalData = null;

        userSession = null;

        // Shared teardown runs before super.onDestroy.
        CommonActions.commonActionAtDestroy(this);
        super.onDestroy();
    }

    private void initCategoryButtons() {
        // Thirteen keys, "10" through "22", each a two-character top category.
        subCategoryButtonLayoutIdList.put("10", R.id.sub_category_buttons10);
        subCategoryButtonLayoutIdList.put("11", R.id.sub_category_buttons11);
        subCategoryButtonLayoutIdList.put("12", R.id.sub_category_buttons12);
        subCategoryButtonLayoutIdList.put("13", R.id.sub_category_buttons13);
        subCategoryButtonLayoutIdList.put("14", R.id.sub_category_buttons14);
        subCategoryButtonLayoutIdList.put("15", R.id.sub_category_buttons15);
        subCategoryButtonLayoutIdList.put("16", R.id.sub_category_buttons16);
        subCategoryButtonLayoutIdList.put("17", R.id.sub_category_buttons17);
        subCategoryButtonLayoutIdList.put("18", R.id.sub_category_buttons18);
        subCategoryButtonLayoutIdList.put("19", R.id.sub_category_buttons19);
        subCategoryButtonLayoutIdList.put("20", R.id.sub_category_buttons20);
        subCategoryButtonLayoutIdList.put("21", R.id.sub_category_buttons21);
        subCategoryButtonLayoutIdList.put("22", R.id.sub_category_buttons22);
    }


    /**
     * Restores items in stored order. Both serializers write index as the 1-based position in
     * canvasView.items, so sorting by it rebuilds the same list order.
     */
    private void putItemsByJsonArray(JSONArray layouts) {
        ArrayList<JSONObject> list = new ArrayList<>();

        try {
            for (int i = 0;i < layouts.length();i++) {
                JSONObject layout = (JSONObject) layouts.get(i);
                list.add(layout);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject t1, JSONObject t2) {
                // An element without index compares as equal and keeps its place relative to the
                // other.
                int i = 0;
                try {
                    // Example: indices 3 and 1 give 2, so the first element sorts after the
                    // second.
                    i = t1.getInt("index") - t2.getInt("index");
                } catch (JSONException e) {
                    // nop
                }
                return i;
            }
        });

        for (JSONObject aList : list) {
            // The current useLocalData flag is forwarded to every restored EditorItem.
            canvasView.items.add(new EditorItem(this, aList, useLocalData));
        }

        // Recomputes the masks now that the item count has changed.
        detectEnableButton();
    }

    /**
     * itemIdを元にアイテムを取得して、エディターに貼り付ける
     */
    private void putItemOnCanvasById(String itemId) {
        // Only itemId is filled; every other field keeps its default.
        ItemListData item = new ItemListData();
        item.itemId = itemId;
        putItemOnCanvas(item);
    }

    protected void putItemOnCanvas(ItemListData putItem) {

        // The check runs before adding, so the limit is 20. At 19 items one more is added; at 20
        // an alert opens and nothing is added.
        if (getItemCount() >= 20) {
            Intent intent = AlertActivity.createIntent(
                    this,
                    getString(R.string.alert_title_editor_item_not_put),
                    getString(R.string.editor_error_over_items)
            );
            startActivity(intent);

        } else {
            // Converts the dp offset to pixels for the vertical placement below.
            int offsetInfoLayout = (int) (INFO_LAYOUT_OFFSET * Util.getDisplayMetrics(this).density);
            Point point = new Point();
            getWindowManager().getDefaultDisplay().getSize(point);

            EditorItem editorItem = new EditorItem(this, putItem.itemId);
            // Both coordinates are derived from screen width. Example: width 1080 at density 3.0
            // gives a center of (540, 708).
            editorItem.center.x = point.x / 2;
            editorItem.center.y = point.x / 2 + offsetInfoLayout;
            editorItem.categoryId = String.valueOf(putItem.getCategoryId());

            // Per the comment below, category 22002 is a background set. It is sized to the canvas
            // width minus 5 and the canvas is fitted first. It is then inserted at the start of
            // the list instead of appended.
            if (putItem.getCategoryId().equals("22002")) {
                editorItem.initLength = canvasView.getWidth() - 5;

                canvasView.fit();
                // 背景セットの場合は背景セットのキャンバス再内に追加する
                canvasView.addItemAtFirst(editorItem);
            } else {
                canvasView.addItem(editorItem);
            }

            // Placing an item can lift the count to two and unmask the buttons.
            detectEnableButton();
        }
    }

    /**
     * 次へボタン。
     */
    public void onClickNextButton(View view) {
        // Publishes directly only when a set id exists and either there is no ask or the set is
        // already published. Example: setId "5" and no askId goes to publish; setId null goes to
        // draft; setId plus askId on an unpublished set goes to draft.
        if (!TextUtils.isEmpty(setId) && (TextUtils.isEmpty(askId) || isPublished)) {
            // Publish Editorへ
            intentToPublish();

        } else {
            // Draft処理へ
            execSetDraft();
        }

    }


    private void execSetDraft() {
        // The mask blocks input until the callback hides it, on success and on failure alike.
        loadingMask.setVisibility(View.VISIBLE);

        // Posts the post-format layout with template "0" and the current metadata.
        EditorTasks.postSetDraftTask(userSession, new EditorTasks.EditorPostData(
                setId,
                askId,
                "0",
                contestId,
                themeId,
                title,
                comment,
                tags,
                getLayoutJsonStringForPost()
        ), new EditorTasks.SetDraftTaskCallback() {
            @Override
            public void onResponse(EditorTasks.Response response) {
                loadingMask.setVisibility(View.GONE);

                if (response.isSuccess()) {
                    if (editorLocalDataController != null) {
                        // A confirmed server draft makes the local copy unnecessary.
                        editorLocalDataController.deleteLocalData();
                    }

                    if (!TextUtils.isEmpty(response.getSetId())) {
                        // An existing set id is kept. Only a new set adopts the id returned by the
                        // server.
                        if (setId == null) {
                            setId = response.getSetId();
                        }

                        // 詳細ページが画像を読み込み直すようにキャッシュクリアする
                        RequestQueue requestQueue = VolleyWrapper.newRequestQueue(EditorActivity.this);
                        requestQueue.getCache().remove(Util.getSetsImageUrl(setId, "_org.webp"));
                        requestQueue.getCache().remove(Util.getSetsImageUrl(setId, "_org.jpg"));
                        requestQueue.getCache().remove(Util.getSetsImageUrl(setId, "_m.jpg"));

                        // セット詳細にキャッシュクリア通知
                        MemCache.removeSet(setId);

                        // For an ask, ASK_REEDIT opens ask detail and ASK returns the set id to
                        // the caller. Any other type does nothing further here.
                        if (!TextUtils.isEmpty(askId)) {

                            if (type == EditorStartType.ASK_REEDIT) {
                                intentToAskDetail(askId, setId);

                            } else if (type == EditorStartType.ASK) {
                                Intent data = new Intent();
                                data.putExtra("SET_ID", response.getSetId());
                                setResult(RESULT_OK, data);
                                finish();
                            }

                        } else {
                            // A non-ask draft continues to publish, which checks the two-item
                            // minimum again.
                            intentToPublish();
                        }
                    } else {
                        // A success without a set id is reported like a failure, using the server
                        // message or a generic one.
                        String message = response.getMessage();
                        if (message == null) {
                            message = getResources().getString(R.string.unknown_message);
                        }
                        showSnackBar(message);
                    }
                } else {
                    String message = response.getMessage();
                    if (message == null) {
                        message = getResources().getString(R.string.unknown_message);
                    }
                    showSnackBar(message);
                }
            }
        });
    }

    public void onClickBackButton(View view) {
        showBackKeyDialog();
    }

    public void onClickSuspendButton(View view) {
        // Request code 1003 routes the result to onActivityResult, where the editor stays open.
        // The tap is logged whichever branch runs.
        if (canvasView.items.size() < 2) {
            showFewItemError();
        } else {
            draft(1003);
        }
        publishEvent("/editor/menu/tap/draft/free/");
    }

    public void onClickFitButton(View view) {
        canvasView.fit();
        publishEvent("/editor/menu/tap/fit/");
    }

    public void onClickFlopButton(View view) {
        canvasView.flopTargetItem();
        publishEvent("/editor/menu/tap/flop/");
    }

    public void onClickDownButton(View view) {
        canvasView.downTargetItem();
        publishEvent("/editor/menu/tap/down/");
    }

    public void onClickUpButton(View view) {
        canvasView.upTargetItem();
        publishEvent("/editor/menu/tap/up/");
    }

    public void onClickRemoveButton(View view) {
        canvasView.removeTargetItem();
        // The removed item may have been the one whose details were showing.
        hideItemDetail();
        publishEvent("/editor/menu/tap/remove/");
    }

    /**
     * カテゴリーボタンを押下した際の挙動を記述。
     *
     * @param view カテゴリーのボタン
     */
    public void onClickCategoryButton(View view) {
        // Each category button carries its id string as the view tag.
        String  categoryId = (String) view.getTag();

        // The previous id is kept so the button state and the fragment replacement can compare old
        // and new.
        String prevCategoryId = query.categoryId;

        query.categoryId = categoryId;

        changeCategoryButtonStatus(categoryId, prevCategoryId);
        showItemSearchView(categoryId, prevCategoryId);
        System.gc();
    }

    public void showItemSearchView(@Nullable String categoryId,
                                   @Nullable String prevCategoryId) {
        // Does nothing only when the id is "98" and the search layout is already GONE. A null id
        // or any other id always opens the search.
        if (categoryId == null
                || !categoryId.equals("98")
                || itemSearchLayout.getVisibility() != View.GONE) {

            EditorItemSearchFragment fragment = new EditorItemSearchFragment();

            Bundle bundle = new Bundle();

            // The fragment receives the query through its arguments, so it sees the state as of
            // this call.
            bundle.putSerializable("ITEM_SEARCH_QUERY", query);

            fragment.setArguments(bundle);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // The fragment is replaced only when the category changes. A repeat tap reuses the
            // existing fragment and just shows the layout.
            if (prevCategoryId == null || !prevCategoryId.equals(categoryId)) {
                fragmentTransaction.replace(R.id.item_search, fragment, "editor_item_search_fragment");
                fragmentTransaction.commit();
                // Runs the transaction at once so the fragment is attached before the layout
                // becomes visible.
                fragmentManager.executePendingTransactions();
            }

            showItemSearchLayout();

        }
    }

    private void changeCategoryButtonStatus(@Nullable String categoryId, @Nullable String prevCategoryId) {
        if (categoryId != null) {
            // A two-digit id other than 98 or 99 is a top category. It swaps the default row for
            // that category's sub row, clears selections, and scrolls back to the start.
            if (categoryId.length() == 2
                    && !categoryId.equals("98")
                    && !categoryId.equals("99")) {

                categoryDefaultButtonsLayout.setVisibility(View.GONE);
                unSelectCategoryButtons();

                Integer layoutId = subCategoryButtonLayoutIdList.get(categoryId);
                View layoutView = findViewById(layoutId);
                if (layoutView != null) {
                    layoutView.setVisibility(View.VISIBLE);
                    // Posted so the scroll runs after the newly visible row has been laid out.
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.scrollTo(0, 0);
                        }
                    });
                }

            } else if (categoryId.length() == 5) {
                categoryDefaultButtonsLayout.setVisibility(View.GONE);
                unSelectCategoryButtons(categoryId.substring(0, 2));

                Integer layoutId = subCategoryButtonLayoutIdList.get(categoryId.substring(0, 2));
                View layoutView = findViewById(layoutId);
                if (layoutView != null) {
                    layoutView.setVisibility(View.VISIBLE);
                }

                View view = categoryButtonsLayout.findViewWithTag(categoryId);
                if (view != null) {
                    view.setSelected(true);
                }

            } else if (categoryId.equals("0")) {
                // すべて
                unSelectCategoryButtons();
                categoryButtonsLayout.findViewWithTag(categoryId).setSelected(true);
                publishEvent("/editor/item_search/tap/all/start/");

            } else if (categoryId.equals("98")) {

                if (prevCategoryId != null) {
                    String _categoryId;
                    if (prevCategoryId.length() >= 2) {

                        // select category id
                        _categoryId = prevCategoryId.substring(0, 2);
                        unSelectCategoryButtons(_categoryId);

                        Integer layoutId = subCategoryButtonLayoutIdList.get(_categoryId);
                        categoryButtonsLayout.findViewById(layoutId)
                                .setVisibility(View.GONE);

                        categoryButtonsLayout.findViewWithTag(_categoryId).setSelected(true);

                    } else {
                        _categoryId = prevCategoryId;
                        for (String key : subCategoryButtonLayoutIdList.keySet()) {
                            Integer layoutId = subCategoryButtonLayoutIdList.get(key);
                            View subCategoryLayout = categoryButtonsLayout.findViewById(layoutId);
                            if (subCategoryLayout.getVisibility() == View.VISIBLE) {
                                subCategoryLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                    categoryDefaultButtonsLayout.setVisibility(View.VISIBLE);
                    // Example: previous "10001" leaves the query on "10", not "98".
                    query.categoryId = _categoryId;
                }

            } else if (categoryId.equals("99")) {
                // 履歴
                unSelectCategoryButtons();
                categoryButtonsLayout.findViewWithTag(categoryId).setSelected(true);
                publishEvent("/editor/item_search/tap/history/start/");
            }

            // Logged for every non-null id, in addition to the specific all or history events
            // above.
            publishEvent("/editor/item_search/tap/category/start/");
        }

    }

    public void showItemSearchLayout() {
        // The fade runs only on a real change, so repeat calls do not replay it.
        if (itemSearchLayout.getVisibility() != View.VISIBLE) {
            itemSearchLayout.setVisibility(View.VISIBLE);
            Util.startAnimation(this, itemSearchLayout, R.anim.editor_item_search_fadein);
        }
    }

    /**
     * Returns true only if the search layout was actually hidden. onBackPressed relies on this to
     * decide whether to show the exit dialog.
     */
    public boolean hideItemSearchLayout() {
        boolean hidden;
        if (itemSearchLayout.getVisibility() == View.GONE) {
            hidden = false;
        } else {
            // A hidden bottom menu means the fragment is in a scrolled state. That state is reset
            // before the menu returns.
            if (scrollView.getVisibility() == View.GONE) {
                EditorItemSearchFragment fragment = (EditorItemSearchFragment) getSupportFragmentManager().
                        findFragmentByTag("editor_item_search_fragment");
                fragment.resetScrollState();
            }
            showEditorCategory();
            itemSearchLayout.setVisibility(View.GONE);
            Util.startAnimation(this, itemSearchLayout, R.anim.editor_item_search_fadeout);
            hidden = true;
        }
        return hidden;
    }


    private void unSelectCategoryButtons(String categoryIdString) {
        // Cutting to the first two characters lets this accept both two-digit and five-digit ids.
        String categoryId = categoryIdString.substring(0, 2);
        Integer layoutId = subCategoryButtonLayoutIdList.get(categoryId);
        LinearLayout categoryButtons = (LinearLayout) categoryButtonsLayout.findViewById(layoutId);
        unSelectCategoryButtons(categoryButtons);
    }

    private void unSelectCategoryButtons() {
        unSelectCategoryButtons(categoryDefaultButtonsLayout);
    }

    private void unSelectCategoryButtons(LinearLayout categoryButtons) {
        // Clears every direct child, selected or not.
        for (int i=0;i < categoryButtons.getChildCount();i++) {
            categoryButtons.getChildAt(i).setSelected(false);
        }
    }



    @Override
    public void putItemToCanvasFromItemSearch(EditorItemSearchQuery itemSearchQuery,
                                              ItemListData itemListData) {
        // Adopts the fragment's query so the category and filters carry over to the next search.
        query = itemSearchQuery;
        // A null item means the search closed without a pick; the layout is hidden either way.
        if (itemListData != null) {
            putItemOnCanvas(itemListData);
        }

        hideItemSearchLayout();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open search; only the next one asks about exiting.
        boolean result = hideItemSearchLayout();
        if (!result) {
            showBackKeyDialog();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each request code matches a startActivityForResult call. data is read only on RESULT_OK.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                setId = data.getStringExtra("set_id");
            }

        } else if(requestCode == 1002) {
            // 下書きから（BackKey）戻ってきた
            if (resultCode == RESULT_OK) {
                editorLocalDataController.deleteLocalData();
                finish();
            }

        } else if(requestCode == 1003) {
            // 下書きから（Menu）で戻ってきた
            if (resultCode == RESULT_OK) {
                setId = data.getStringExtra("set_id");
                editorLocalDataController.deleteLocalData();
            }
        }
    }

    @Override
    public void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(baseLayout, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }


    // Editor下部のメニューを表示する
    @Override
    public void showEditorCategory() {
        // Visibility becomes VISIBLE only when the enter animation ends. Hiding sets GONE at once
        // and then animates.
        if (scrollView.getVisibility() != View.VISIBLE) {
            Util.startAnimation(this, scrollView, R.anim.bottom_button_enter,
                    new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // nop
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            scrollView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // nop
                        }
                    });
        }
    }

    // Editor下部のメニューを非表示
    @Override
    public void hideEditorCategory() {
        if (scrollView.getVisibility() != View.GONE) {
            scrollView.setVisibility(View.GONE);
            Util.startAnimation(this, scrollView, R.anim.bottom_button_exit);
        }
    }

    /**
     * 下書きへ
     *
     * @param activityKey Activity間の紐付け用
     */
    private void draft(int activityKey) {
        // Launches the draft screen with is_draft set and the post-format layout. Its result
        // returns under activityKey.
        Intent intent = new Intent(getApplicationContext(), EditorPostSetActivity.class);
        intent.putExtra("set_id", setId);
        intent.putExtra("contest_id", contestId);
        intent.putExtra("theme_id", themeId);
        intent.putExtra("template_id", "0");
        intent.putExtra("title", title);
        intent.putExtra("comment", comment);
        intent.putExtra("tags", tags);
        if (from != null) {
            intent.putExtra("from", from);
        }
        intent.putExtra("layout_json_string", getLayoutJsonStringForPost());
        intent.putExtra("is_draft", true);

        if (askId != null) {
            intent.putExtra("ask_id", askId);
        }

        startActivityForResult(intent, activityKey);
    }

    public void saveLocalData() {
        // Stores the array layout and the same fields that onResponse restores.
        editorLocalDataController.layouts = getLayoutJsonStringForLocalData();
        editorLocalDataController.setId = setId;
        editorLocalDataController.askId = askId;
        editorLocalDataController.contestId = contestId;
        editorLocalDataController.themeId = themeId;
        editorLocalDataController.tags = tags;
        editorLocalDataController.save();
    }


    private void showFewItemError() {
        Intent intent = AlertActivity.createIntent(this,
                getString(R.string.alert_title_editor_set_not_publish_and_draft),
                getString(R.string.editor_error_few_items));
        startActivity(intent);
    }

    private void intentToAskDetail(String askId, String setId) {
        Intent intent = new Intent(this, AskDetailActivity.class);
        intent.putExtra("SET_ID", setId);
        intent.putExtra("ASK_ID", askId);
        startActivity(intent);
        // Closes the editor so going back does not return to it.
        finish();
    }


    private void intentToPublish() {
        // Enforces the same two-item minimum that the masks show.
        if (canvasView.items.size() < 2) {
            showFewItemError();
        } else {
            Intent intent = new Intent(this, EditorPublishActivity.class);
            intent.putExtra("layout", getLayoutJsonStringForPost());
            intent.putExtra("item_ids", getItemIdListString());
            if (setId != null) {
                intent.putExtra("set_id", setId);
            }
            if (contestId != null) {
                intent.putExtra("contest_id", contestId);
            }
            if (themeId != null) {
                intent.putExtra("theme_id", themeId);
            }
            if (comment != null) {
                intent.putExtra("comment", comment);
            }
            if (tags != null) {
                intent.putExtra("tags", tags);
            }
            if (title != null) {
                intent.putExtra("title", title);
            }
            intent.putExtra("template_id", "0");
            if (from != null) {
                // from is also added to the shared attrs, so this and later events carry it.
                attrs.put("from", from);
                intent.putExtra("from", from);
            }

            publishEvent("/editor/menu/tap/publish/", attrs);
            startActivity(intent);
        }
    }

    public void showBackKeyDialog() {
        // The choice is handled by position: 0 drafts, 1 exits without saving, and anything else
        // is treated as cancel.
        final String[] str_items = {getString(R.string.editor_publish_menu_draft_exit),
                getString(R.string.editor_publish_menu_no_save_exit),
                getString(R.string.cancel)};

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.editor_finish_title))
                .setItems(str_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // 下書きして終わる
                            case 0:
                                // Request code 1002 closes the editor only after the draft screen
                                // returns OK.
                                if (canvasView.items.size() < 2) {
                                    showFewItemError();
                                } else {
                                    draft(1002);
                                }
                                publishEvent("/tap/editor/back/draft/free/");
                                break;

                            case 1:
                                // Logs how many items were on the canvas when leaving without
                                // saving.
                                attrs.put(
                                        "item_num",
                                        String.valueOf(getItemCount()));
                                publishEvent(
                                        "/tap/editor/back/exit/free/",
                                        attrs);
                                // Stored data is removed so the next editor start does not restore
                                // this work.
                                editorLocalDataController.deleteLocalData();
                                finish();
                                break;

                            default:
                                publishEvent("/tap/editor/back/cancel/free/");
                                break;
                        }
                    }
                }).show();

        // Logged as soon as the dialog opens, before any choice is made.
        publishEvent("/tap/editor/back/free/");
    }

    /**
     * ログの発行ラッパー
     */
    private void publishEvent(String eventName) {
        Logger.publishEvent(eventName, userSession.getUserId());
    }

    /**
     * ログの発行ラッパー
     */
    private void publishEvent(String eventName, HashMap<String, String> attrs) {
        Logger.publishEvent(eventName, userSession.getUserId(), attrs);
    }

    /**
     * Builds a JSON array with one object per item. index starts at 1 and follows list order,
     * which putItemsByJsonArray sorts back by.
     */
    private String getLayoutJsonStringForLocalData() {
        List<String> jsonList = new ArrayList<>();
        int i = 1;
        for (EditorItem item : canvasView.items) {

            String jsonString;

            float[] matrixValues = new float[9];
            Matrix matrix = item.getMatrix();
            matrix.getValues(matrixValues);
            // Keeps six of the nine matrix values, in the order scaleX, skewY, skewX, scaleY,
            // transX, transY. Example: a shift of (10, 20) gives [1.000000, 0.000000, 0.000000,
            // 1.000000, 10.000000, 20.000000]. The fixed locale keeps a period as the decimal
            // separator.
            String matrixJson = String.format(Locale.JAPAN,
                    "[%f, %f, %f, %f, %f, %f]",
                    matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y], matrixValues[Matrix.MSKEW_X],
                    matrixValues[Matrix.MSCALE_Y], matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]);
            String categoryId1 = "";
            String categoryId2 = "";

            // A five-digit id fills both fields, for example "10001" gives "10" and "10001". A
            // two-digit id fills only the first; any other length leaves both empty.
            if (item.categoryId != null) {
                if (item.categoryId.length() == 5) {
                    categoryId1 = item.categoryId.substring(0, 2);
                    categoryId2 = item.categoryId;
                } else if (item.categoryId.length() == 2) {
                    categoryId1 = item.categoryId;
                }
            }

            // id is written without quotes, so the output is valid JSON only when itemId is
            // numeric text. trs is always 1.
            jsonString = String.format(Locale.JAPAN,
                    "{\"index\":%d,\"id\":%s,\"trs\":%d,\"matrix\":%s,\"width\":%f," +
                            "\"height\":%f,\"left\":%f,\"top\":%f," +
                            "\"category_id1\":\"%s\",\"category_id2\":\"%s\"}",
                    i,
                    item.itemId,
                    1,
                    matrixJson,
                    item.width,
                    item.height,
                    item.getLeft(),
                    item.getTop(),
                    categoryId1,
                    categoryId2
            );

            jsonList.add(jsonString);
            ++i;
        }
        // An empty canvas yields "[]".
        return "[" + Util.joinString(jsonList, ",")  + "]";
    }

    /**
     * Same fields as the local format, but as an object keyed by position. Example with two items:
     * {"1":{...,"index":1,...},"2":{...,"index":2,...}}. An empty canvas yields "{}".
     */
    private String getLayoutJsonStringForPost() {
        List<String> jsonList = new ArrayList<>();
        int i = 1;
        for (EditorItem item : canvasView.items) {

            String jsonString;

            float[] matrixValues = new float[9];
            Matrix matrix = item.getMatrix();
            matrix.getValues(matrixValues);
            String matrixJson = String.format(Locale.JAPAN,
                    "[%f, %f, %f, %f, %f, %f]",
                    matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSKEW_Y], matrixValues[Matrix.MSKEW_X],
                    matrixValues[Matrix.MSCALE_Y], matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]);
            String categoryId1 = "";
            String categoryId2 = "";

            if (item.categoryId != null) {
                if (item.categoryId.length() == 5) {
                    categoryId1 = item.categoryId.substring(0, 2);
                    categoryId2 = item.categoryId;
                } else if (item.categoryId.length() == 2) {
                    categoryId1 = item.categoryId;
                }
            }

            jsonString = String.format(Locale.JAPAN,
                    "\"%d\":{\"id\":%s,\"trs\":%d,\"matrix\":%s,\"width\":%f," +
                            "\"height\":%f,\"left\":%f,\"top\":%f, \"index\":%d," +
                            "\"category_id1\":\"%s\",\"category_id2\":\"%s\" }",
                    i,
                    item.itemId,
                    1,
                    matrixJson,
                    item.width,
                    item.height,
                    item.getLeft(),
                    item.getTop(),
                    i,
                    categoryId1,
                    categoryId2
            );

            jsonList.add(jsonString);
            ++i;
        }
        return "{" + Util.joinString(jsonList, ",")  + "}";
    }


    /**
     * カンバス上のすべてのアイテムのIDを取得するメソッド。
     */
    private String getItemIdListString() {
        List<String> idList = new ArrayList<>();
        for (EditorItem item : canvasView.items) {
            idList.add(item.itemId);
        }
        // Comma-joined ids in canvas order, for example "101,205".
        return Util.joinString(idList, ",");
    }

    private int getItemCount() {
        // Returns 0 after onDestroy has dropped the canvas.
        return (canvasView != null && canvasView.items != null) ? canvasView.items.size() : 0;
    }

    public void hideItemDetail() {
        // INVISIBLE keeps the layout's space. The theme info takes its place only when a theme id
        // exists and its text is non-empty.
        itemDetailLayout.setVisibility(View.INVISIBLE);

        if (themeId != null) {
            TextView textView = (TextView) themeDetailLayout.findViewById(R.id.theme_text);
            if (textView.getText().toString().length() > 0) {
                themeDetailLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showItemDetail(String itemId) {
        itemDetailLayout.setVisibility(View.VISIBLE);
        // The task fills the detail layout for this item; theme info stays hidden while details
        // show.
        EditorUpdateItemDetailTask task = new EditorUpdateItemDetailTask(
                getApplicationContext(),
                itemDetailLayout,
                itemId
        );
        task.execute();
        themeDetailLayout.setVisibility(View.GONE);
    }

    public void detectEnableButton() {
        // The masks cover the menu and draft buttons while fewer than two items are placed.
        if (canvasView.items.size() < 2) {
            menuButtonMask.setVisibility(View.VISIBLE);
            draftButtonMask.setVisibility(View.VISIBLE);

        } else {
            menuButtonMask.setVisibility(View.GONE);
            draftButtonMask.setVisibility(View.GONE);
        }
    }


    public void showEditMenu() {
        // The draft button and the edit controls swap places. INVISIBLE keeps the edit controls'
        // space reserved.
        editorCanvasDraft.setVisibility(View.GONE);
        editorCanvasReverseLayout.setVisibility(View.VISIBLE);
        editorCanvasBackLayout.setVisibility(View.VISIBLE);
        editorCanvasFrontLayout.setVisibility(View.VISIBLE);
    }

    public void hideEditMenu() {
        editorCanvasDraft.setVisibility(View.VISIBLE);
        editorCanvasReverseLayout.setVisibility(View.INVISIBLE);
        editorCanvasBackLayout.setVisibility(View.INVISIBLE);
        editorCanvasFrontLayout.setVisibility(View.INVISIBLE);
    }

    private static class UpdateCanvasWithSetTask extends AsyncTask<Void, Void, ApiRequest> {
        /**
         * A weak reference, so a pending request does not keep a finished editor alive.
         */
        private WeakReference<EditorActivity> parent;

        private UpdateCanvasWithSetTask(EditorActivity parent) {
            this.parent = new WeakReference<>(parent);
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            ApiRequest request = null;
            try {
                request = new ApiRequest();
                // Requests sets/<setId>/ with from_app=1.
                request.setPath(String.format("sets/%s/", parent.get().setId));
                // セットの中身を取るときのみ叩くこと。
                request.setParam("from_app", "1");
                request.execute();

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure returns null. onPostExecute then fails inside its own catch and
                // leaves the canvas unchanged.
                request = null;
            }

            return request;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            try {
                JSONArray result = apiRequest.getJSONResponse().getJSONArray(
                        "results");
                // Only the first result is read as the set.
                JSONObject set = result.getJSONObject(0);

                if (!set.isNull("title")) {
                    parent.get().title = set.getString("title");
                }

                if (!set.isNull("comment")) {
                    parent.get().comment = set.getString("comment");
                }

                if (!set.isNull("contest_id")) {
                    String contestId = set.getString("contest_id");
                    parent.get().contestId = contestId;
                    // The contest id also goes into the search query, so later searches are
                    // filtered by it.
                    parent.get().query.contestId = contestId;
                }

                if (!set.isNull("theme_id")) {
                    parent.get().themeId = set.getString("theme_id");
                }

                if (!set.isNull("tags")) {
                    parent.get().tags = set.getString("tags");
                }

                if (!set.isNull("draft")) {
                    // A draft value of 0 marks the set as published, which lets onClickNextButton
                    // publish directly even for an ask.
                    parent.get().isPublished = set.getInt("draft") == 0;
                }

                JSONArray layouts = set.getJSONArray("layouts");

                // Layouts go through the same sort and place path used for local data.
                parent.get().putItemsByJsonArray(layouts);

                parent.get().canvasView.adjustInfoLayout();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
