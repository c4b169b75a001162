/*
 * Shows a set's comment thread. The set comes either as a serialized extra or, when that is
 * absent, is fetched by id and delivered in a SetLoadEvent. Once a set is known, initLayout builds
 * the list header and the adapter and asks the set for its comments. Results for loading, posting,
 * deleting and refreshing come back as bus events to the @Subscribe methods, and each successful
 * one clears and refills the shared adapter through updateCommentLayout. The bus subscription
 * lasts only from onResume to onPause, while CommentInputController watches the root view height
 * to tell when the soft keyboard opens or closes.
 */
package jp.daldalor.iqon;

import android.app.Activity;
import android.content.Context;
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
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.daldalor.iqon.adapters.SetCommentAdapter;
import jp.daldalor.iqon.adapters.SetCommentSuggestAdapter;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.CommentRefreshEvent;
import jp.daldalor.iqon.events.DeleteCommentEvent;
import jp.daldalor.iqon.events.LoadCommentEvent;
import jp.daldalor.iqon.events.PostCommentEvent;
import jp.daldalor.iqon.events.SetLoadEvent;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.models.SetComment;

public class SetsCommentActivity extends AppCompatActivity {

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@BindView(R.id.loading)
	RelativeLayout loadingImage;

	@BindView(R.id.set_detail_comment_list)
	ListView commentList;

	@BindView(R.id.position_fixed_comment_form)
	AutoCompleteTextView positionFixedCommentEditText;

	@BindView(R.id.no_comment)
	TextView noCommentText;

	/**
	 * Tags reply screens started for a result; onActivityResult only reacts to this code.
	 */
	private final int COMMENT_REPLY_REQUEST_CODE = 1;

	private Set set;

	private UserSession userSession;

	/**
	 * Analytics attributes shared by every log call, holding set_id once a set is known; handlers
	 * that add their own key work on a clone so the key does not leak into later events.
	 */
	private HashMap<String, String> attrs;

	private CommentInputController commentInputController;

	private SetCommentAdapter adapter;

