/*
 * Shows one parent comment of a set as a list header with its replies below, and lets the user
 * post or delete replies. The parent comes either from intent extras or, when only a parent id is
 * given, from loading the set and then its comment list. Each of those results arrives as a bus
 * event, and events are received only while the screen is resumed. Once a parent is known,
 * initLayout builds the header, the reply adapter, the name suggestions and the input controller.
 * After that, post and delete results rebuild the reply list from the fresh comment tree carried
 * by the event, and failures open AlertActivity.
 */
package jp.daldalor.iqon;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.daldalor.iqon.adapters.SetCommentReplyAdapter;
import jp.daldalor.iqon.adapters.SetCommentSuggestAdapter;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.DeleteCommentEvent;
import jp.daldalor.iqon.events.LoadCommentEvent;
import jp.daldalor.iqon.events.PostCommentEvent;
import jp.daldalor.iqon.events.SetLoadEvent;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.models.SetComment;

public class SetsCommentReplyActivity extends AppCompatActivity {

  /**
   * Null on the feedback path until receiveSetLoadEvent stores the loaded set;
   * onClickCommentButton ignores taps while it is null.
   */
  private Set set;
  /**
   * Parent comment id as a string: compared with getCommentId() to find the parent in reloaded
   * lists, and parsed with Integer.valueOf when posting, so it must be numeric by then.
   */
  private String parentId;

  // コメント送信flag
  private boolean commentSendingFlag = false;
  // コメント一覧リストビュー
  @BindView(R.id.set_detail_comment_list) ListView commentList;
  // ヘッダー
  private View headerView;
  /**
   * Holds only the replies; the parent sits in the list header, so list position n shows adapter
   * item n-1.
   */
  private SetCommentReplyAdapter adapter;

  private UserSession userSession;
  /**
   * Page-view attributes shared by all logging here; it gets set_id once the set is known. Event
   * logs work on a copy from cloneAttrs before adding their own keys.
   */
  private HashMap<String, String> attrs;

  @BindView(R.id.position_fixed_comment_form) AutoCompleteTextView positionFixedCommentEditText;
  @BindView(R.id.loading) RelativeLayout loadingImage;
  @BindView(R.id.no_comment) TextView noCommentText;

  // 親コメントのlist上のposition
  private int parentCommentPosition;
  // keyboardを開くフラグ
  private boolean keyboardOpenFlag;

  /**
   * Created on both onCreate paths before initLayout wires views into it; set back to null in
   * onDestroy, which the delayed tasks in initLayout check.
   */
  private SetsCommentActivity.CommentInputController commentInputController;

  @BindView(R.id.toolbar) Toolbar toolbar;

