/*
 * Lists templates for one contest in a staggered grid, taking the contest id from the "CONTEST_ID"
 * intent extra. onCreate logs a page view, sets up the toolbar with an up arrow, and reuses the
 * grid fragment already in the container or creates a new one, then gives it contest mode and the
 * id. Up closes the screen, and onDestroy drops the session and cleans up views.
 */
package jp.daldalor.iqon.editor;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.api.TemplateApi;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.frgments.EditorTemplateStaggeredGridFragment;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;

public class EditorContestTemplateListActivity extends AppCompatActivity {

  private UserSession userSession;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    CommonActions.commonActionAtFirst(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_container);
    userSession = new UserSession(getApplicationContext());

    // intentからContestIdを取得する
    String contestId = getIntent().getStringExtra("CONTEST_ID");
    // The page view is logged each time onCreate runs, including when the activity is recreated.
    Logger.publishPv("/editor/template/list/", userSession.getUserId());

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(getString(R.string.editor_template_choose_template));
      actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.parseColor("#ffffff")));
    }

    FragmentManager fragmentManager = getSupportFragmentManager();
    // After recreation the fragment manager restores the earlier fragment into the container, so
    // this lookup finds it. This keeps a second copy from being added on top.
    EditorTemplateStaggeredGridFragment list = (EditorTemplateStaggeredGridFragment) fragmentManager.findFragmentById(R.id.fragment_container);
    boolean isNewFragment = list == null;
    if (isNewFragment) {
      list = new EditorTemplateStaggeredGridFragment();
    }
    // Mode and contest id are set on new and restored fragments alike. A null contest id, from a
    // missing extra, is passed on unchanged.
    list.setMode(TemplateApi.MODE_CONTEST);
    list.setContestId(contestId);
    // Only a newly created fragment is added, because a restored one is already attached to the
    // container.
    if (isNewFragment) {
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.add(R.id.fragment_container, list);
      fragmentTransaction.commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // android.R.id.home is the up arrow turned on above; it simply finishes this activity.
    if (menuItem.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  public void onDestroy() {
    // Views are cleaned up and the session dropped before super.onDestroy runs.
    userSession = null;
    Util.cleanupViewFromActivity(this);
    System.gc();
    super.onDestroy();
  }

}
