/*
 * Runs a template-based outfit editor: onCreate reads the intent extras, builds the canvas and
 * starts a premium check, and only onResponse then fills the canvas from saved local data, from a
 * set fetched by id, or from a template fetched by id. Category buttons and an item-search
 * fragment let the user choose an item, and putItemToCanvasFromItemSearch assigns it to the
 * canvas's target placeholder. The canvas's items list and its query object are shared by every
 * method here. The id fields start from the intent but may be overwritten by local data or server
 * results before they are sent on. Layouts are serialized into three JSON shapes: one for the
 * local save, one for posting, and one for conversion to the free editor.
 */
package jp.daldalor.iqon.editor;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.CheckBox;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import jp.daldalor.iqon.AlertActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.data.EditorItemSearchQuery;
import jp.daldalor.iqon.editor.data.ItemListData;
import jp.daldalor.iqon.editor.frgments.EditorItemSearchFragment;
import jp.daldalor.iqon.editor.tasks.EditorTasks;
import jp.daldalor.iqon.editor.tasks.EditorUpdateItemDetailTask;
import jp.daldalor.iqon.editor.ui.EditorTemplateCanvasView;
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
 * Acts both as the item-search host, receiving picks from the fragment, and as the premium-check
 * callback, whose onResponse is where loading actually begins.
 */
public class EditorTemplateActivity extends AppCompatActivity implements EditorItemSearchInterface, CheckPremiumTask.AsyncTaskCallback {

    @BindView(R.id.base_layout) RelativeLayout baseLayout;
    @BindView(R.id.canvas_layout) FrameLayout canvasLayout;
    @BindView(R.id.item_search) FrameLayout itemSearchLayout;
    @BindView(R.id.bottom_scroll_view) HorizontalScrollView scrollView;
    @BindView(R.id.category_buttons_layout) RelativeLayout categoryButtonsLayout;
    @BindView(R.id.category_buttons_layout_mask) FrameLayout categoryButtonsLayoutMask;
    @BindView(R.id.category_default_buttons_layout) LinearLayout categoryDefaultButtonsLayout;
    @BindView(R.id.editor_loading_mask) RelativeLayout loadingMask;
    @BindView(R.id.editor_item_detail_info) RelativeLayout itemDetailLayout;
    @BindView(R.id.editor_theme_detail_info) LinearLayout themeDetailLayout;
    @BindView(R.id.editor_canvas_menu_button_mask) View menuButtonMask;
    @BindView(R.id.editor_canvas_convert_button_mask) View convertButtonMask;
    @BindView(R.id.editor_canvas_tmpl_menu_center_layout) LinearLayout centerMenuLayout;

    /**
     * Public so the canvas and the search flow can reach its items, target item and query, and the
     * canvas is handed a back-reference to this activity.
     */
    public EditorTemplateCanvasView canvasView;

    private UserSession userSession;
    private String from;
    private String setId;
    /**
     * These ids can be replaced after creation, by the local save in onResponse or by fields in
     * the set and template API results.
     */
    public String contestId;
    public String themeId;
    private String templateId;
    private String title;
    private String comment;
    private String tags;
    /**
     * Passed to every EditorTemplateItem built in putItemsByJsonArray, so items know whether they
     * came from local data.
     */
    private boolean useLocalData;
    private Item item;

    /**
     * Maps a two-character top category id to the layout holding its sub-category buttons. Ids not
     * in the map return null.
     */
    private HashMap<String, Integer> subCategoryButtonLayoutIdList = new HashMap<>();
    /**
     * Analytics attributes shared by several events. The convert dialog adds an "answer" key,
     * which then stays in the map for later events that pass attrs.
     */
    private HashMap<String, String> attrs = new HashMap<>();

