package jp.daldalor.iqon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.EditorDraftAndPublishActivity;
import jp.daldalor.iqon.editor.EditorLocalDataController;
import jp.daldalor.iqon.editor.EditorTopActivity;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Contest;

/**
 * The create menu that Home's floating button opens: create a set, the drafts and published sets,
 * the contests, and a new ask. Each entry closes the menu as it opens its screen; a tap beside the
 * menu only closes it.
 */
public class CreateDialogActivity extends AppCompatActivity {

    private static final String FROM = "home_option_menu";

    @BindView(R.id.create_dialog_menu)
    FrameLayout createDialogMenu;
    @BindView(R.id.fab_create_set_text)
    AppCompatTextView fabCreateSetText;
    @BindView(R.id.fab_create_set_icon)
    AppCompatImageView fabCreateSetIcon;
    @BindView(R.id.reveal)
    RelativeLayout revealView;

    private UserSession userSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_dialog);
        ButterKnife.bind(this);

        userSession = new UserSession(getApplicationContext());
        Logger.publishPv("/create_dialog/", userSession.getUserId());

        // A set left half-made in the editor is offered to go on with, as the editor top does.
        EditorLocalDataController editorLocalDataController = new EditorLocalDataController(this);
        if (editorLocalDataController.hasLocalData() || editorLocalDataController.hasTemplateLocalData()) {
            fabCreateSetText.setText(R.string.editor_top_continue);
        }
    }

    @OnClick(R.id.create_dialog)
    public void onClickPostDialogLayout(View v) {
        // Closes back into Home's button through the shared element, where there is one.
        supportFinishAfterTransition();
    }

    @OnClick(R.id.fab_create_set_layout)
    public void onClickSetCreate(View v) {
        Intent intent = new Intent(this, EditorTopActivity.class);
        intent.putExtra("FROM", FROM);
        intent.putExtra("IS_LANDSCAPE", Util.isLandscape(getApplicationContext()));
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.fab_create_set_draft_and_publish_layout)
    public void onClickSetCreateDraftAndPublish(View v) {
        Intent intent = new Intent(this, EditorDraftAndPublishActivity.class);
        intent.putExtra("IS_LANDSCAPE", Util.isLandscape(getApplicationContext()));
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.fab_contest_layout)
    public void onClickContest(View v) {
        Util.intentToWebViewActivity(this, Contest.getContestListWebUrl());
        finish();
    }

    @OnClick(R.id.fab_create_ask_layout)
    public void onClickAskCreate(View v) {
        startActivity(new Intent(this, AskCreateActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        userSession = null;
        super.onDestroy();
    }
}
