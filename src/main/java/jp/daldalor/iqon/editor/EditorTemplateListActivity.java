/*
 * Screen where the user picks a template. onCreate stores the item, tags and theme id from the
 * intent in public fields, and hosts a staggered grid fragment that starts in popular mode. The up
 * button closes the screen, and onDestroy releases the session and views.
 */
package jp.daldalor.iqon.editor;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.api.TemplateApi;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.frgments.EditorTemplateStaggeredGridFragment;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Item;

public class EditorTemplateListActivity extends AppCompatActivity {

    public Item item;
    public String themeId;
    public String tags;
    UserSession userSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared setup runs before super.onCreate.
        CommonActions.commonActionAtFirst(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);

        userSession = new UserSession(getApplicationContext());

        // Logs a page view for this path with the current user id.
        Logger.publishPv("/editor/template/list/",userSession.getUserId());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.editor_template_choose_template));
            actionBar.setStackedBackgroundDrawable (new ColorDrawable(Color.parseColor("#ffffff")));
        }
        Intent intent = getIntent();
        // Landscape only triggers a short notice; the screen still opens.
        boolean isLandscape = intent.getBooleanExtra("IS_LANDSCAPE",false);
        if(isLandscape){
            Toast.makeText(this,R.string.landscape_alert ,Toast.LENGTH_SHORT).show();
        }
        // Absent extras leave these fields null; EditorThemeCellView.getIntent supplies TAGS and
        // THEME_ID but not ITEM.
        item = (Item) intent.getSerializableExtra("ITEM");
        tags = intent.getStringExtra("TAGS");
        themeId = intent.getStringExtra("THEME_ID");
        Bundle bundle = new Bundle();
        // The grid always starts in popular mode.
        bundle.putInt("MODE", TemplateApi.MODE_POPULAR);
        Fragment fragment = new EditorTemplateStaggeredGridFragment();
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        // Allows the commit even after state has been saved, at the risk of losing this
        // transaction on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // Up finishes this activity instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            ret = true;
        }  else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        // References are dropped and views cleaned before the framework's own teardown.
        userSession = null;
        Util.cleanupViewFromActivity(this);
        System.gc();
        super.onDestroy();
    }

}