    private EditorLocalDataController editorLocalDataController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_template);
        // Views must be bound before anything below touches canvasLayout or the category layouts.
        ButterKnife.bind(this);

        userSession = new UserSession(getApplicationContext());

        // The canvas must exist before CheckPremiumTask is started, because onResponse writes into
        // canvasView.query.
        canvasView = new EditorTemplateCanvasView(this);
        canvasView.activity = this;
        canvasLayout.addView(canvasView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initCategoryButtons();

        editorLocalDataController = new EditorLocalDataController(this);

        // Any of these extras may be null. onResponse uses setId and templateId to choose the
        // loading path.
        setId = getIntent().getStringExtra("set_id");
        templateId = getIntent().getStringExtra("template_id");
        contestId = getIntent().getStringExtra("contest_id");
        themeId = getIntent().getStringExtra("theme_id");
        useLocalData = getIntent().getBooleanExtra("use_local_data", false);
        from = getIntent().getStringExtra("from");
        item = (Item) getIntent().getSerializableExtra("item");
        tags = getIntent().getStringExtra("tags");

        // Only shows a notice. The layout is not changed for landscape.
        boolean isLandscape = this.getIntent().getBooleanExtra("IS_LANDSCAPE", false);
        if (isLandscape) {
            Toast.makeText(this, R.string.landscape_alert, Toast.LENGTH_SHORT).show();
        }

        // The "editor_lp" entry point hides the centre menu and also limits the back dialog to
        // exit or cancel.
        if (!TextUtils.isEmpty(from) && from.equals("editor_lp")) {
            centerMenuLayout.setVisibility(View.INVISIBLE);
        }

        // The page-view event carries only the ids that were supplied.
        if (templateId != null) {
            attrs.put("template_id", templateId);
        }
        if (themeId != null) {
            attrs.put("theme_id", themeId);
        }

        Logger.publishPv("/editor/edit/template/", userSession.getUserId(), attrs);

        // Canvas content is not loaded here. It waits for the premium result delivered to
        // onResponse.
        CheckPremiumTask task = new CheckPremiumTask(userSession, this);
        task.execute();
    }

    @Override
    public void onResponse(boolean isPremium) {
        // The premium flag is set on the query before any items are loaded, so later searches use
        // it.
        canvasView.query.isPremium = isPremium;

        // Local data is used only when the caller asked for it and the controller actually has
        // template data. In every other case the saved data is deleted so a stale draft is not
        // restored later.
        if (useLocalData && editorLocalDataController.hasTemplateLocalData()) {
            // Restored values replace whatever came from the intent. Title and comment are not
            // part of the local save and keep their intent values.
            setId = editorLocalDataController.setId;
            contestId = editorLocalDataController.contestId;
            templateId = editorLocalDataController.templateId;
            themeId = editorLocalDataController.themeId;
            tags = editorLocalDataController.tags;

            // If the saved layout string does not parse, the error is only printed and the canvas
            // stays empty.
            try {
                JSONArray layouts = new JSONArray(editorLocalDataController.templateLayouts);
                putItemsByJsonArray(layouts);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            editorLocalDataController.deleteLocalData();
            // A set id takes precedence over a template id. When both are null, nothing is loaded.
            if (setId != null) {
                UpdateCanvasWithSetTask task = new UpdateCanvasWithSetTask(this);
                // If the executor rejects the task, a fresh task is tried once more. A failure on
                // that second try is only printed.
                try {
                    task.execute();
                } catch (RejectedExecutionException e) {
                    try {
                        new UpdateCanvasWithSetTask(this).execute();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if(templateId != null) {
                UpdateCanvasWithTemplateTask task = new UpdateCanvasWithTemplateTask(this);
                task.execute();
            }
        }
        // Runs right away, before either async task has returned. Items from those tasks arrive
        // later through putItemsByJsonArray.
        canvasView.invalidate();
    }

    @Override
    protected void onDestroy() {

        // Clears the canvas and drops references so the activity's data can be released, then runs
        // the shared destroy actions before the framework teardown.
        setId = null;
        contestId = null;
        themeId = null;
        templateId = null;
        title = null;
        comment = null;
        tags = null;
        canvasView.clear();
        canvasView = null;
        canvasLayout = null;
        attrs.clear();
        attrs = null;
        userSession = null;
        editorLocalDataController = null;

        CommonActions.commonActionAtDestroy(this);

        super.onDestroy();

    }

    /**
     * Fetches the set at "sets/<setId>/" in the background. Then, on the main thread, it copies
     * any non-null title, comment, contest_id, theme_id and tags from the first result and builds
     * canvas items from its layouts. It holds the activity only weakly, so a pending request does
     * not keep a finished activity alive.
     */
    private static class UpdateCanvasWithSetTask extends AsyncTask<Void, Void, ApiRequest> {
        private WeakReference<EditorTemplateActivity> parent;

        private UpdateCanvasWithSetTask(EditorTemplateActivity parent) {
            this.parent = new WeakReference<>(parent);
        }
        @Override
        protected ApiRequest doInBackground(Void... v) {
            ApiRequest apiRequest = new ApiRequest();
            // The set id is read through the weak reference on the background thread, at the
            // moment the request is built.
            apiRequest.setPath(String.format("sets/%s/", parent.get().setId));
            apiRequest.setParam("from_app", "1");
            apiRequest.execute();

            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            try {
                // Only the first element of "results" is used. Any missing key or parse error
                // falls into the catch below.
                JSONObject set = apiRequest.getJSONResponse().getJSONArray("results").getJSONObject(0);
                if (!set.isNull("title")) {
                    parent.get().title = set.getString("title");
                }
                if (!set.isNull("comment")) {
                    parent.get().comment = set.getString("comment");
                }
                if (!set.isNull("contest_id")) {
                    parent.get().contestId = set.getString("contest_id");
                }
                if (!set.isNull("theme_id")) {
                    parent.get().themeId = set.getString("theme_id");
                }
                if (!set.isNull("tags")) {
                    parent.get().tags = set.getString("tags");
                }

                // "layouts" is read after the metadata, so if it is missing the copied title, tags
                // and ids remain while no items are added.
                JSONArray layouts = set.getJSONArray("layouts");
                parent.get().putItemsByJsonArray(layouts);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the template at "template/<templateId>/". Unlike the set path, it also places the
     * item passed in the intent into a placeholder after building the layout.
     */
    private static class UpdateCanvasWithTemplateTask extends AsyncTask<Void, Void, ApiRequest> {
        private WeakReference<EditorTemplateActivity> parent;

        private UpdateCanvasWithTemplateTask(EditorTemplateActivity parent) {
            this.parent = new WeakReference<>(parent);
        }
        @Override
        protected ApiRequest doInBackground(Void... v) {
            ApiRequest apiRequest = null;
            try {
                apiRequest = new ApiRequest();
                apiRequest.setPath(String.format("template/%s/", parent.get().templateId));
                apiRequest.execute();
            } catch (Exception e) {
                // A null result marks a failed request, and onPostExecute turns it into an
                // exception so both failure kinds end in the same catch.
                apiRequest = null;
            }
            return apiRequest;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            try {
                if (apiRequest == null) throw new Exception();

                JSONObject template = apiRequest.getJSONResponse().getJSONArray("results").getJSONObject(0);
                // contest_id is the only metadata taken from a template.
                if (!template.isNull("contest_id")) {
                    parent.get().contestId = template.getString("contest_id");
                }
                JSONArray layouts = template.getJSONArray("layouts");
                parent.get().putItemsByJsonArray(layouts);
                // The canvas is run after the items are added and before the intent item is
                // placed, so that placement works against the loaded placeholders.
                parent.get().canvasView.run();
                parent.get().putItemToCanvas();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Thirteen top categories, "10" through "22", each with its own row of sub-category buttons.
     */
    private void initCategoryButtons() {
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

    public void onClickCategoryButton(View v) {
        // The button's tag holds its category id. The previous id is read before the query is
        // overwritten so both can be compared below.
        String categoryId = (String)v.getTag();
        String prevCategoryId = canvasView.query.categoryId;

        canvasView.query.categoryId = categoryId;
        changeCategoryButtonStatus(categoryId, prevCategoryId);
        showItemSearchView(categoryId, prevCategoryId);

        System.gc();
    }

    /**
     * Same flow as a category button, except the caller is responsible for the query's category
     * id.
     */
    public void onClickPlaceHolder(@Nullable String categoryId, @Nullable String prevCategoryId) {
        changeCategoryButtonStatus(categoryId, prevCategoryId);
        showItemSearchView(categoryId, prevCategoryId);
    }

    public void showItemSearchView(@Nullable String categoryId, @Nullable String prevCategoryId) {
        // "98" works as a back action inside the search panel, so it does nothing while the panel
        // is closed.
        if (categoryId != null && categoryId.equals("98") && itemSearchLayout.getVisibility() == View.GONE) {
            return;
        }

        // A new fragment carries a snapshot of the current query, but it is installed only when
        // the category actually changed. Otherwise the fragment already shown is kept.
        EditorItemSearchFragment fragment = new EditorItemSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ITEM_SEARCH_QUERY", canvasView.query);
        fragment.setArguments(bundle);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (prevCategoryId == null || !prevCategoryId.equals(categoryId)) {
            fragmentTransaction.replace(R.id.item_search, fragment, "editor_item_search_fragment");
            fragmentTransaction.commit();
            // Completes the replacement right away, so a later lookup by the
            // "editor_item_search_fragment" tag finds the new fragment.
            fragmentManager.executePendingTransactions();
        }

        // The mask over the category buttons is hidden while searching, and
        // resetCategorySelectState shows it again.
        categoryButtonsLayoutMask.setVisibility(View.GONE);

        showItemSearchLayout();
    }

    /**
     * Animates only on a real change, so repeated calls do not restart the fade-in.
     */
    public void showItemSearchLayout() {
        if (itemSearchLayout.getVisibility() != View.VISIBLE) {
            itemSearchLayout.setVisibility(View.VISIBLE);
            Util.startAnimation(this, itemSearchLayout, R.anim.editor_item_search_fadein);
        }
    }

    /**
     * Returns false when the panel was already closed, which tells onBackPressed to show the exit
     * dialog instead.
     */
    public boolean hideItemSearchLayout() {
        boolean result = true;

        if (itemSearchLayout.getVisibility() == View.GONE) {
            result = false;
        } else {
            // The fragment's scroll position is reset only when the bottom category bar was
            // hidden, and the bar is then shown again before the panel fades out.
            if (scrollView.getVisibility() == View.GONE) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                EditorItemSearchFragment fragment = (EditorItemSearchFragment)fragmentManager
                        .findFragmentByTag("editor_item_search_fragment");
                fragment.resetScrollState();
            }
            showEditorCategory();
            itemSearchLayout.setVisibility(View.GONE);
            Util.startAnimation(this, itemSearchLayout, R.anim.editor_item_search_fadeout);
        }

        return result;
    }

    /**
     * Undoes the button state set by changeCategoryButtonStatus and restores the mask. For a
     * five-character id such as one starting "12", it clears and hides row "12" and shows the
     * default row. A two-character id other than "98" or "99" does the same with the id itself.
     * Any other id ("0", "98", "99") only clears the default row's selection.
     */
    public void resetCategorySelectState(EditorItemSearchQuery itemSearchQuery) {
        categoryButtonsLayoutMask.setVisibility(View.VISIBLE);

        String categoryId = itemSearchQuery.categoryId;
        if (categoryId.length() == 5) {
            String subCategoryId = categoryId.substring(0, 2);
            unSelectCategoryButtons(subCategoryId);
            categoryDefaultButtonsLayout.setVisibility(View.VISIBLE);
            Integer layoutId = subCategoryButtonLayoutIdList.get(subCategoryId);
            View categoryButtons = categoryButtonsLayout.findViewById(layoutId);
            categoryButtons.setVisibility(View.GONE);
        } else if (categoryId.length() == 2 && !categoryId.equals("99") && !categoryId.equals("98")) {
            unSelectCategoryButtons();
            categoryDefaultButtonsLayout.setVisibility(View.VISIBLE);
            Integer layoutId = subCategoryButtonLayoutIdList.get(categoryId);
            View categoryButtons = categoryButtonsLayout.findViewById(layoutId);
            categoryButtons.setVisibility(View.GONE);
        } else {
            unSelectCategoryButtons();
        }
    }

    @Override
    public void putItemToCanvasFromItemSearch(EditorItemSearchQuery itemSearchQuery, ItemListData itemListData) {
        resetCategorySelectState(itemSearchQuery);
        hideItemSearchLayout();

        canvasView.query = itemSearchQuery;

        if (itemListData != null && canvasView.targetItem != null) {
            canvasView.targetItem.setItemId(itemListData.itemId);
            showItemDetail(itemListData.itemId);
            detectEnableButton();
        }
    }

    public void showSnackBar(String msg) {
        Snackbar snackbar = Snackbar.make(baseLayout, msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public void showEditorCategory() {
        if (scrollView.getVisibility() != View.VISIBLE) {
            // Visibility is set only when the animation ends, so until then getVisibility still
            // reports the bar as not visible.
            Util.startAnimation(this, scrollView, R.anim.bottom_button_enter, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public void hideEditorCategory() {
        // Hiding sets GONE immediately and then plays the exit animation.
        if (scrollView.getVisibility() != View.GONE) {
            scrollView.setVisibility(View.GONE);
            Util.startAnimation(this, scrollView, R.anim.bottom_button_exit);
        }
    }

    /**
     * Chooses the button state from the shape of the id. A two-character top category shows its
     * sub-row and scrolls the bar to the start. A five-character id shows its prefix's sub-row and
     * selects its own button. "0" selects "all", "99" selects history, and "98" goes back to the
     * default row. The generic category event is logged for every non-null id, after any specific
     * event.
     */
    private void changeCategoryButtonStatus(@Nullable String categoryId, @Nullable String prevCategoryId) {
        if (categoryId != null) {
            if (categoryId.length() == 2
                    && !categoryId.equals("98")
                    && !categoryId.equals("99")) {
                categoryDefaultButtonsLayout.setVisibility(View.GONE);

                unSelectCategoryButtons();

                Integer layoutId = subCategoryButtonLayoutIdList.get(categoryId);
                View categoryButtons = findViewById(layoutId);
                if (categoryButtons != null) {
                    categoryButtons.setVisibility(View.VISIBLE);
                    // Posted so the scroll runs after the newly shown row has been laid out.
                    scrollView.post(() -> scrollView.scrollTo(0,0));
                }
            } else if (categoryId.length() == 5) {
                categoryDefaultButtonsLayout.setVisibility(View.GONE);

                unSelectCategoryButtons(categoryId.substring(0,2));

                Integer layoutId = subCategoryButtonLayoutIdList.get(categoryId.substring(0,2));
                View categoryButtons = findViewById(layoutId);
                if (categoryButtons != null) {
                    categoryButtons.setVisibility(View.VISIBLE);
                }

                // Sub-category buttons are found by tag, using the full five-character id.
                View view = categoryButtonsLayout.findViewWithTag(categoryId);
                if (view != null) {
                    view.setSelected(true);
                }
            } else if (categoryId.equals("0")) {
                // すべて
                unSelectCategoryButtons();
                View view = categoryButtonsLayout.findViewWithTag(categoryId);
                view.setSelected(true);

                Logger.publishEvent("/editor/item_search/tap/all/start/", userSession.getUserId());
            } else if (categoryId.equals("98") && prevCategoryId != null) {
                // Going back from, for example, "12345": the prefix "12" has its sub-row cleared
                // and hidden, its top button is reselected, and query.categoryId becomes "12". A
                // previous id shorter than two characters, such as "0", instead hides every
                // visible sub-row and is written back unchanged.
                if (prevCategoryId.length() >= 2) {
                    prevCategoryId = prevCategoryId.substring(0, 2);


                    unSelectCategoryButtons(prevCategoryId);

                    Integer layoutId = subCategoryButtonLayoutIdList.get(prevCategoryId);
                    View subCategoryLayout = categoryButtonsLayout.findViewById(layoutId);
                    subCategoryLayout.setVisibility(View.GONE);

                    View categoryButton = categoryButtonsLayout.findViewWithTag(prevCategoryId);
                    categoryButton.setSelected(true);
                } else {
                    for (String key : subCategoryButtonLayoutIdList.keySet()) {
                        Integer layoutId = subCategoryButtonLayoutIdList.get(key);
                        View subCategoryLayout = categoryButtonsLayout.findViewById(layoutId);
                        if (subCategoryLayout.getVisibility() == View.VISIBLE) {
                            subCategoryLayout.setVisibility(View.GONE);
                        }
                    }
                }

                categoryDefaultButtonsLayout.setVisibility(View.VISIBLE);
                categoryId = prevCategoryId;
                canvasView.query.categoryId = categoryId;
            } else if (categoryId.equals("99")) {
                unSelectCategoryButtons();
                View view = categoryButtonsLayout.findViewWithTag(categoryId);
                view.setSelected(true);

                Logger.publishEvent("/editor/item_search/tap/history/start/", userSession.getUserId());
            }

            Logger.publishEvent("/editor/item_search/tap/category/start/", userSession.getUserId());
        }
    }

    /**
     * Uses only the first two characters, so it accepts either a top or a sub-category id but
     * needs at least two characters.
     */
    private void unSelectCategoryButtons(String categoryIdString) {
        String categoryId = categoryIdString.substring(0,2);
        Integer layoutId = subCategoryButtonLayoutIdList.get(categoryId);
        if (categoryButtonsLayout != null) {
            LinearLayout categoryButtons = (LinearLayout)categoryButtonsLayout.findViewById(layoutId);
            unSelectCategoryButtons(categoryButtons);
        }
    }

    private void unSelectCategoryButtons() {
        unSelectCategoryButtons(categoryDefaultButtonsLayout);
    }

    /**
     * Clears the selected flag on direct children only.
     */
    private void unSelectCategoryButtons(LinearLayout categoryButtons) {
        for (int i = 0; i < categoryButtons.getChildCount(); i++) {
            View view = categoryButtons.getChildAt(i);
            view.setSelected(false);
        }
    }

    /**
     * Places the item passed in the intent into a placeholder and records it in the history. Any
     * failure is printed and does not stop loading.
     */
    private void putItemToCanvas() {
        try {
            if (item != null) {
                canvasView.setItemToPlaceholder(item);
                ItemHistoryManager itemHistoryManager = new ItemHistoryManager(getApplicationContext());
                itemHistoryManager.putHistory(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds items to the canvas in ascending "index" order. For example, layouts with indices 3, 1,
     * 2 are added as 1, 2, 3. Items are appended, not replaced. A parse error partway through the
     * array keeps the entries read so far.
     */
    private void putItemsByJsonArray(JSONArray layouts) {
        ArrayList<JSONObject> list = new ArrayList<>();
        try {
            for (int i = 0; i < layouts.length(); i++) {
                JSONObject layout = (JSONObject)layouts.get(i);
                list.add(layout);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Collections.sort(list, (t1, t2) -> {
            int i1 = 0;
            try {
                // An entry without "index" compares as equal to its neighbour, so it keeps its
                // position relative to them in the stable sort.
                i1 = t1.getInt("index") - t2.getInt("index");
            } catch (JSONException e) {
            }
            return i1;
        });

        for (int i = 0; i < list.size(); i++) {
            JSONObject layout = list.get(i);
            EditorTemplateItem item = new EditorTemplateItem(this, layout, useLocalData);
            canvasView.items.add(item);
        }
        detectEnableButton();
    }

    public void onClickNextButton(View view) {
        // Nothing happens unless every placeholder has an item and a loaded bitmap, because
        // serialization reads bitmap sizes.
        if (checkCanvasStatus()) {
            // An existing set goes straight to publish. A new one is first saved as a draft so the
            // server assigns a set id.
            if (setId != null) {
                intentToPublish();
            } else {
                loadingMask.setVisibility(View.VISIBLE);
                // The loading mask covers the screen while the draft request runs, and the
                // callback removes it whether or not the request succeeds.
                EditorTasks.postSetDraftTask(userSession, new EditorTasks.EditorPostData(setId, null, templateId, contestId, themeId, title, comment, tags, getLayoutJsonStringForPost()), (response) -> {
                    loadingMask.setVisibility(View.GONE);
                    if (response.isSuccess()) {
                        editorLocalDataController.deleteLocalData();
                        if (setId == null) setId = response.getSetId();

                        // Evicts cached images for the set in three variants, plus the in-memory
                        // set entry, so the publish screen shows the updated set.
                        RequestQueue requestQueue = VolleyWrapper.newRequestQueue(this);
                        requestQueue.getCache().remove(Util.getSetsImageUrl(setId, "_org.webp"));
                        requestQueue.getCache().remove(Util.getSetsImageUrl(setId, "_org.jpg"));
                        requestQueue.getCache().remove(Util.getSetsImageUrl(setId, "_m.jpg"));
                        MemCache.removeSet(setId);

                        intentToPublish();
                    } else {
                        String message = response.getMessage();
                        // Falls back to a generic message when the server gives none.
                        if (message == null) {
                            message = getResources().getString(R.string.unknown_message);
                        }
                        showSnackBar(message);
                    }
                });
            }
        }
    }

    public void onClickSuspendButton(View view) {
        // Request code 1003: on success the returned set id is kept and local data deleted, while
        // the editor stays open.
        draft(1003);
        publishEvent("/editor/menu/tap/draft/template/", attrs);
    }

    public void onClickBackButton(View view) {
        showBackKeyDialog();
    }

    public void onClickRemoveButton(View view) {
        canvasView.removeTargetItem();
        hideItemDetail();
        detectEnableButton();
    }

    public void onClickConvertButton(View view) {
        showConvertDialog();
    }

    /**
     * Opens the draft-posting screen with the current ids and the post-format layout. It needs
     * every bitmap loaded, because getLayoutJsonStringForPost reads their sizes. The request code
     * chooses what onActivityResult does when it returns.
     */
    private void draft(int activityKey) {
        if (isAllItemImageLoaded()) {
            Intent intent = new Intent(getApplicationContext(), EditorPostSetActivity.class);
            intent.putExtra("set_id", setId);
            intent.putExtra("template_id", templateId);
            intent.putExtra("contest_id", contestId);
            intent.putExtra("theme_id", themeId);
            intent.putExtra("title", title);
            intent.putExtra("comment", comment);
            intent.putExtra("tags", tags);
            intent.putExtra("layout_json_string", getLayoutJsonStringForPost());
            intent.putExtra("is_draft", true);

            startActivityForResult(intent, activityKey);
        } else {
            showErrorMessage(getString(R.string.alert_title_editor_loading_image), getString(R.string.editor_error_item_loading));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                setId = data.getStringExtra("set_id");
            }
        } else if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                editorLocalDataController.deleteLocalData();
                finish();
            }
        } else if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                setId = data.getStringExtra("set_id");
                editorLocalDataController.deleteLocalData();
            }
        }
    }

    /**
     * Saves the template-format layout and the ids. onResponse reads these same fields back when
     * the activity is started with use_local_data. If serialization fails, templateLayouts is
     * saved as null.
     */
    public void saveLocalData() {
        editorLocalDataController.templateLayouts = getLayoutJsonStringForLocal();
        editorLocalDataController.templateId = templateId;
        editorLocalDataController.setId = setId;
        editorLocalDataController.contestId = contestId;
        editorLocalDataController.themeId = themeId;
        editorLocalDataController.tags = tags;
        editorLocalDataController.save();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search panel and resets the buttons against the canvas query.
        // Only when the panel is already closed does it ask how to exit.
        if (hideItemSearchLayout()) {
            resetCategorySelectState(canvasView.query);
        } else {
            showBackKeyDialog();
        }
    }

    /**
     * Stops at the first bad item and shows a single alert. An empty placeholder (id null, "0" or
     * "") is reported before a missing bitmap on the same item. An empty canvas passes.
     */
    private boolean checkCanvasStatus() {
        boolean result = true;

        for (EditorTemplateItem item : canvasView.items) {
            if (item.itemId == null || item.itemId.equals("0") || item.itemId.equals("")) {
                showErrorMessage(getString(R.string.alert_title_editor_set_not_publish), getString(R.string.editor_template_empty_placeholder_error));
                result = false;
                break;
            } else if (item.bitmap == null) {
                showErrorMessage(getString(R.string.alert_title_editor_loading_image), getString(R.string.editor_error_item_loading));
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Optional extras are added only when set. item_ids is the comma-joined item id of every
     * canvas item, in canvas order.
     */
    private void intentToPublish() {
        Intent intent = new Intent(this, EditorPublishActivity.class);
        intent.putExtra("layout", getLayoutJsonStringForPost());
        intent.putExtra("item_ids", getItemIdListString());
        if (setId != null) { intent.putExtra("set_id", setId); }
        if (contestId != null) { intent.putExtra("contest_id", contestId); }
        if (themeId != null) { intent.putExtra("theme_id", themeId); }
        if (templateId != null) { intent.putExtra("template_id", templateId); }
        if (comment != null) { intent.putExtra("comment", comment); }
        if (tags != null) { intent.putExtra("tags", tags); }
        if (title != null) { intent.putExtra("title", title); }
        if (from != null) { intent.putExtra("from", from); }
        startActivity(intent);

        publishEvent("/tap/editor/menu/publish/template/");
    }

    /**
     * Logs the tap, then requires a valid canvas. The "editorConvertDialogKey" preference defaults
     * to true. Ticking the skip box before pressing either button turns it off, so later
     * conversions run without asking. Only "yes" converts.
     */
    private void showConvertDialog() {
        Logger.publishEvent("/editor/menu/tap/convert/", userSession.getUserId(), attrs);

        if (checkCanvasStatus()) {
            boolean isShowDialog = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("editorConvertDialogKey", true);
            if (!isShowDialog) {
                executeConvert();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                View skipLayout = LayoutInflater.from(this).inflate(R.layout.editor_convert_dialog, null);
                CheckBox skipCheckBox = (CheckBox)skipLayout.findViewById(R.id.skip);
                alertDialogBuilder.setView(skipLayout);
                alertDialogBuilder.setTitle(getString(R.string.editor_convert_confirm_popup_title));
                alertDialogBuilder.setPositiveButton(getString(R.string.editor_convert_confirm_positive), (dialog, which) -> {
                    if (skipCheckBox.isChecked()) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("editorConvertDialogKey", false);
                        editor.apply();
                    }
                    attrs.put("answer", "yes");
                    publishEvent("/editor/convert/confirm/tap/", attrs);
                    executeConvert();
                });
                alertDialogBuilder.setNegativeButton(getString(R.string.editor_convert_confirm_negative), (dialog, which) -> {
                    if (skipCheckBox.isChecked()) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("editorConvertDialogKey", false);
                        editor.apply();
                    }
                    attrs.put("answer", "no");
                    publishEvent("/editor/convert/confirm/tap/", attrs);
                });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        }
    }

    public void showBackKeyDialog() {
        String[] str_items;
        DialogInterface.OnClickListener listener;

        // The "editor_lp" entry point offers exit or cancel, without a draft option.
        if (!TextUtils.isEmpty(from) && from.equals("editor_lp")) {
            str_items = new String[] {
                    getString(R.string.editor_publish_menu_exit),
                    getString(R.string.cancel)
            };
            listener = (dialog, which) -> {
                switch (which) {
                    case 0:
                        publishEvent("/tap/editor/back/exit/template/");
                        finish();
                        break;
                    default:
                        publishEvent("/tap/editor/back/cancel/template/");
                        break;
                }
            };
        } else {
            str_items = new String[] {
                    getString(R.string.editor_publish_menu_draft_exit),
                    getString(R.string.editor_publish_menu_no_save_exit),
                    getString(R.string.cancel)
            };

            // The choices map by position: 0 saves a draft (request 1002), 1 deletes local data
            // and closes, and anything else counts as cancel.
            listener = (dialog, which) -> {
                switch (which) {
                    case 0:
                        draft(1002);
                        publishEvent("/tap/editor/back/draft/template/");
                        break;
                    case 1:
                        editorLocalDataController.deleteLocalData();
                        publishEvent("/tap/editor/back/exit/template/");
                        finish();
                        break;
                    default:
                        publishEvent("/tap/editor/back/cancel/template/");
                        break;
                }
            };
        }

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.editor_finish_title))
                .setItems(str_items, listener)
                .show();

        // Logged when the dialog opens, before any choice is made.
        publishEvent("/tap/editor/back/template/");
    }

    private void publishEvent(String eventName) {
        Logger.publishEvent(eventName, userSession.getUserId());
    }

    private void publishEvent(String eventName, HashMap<String, String> attrs) {
        Logger.publishEvent(eventName, userSession.getUserId(), attrs);
    }

    /**
     * Returns the six affine terms in the order scale X, skew Y, skew X, scale Y, translate X,
     * translate Y, the a-to-f order of a 2D affine matrix. Locale.JAPAN keeps "." as the decimal
     * separator, so the numbers stay valid JSON.
     */
    private String getMatrixJson(EditorTemplateItem templateItem) {
        float[] values = new float[9];
        Matrix matrix = templateItem.getMatrix();
        matrix.getValues(values);
        return String.format(Locale.JAPAN, "[%f, %f, %f, %f, %f, %f]", values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y], values[Matrix.MSKEW_X], values[Matrix.MSCALE_Y], values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /**
     * Writes the layout in the free editor's format. Each bitmap is centred inside its placeholder
     * box, and its absolute position is written. For example, a box 300 wide at left 50 holding a
     * 200-wide bitmap gives left = 50 + (300 - 200) / 2 = 100. Width and height are the bitmap's
     * pixel size. Any exception, such as a missing bitmap, skips the save entirely.
     */
    private void insertLayoutJsonStringToFreeEditorLocal() {
        try {
            List<String> jsonList = new ArrayList<>();

            String layoutString = "";
            int index = 1;
            for (EditorTemplateItem item : canvasView.items) {
                String matrixJson = getMatrixJson(item);
                float left = ((float)item.width - (float)item.bitmap.getWidth()) / 2;
                float top = ((float)item.height - (float)item.bitmap.getHeight()) / 2;
                // The id is inserted without quotes, so it appears in the JSON as a bare value.
                String itemId = item.itemId == null ? "0" : item.itemId;
                String subCategoryId = "0";
                String categoryId = "0";

                // Category fields are filled only when both the id and the label exist. For
                // example, "12345" gives category_id1 "12" and category_id2 "12345", and a
                // two-character id gives itself and "".
                if (item.categoryId != null && item.categoryLabel != null) {
                    if (item.categoryId.length() == 2) {
                        subCategoryId = item.categoryId;
                        categoryId = "";
                    } else if (item.categoryId.length() == 5) {
                        subCategoryId = item.categoryId.substring(0,2);
                        categoryId = item.categoryId;
                    }
                }

                layoutString = String.format(Locale.JAPAN, "{\"id\":%s,\"trs\":%d,\"matrix\":%s,\"width\":%d,\"height\":%d,\"left\":%f,\"top\":%f,\"index\":%d,\"category_id1\":\"%s\", \"category_id2\":\"%s\"}",
                        itemId, 1, matrixJson, item.bitmap.getWidth(), item.bitmap.getHeight(), left + item.getLeft(), top + item.getTop(), index, subCategoryId, categoryId);

                jsonList.add(layoutString);

                index += 1;
            }

            editorLocalDataController.layouts = "[" + Util.joinString(jsonList, ",") + "]";
            // Clearing the template layout means local data now describes a free-editor set, not a
            // template.
            editorLocalDataController.templateLayouts = null;
            if (setId != null) editorLocalDataController.setId = setId;
            if (themeId != null) editorLocalDataController.themeId = themeId;
            if (tags != null) editorLocalDataController.tags = tags;
            editorLocalDataController.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void executeConvert() {
        // Sets tied to a contest (id non-null and not "0") cannot be converted, so an alert is
        // shown instead.
        if (contestId != null && !contestId.equals("0")) {
            Intent intent = AlertActivity.createIntent(this, getString(R.string.alert_title_editor_set_not_adjust_layout), getString(R.string.editor_convert_contest_error));
            startActivity(intent);
        } else {
            // The layout must be saved before EditorActivity starts, because it loads from local
            // data. This activity then finishes, so the user does not return to the template.
            insertLayoutJsonStringToFreeEditorLocal();

            Intent intent = new Intent(this, EditorActivity.class);
            intent.putExtra("use_local_data", true);
            intent.putExtra("from", "convert");
            intent.putExtra("title", title);
            intent.putExtra("comment", comment);
            intent.putExtra("tags", tags);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Local format: position and size are the placeholder box's, and inner_item holds the bitmap's
     * offset within the box and its pixel size. Category ids follow the same mapping as the
     * free-editor export, but here they need only a non-null id. Any exception returns null.
     */
    private String getLayoutJsonStringForLocal() {
        String result = null;
        try {
            List<String> jsonList = new ArrayList<>();

            String layoutString = "";
            int index = 1;
            for (EditorTemplateItem item : canvasView.items) {
                String matrixJson = getMatrixJson(item);
                float left = ((float)item.width - (float)item.bitmap.getWidth()) / 2;
                float top = ((float)item.height - (float)item.bitmap.getHeight()) / 2;
                String innerItem = String.format(Locale.JAPAN, "{\"left\":%f, \"top\":%f, \"width\":%d, \"height\":%d}",
                        left, top, item.bitmap.getWidth(), item.bitmap.getHeight());


                String subCategoryId = "0";
                String categoryId = "0";
                if (item.categoryId != null) {
                    if (item.categoryId.length() == 2) {
                        subCategoryId = item.categoryId;
                        categoryId = "";
                    } else if (item.categoryId.length() == 5) {
                        subCategoryId = item.categoryId.substring(0,2);
                        categoryId = item.categoryId;
                    }
                }

                String label = "";
                if (item.categoryLabel != null) {
                    label = item.categoryLabel;
                }
                String itemId = item.itemId == null ? "0" : item.itemId;
                layoutString = String.format(Locale.JAPAN, "{\"id\":%s,\"trs\":%d,\"matrix\":%s,\"width\":%f,\"height\":%f,\"left\":%f,\"top\":%f,\"index\":%d,\"type\":\"%s\",\"inner_item\":%s,\"category_id1\":\"%s\",\"category_id2\":\"%s\",\"label\":\"%s\", \"theme_item\":\"%s\"}",
                        itemId, 1, matrixJson, item.width, item.height, item.getLeft(), item.getTop(), index, item.type, innerItem, subCategoryId, categoryId, label, item.getThemeItemFlag());

                jsonList.add(layoutString);

                index += 1;
            }

            result = "[" + Util.joinString(jsonList, ",") + "]";
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Post format: a JSON object keyed by position, for example {"1":{...},"2":{...}}. Category
     * ids are written only when both the id and the label are present. For "12345" that gives
     * category_id1 "12" and category_id2 "12345". There is no catch here, so callers check bitmaps
     * before calling.
     */
    private String getLayoutJsonStringForPost() {

        List<String> jsonList = new ArrayList<>();

        String layoutString = "";
        int index = 1;
        for (EditorTemplateItem item : canvasView.items) {
            String matrixJson = getMatrixJson(item);
            float left = ((float)item.width - (float)item.bitmap.getWidth()) / 2;
            float top = ((float)item.height - (float)item.bitmap.getHeight()) / 2;
            String innerItem = String.format(Locale.JAPAN, "{\"left\":%f, \"top\":%f, \"width\":%d, \"height\":%d}",
                    left, top, item.bitmap.getWidth(), item.bitmap.getHeight());

            String categoryId = "0";
            String subCategoryId = "0";
            String label = "";
            if (item.categoryId != null && item.categoryLabel != null) {
                label = item.categoryLabel;
                if (item.categoryId.length() == 2) {
                    categoryId = item.categoryId;
                    subCategoryId = "";
                } else if (item.categoryId.length() == 5) {
                    categoryId = item.categoryId.substring(0,2);
                    subCategoryId = item.categoryId;
                }
            }
            String itemId = item.itemId == null ? "0" : item.itemId;
            layoutString = String.format(Locale.JAPAN, "\"%d\":{\"id\":%s,\"trs\":%d,\"matrix\":%s,\"width\":%f,\"height\":%f,\"left\":%f,\"top\":%f,\"index\":%d,\"type\":\"%s\",\"inner_item\":%s,\"category_id1\":\"%s\",\"category_id2\":\"%s\",\"label\":\"%s\", \"theme_item\":\"%s\"}",
                    index, itemId, 1, matrixJson, item.width, item.height, item.getLeft(), item.getTop(), index, item.type, innerItem, categoryId, subCategoryId, label, item.getThemeItemFlag());

            jsonList.add(layoutString);

            index += 1;
        }

        return "{" + Util.joinString(jsonList, ",") + "}";
    }

    /**
     * True for an empty canvas, so loading can be checked before drafting.
     */
    private boolean isAllItemImageLoaded() {
        boolean result = true;

        for (EditorTemplateItem item : canvasView.items) {
            if (item.bitmap == null) {
                result = false;
                break;
            }
        }
        return result;
    }

    private void showErrorMessage(String alertTitleString, String alertBodyString) {
        Intent intent = AlertActivity.createIntent(this, alertTitleString, alertBodyString);
        startActivity(intent);
    }

    private String getItemIdListString() {
        List<String> idList = new ArrayList<>();
        for (EditorTemplateItem item : canvasView.items) {
            idList.add(item.itemId);
        }

        return Util.joinString(idList, ",");
    }

    /**
     * The theme panel comes back only when a theme is set and its text is non-empty.
     */
    public void hideItemDetail() {
        itemDetailLayout.setVisibility(View.INVISIBLE);
        if (themeId != null) {
            TextView themeText = (TextView)themeDetailLayout.findViewById(R.id.theme_text);
            if (themeText.getText().toString().length() > 0) {
                themeDetailLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the detail panel, loads its data asynchronously for this item id, and hides the theme
     * panel while it is shown.
     */
    public void showItemDetail(String itemId) {
        itemDetailLayout.setVisibility(View.VISIBLE);
        EditorUpdateItemDetailTask task = new EditorUpdateItemDetailTask(getApplicationContext(), itemDetailLayout, itemId);
        task.execute();
        themeDetailLayout.setVisibility(View.GONE);
    }

    /**
     * The masks block the menu and convert buttons until every placeholder has an item. Bitmaps
     * are not checked here. checkCanvasStatus checks them when a button is pressed.
     */
    public void detectEnableButton() {
        if (isFillAllPlaceHolder()) {
            menuButtonMask.setVisibility(View.GONE);
            convertButtonMask.setVisibility(View.GONE);
        } else {
            menuButtonMask.setVisibility(View.VISIBLE);
            convertButtonMask.setVisibility(View.VISIBLE);
        }
    }

    private boolean isFillAllPlaceHolder() {
        boolean result = true;

        for (EditorTemplateItem item : canvasView.items) {
            // Uses the same emptiness test as checkCanvasStatus: an id that is null, "0" or "".
            if (item.itemId == null || item.itemId.equals("0") || item.itemId.equals("")) {
                result = false;
                break;
            }
        }

        return result;
    }
}