  @BindString(R.string.reply) String reply;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.set_detail_comment_layout);
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(reply);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // intentから親コメントを取得
    Intent intent = getIntent();
    set = (Set) intent.getSerializableExtra("SET");
    // Defaults to 0 when the extra is missing; it is only handed back in the result intent after a
    // post or delete.
    parentCommentPosition = intent.getIntExtra("PARENT_POSITION", 0);
    // keyboardOpenFlagの取得
    keyboardOpenFlag = intent.getBooleanExtra("KEYBOARD_OPEN", false);
    // 親コメントを取得
    SetComment commentData = (SetComment) intent.getSerializableExtra("COMMENT");
    // Read on every launch but used only when no SET extra is present.
    String setId = intent.getStringExtra("SET_ID");
    // feedback経由で返信した際は親コメントIDのみ取得出来る
    String parentIdFromFeedback = intent.getStringExtra("PARENT_ID_FROM_FEEDBACK");

    userSession = new UserSession(getApplicationContext());

    attrs = new HashMap<>();
    // Two ways in. With a SET extra, the parent comment must come with the intent. Without one,
    // the set is loaded by SET_ID and the parent is looked up by PARENT_ID_FROM_FEEDBACK once the
    // comments arrive.
    if (set != null) {
      attrs.put("set_id", set.getSetId());
      Logger.publishPv("/set_comment/reply/", userSession.getUserId(), attrs);
      if (commentData == null) {
        // 親コメントが不正な場合エラーアラートを表示
        String alertTitleString = getString(R.string.alert_title_comment_not_display);
        String alertBodyString = getString(R.string.set_detail_comment_no_comment);
        // Passing true closes this screen, since without a parent comment there is nothing to
        // reply to.
        displayErrorMessage(alertTitleString, alertBodyString, true);
      } else {
        this.parentId = commentData.getCommentId();
        this.commentInputController = new SetsCommentActivity.CommentInputController(getApplicationContext());
        // ヘッダー部分を作成
        initLayout(commentData);
      }
    } else {
      this.parentId = parentIdFromFeedback;
      this.commentInputController = new SetsCommentActivity.CommentInputController(getApplicationContext());
      // ローディング開始
      loadingImage.setVisibility(View.VISIBLE);
      // The outcome is handled in receiveSetLoadEvent, which only runs while the activity is
      // registered on the bus between onResume and onPause.
      Set.find(setId, userSession);
    }
  }

  @Subscribe
  public void receiveSetLoadEvent(SetLoadEvent event) {
    // Second step of the feedback path: log the page view now that set_id is known, then request
    // the comment list, whose LoadCommentEvent goes to loadCommentList.
    if (event.isSuccess()) {
      set = event.getSet();
      attrs.put("set_id", set.getSetId());
      Logger.publishPv("/set_comment/reply/", userSession.getUserId(), attrs);
      set.loadCommentList();
    } else {
      // 親コメントが不正な場合エラーアラートを表示
      String alertTitleString = getString(R.string.alert_title_comment_not_display);
      String alertBodyString = getString(R.string.set_detail_comment_no_comment);
      displayErrorMessage(alertTitleString, alertBodyString, true);
    }
  }

  // feedback用
  @Subscribe
  public void loadCommentList (LoadCommentEvent event) {
    if (event.isSuccess()) {
      List<SetComment> comments = event.getComments();
      SetComment commentData = null;
      // Linear search of the top-level comments by id, and the first match wins. If the parent is
      // not in the list, the error alert is shown and the screen finishes.
      for (SetComment comment : comments) {
        if (comment.getCommentId().equals(parentId)) {
          commentData = comment;
          break;
        }
      }
      if (commentData == null) {
        // 親コメントが不正な場合エラーアラートを表示
        String alertTitleString = getString(R.string.alert_title_comment_not_display);
        String alertBodyString = getString(R.string.set_detail_comment_no_comment);
        displayErrorMessage(alertTitleString, alertBodyString, true);
      } else {
        // ヘッダー部分を作成
        initLayout(commentData);
      }
    } else {
      String message = event.getMessage();
      // A server message is shown as-is with no title; a null or empty one falls back to the
      // generic not-displayed alert.
      if (message == null || message.isEmpty()) {
        String alertTitleString = getString(R.string.alert_title_comment_not_display);
        String alertBodyString = getString(R.string.set_detail_comment_no_comment);
        displayErrorMessage(alertTitleString, alertBodyString, true);
      } else {
        displayErrorMessage(null, message, true);
      }
    }
  }

  // レイアウト初期化
  private void initLayout(SetComment commentData) {

    // Runs once a parent is known, from onCreate or loadCommentList; commentInputController must
    // already exist, because it is wired up further down.
    positionFixedCommentEditText.setHint(R.string.sets_comment_reply_hint);

    // ヘッダーのセットアップ
    headerView = getLayoutInflater().inflate(R.layout.set_detail_comment_child_list_header, null);
    // The header is added before setAdapter below. Its background depends on whether the parent
    // already has replies.
    commentList.addHeaderView(getHeaderView(headerView, commentData));
    commentList.setDividerHeight(0);

    // to prepare to show
    adapter = new SetCommentReplyAdapter(getApplicationContext(), 0, new ArrayList<SetComment>());
    adapter.setUserSession(userSession);
    adapter.setShowDeleteButton(true);
    adapter.setOnClickUserImageListener(new SetCommentReplyAdapter.OnClickUserImageListener() {
      @Override
      public void onClick(String userId) {
        // Copy, so the where key stays out of the shared attrs map.
        HashMap<String, String> attrs = cloneAttrs();
        attrs.put("where", "user_icon");
        Logger.publishEvent("/tap/set_comment_reply/user_icon/", userSession.getUserId(), attrs);
        IntentController intentController = new IntentController(getApplicationContext());
        intentController.intentToUserDetail(userId, "comment_reply");
      }
    });
    adapter.setOnClickDeleteButtonListener(new SetCommentReplyAdapter.OnClickDeleteButtonListener() {
      @Override
      public void onClick(String commentId) {
        // Reply ids come in as strings; a non-numeric id throws NumberFormatException here.
        alertDialogForDeleteComment(Integer.parseInt(commentId));
      }
    });
    commentList.setAdapter(adapter);

    // The controller gets the content root, the input, the list and the empty text here; its init
    // runs later, in the delayed task.
    commentInputController.setActivityRootView(getWindow().getDecorView().findViewById(android.R.id.content));
    commentInputController.setEditText(positionFixedCommentEditText);
    commentInputController.setListView(commentList);
    commentInputController.setNoCommentText(noCommentText);

    HashMap<String, String> candidateUserData = new HashMap<>();

    // Suggestions are keyed by user name, so a name used in several replies yields one entry. The
    // parent's author is put last, and its image URL wins if that name also replied. For example,
    // replies by A, B, A and a parent by C give three suggestions, A, B and C, in HashMap order.
    for (SetComment comments : commentData.getChildCommentList()) {
      candidateUserData.put(comments.getUserName(), comments.getUserProfileImageUrl());
    }
    candidateUserData.put(commentData.getUserName(), commentData.getUserProfileImageUrl());

    ArrayList<SetsCommentActivity.SuggestUserData> userData = new ArrayList<>();
    for (Map.Entry<String, String> data : candidateUserData.entrySet()) {
      userData.add(new SetsCommentActivity.SuggestUserData(data.getKey(), data.getValue()));
    }
    ArrayAdapter<SetsCommentActivity.SuggestUserData> autoCompAdapter = new SetCommentSuggestAdapter(this, 0, userData);
    positionFixedCommentEditText.setAdapter(autoCompAdapter);
    // Suggestions open after the first typed character.
    positionFixedCommentEditText.setThreshold(1);

    // ローディング開始
    loadingImage.setVisibility(View.VISIBLE);

    List<SetComment> setComments = commentData.getChildCommentList();
    updateCommentLayout(setComments);

    // キーボードの用意
    Handler handler = new Handler();
    // Waits 500 ms before init and the optional keyboard, then another 500 ms before scrolling, so
    // the list scrolls about 1 s after initLayout at the earliest. Both tasks return early once
    // onDestroy has nulled the fields they use.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (commentInputController == null) {
          return;
        }
        commentInputController.init();
        if (keyboardOpenFlag) {
          // キーボードをopenする
          positionFixedCommentEditText.requestFocus();
          InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
          im.showSoftInput(positionFixedCommentEditText, InputMethodManager.SHOW_IMPLICIT);
          // コメント欄をスクロールさせる
          Handler innerHandler = new Handler();
          innerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              if (adapter == null) {
                return;
              }
              // adapter.getCount() excludes the header, so with 3 replies this targets list
              // position 3, which is the last reply (the header is at 0).
              commentList.smoothScrollToPosition(adapter.getCount());
            }
          }, 500);
        }
      }
    }, 500);
  }

  /**
   * Appends the given replies to the adapter, and callers clear it first when rebuilding. An empty
   * list shows the no-comment text instead. Exceptions are printed and swallowed, so a failure
   * part way keeps whatever was already added.
   */
  private void updateCommentLayout(List<SetComment> SetComments) {
    try {
      if (SetComments.isEmpty()) {
        // コメントを取得出来なかった場合
        // ローディング終了
        loadingImage.setVisibility(View.GONE);
        noCommentText.setVisibility(View.VISIBLE);
      } else {
        // コメントを取得出来た場合、リストにセット
        for (SetComment SetComment : SetComments) {
          adapter.add(SetComment);
        }
        // ローディング終了
        loadingImage.setVisibility(View.GONE);
        if (noCommentText.getVisibility() == View.VISIBLE) {
          noCommentText.setVisibility(View.GONE);
        }
        commentList.requestFocus();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private HashMap<String, String> cloneAttrs() {
    // HashMap.clone makes a shallow copy, so keys that callers add do not change the shared
    // page-view attributes.
    return (HashMap<String, String>) Util.castObject(attrs.clone());
  }

  @Override
  public void onPause() {
    // Events that arrive while the activity is paused are not delivered here, including load, post
    // and delete results.
    BusHolder.get().unregister(this);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    BusHolder.get().register(this);
  }

  @Override
  protected void onDestroy() {
    // Cleared so that the delayed keyboard and scroll tasks from initLayout find null and stop.
    set = null;
    userSession = null;
    attrs = null;
    adapter = null;
    headerView = null;
    commentInputController = null;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every item is reported as handled. Only the home arrow finishes the screen, keeping any
    // result set by an earlier post or delete.
    switch (item.getItemId()) {
      default:
        break;
      case android.R.id.home:
        this.finish();
        break;
    }
    return true;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Remeasures the root height for the new configuration after layout and closes the keyboard
    // before the framework applies it.
    getWindow().getDecorView().post(new Runnable() {
      @Override
      public void run() {
        if (commentInputController != null) commentInputController.measContentRootHeight();
      }
    });
    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(positionFixedCommentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    super.onConfigurationChanged(newConfig);
    if (toolbar != null) {
      Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }
  }

  @OnClick(R.id.position_fixed_comment_button)
  public void onClickCommentButton() {
    // commentSendingFlag blocks a second send until a PostCommentEvent resets it; empty input is
    // ignored.
    if (!commentSendingFlag && positionFixedCommentEditText.getText().length() > 0) {
      // Nothing to post to while the feedback path is still loading the set.
      if (set == null) {
        return;
      }
      InputMethodManager inputMethodManager =
          (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      inputMethodManager.hideSoftInputFromWindow(positionFixedCommentEditText.getWindowToken(), 0);
      commentList.requestFocus();
      // The cast needs the input text to be a SpannableStringBuilder; only its plain string is
      // sent, as a reply under parentId.
      SpannableStringBuilder sb =  (SpannableStringBuilder) positionFixedCommentEditText.getText();

      // ローディング開始
      loadingImage.setVisibility(View.VISIBLE);
      commentSendingFlag = true;
      // 新しく返信コメントを送る
      set.postComment(userSession, sb.toString(), Integer.valueOf(parentId));
    }
  }

  @Subscribe
  public void postComment(PostCommentEvent event) {

    // Reset first, so the user can send again whether the post succeeded or failed.
    this.commentSendingFlag = false;
    if (event.isSuccess()) {
      positionFixedCommentEditText.getEditableText().clear();
      // The event carries the whole comment tree, so the reply list is rebuilt from the parent's
      // children rather than by appending the new reply.
      adapter.clear();
      adapter.notifyDataSetInvalidated();
      List<SetComment> childComments = selectParentComment(event.getComments());
      // 親コメントにドロワブルを適用
      updateHeaderDrawable(headerView, childComments);
      updateCommentLayout(childComments);
      commentInputController.measContentRootHeight();
      Handler handler = new Handler();
      handler.post(new Runnable() {
        @Override
        public void run() {
          // getAdapter() returns the ListView's header-wrapping adapter, whose count includes the
          // header row. With 3 replies that count is 4, so the target position is 5.
          commentList.smoothScrollToPosition(commentList.getAdapter().getCount()+1);
        }
      });
      // 親のコメントリストにコメントカウントを戻すために処理
      Intent data = new Intent();
      // Lets the caller find which parent row changed its reply count.
      data.putExtra("PARENT_POSITION", parentCommentPosition);
      setResult(RESULT_OK, data);
      HashMap<String, String> attrs = cloneAttrs();
      attrs.put("type", "reply");
      Logger.publishEvent("/tap/set_comment/send/", userSession.getUserId(), attrs);
    } else {
      // ローディング終了
      loadingImage.setVisibility(View.GONE);
      String message = event.getMessage();
      if (message == null || message.isEmpty()) {
        // アラートが表示出来ない場合
        String alertTitleString = getString(R.string.alert_title_comment_not_post);
        String alertBodyString = getString(R.string.set_detail_comment_not_post);
        // false keeps the screen open, and the typed text is only cleared on success, so it stays
        // there for another try.
        displayErrorMessage(alertTitleString, alertBodyString, false);
      } else {
        displayErrorMessage(null, message, false);
      }
    }
  }

  /**
   * Only the positive button deletes; both buttons log under the same path, with type delete or
   * cancel. Dismissing the dialog with back logs nothing.
   */
  private void alertDialogForDeleteComment(final int commentId) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
    alertDialogBuilder.setTitle(getString(R.string.delete_comment_confirm));
    alertDialogBuilder.setPositiveButton(getString(R.string.delete),new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> attrs = cloneAttrs();
        attrs.put("type", "delete");
        Logger.publishEvent("/tap/set_comment_reply/delete/", userSession.getUserId(), attrs);
        // The loading view stays until a DeleteCommentEvent is handled.
        loadingImage.setVisibility(View.VISIBLE);
        // ユーザーが削除ボタンを押した時は削除処理続行
        set.deleteComment(userSession, commentId);
      }
    });
    alertDialogBuilder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        HashMap<String, String> attrs = cloneAttrs();
        attrs.put("type", "cancel");
        Logger.publishEvent("/tap/set_comment_reply/delete/", userSession.getUserId(), attrs);
      }
    });
    alertDialogBuilder.setCancelable(true);
    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  // コメント消す
  @Subscribe
  public void deleteComment(DeleteCommentEvent event) {
    // Same rebuild as after a post, from the parent's children in the returned tree. If the parent
    // itself is gone, the list becomes empty and shows the no-comment text.
    if (event.isSuccess()) {
      adapter.clear();
      adapter.notifyDataSetChanged();
      List<SetComment> parentComments = selectParentComment(event.getComments());
      // 親コメントにドロワブルを適用
      updateHeaderDrawable(headerView, parentComments);
      updateCommentLayout(parentComments);
      commentInputController.measContentRootHeight();
      // 親のコメントリストにコメントカウントを戻すために処理
      Intent data = new Intent();
      data.putExtra("PARENT_POSITION", parentCommentPosition);
      setResult(RESULT_OK, data);
    } else {
      // ローディング終了
      loadingImage.setVisibility(View.GONE);
      String message = event.getMessage();
      if (message == null || message.isEmpty()) {
        String alertTitleString = getString(R.string.alert_title_comment_not_delete);
        String alertBodyString = getString(R.string.set_detail_comment_not_delete);
        displayErrorMessage(alertTitleString, alertBodyString, false);
      } else{
        displayErrorMessage(null, message, false);
      }
    }
  }

  // 最新のコメントからparentIdと一致する親コメントを取得
  private List<SetComment> selectParentComment(List<SetComment> commentList) {
    // Returns an empty list rather than null when parentId is not found, so callers can call
    // size() and isEmpty() on it directly.
    List<SetComment> childCommentList = null;
    for (SetComment comment : commentList) {
      if (comment.getCommentId().equals(parentId)) {
        childCommentList = comment.getChildCommentList();
        break;
      }
    }
    if (childCommentList == null) {
      childCommentList = new ArrayList<>();
    }
    return childCommentList;
  }

  // 親コメント部分のヘッダービューを取得する
  private View getHeaderView(View headerView, SetComment commentData) {
    // The background is first set from the initial replies here, and updateHeaderDrawable sets it
    // again after each post or delete.
    updateHeaderDrawable(headerView, commentData.getChildCommentList());
    // ユーザ画像
    ImageView parentCommentUserImage = (ImageView) headerView.findViewById(R.id.set_detail_comment_user_image);
    ImageViewUpdater.updateImageViewWithRoundMask(getApplicationContext(),
        parentCommentUserImage, commentData.getUserProfileImageUrl());
    // ユーザ名
    TextView parentCommentUserName = (TextView) headerView.findViewById(R.id.set_detail_comment_user_name);
    parentCommentUserName.setText(commentData.getUserName());
    // 作成時間
    TextView createTime = (TextView) headerView.findViewById(R.id.set_detail_comment_create_time);
    createTime.setText(Util.getBeforeTime(getApplicationContext(), commentData.getCreateTime()));
    // コメント本文
    TextView parentCommentBody = (TextView) headerView.findViewById(R.id.set_detail_comment_body);
    parentCommentBody.setText(commentData.getComment());
    return headerView;
  }

  private void updateHeaderDrawable(View headerView, List<SetComment> setComments) {
    RelativeLayout parentCommentLayout = (RelativeLayout) headerView.findViewById(R.id.set_detail_comment_reply_parent_layout);
    // Any reply gives the parent the list-head background, which joins it to the replies below;
    // zero replies give a standalone card. For example, deleting the only reply switches the
    // header back to the card.
    if (setComments.size() > 0) {
      Util.updateDrawable(getApplicationContext(),
          parentCommentLayout,
          R.drawable.set_detail_comment_list_item_head_background);
    } else {
      Util.updateDrawable(getApplicationContext(),
          parentCommentLayout,
          R.drawable.content_card_background);
    }
    int padding = getResources().getDimensionPixelSize(R.dimen.comment_cell_padding);
    parentCommentLayout.setPadding(padding, padding, padding, 0);
  }

  /**
   * Opens AlertActivity with the given texts; the title is null when a server message is shown
   * alone. isFinish closes this screen right after starting the alert, which is done when no
   * parent comment can be shown.
   */
  private void displayErrorMessage(String alertTitleString, String alertBodyString, boolean isFinish) {
    Intent intent =
        AlertActivity.createIntent(SetsCommentReplyActivity.this, alertTitleString, alertBodyString);
    startActivity(intent);
    if (isFinish) {
      finish();
    }
  }
}