	/**
	 * True from the moment a post is sent until a PostCommentEvent arrives, whether it succeeded
	 * or failed; while true, further taps on the send button do nothing.
	 */
	private boolean commentSendingFlag = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_detail_comment_layout);
		ButterKnife.bind(this);

		Intent intent = getIntent();
		set = (Set) intent.getSerializableExtra("set");
		String setId = intent.getStringExtra("SET_ID");

		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// With no serialized set the title stays empty until receiveSetLoadEvent fills it in.
			if (set != null)
				actionBar.setTitle(set.getTitle());
			else
				actionBar.setTitle("");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		userSession = new UserSession(getApplicationContext());
		attrs = new HashMap<>();
		commentInputController = new CommentInputController(getApplicationContext());

		if (set != null) {
			attrs.put("set_id", set.getSetId());
			Logger.publishPv("/set_comment/", userSession.getUserId(), attrs);
			initLayout(set);
		} else {
			// The fetched set arrives asynchronously as a SetLoadEvent, and receiveSetLoadEvent
			// then runs the same setup as the branch above.
			loadingImage.setVisibility(View.VISIBLE);
			Set.find(setId, userSession);
		}

	}

	/**
	 * On failure the error screen is shown and this activity finishes, because there is no set to
	 * show comments for.
	 */
	@Subscribe
	public void receiveSetLoadEvent(SetLoadEvent event) {
		if (event.isSuccess()) {
			set = event.getSet();
			ActionBar ab = getSupportActionBar();
			if (ab != null) ab.setTitle(set.getTitle());
			attrs.put("set_id", set.getSetId());
			Logger.publishPv("/set_comment/", userSession.getUserId(), attrs);
			initLayout(set);
		} else {
			displayErrorMessage(getString(R.string.alert_title_comment_not_display), getString(R.string.set_detail_comment_no_comment), true);
		}
	}

	/**
	 * Each call adds another header to the list, so in the shown paths it runs once per activity,
	 * either from onCreate or from receiveSetLoadEvent.
	 */
	private void initLayout(final Set set) {
		// ヘッダーの設定
		View header = getLayoutInflater().inflate(R.layout.set_detail_comment_list_header, null);
		ImageView coordinateImage = (ImageView) header.findViewById(R.id.coordinate_image);
		String setImageUrl = Util.getSetsImageUrlFromCDN(set.getSetId(), "_m.jpg", set.getUpdateTime());
		ImageViewUpdater.updateImageView(getApplicationContext(), coordinateImage, setImageUrl);

		TextView coordinateDescription = (TextView) header.findViewById(R.id.set_detail_comment_coordinate_description);
		coordinateDescription.setText(set.getDescription());

		// The header is not selectable and takes list row 0, so adapter item n sits at list row
		// n+1; refreshCommentList relies on this offset.
		commentList.addHeaderView(header, null, false);
		commentList.setDividerHeight(0);

		positionFixedCommentEditText.setHint(R.string.sets_comment_hint);

		// Starts empty; updateCommentLayout fills it after LoadCommentEvent and the later refresh,
		// post and delete events.
		adapter = new SetCommentAdapter(getApplicationContext(), 0, new ArrayList<SetComment>());
		adapter.setUserSession(userSession);
		adapter.setShowDeleteButton(true);

		adapter.setOnClickUserImageListener(new SetCommentAdapter.OnClickUserImageListener() {
			@Override
			public void onClick(String userId) {
				// Uses a clone so the "where" key never reaches the shared attrs used by other
				// events.
				HashMap<String, String> attrs = cloneAttrs();
				attrs.put("where", "user_icon");
				Logger.publishEvent("/tap/set_comment/user_icon/", userSession.getUserId(), attrs);
				intentToUserDetail(userId);
			}
		});

		adapter.setOnClickReplayButtonListener(new SetCommentAdapter.OnClickReplayButtonListener() {
			@Override
			public void onClick(SetComment commentData, int position) {
				Logger.publishEvent("/tap/set_comment/reply_button/", userSession.getUserId(), attrs);
				intentToCommentReply(commentData, position, true);
			}
		});

		adapter.setOnClickDeleteButtonListener(new SetCommentAdapter.OnClickDeleteButtonListener() {
			@Override
			public void onClick(String commentId) {
				// The id arrives as a String; a value that is not numeric would throw
				// NumberFormatException here.
				alertDialogForDeleteComment(Integer.parseInt(commentId));
			}
		});

		adapter.setOnClickOtherCommentsButtonListener(new SetCommentAdapter.OnClickOtherCommentsButtonListener() {
			@Override
			public void onClick(SetComment commentData, int position) {
				Logger.publishEvent("/tap/set_comment/other/", userSession.getUserId(), attrs);
				intentToCommentReply(commentData, position, false);
			}
		});

		commentList.setAdapter(adapter);

		// コメントのレイアウト操作用設定
		commentInputController.setActivityRootView(getWindow().getDecorView().findViewById(android.R.id.content));
		// The controller needs all four views set before init(), which loadCommentList calls once
		// the first comments arrive.
		commentInputController.setEditText(positionFixedCommentEditText);
		commentInputController.setListView(commentList);
		commentInputController.setNoCommentText(noCommentText);

		loadingImage.setVisibility(View.VISIBLE);
		// The answer comes back as a LoadCommentEvent handled by loadCommentList.
		set.loadCommentList();
	}

	@Subscribe
	public void loadCommentList(LoadCommentEvent event) {
		if (event.isSuccess()) {
			// コメント投稿者とセット作成者からSuggest用データを取得する
			HashMap<String,String> candidateUserData = new HashMap<>();
			// Keyed by user name, so repeated commenters collapse to one suggestion and the last
			// image URL wins; the author is put last and overrides a commenter with the same name.
			for (SetComment comments : event.getComments())
				candidateUserData.put(comments.getUserName(), comments.getUserProfileImageUrl());
			candidateUserData.put(set.getAuthorName(), set.getUserProfileImageUrl());

			// mapからリストに変換
			ArrayList<SuggestUserData> userData = new ArrayList<>();
			for (Map.Entry<String, String> data : candidateUserData.entrySet())
				userData.add(new SuggestUserData(data.getKey(), data.getValue()));

			// アダプタの設定
			ArrayAdapter<SuggestUserData> autoCompAdapter = new SetCommentSuggestAdapter(this, 0, userData);
			positionFixedCommentEditText.setAdapter(autoCompAdapter);
			// With a threshold of 1, suggestions appear after a single typed character.
			positionFixedCommentEditText.setThreshold(1);

			// コメントの表示
			updateCommentLayout(event.getComments());

			// コメントのレイアウト操作の開始
			commentInputController.init();

		} else {
			// Any load failure finishes the activity after showing the message, preferring the
			// server's text when it is not empty.
			String alertBodyString = event.getMessage();
			if (alertBodyString != null && !alertBodyString.isEmpty()) {
				displayErrorMessage(null, alertBodyString, true);
			} else {
				displayErrorMessage(getString(R.string.alert_title_comment_not_display), getString(R.string.set_detail_comment_no_comment), true);
			}
		}
	}

	@Subscribe
	public void refreshCommentList(CommentRefreshEvent event) {
		if (event.isSuccess()) {
			// A refresh follows a successful reply, so the input is cleared and the list is
			// rebuilt from the full returned comments.
			positionFixedCommentEditText.getEditableText().clear();

			adapter.clear();
			adapter.notifyDataSetInvalidated();

			updateCommentLayout(event.getComments());

			// Re-reads the baseline height, because the rebuilt list can change the layout the
			// keyboard check compares against.
			commentInputController.measContentRootHeight();

			final int position = event.getPosition();
			commentList.post(new Runnable() {
				@Override
				public void run() {
					// Adds 1 to skip the header row; for example, a parent at adapter index 3 is
					// selected at list row 4. It is posted so that it runs after the list has
					// taken the new data.
					commentList.setSelection(position + 1);
				}
			});
		} else {
			// Unlike the initial load, a failed refresh keeps the activity open.
			loadingImage.setVisibility(View.GONE);
			String alertBodyString = event.getMessage();
			if (alertBodyString != null && !alertBodyString.isEmpty()) {
				displayErrorMessage(null, alertBodyString, false);
			} else {
				displayErrorMessage(getString(R.string.alert_title_comment_not_display), getString(R.string.set_detail_comment_no_comment), false);
			}
		}
	}

	/**
	 * Appends only, so callers clear the adapter first. Any exception, including one from a null
	 * list, is caught and printed, and the loading view is left as it was.
	 */
	private void updateCommentLayout(List<SetComment> comments) {
		try {
			if (comments.isEmpty()) {
				loadingImage.setVisibility(View.GONE);
				noCommentText.setVisibility(View.VISIBLE);
			} else {
				if (noCommentText.getVisibility() == View.VISIBLE){
					noCommentText.setVisibility(View.GONE);
				}
				for (SetComment setComment : comments) {
					adapter.add(setComment);
				}
				loadingImage.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shallow copy of attrs, so callers can add per-event keys without changing the shared map.
	 */
	private HashMap<String, String> cloneAttrs() {
		return (HashMap<String, String>) Util.castObject(attrs.clone());
	}

	/**
	 * Detects the soft keyboard by comparing the root view height with a stored baseline, then
	 * sizes the input and moves focus to match.
	 */
	public static class CommentInputController {
		private View activityRootView;
		private AutoCompleteTextView editText;
		private ListView listView;
		private TextView noCommentText;
		/**
		 * Baseline height, read while the keyboard is closed; a smaller height later means the
		 * keyboard is open.
		 */
		private int contentRootHeight;
		private boolean isOpened = false;
		private Context context;

		public CommentInputController(Context context) {
			this.context = context;
		}

		public void setActivityRootView(View activityRootView) {
			this.activityRootView = activityRootView;
		}

		public void setEditText(AutoCompleteTextView editText) {
			this.editText = editText;
		}

		public void setListView(ListView listView) {
			this.listView = listView;
		}

		public void setNoCommentText(TextView noCommentText) { this.noCommentText = noCommentText;}

		/**
		 * The baseline is measured first so the layout listener has something to compare against.
		 * setListenerToRootView and setFocusChangeListener use the views without null checks, so
		 * every setter must be called before this.
		 */
		public void init() {
			measContentRootHeight();
			setListenerToRootView();
			setFocusChangeListener();
		}

		public void measContentRootHeight() {
			// Before the first layout getHeight() is 0, which would make the open check never pass
			// until the height is measured again.
			if (activityRootView == null) return;
			contentRootHeight = activityRootView.getHeight();
		}

		private void setListenerToRootView() {
			activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					// Holds the current height, not a difference. For example, with a baseline of
					// 1800 and the root shrunk to 1000, the keyboard counts as open; when the
					// height is back to 1800 or more with isOpened set, the close branch runs
					// once.
					int heightDiff = activityRootView.getHeight();
					if (heightDiff < contentRootHeight) {
						// キーボードが開いた時
						isOpened = true;
					} else if (isOpened) {
						// キーボードが閉じた時
						editText.setLines(1);
						// The list's adapter includes the header row in its count.
						int count = listView.getAdapter().getCount();
						if (count > 0) {
							listView.requestFocus();
						} else {
							noCommentText.requestFocus();
						}
						isOpened = false;
					}
				}
			});
		}

		/**
		 * In portrait, gaining focus expands the input to 4 lines and hides the empty text to make
		 * room, and losing focus reverses both. Landscape leaves both alone.
		 */
		private void setFocusChangeListener() {
			// Dropping focus before the listener is attached keeps the starting state at one line.
			editText.clearFocus();
			editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if (!Util.isLandscape(context)) {
							editText.setLines(4);
							// コメントが0件の時
							if (listView.getAdapter().getCount() == 1 && noCommentText.getVisibility() == View.VISIBLE)
								noCommentText.setVisibility(View.GONE);
						}
					} else {
						if (!Util.isLandscape(context)) {
							editText.setLines(1);
							// コメントが0件の時
							if (listView.getAdapter().getCount() == 1 && noCommentText.getVisibility() == View.GONE)
								noCommentText.setVisibility(View.VISIBLE);
						}
					}
				}
			});
		}
	}

	/**
	 * A name and image pair for one suggestion, built in loadCommentList and given to
	 * SetCommentSuggestAdapter.
	 */
	public static class SuggestUserData {
		String userName;
		String userProfileImageURL;

		public SuggestUserData(String userName, String userProfileImageURL) {
			this.userName = userName;
			this.userProfileImageURL = userProfileImageURL;
		}

		public String getUserName() {
			return userName;
		}

		public String getUserProfileImageURL() {
			return userProfileImageURL;
		}
	}

	@Override public void onPause() {
		// Events posted while the activity is paused are not delivered to this activity.
		BusHolder.get().unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		BusHolder.get().register(this);
	}

	@Override
	protected void onDestroy(){
		set = null;
		userSession = null;
		attrs = null;
		adapter = null;
		commentInputController = null;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up finishes the screen, and every item is reported as handled.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				return true;
		}
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Every configuration change re-reads the baseline height after layout and hides the keyboard.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				// The posted runnable can run after onDestroy has nulled the controller, hence the
				// null check.
				if (commentInputController != null) commentInputController.measContentRootHeight();
			}
		});
		InputMethodManager imm =
				(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(positionFixedCommentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.onConfigurationChanged(newConfig);
		if (toolbar != null) Util.configurationChangedToolbar(getApplicationContext(), toolbar);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case COMMENT_REPLY_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					// Falls back to 0 when the reply screen did not send a position.
					int position = data.getIntExtra("PARENT_POSITION", 0);
					// Calls the private overload that starts a refresh, not the event handler.
					refreshCommentList(position);
				}
				break;
			default:
		}
	}

	@SuppressWarnings("unused")
	@OnClick(R.id.position_fixed_comment_button)
	public void onClickCommentButton() {
		if (commentSendingFlag)
			return;
		// Empty text, or a set that has not loaded yet, leaves the tap with no effect.
		if (positionFixedCommentEditText.getText().length() > 0 && set != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(positionFixedCommentEditText.getWindowToken(), 0);
			commentList.requestFocus();

			// テキストボックスからテキストを取得する
			SpannableStringBuilder sb = (SpannableStringBuilder) positionFixedCommentEditText.getText();

			// 新たにデータを送信するのでローディングを挟む
			loadingImage.setVisibility(View.VISIBLE);
			// Set before the request so repeat taps are ignored until postComment resets it.
			commentSendingFlag = true;
			set.postComment(userSession, sb.toString());
		}
	}

	@Subscribe
	public void postComment(PostCommentEvent event) {
		// Reset first so the user can send again after either outcome.
		commentSendingFlag = false;
		// 成功
		if (event.isSuccess()) {
			// コメントを入力したテキストボックスを初期化
			positionFixedCommentEditText.getEditableText().clear();

			adapter.clear();
			adapter.notifyDataSetInvalidated();

			updateCommentLayout(event.getComments());

			commentInputController.measContentRootHeight();

			// 表示範囲が一番新しく投稿したコメントになるようスクロール位置を設定
			final Handler handler = new Handler();
			// The runnable goes to the main thread's queue and runs after this handler returns and
			// the list has seen the new data.
			handler.post(new Runnable() {
				@Override
				public void run() {
					commentList.smoothScrollToPosition(commentList.getAdapter().getCount() + 1);
				}
			});
			// Clones before adding "type" so the shared attrs keep only the set id.
			HashMap<String, String> attrs = cloneAttrs();
			attrs.put("type", "comment");
			Logger.publishEvent("/tap/set_comment/send/", userSession.getUserId(), attrs);
		} else {
			// 失敗
			loadingImage.setVisibility(View.GONE);
			String alertBodyString = event.getMessage();
			if (alertBodyString != null && !alertBodyString.isEmpty()) {
				displayErrorMessage(null, alertBodyString, false);
			} else {
				displayErrorMessage(getString(R.string.alert_title_comment_not_post), getString(R.string.set_detail_comment_not_post), false);
			}
		}
	}

	/**
	 * On failure the loading view is hidden and the activity stays open.
	 */
	@Subscribe
	public void deleteComment(DeleteCommentEvent event) {
		if (event.isSuccess()) {
			adapter.clear();
			adapter.notifyDataSetChanged();

			updateCommentLayout(event.getComments());

			commentInputController.measContentRootHeight();
		} else {
			loadingImage.setVisibility(View.GONE);
			String alertBodyString = event.getMessage();
			if (alertBodyString != null && !alertBodyString.isEmpty()) {
				displayErrorMessage(null, alertBodyString, false);
			} else {
				displayErrorMessage(getString(R.string.alert_title_comment_not_delete), getString(R.string.set_detail_comment_not_delete), false);
			}
		}
	}

	/**
	 * Both buttons log to the same path and differ only in the "type" attribute; only the positive
	 * button sends the delete.
	 */
	private void alertDialogForDeleteComment(final int commentId) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.delete_comment_confirm));
		alertDialogBuilder.setPositiveButton(getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> attrs = cloneAttrs();
						attrs.put("type", "delete");
						Logger.publishEvent("/tap/set_comment/delete/", userSession.getUserId(),  attrs);
						loadingImage.setVisibility(View.VISIBLE);
						// The result comes back as a DeleteCommentEvent.
						set.deleteComment(userSession, commentId);
                    }
                });
		alertDialogBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						HashMap<String, String> attrs = cloneAttrs();
						attrs.put("type", "cancel");
						Logger.publishEvent("/tap/set_comment/delete/", userSession.getUserId(), attrs);
                    }
                });
		alertDialogBuilder.setCancelable(true);

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	private void intentToUserDetail(String userId) {
		Intent intent = new Intent(getApplicationContext(), UserDetailActivity.class);
		// Starting an activity from the application context, not an activity, requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("USER_ID", userId);
		getApplicationContext().startActivity(intent);
	}

	/**
	 * keyboardOpenFlag is true from the reply button and false from the other-comments button.
	 */
	private void intentToCommentReply(SetComment commentData, int position, boolean keyboardOpenFlag) {
		Intent intent = new Intent(getApplicationContext(), SetsCommentReplyActivity.class);
		intent.putExtra("COMMENT", commentData);
		intent.putExtra("SET", set);
		intent.putExtra("PARENT_POSITION", position);
		intent.putExtra("KEYBOARD_OPEN", keyboardOpenFlag);
		startActivityForResult(intent, COMMENT_REPLY_REQUEST_CODE);
	}

	private void refreshCommentList(int position) {
		// Does nothing until the set and the adapter exist. Otherwise the list is emptied at once
		// and the new comments arrive in a CommentRefreshEvent.
		if (adapter == null || set == null) return;
		adapter.clear();
		set.refreshCommentList(position);
	}

	/**
	 * isFinish is true only for failures of the initial load; post, delete and refresh failures
	 * keep the screen.
	 */
	private void displayErrorMessage(String alertTitleString, String alertBodyString, boolean isFinish) {
		Intent intent = AlertActivity.createIntent(this, alertTitleString, alertBodyString);
		startActivity(intent);
		if (isFinish) finish();
	}

}
