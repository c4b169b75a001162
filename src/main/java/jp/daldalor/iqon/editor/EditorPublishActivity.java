/*
 * Shows the publish screen for a set: a square preview drawn from the layout JSON in the intent, a
 * comment field prefilled from the passed title, comment and tags, and a collapsible list of the
 * items used. A background task reads item ids from that JSON, fetches each item through the API
 * with a disc cache, and builds the list rows. It then hands the rows to an accordion, whose click
 * handling is attached on a later global layout pass. Publishing opens the post screen for a
 * result, and a successful result opens the share screen on a cleared task.
 */
package jp.daldalor.iqon.editor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.SetsShareActivity;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.data.ItemListData;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.DiscCache;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.ui.SetsPreviewImageView;
import jp.daldalor.iqon.ui.UIAccordionList;
import jp.daldalor.iqon.ui.UIAccordionParentChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorPublishActivity extends AppCompatActivity {
    /**
     * Matches newlines, any whitespace and the full-width space, so that a comment made only of
     * those characters counts as empty.
     */
    private final Pattern pattern = Pattern.compile("[\\n\\s　]");
    @BindView(R.id.scroll_view) ScrollView scrollView;
    @BindView(R.id.comment_edit_text) EditText commentEditText;
    @BindView(R.id.publish_button) Button publishButton;
    @BindView(R.id.sets_used_items_container) LinearLayout setsUsedItemsContainer;
    @BindView(R.id.sets_preview_image_container) RelativeLayout setsPreviewImageContainer;

    /**
     * Holds one inflated row per fetched item; it is added under the header only after the
     * background task finishes.
     */
    private LinearLayout usedItemsContainer;
    private LinearLayout usedItemsHeaderView;
    private LayoutInflater inflater;
    private UIAccordionList uiAccordionList;
    /**
     * Guards the global layout listener so the accordion's click listener is attached at most
     * once, even though layout passes repeat.
     */
    private boolean isAccordionProcessed = false;

    private String setId;
    private String contestId;
    private String layoutJsonString;
    private String templateId;
    private String themeId;
    private String from;
    private UserSession userSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editor_publish);
        ButterKnife.bind(this);

        userSession = new UserSession(getApplicationContext());
        // Page view is logged before any view setup, keyed by the current user id.
        Logger.publishPv("/editor/publish/free/", userSession.getUserId());

        // ActionBarを設定
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar abs = getSupportActionBar();
        if (abs != null) {
            abs.setTitle(getString(R.string.editor_publish_title));
            abs.setDisplayHomeAsUpEnabled(true);
        }

        inflater = getLayoutInflater();

        // used item用
        usedItemsContainer = new LinearLayout(this);
        usedItemsContainer.setOrientation(LinearLayout.VERTICAL);
        usedItemsHeaderView = (LinearLayout)inflater.inflate(R.layout.editor_used_item_header, null);
        Util.updateDrawable(this, usedItemsHeaderView, R.drawable.editor_used_item_cell_background);

        // レイアウト完了後に、使用アイテムリストのクリックリスナーを一度だけ設定
        ViewTreeObserver vto = setsUsedItemsContainer.getViewTreeObserver();
        assert vto != null;
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (uiAccordionList != null) {
                    if (!isAccordionProcessed) {
                        uiAccordionList.setParentClickListener();
                        isAccordionProcessed = true;
                    }
                }
            }
        });

        // focus
        setsPreviewImageContainer.requestFocus();

        // コメント入力欄のセットアップ
        commentEditText.setHint(R.string.editor_publish_comment_hint);
        // The watcher is attached before the prefilled text is set further down, so that setText
        // also runs updatePublishButtonStatus. The direct call that follows covers the case where
        // no text is set at all.
        setPublishButtonStatusListenerEditText(commentEditText);
        updatePublishButtonStatus();

        // パラメータの取得
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The layout JSON is required here: it feeds the preview and is re-parsed by the
        // background task for item ids.
        layoutJsonString = extras.getString("layout");

        Intent settings = getIntent();
        setId = settings.getStringExtra("set_id");
        contestId = settings.getStringExtra("contest_id");
        templateId = settings.getStringExtra("template_id");
        String setTitle = settings.getStringExtra("title");
        String setComment = settings.getStringExtra("comment");
        String setTags = settings.getStringExtra("tags");
        themeId = settings.getStringExtra("theme_id");
        from = settings.getStringExtra("from");

        // プレビューのレイアウト設定のために、表示幅を計算
        DisplayMetrics metrics = Util.getDisplayMetrics(this);
        // The preview width is the screen width in pixels minus 120 dp. For example, 1080 px at
        // density 2.0 gives 1080 - 240 = 840 px, used for both width and height so the preview is
        // square.
        int margin_px = (int) (120 * metrics.density);
        int dpWidth = metrics.widthPixels - margin_px;

        // 既存レイアウトから Canvas を描画
        SetsPreviewImageView surfaceCanvasEntire = new SetsPreviewImageView(this);
        surfaceCanvasEntire.setDisplayWidth(dpWidth);
        surfaceCanvasEntire.setLayouts(layoutJsonString);

        RelativeLayout.LayoutParams prevSetsLayoutParams = new RelativeLayout.LayoutParams(dpWidth, dpWidth);
        surfaceCanvasEntire.setLayoutParams(prevSetsLayoutParams);

        // プレビューレイアウトエリアに、setsImageを配置
        setsPreviewImageContainer.addView(surfaceCanvasEntire);
        setsPreviewImageContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        commentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Scrolls to the bottom 500 ms after the field gains focus rather than
                    // immediately, so the scroll happens after the layout has had time to change.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 500);
                }
            }
        });

        // アイテム取得
        UpdateUsedItemViewTask task = new UpdateUsedItemViewTask(this);
        // Item fetching starts before the comment text is filled in; the task's onPreExecute runs
        // at once on this thread and reads layoutJsonString, which is already set above.
        task.execute();

        // コメントが渡された時
        if (setComment != null) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // The title is placed on its own first line unless the comment already starts with it.
            // For example, title "T" and comment "hello" give "T\nhello".
            if (setTitle != null && !setComment.startsWith(setTitle)) {
                sb.append(setTitle).append("\n");
            }
            sb.append(setComment);

            if (setTags != null) {
                String[] tags = setTags.split(",");

                try {
                    // Only the first tag is checked. If "#" plus that tag appears anywhere in the
                    // comment, the tags are assumed to be present and none are appended.
                    // Pattern.quote keeps tag characters literal.
                    Pattern p = Pattern.compile(Pattern.quote("#" + tags[0]));
                    Matcher m = p.matcher(setComment);

                    if (m.find()) {
                        // ハッシュタグがあるのでタグを付加しない
                    }
                    else {
                        // With tags "a,b" and comment "hello", the result is "hello #a #b ", each
                        // tag followed by a space.
                        sb.append(" ");
                        for (String tag : tags) {
                            sb.append("#").append(tag).append(" ");
                        }
                    }
                }catch(Exception e){
                    ThrowableExtension.printStackTrace(e);
                }
            }
            commentEditText.setText(sb);
        }
        else {
            // 新たに設定
            if (setTags != null) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                String[] tags = setTags.split(",");
                for (String tag : tags) {
                    sb.append("#").append(tag).append(" ");
                }
                commentEditText.setText(sb);
            }
        }

        // Always hidden keeps the keyboard closed on entry even though the comment field is
        // editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userSession = null;
        // Clears the session reference and hands view cleanup to Util once the activity is
        // destroyed.
        Util.cleanupViewFromActivity(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        // Only the toolbar's up arrow is handled, and it simply closes this screen. Other items
        // return false so they fall through.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                ret = true;
                break;
        }

        return ret;
    }

    /**
     * PublishButton ステータス変更
     * @param editText：対象Edittext
     */
    private void setPublishButtonStatusListenerEditText(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-validates after every edit, including programmatic setText calls.
                updatePublishButtonStatus();
            }
        });
    }

    /**
     * PublishButton ステータス変更
     */
    private void updatePublishButtonStatus(){
        String setComment = commentEditText.getText().toString();
        // A valid comment gives a fully opaque, clickable button. Otherwise the background alpha
        // drops to 0x3c (60 of 255) and clicks are ignored.
        if(commentValidation(setComment)) {
            publishButton.getBackground().setAlpha(0xff);
            publishButton.setClickable(true);
        } else {
            publishButton.getBackground().setAlpha(0x3c);
            publishButton.setClickable(false);
        }
        publishButton.invalidate();
    }

    /**
     * コメント validation
     * @param setComment：入力コメント文字列
     * @return ：true→OK, false→NG
     */
    private boolean commentValidation(String setComment){
        Matcher m = pattern.matcher(setComment);
        String result = m.replaceAll("");
        return (result.length() > 0);
    }

    /**
     * 公開ボタン onClick
     * @param view：対象View(button)
     */
    public void onClickPublishButton(View view) {
        // Logging runs inside its own try so that a failure while sending tracking events does not
        // stop the navigation below.
        try {
            String tapLabel = "/tap/editor/publish/";
            Logger.publishEvent(tapLabel, userSession.getUserId());

            if (from != null) {
                HashMap<String, String> attrs = new HashMap<>();
                // tracking
                if (templateId != null) {
                    attrs.put("template_id", templateId);
                }
                // A second event is logged only when the caller passed "from"; its label extends
                // the tap label with that value and it carries template_id when one exists.
                Logger.publishEvent(tapLabel + from + "/", userSession.getUserId(), attrs);
            }
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }

        Intent intent = new Intent(getApplicationContext(), EditorPostSetActivity.class);
        intent.putExtra("set_id", setId);
        intent.putExtra("contest_id", contestId);
        intent.putExtra("template_id", templateId);
        intent.putExtra("theme_id", themeId);
        // The comment is sent exactly as typed; the whitespace stripping in commentValidation is
        // used only for the check.
        intent.putExtra("comment", commentEditText.getText().toString());

        intent.putExtra("layout_json_string", layoutJsonString);

        // 下書きからの保存フラグ
        intent.putExtra("is_draft", false);

        if (from != null) {
            intent.putExtra("from", from);
        }

        // Request code 1001 is what onActivityResult matches to recognise the post screen's
        // result.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, and cancelled results, are ignored and leave this
        // screen open.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // This local set id comes from the post screen's result and shadows the field
                // passed in by the caller.
                String setId = data.getStringExtra("set_id");

                Intent intent = new Intent(this, SetsShareActivity.class);
                // The share screen starts on a new, cleared task, so the editor screens behind it
                // are removed from the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ID", setId);
                intent.putExtra("DESCRIPTION", commentEditText.getText().toString());
                intent.putExtra("CONTEST_ID", contestId);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * 使用アイテムを開いた時のイベント送信
     */
    public void publishUsedItemsOpenEvent() {
        Logger.publishEvent("/editor/publish/used_item/open/", userSession.getUserId());
    }

    /**
     * Static, and holding the activity only weakly, so the running task does not keep the activity
     * alive. Steps run in order: onPreExecute on the UI thread collects ids, doInBackground
     * fetches items off the UI thread, and onPostExecute builds the views.
     */
    private static class UpdateUsedItemViewTask extends AsyncTask<Void, Void, ArrayList<ItemListData>> {
        private WeakReference<EditorPublishActivity> reference;
        private ArrayList<String> itemIdList;

        public UpdateUsedItemViewTask(EditorPublishActivity activity) {
            this.reference = new WeakReference<>(activity);
            itemIdList = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            try {
                // The layout JSON is an object whose keys are numeric cell indexes and whose
                // values each carry an integer "id".
                JSONObject scaledatas = new JSONObject(reference.get().layoutJsonString);
                Iterator<?> keys = scaledatas.keys();
                ArrayList<Integer> cellKeys = new ArrayList<>();
                while( keys.hasNext() ){
                    String key = (String)keys.next();
                    cellKeys.add(Integer.parseInt(key));
                }
                // Sorting the parsed integers gives numeric cell order. For example, keys "10" and
                // "2" become 2, 10, whereas sorting the strings would put "10" first.
                Collections.sort(cellKeys);

                for (Integer cellKey : cellKeys) {
                    JSONObject scaledata = scaledatas.getJSONObject(cellKey.toString());
                    String itemId = String.valueOf(scaledata.getInt("id"));
                    itemIdList.add(itemId);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        protected ArrayList<ItemListData> doInBackground(Void... params) {
            ArrayList<ItemListData> itemJsonList;

            try {
                itemJsonList = new ArrayList<>();
                ApiRequest itemRequest;
                ItemListData itemListData;
                for(String itemId: itemIdList){
                    // Each request gets its own cache instance over the activity context; with
                    // ignoreCache false, a cached response can be reused instead of a network
                    // call.
                    DiscCache itemInfoCache = new DiscCache(reference.get());
                    itemRequest = new ApiRequest();
                    itemRequest.setPath("item/" + itemId + "/");
                    itemRequest.setCache(itemInfoCache);
                    itemRequest.ignoreCache = false;
                    itemRequest.execute();
                    int response_code = itemRequest.getResponseCode();
                    // Only HTTP 200 responses are used. Any other code silently skips that item,
                    // and the item's data is the first entry of the "results" array.
                    if (response_code == HttpURLConnection.HTTP_OK) {
                        JSONObject itemJsonRaw = itemRequest.getJSONResponse();
                        JSONObject itemJson = itemJsonRaw.getJSONArray("results").getJSONObject(0);
                        itemListData = new ItemListData(itemJson);

                        // アイテム情報を格納する
                        if (!itemListData.categoryId1.equals("22")) {
                            itemJsonList.add(itemListData);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in any request discards the whole list, not just the failing item,
                // and null is returned.
                itemJsonList = null;
                ThrowableExtension.printStackTrace(e);
            }

            return itemJsonList;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemListData> itemListDataArray) {
            try {
                // An empty list returns before anything is added, so the header and accordion are
                // never created and the section is not made visible. A null list throws here and
                // is caught below, with the same outcome.
                if (itemListDataArray.size() == 0) {
                    return;
                }

                int counter = 0;
                int count = itemListDataArray.size();
                for(ItemListData itemListData : itemListDataArray) {
                    counter++;

                    RelativeLayout usedItemLayout = (RelativeLayout) reference.get().inflater.inflate(R.layout.editor_used_item, null);

                    // ドローアブル設定
                    if (counter == count) {
                        Util.updateDrawable(reference.get(), usedItemLayout, R.drawable.editor_used_item_cell_background_bottom);
                    } else {
                        Util.updateDrawable(reference.get(), usedItemLayout, R.drawable.editor_used_item_cell_background_middle);
                    }

                    // パディング設定
                    DisplayMetrics metrics = reference.get().getResources().getDisplayMetrics();
                    // Padding is 9 dp on every side. For example, density 3.0 gives 27 px.
                    int paddingPix = (int) (9 * metrics.density);
                    usedItemLayout.setPadding(paddingPix, paddingPix, paddingPix, paddingPix);

                    ImageView itemThumbnail = (ImageView) usedItemLayout.findViewById(R.id.item_thumbnail);
                    TextView titleTextView = (TextView) usedItemLayout.findViewById(R.id.item_title);
                    TextView descriptionTextView = (TextView) usedItemLayout.findViewById(R.id.description);
                    TextView brandNameTextView = (TextView) usedItemLayout.findViewById(R.id.brand_name);
                    TextView priceTextView = (TextView) usedItemLayout.findViewById(R.id.price);

                    // アイテムサムネイル
                    ImageViewUpdater.updateImageView(reference.get().getApplicationContext(), itemThumbnail, Util.getItemImageUrl(itemListData.itemId, "_m.jpg"));
                    // アイテム名
                    titleTextView.setText(itemListData.title);
                    // アイテム説明
                    descriptionTextView.setText(itemListData.description);
                    // ブランド名
                    brandNameTextView.setText(itemListData.brandName);
                    // 円マーク
                    String yenMark = reference.get().getResources().getString(R.string.yen);
                    // 価格
                    if (itemListData.discountPrice != null && !itemListData.discountPrice.equals("")) {
                        String discountPrice = yenMark + itemListData.discountPrice;
                        priceTextView.setText(discountPrice);
                        priceTextView.setTextColor(ContextCompat.getColor(reference.get(), R.color.iqon));
                    } else {
                        String price = yenMark + itemListData.price;
                        priceTextView.setText(price);
                    }

                    reference.get().usedItemsContainer.addView(usedItemLayout);
                }

                // The header must be added before the rows container so it appears above it; the
                // accordion then controls the header as parent and the container as its
                // collapsible child.
                reference.get().setsUsedItemsContainer.addView(reference.get().usedItemsHeaderView);
                reference.get().setsUsedItemsContainer.addView(reference.get().usedItemsContainer);

                reference.get().uiAccordionList = new UIAccordionList(reference.get().usedItemsHeaderView, reference.get().usedItemsContainer);
                reference.get().uiAccordionList.setParentChangeListener(new UIAccordionParentChangeListener() {
                    @Override
                    public void parentOpened(View parentView) {

                    }

                    @Override
                    public void parentOpen(View parentView) {
                        // When opening starts, the arrow flips to the open image, the header takes
                        // the top-cell background to join the rows below it, and the open event is
                        // logged.
                        ImageView arrow = (ImageView) parentView.findViewById(R.id.used_item_arrow);
                        arrow.setImageResource(R.drawable.editor_used_item_arrow_open);
                        Util.updateDrawable(reference.get(), parentView, R.drawable.editor_used_item_cell_background_top);

                        // Publish画面「使用アイテム」イベント
                        reference.get().publishUsedItemsOpenEvent();
                    }

                    @Override
                    public void parentClosed(View parentView) {
                        // Only once fully closed does the header return to its standalone
                        // background; while closing, it keeps the top background and switches its
                        // arrow.
                        Util.updateDrawable(reference.get(), parentView, R.drawable.editor_used_item_cell_background);
                    }

                    @Override
                    public void parentClose(View parentView) {
                        ImageView arrow = (ImageView) parentView.findViewById(R.id.used_item_arrow);
                        arrow.setImageResource(R.drawable.editor_used_item_arrow_close);
                        Util.updateDrawable(reference.get(), parentView, R.drawable.editor_used_item_cell_background_top);
                    }
                });

                // The section is shown only after the header, rows and accordion are all in place.
                reference.get().setsUsedItemsContainer.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

        }
    }


}
