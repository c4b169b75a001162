/*
 * Landing screen shown before the editor. It logs a page view tagged with the caller's source,
 * shows a toast when opened in landscape, and records in default preferences that its popup flag
 * is set. Tapping the create button logs an event, opens EditorTemplateActivity with one of four
 * fixed template ids picked at random, and closes this screen. The toolbar's up button behaves
 * like back.
 */
package jp.daldalor.iqon.editor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;
import java.util.Random;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.logs.Logger;

public class EditorLPActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private HashMap<String, String> attrs = new HashMap<>();
    private UserSession userSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_lp);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // FROM is optional. When present it is sent as the from attribute with both the page view
        // and the tap event.
        String from = intent.getStringExtra("FROM");
        boolean isLandscape = intent.getBooleanExtra("IS_LANDSCAPE", false);

        if(isLandscape){
            Toast.makeText(this,R.string.landscape_alert,Toast.LENGTH_SHORT).show();
        }
        userSession = new UserSession(getApplicationContext());

        if (from != null) {
            attrs.put("from", from);
        }

        // userSession must exist before this call and before onClick, which also reads it.
        Logger.publishPv("/editor_lp/", userSession.getUserId(), attrs);

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("");
        }

        /** ポップアップのへの対応 */
        SharedPreferences isInitialOpen = PreferenceManager.getDefaultSharedPreferences(this);

        // Only the first open writes the flag; later opens find it true and skip. This screen only
        // records the flag.
        if (isInitialOpen.getBoolean("editor_lp_popup_done",false) == false) {
            SharedPreferences.Editor isInitialOpenEdit = isInitialOpen.edit();
            isInitialOpenEdit.putBoolean("editor_lp_popup_done", true);
            isInitialOpenEdit.apply();
        }
    }

    @Override
    protected void onDestroy() {
        userSession = null;
        attrs = null;
        super.onDestroy();
    }

    /** Perform action when toolbar's back button is tapped **/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toProcessed;

        int id = item.getItemId();
        // android.R.id.home is the toolbar's up arrow.
        if (id == android.R.id.home) {
            onBackPressed();
            toProcessed = true;
        } else {
            toProcessed = super.onOptionsItemSelected(item);
        }
        return toProcessed;
    }

    @OnClick(R.id.create_button)
    public void onClick() {
        Logger.publishEvent("/tap/editor_lp/create/", userSession.getUserId(), attrs);
        Intent intent = new Intent(getApplicationContext(), EditorTemplateActivity.class);
        intent.putExtra("template_id", getTemplateId());
        intent.putExtra("from", "editor_lp");
        startActivity(intent);
        // finish removes this screen, so backing out of the template editor does not return here.
        finish();
    }

    /**
     * Picks uniformly among the four ids, each with probability one quarter.
     */
    private String getTemplateId() {
        String[] templateIdList = {"1306", "1511", "1654", "1945"};
        Random rand = new Random();
        return templateIdList[rand.nextInt(templateIdList.length)];
    }
}
