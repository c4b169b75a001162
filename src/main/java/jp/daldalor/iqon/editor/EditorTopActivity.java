/*
 * Shows the editor's top screen. It has an animated background, a main button and a link to drafts
 * and published sets. The main button's label and target depend on EditorLocalDataController.
 * Saved work opens EditorActivity, saved template work opens EditorTemplateActivity, and no saved
 * work opens the theme list. onResume syncs the controller before the label is chosen again.
 */
package jp.daldalor.iqon.editor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.cache.BitmapCache;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.ui.KenBurnsView;

public class EditorTopActivity extends AppCompatActivity {

    private UserSession userSession;

    @BindView(R.id.editor_top_main_text)
    TextView mainText;
    @BindView(R.id.ken_burns_effect)
    KenBurnsView kenBurnsEffect;
    @BindView(R.id.editor_top_create)
    Button create;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Background images handed to the Ken Burns view each time window focus changes.
     */
    private final int [] ids ={
            R.drawable.editor_top1,
            R.drawable.editor_top2,
            R.drawable.editor_top3};
    private EditorLocalDataController editorLocalDataController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_top);
        ButterKnife.bind(this);

        final boolean isLandscape = getIntent().getBooleanExtra("IS_LANDSCAPE", false);
        if (isLandscape) Toast.makeText(this, R.string.landscape_alert, Toast.LENGTH_SHORT).show();

        userSession = new UserSession(this);
        Logger.publishPv("/editor_top/", userSession.getUserId());
        editorLocalDataController = new EditorLocalDataController(this);
        // The label changes to "continue" here. onResume updates it again to match the current
        // local data.
        if (editorLocalDataController.hasLocalData() || editorLocalDataController.hasTemplateLocalData()) {
            create.setText(R.string.editor_top_continue);
        }

        // If the font asset cannot be loaded, the text keeps its default typeface.
        Typeface typeface = null;
        try {
            typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (typeface != null) mainText.setTypeface(typeface);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        // The translucent-status toolbar adjustment runs only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Util.changeToolbarForTranslucentStatus(getApplicationContext(), toolbar);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        kenBurnsEffect.setResourceIds(ids);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Syncs first, so that the checks below see current local data after returning from an
        // editor.
        editorLocalDataController.sync();

        if (!editorLocalDataController.hasLocalData() && !editorLocalDataController.hasTemplateLocalData()) {
            create.setText(R.string.editor_top_create);
        } else {
            create.setText(R.string.editor_top_continue);
        }
    }

    @Override
    protected void onDestroy() {
        editorLocalDataController = null;
        userSession = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            retValue = super.onOptionsItemSelected(item);
        }

        return retValue;
    }

    @OnClick(R.id.editor_top_create)
    public void OnClickCreate() {
        Intent intent;
        HashMap<String, String> attrs = new HashMap<>();
        if (editorLocalDataController.hasLocalData()) {
            attrs.put("where", "create_local");
            Logger.publishEvent("/tap/editor_top/", userSession.getUserId(), attrs);
            intent = new Intent(this, EditorActivity.class);
            intent.putExtra("use_local_data", true);
        } else if (editorLocalDataController.hasTemplateLocalData()) {
            attrs.put("where", "create_local_template");
            Logger.publishEvent("/tap/editor_top/", userSession.getUserId(), attrs);
            intent = new Intent(this, EditorTemplateActivity.class);
            intent.putExtra("use_local_data", true);
        } else {
            attrs.put("where", "create");
            Logger.publishEvent("/tap/editor_top/", userSession.getUserId(), attrs);
            intent = new Intent(this, EditorThemeListActivity.class);
        }

        // The chosen screen is started with the new-task flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Clears the bitmap cache and requests garbage collection after the next screen is
        // started.
        BitmapCache.clear();
        System.gc();
    }

    @OnClick(R.id.editor_top_draft_and_published)
    public void OnClick() {
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("where", "draft_publish");
        Logger.publishEvent("/tap/editor_top/", userSession.getUserId(), attrs);
        Intent intent = new Intent(this, EditorDraftAndPublishActivity.class);
        startActivity(intent);
    }
}
