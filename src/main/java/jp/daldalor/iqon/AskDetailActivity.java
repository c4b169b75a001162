/*
 * Shows one question (an Ask) and lets the user answer it with text, a liked item or a set.
 * onCreate reads the ask id from the ASK_ID extra, or else from a numeric segment of the intent's
 * URI path, fetches the ask and places an AskDetailFragment; a failed load sends the user to
 * registration, home or an alert screen and finishes. ControlAnswerInputForm holds the answer
 * form's state (post type and attached id). The answer-type dialog, activity results and the
 * appended-image menu all set that state, and onClickPostButton sends according to it. Bus events,
 * received only between onResume and onPause, drive snack bars, reloads, the photo overlay, the
 * loading mask and the delete menu.
 */
package jp.daldalor.iqon;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.EditorActivity;
import jp.daldalor.iqon.editor.enums.EditorStartType;
import jp.daldalor.iqon.enums.AskDetailEventType;
import jp.daldalor.iqon.events.AskDeleteEvent;
import jp.daldalor.iqon.events.AskDetailEvent;
import jp.daldalor.iqon.fragments.AskDetailFragment;
import jp.daldalor.iqon.fragments.GuestUserDialogFragment;
import jp.daldalor.iqon.fragments.PhotoViewFragment;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.AskCommon;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.tasks.AskTasks;
import jp.daldalor.iqon.tasks.UserSessionFetchDataTask;
import jp.daldalor.iqon.ui.AskDetailHeaderView;
import jp.daldalor.iqon.ui.MenuFromDetailListView;
import jp.daldalor.iqon.ui.MenuListView;

public class AskDetailActivity extends AppCompatActivity {

  /**
   * Starts false and becomes true only through showAskDeleteMenu; onPrepareOptionsMenu reads it to
   * show or hide the edit menu group.
   */
  private boolean isShowOptionMenu = false;
  /**
   * True when the session has no user id. Guests get no navigation drawer, the bottom button opens
   * the guest dialog, and a failed load sends them to RegisterActivity.
   */
  private boolean isGuestUser = false;
  /**
   * Set only when the ask id had to be taken from the URI path; it adds the indexing event and
   * makes a failed load go to HomeActivity instead of the alert screen.
   */
  private boolean isFromAppIndexing = false;
  private UserSession userSession;
  private ActionBar actionBar;
  /**
   * Null until the first fetch succeeds, then replaced by every successful header reload;
   * deleting, posting and reloading the header all dereference it, so they need the initial load
   * to have finished.
   */
  private Ask ask;
  /**
   * Taken from the SET_ID extra; when present, the answer form opens in SET mode with this id
   * attached as soon as the ask has loaded.
   */
  private String setId;
  /**
   * Non-null only while the photo overlay is showing; onBackPressed removes it first, and
   * onSaveInstanceState stores it under "photo_view" so onCreate can restore it.
   */
  private PhotoViewFragment photoViewFragment;
  private AskDetailFragment askDetailFragment;
  private MenuFromDetailListView menuFromDetailListView;
  private ControlAnswerInputForm formController;
  /**
   * Static, so every instance of this activity and the form controller share it for delayed posts.
   */
  private static Handler handler = new Handler();

  @BindView(R.id.drawer_layout) DrawerLayout drawerLayout;
  @BindView(R.id.loading) RelativeLayout loading;
  @BindView(R.id.loading_image_mask) RelativeLayout loadingImageMask;
  @BindView(R.id.ask_detail_loading_mask) RelativeLayout loadingMask;
  @BindView(R.id.ask_detail_header_top_space) Space starTopSpace;
  @BindView(R.id.put_star_notification) AppCompatTextView starNotification;
  @BindView(R.id.ask_detail_answer_appended_layout) RelativeLayout answerAppendedLayout;
  @BindView(R.id.ask_detail_answer_appended_image) ImageView answerAppendedImage;
  @BindView(R.id.ask_detail_answer_appended_image_icon) ImageView answerAppendedImageIcon;
  @BindView(R.id.ask_detail_answer_input_text_layout) RelativeLayout answerInputFormLayout;
  @BindView(R.id.ask_detail_answer_form) AutoCompleteTextView answerInputForm;
  @BindView(R.id.ask_detail_answer_form_send_button) Button sendButton;
  @BindView(R.id.ask_detail_answer_form_send_unable_button) AppCompatTextView sendDisableButton;
  @BindView(R.id.ask_detail_bottom_button) AppCompatTextView bottomButton;
  @BindView(R.id.toolbar) Toolbar toolbar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ask_detail);
    ButterKnife.bind(this);
    userSession = new UserSession(this);
    isGuestUser = (userSession.getUserId() == null);
    setSupportActionBar(toolbar);
    actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle("");
    }
    // Recovers the overlay fragment saved under the same "photo_view" key in onSaveInstanceState,
    // so back press can still close it after recreation.
    if (savedInstanceState != null) {
      photoViewFragment =
          (PhotoViewFragment) getSupportFragmentManager().getFragment(savedInstanceState, "photo_view");
    }
    // Created before the fetch starts because the fetch callback uses formController when setId is
    // present.
    formController = new ControlAnswerInputForm(this);
    formController.init();

    Intent intent = getIntent();
    String askId = null;
    if (intent != null) {
      askId = intent.getStringExtra("ASK_ID");
      setId = intent.getStringExtra("SET_ID");
      Uri data = intent.getData();
      // The URI path is read only when no ASK_ID extra came in. The flag is set even if
      // getTargetId finds no id, in which case the fetch runs with a null id.
      if (askId == null && data != null) {
        askId = getTargetId(data.getPath());
        isFromAppIndexing = true;
      }

      // A screen opened right after posting a new ask gets a confirmation snack bar.
      boolean isNewAsk = intent.getBooleanExtra("NEW_ASK", false);
      if (isNewAsk) {
        showSnackBar(getString(R.string.ask_create_posted));
      }
    }

    // The page view logs only ask_id (when known); the indexing event reuses the same map with
    // is_guest_user added after the page view call.
    HashMap<String, String> attrs = new HashMap<>();
    if (askId != null) {
      attrs.put("ask_id", askId);
    }
    Logger.publishPv("/ask_detail/", userSession.getUserId(), attrs);
    if (isFromAppIndexing) {
      attrs.put("is_guest_user", String.valueOf(isGuestUser));
      Logger.publishEvent("/app/indexing/ask/detail/", userSession.getUserId(), attrs);
    }

    // Stays visible until the fetch callback hides it on success or askRequestForErrorHanding
    // hides it on failure.
    loading.setVisibility(View.VISIBLE);

    // On success this stores the ask and swaps in a new AskDetailFragment built from it.
    // commitAllowingStateLoss keeps the transaction from throwing if the response arrives after
    // the activity state has been saved.
    final AskTasks.AskTaskCallback callback = (AskTasks.AskResponse response) -> {
      try {
        if (response.isSuccess()) {
          loading.setVisibility(View.GONE);
          ask = response.getAsk();
          Bundle bundle = new Bundle();
          bundle.putSerializable("ASK", ask);

          askDetailFragment = new AskDetailFragment();
          askDetailFragment.setArguments(bundle);
          android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
          android.support.v4.app.FragmentTransaction fragmentTransaction =
              fragmentManager.beginTransaction();
          fragmentTransaction.replace(R.id.ask_comment_fragment_container, askDetailFragment);
          fragmentTransaction.commitAllowingStateLoss();

          // セットからの再編集の場合
          if (setId != null) {
            // Opens the form in SET mode with setId attached; the image is cleared first and then
            // loaded from the set's URL by updateAppendedData.
            formController.showInputForm();
            formController.setPostType(AskTasks.AskCommentPostType.SET);
            formController.setAppendedId(setId);
            answerAppendedLayout.setVisibility(View.VISIBLE);
            answerAppendedImage.setImageDrawable(null);
            formController.updateAppendedData();
          }
        } else {
          askRequestForErrorHanding();
        }
      } catch (Exception e) {
        ThrowableExtension.printStackTrace(e);
        askRequestForErrorHanding();
      }
    };
    AskTasks.fetchAsk(userSession, askId, callback);
    // Guests have no user data for the drawer, so it is built only for signed-in users.
    if (!isGuestUser) {
      initNavDrawer();
    }
  }

  /**
   * Adds the menu list as the start-side drawer, with a width taken from Util.calcDrawerWidth and
   * full height. The user data is filled in later, when UserSessionFetchDataTask calls back with
   * the session.
   */
  private void initNavDrawer() {
    this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

    menuFromDetailListView = new MenuFromDetailListView(this);
    menuFromDetailListView.buildLayout(MenuListView.MenuType.DETAIL, drawerLayout);

    int drawerWidth = Util.calcDrawerWidth(this.getApplicationContext());
    DrawerLayout.LayoutParams lp =
        new DrawerLayout.LayoutParams(drawerWidth, DrawerLayout.LayoutParams.MATCH_PARENT);
    lp.gravity = Gravity.START;
    this.drawerLayout.addView(menuFromDetailListView, lp);
    UserSessionFetchDataTask task = new UserSessionFetchDataTask(this.userSession,
        new UserSessionFetchDataTask.AsyncTaskCallback() {
          @Override
          public void onResponse(UserSession userSession) {
            menuFromDetailListView.bindUserData(userSession);
          }
        });
    task.execute();
  }

  /**
   * Picks the exit screen in this order: guest goes to RegisterActivity, indexing entry goes to
   * HomeActivity, otherwise an alert page opens. Every path then finishes this activity.
   */
  private void askRequestForErrorHanding() {
    loading.setVisibility(View.GONE);
    if (isGuestUser) {
      Intent exceptIntent = new Intent(this, RegisterActivity.class);
      startActivity(exceptIntent);
    } else {
      if (isFromAppIndexing) {
        Intent exceptIntent = new Intent(this, HomeActivity.class);
        startActivity(exceptIntent);
      } else {
        Intent intent =
            AlertActivity.createIntent(this, getString(R.string.alert_title_page_not_showing),
                getString(R.string.unknown_message));
        startActivity(intent);
      }
    }
    finish();
  }

  /**
   * Returns the first run of digits that has a slash on both sides, or null. For example
   * "/ask/42/detail" gives "42", while "/ask/42" gives null because no slash follows. A null path
   * makes matcher throw, which is caught and also yields null. The thrown Exception exists only so
   * a no-match is logged.
   */
  private String getTargetId(String path) {
    String askId = null;
    try {
      Pattern p = Pattern.compile("/([0-9]+)/");
      Matcher m = p.matcher(path);
      if (m.find()) {
        askId = m.group(1);
      } else {
        throw new Exception();
      }
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
    }

    return askId;
  }

  /**
   * Unregistering here and registering in onResume means bus events are delivered only while the
   * screen is in the foreground; the keyboard is also closed so it does not stay open over the
   * next screen.
   */
  @Override
  public void onPause() {
    BusHolder.get().unregister(this);
    Util.hideSoftwareKeyboard(getApplicationContext(), answerInputForm);
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    BusHolder.get().register(this);
  }

  /**
   * Drops references to the ask, fragments, session and form controller once the activity is
   * destroyed, then runs the shared destroy actions.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    ask = null;
    actionBar = null;
    userSession = null;
    photoViewFragment = null;
    askDetailFragment = null;
    formController = null;
    userSession = null;

    CommonActions.commonActionAtDestroy(this);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (toolbar != null) {
      Util.configurationChangedToolbar(this.getApplicationContext(), toolbar);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saves the overlay only when one is showing; onCreate reads the same "photo_view" key back.
    super.onSaveInstanceState(outState);
    if (photoViewFragment != null) {
      getSupportFragmentManager().putFragment(outState, "photo_view", photoViewFragment);
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    menu.setGroupVisible(R.id.ask_detail_edit_menu_group, isShowOptionMenu);
    return true;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.ask_detail_option_menu, menu);
    // Forces the edit icon into the action bar rather than the overflow menu.
    menu.findItem(R.id.ask_detail_edit_icon)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    return true;
  }

  /**
   * Home closes the screen, and the edit icon asks for confirmation before deleting the ask. The
   * method returns true for every item, handled or not.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case android.R.id.home:
        finish();
        break;
      case R.id.ask_detail_edit_icon:
        Util.showDialog(this, getString(R.string.ask_delete_confirm), getString(R.string.delete),
            getString(R.string.cancel), new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The mask is a toggle, so this call shows it and the success and failure branches
                // below each toggle it once more to hide it.
                toggleLoadingMask();
                UserSession userSession = new UserSession(AskDetailActivity.this);
                AskTasks.AskTaskCallback callback = new AskTasks.AskTaskCallback() {
                  @Override
                  public void onResponse(AskTasks.AskResponse response) {
                    try {
                      if (response.isSuccess()) {
                        toggleLoadingMask();
                        final String message = response.getMessage();
                        // Only a message equal to the delete-success string counts as a completed
                        // deletion. HomeActivity starts at once, and the AskDeleteEvent carrying
                        // the message is posted on the bus 1000 ms later.
                        if (message != null && message.equals(
                            getString(R.string.ask_tasks_delete_ask_message))) {
                          handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                              AskDeleteEvent event = new AskDeleteEvent();
                              event.setEventType(AskDetailEventType.SHOW_SNACK_BAR);
                              event.setMessage(message);
                              BusHolder.get().post(event);
                            }
                          }, 1000);
                          startActivity(new Intent(AskDetailActivity.this, HomeActivity.class));
                        } else {
                          // A success with any other message is routed through the bus as a
                          // SHOW_SNACK_BAR container, which askEventDispatcher on this screen
                          // shows while it is registered; a null message becomes unknown_message.
                          AskDetailEvent event = new AskDetailEvent();
                          AskDetailEvent.EventContainer eventContainer =
                              new AskDetailEvent.EventContainer();
                          if (message == null) {
                            eventContainer.setExtraString(getString(R.string.unknown_message));
                          } else {
                            eventContainer.setExtraString(message);
                          }
                          eventContainer.setEventType(AskDetailEventType.SHOW_SNACK_BAR);
                          event.addEvent(eventContainer);
                          BusHolder.get().post(event);
                        }
                      } else {
                        toggleLoadingMask();
                        String message = response.getMessage();
                        if (message == null) {
                          message = getResources().getString(R.string.unknown_message);
                        }
                        showSnackBar(message);
                      }
                    } catch (Exception e) {
                      ThrowableExtension.printStackTrace(e);
                    }
                  }
                };
                // Uses the id of the loaded ask, so this relies on the initial fetch having set
                // ask.
                AskTasks.deleteAsk(userSession, ask.getAskId(), callback);
              }
            }, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            });
        break;
    }
    return true;
  }

  /**
   * Back press undoes the top layer first, in this order: open drawer, photo overlay, open answer
   * form, then normal back. Closing a form in SET mode shows the draft message, and the form is
   * always cleared before it is hidden.
   */
  @Override
  public void onBackPressed() {
    if (menuFromDetailListView != null && drawerLayout.isDrawerOpen(menuFromDetailListView)) {
      drawerLayout.closeDrawers();
    } else if (photoViewFragment != null) {
      android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
      android.support.v4.app.FragmentTransaction fragmentTransaction = fm.beginTransaction();
      fragmentTransaction.remove(photoViewFragment);
      fragmentTransaction.commit();
      photoViewFragment = null;
    } else if (formController != null && formController.isShowInputForm()) {
      if (formController.getPostType() == AskTasks.AskCommentPostType.SET) {
        showSnackBar(getString(R.string.ask_detail_comment_draft_message));
      }
      formController.resetForm();
      formController.hideInputForm();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Every result goes to the form controller, which acts only on RESULT_OK and picks what to
   * attach from the request code.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    formController.handleAppendedData(requestCode, resultCode, data);
  }

  /**
   * Request codes for the pickers whose results attach to an answer: 1 for a liked item from
   * AskLikeItemGridActivity and 2 for a set from EditorActivity. handleAppendedData compares
   * against these values.
   */
  private enum RequestCode {
    LIKE_ITEM(1),
    SET(2);

    public final int code;

    private RequestCode(int code) {
      this.code = code;
    }
  }

  /**
   * Holds the answer form's state and view changes. It keeps the activity only through a
   * WeakReference so it does not hold the activity alive, and each method that needs the activity
   * does nothing once the reference is cleared. postType stays null until a dialog choice or an
   * activity result sets it.
   */
  private static class ControlAnswerInputForm {
    private WeakReference<AskDetailActivity> reference;
    private boolean isShowInputForm = false;
    private String appendedId;
    private AskTasks.AskCommentPostType postType;

    public ControlAnswerInputForm(AskDetailActivity activity) {
      reference = new WeakReference<>(activity);
    }

    public boolean isShowInputForm() {
      return this.isShowInputForm;
    }

    public AskTasks.AskCommentPostType getPostType() {
      return postType;
    }

    public void setPostType(AskTasks.AskCommentPostType type) {
      postType = type;
    }

    public String getAppendedId() {
      return appendedId;
    }

    public void setAppendedId(String appendedId) {
      this.appendedId = appendedId;
    }

    /**
     * Must run after the activity's views are bound, because it attaches a watcher to
     * answerInputForm.
     */
    public void init() {
      setTextChangeListener();
    }

    private void setTextChangeListener() {
      final AskDetailActivity activity = this.reference.get();
      if (activity != null) {
        activity.answerInputForm.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          // The real send button shows only while there is text; with empty text the disabled send
          // view shows instead.
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
              activity.sendButton.setVisibility(View.VISIBLE);
              activity.sendDisableButton.setVisibility(View.GONE);
            } else {
              activity.sendButton.setVisibility(View.GONE);
              activity.sendDisableButton.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void afterTextChanged(Editable s) {

          }
        });
      }
    }

    /**
     * Clears the text and the attachment views but leaves postType and appendedId as they were;
     * callers set a new type before the next send.
     */
    public void resetForm() {
      clearInputText();
      clearAppendedImage();
    }

    public void clearInputText() {
      final AskDetailActivity activity = this.reference.get();
      if (activity != null) {
        activity.answerInputForm.setText("");
      }
    }

    public void clearAppendedImage() {
      AskDetailActivity activity = this.reference.get();
      if (activity != null) {
        activity.answerAppendedImage.setImageDrawable(null);
        activity.answerAppendedImageIcon.setImageDrawable(null);
        activity.answerAppendedLayout.setVisibility(View.GONE);
      }
    }

    /**
     * Marks the form open and disables events in the detail fragment while the form is up. It
     * swaps the bottom button for the form at once, but requests focus and opens the keyboard only
     * 250 ms later through the shared handler.
     */
    public void showInputForm() {
      final AskDetailActivity activity = this.reference.get();
      if (activity != null) {
        isShowInputForm = true;
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            activity.answerInputForm.requestFocus();
            Util.showSoftwareKeyboard(activity.getApplicationContext(),
                ControlAnswerInputForm.this.reference.get().answerInputForm);
          }
        }, 250);
        if (activity.askDetailFragment != null) {
          activity.askDetailFragment.disableEvent();
        }
        activity.bottomButton.setVisibility(View.GONE);
        activity.answerInputFormLayout.setVisibility(View.VISIBLE);
      }
    }

    /**
     * Reverses showInputForm. The bottom button returns through showBottomButton, so it plays its
     * enter animation only if it was hidden.
     */
    public void hideInputForm() {
      final AskDetailActivity activity = this.reference.get();
      if (activity != null) {
        isShowInputForm = false;
        if (activity.askDetailFragment != null) {
          activity.askDetailFragment.enableEvent();
        }
        activity.answerInputFormLayout.setVisibility(View.GONE);
        activity.showBottomButton();
      }
    }

    /**
     * Acts only on RESULT_OK; it opens the form and shows the attachment row with a cleared image.
     * Request code 1 reads the Item from the "ITEM" extra and attaches it as ITEM using its item
     * id. Code 2 attaches the "SET_ID" extra as SET. Any other code leaves the form open with an
     * empty attachment row.
     */
    public void handleAppendedData(int requestCode, int resultCode, Intent data) {
      if (resultCode == RESULT_OK) {
        final AskDetailActivity activity = this.reference.get();
        if (activity != null) {
          showInputForm();
          activity.answerAppendedLayout.setVisibility(View.VISIBLE);
          activity.answerAppendedImage.setImageDrawable(null);

          if (requestCode == RequestCode.LIKE_ITEM.code) {
            ControlAnswerInputForm.this.setPostType(AskTasks.AskCommentPostType.ITEM);
            Item selectedItem = (Item) data.getSerializableExtra("ITEM");
            ControlAnswerInputForm.this.setAppendedId(selectedItem.getItemId());
            updateAppendedData();
          } else if (requestCode == RequestCode.SET.code) {
            ControlAnswerInputForm.this.setPostType(AskTasks.AskCommentPostType.SET);
            ControlAnswerInputForm.this.setAppendedId(data.getStringExtra("SET_ID"));
            updateAppendedData();
          }
        }
      }
    }

    /**
     * Refreshes the attachment icon and image from postType and appendedId. ITEM shows the camera
     * icon and the item image URL built with "_m.jpg", SET shows the pencil icon and loads the set
     * image through updateImageViewWithoutMemory. Any other type changes nothing.
     */
    public void updateAppendedData() {
      AskDetailActivity activity = this.reference.get();
      if (activity != null) {
        if (postType == AskTasks.AskCommentPostType.ITEM) {
          Util.updateDrawable(activity, activity.answerAppendedImageIcon,
              R.drawable.ic_sign_up_input_camera);
          ImageViewUpdater.updateImageView(reference.get(), activity.answerAppendedImage,
              Util.getItemImageUrl(this.appendedId, "_m.jpg"));
        } else if (postType == AskTasks.AskCommentPostType.SET) {
          Util.updateDrawable(activity, activity.answerAppendedImageIcon,
              R.drawable.ask_comment_pencil_icon);
          ImageViewUpdater.updateImageViewWithoutMemory(reference.get(), activity.answerAppendedImage,
              Util.getSetsImageUrl(this.appendedId, "_m.jpg"));
        }
      }
    }
  }

  /**
   * Guests get the guest dialog; signed-in users have the tap logged and then choose an answer
   * type.
   */
  @OnClick(R.id.ask_detail_bottom_button)
  public void onClickBottomButton() {
    if (isGuestUser) {
      showDialogForGuestUser();
    } else {
      Logger.publishEvent("/tap/ask_detail/answer/", userSession.getUserId());
      showSelectAnswerType();
    }
  }

  /**
   * Tapping the attachment offers three choices for SET and for ITEM: index 0 redoes the
   * attachment, 1 removes it and switches to TEXT, and anything else is logged as a cancel.
   * Redoing a set opens the editor with the current set id, or the ask's item id when there is
   * none, and the result returns as RequestCode.SET.
   */
  @OnClick(R.id.ask_detail_answer_appended_layout)
  public void onClickAppendedLayout() {
    if (formController.getPostType() == AskTasks.AskCommentPostType.SET) {
      // 送信タイプが "SET" なら
      String[] str_items = new String[] {
          getString(R.string.ask_detail_select_comment_type_recode), getString(R.string.delete),
          getString(R.string.cancel)
      };
      new AlertDialog.Builder(this).setTitle("このコーデをつくりなおしますか？それとも削除しますか？")
          .setItems(str_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              switch (which) {
                case 0:
                  Intent intent = new Intent(AskDetailActivity.this, EditorActivity.class);
                  if (ask != null) {
                    AskCommon.AskItemInfo itemInfo = ask.getItemInfo();
                    intent.putExtra("ASK_ID", ask.getAskId());
                    if (formController != null && formController.getAppendedId() != null) {
                      intent.putExtra("set_id", formController.getAppendedId());
                    } else if (itemInfo != null) {
                      intent.putExtra("item_id", itemInfo.getItemId());
                    }
                    intent.putExtra("TYPE", EditorStartType.ASK);
                    startActivityForResult(intent, RequestCode.SET.code);
                  }
                  break;
                case 1:
                  formController.clearAppendedImage();
                  formController.setPostType(AskTasks.AskCommentPostType.TEXT);
                  break;
                default:
                  Logger.publishEvent("/tap/editor/back/cancel/free/", userSession.getUserId());
                  break;
              }
            }
          }).show();
    } else if (formController.getPostType() == AskTasks.AskCommentPostType.ITEM) {
      String[] str_items = new String[] {
          getString(R.string.ask_detail_select_comment_type_reselect_item),
          getString(R.string.delete), getString(R.string.cancel)
      };
      new AlertDialog.Builder(this).setTitle("このアイテムをえらびなおしますか？それとも削除しますか？")
          .setItems(str_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              switch (which) {
                case 0:
                  AskLikeItemGridActivity.startForResult(AskDetailActivity.this,
                      RequestCode.LIKE_ITEM.code);
                  break;
                case 1:
                  formController.clearAppendedImage();
                  formController.setPostType(AskTasks.AskCommentPostType.TEXT);
                  break;
                default:
                  Logger.publishEvent("/tap/editor/back/cancel/free/", userSession.getUserId());
                  break;
              }
            }
          }).show();
    }
  }

  /**
   * Shows loading and sends the form text through the request that matches the post type,
   * attaching appendedId for ITEM and SET. Success in any branch runs postCommentEndSequence;
   * failure hides loading and shows the server message, and the SET branch also closes the
   * keyboard. The tap is logged with the type right after the request starts.
   */
  @OnClick(R.id.ask_detail_answer_form_send_button)
  public void onClickPostButton() {
    HashMap<String, String> attrs = new HashMap<>();
    AskTasks.AskCommentPostType type = formController.getPostType();
    loading.setVisibility(View.VISIBLE);
    switch (type) {
      case TEXT:
        attrs.put("type", "text");
        AskTasks.AskTaskCallback textTaskCallback = new AskTasks.AskTaskCallback() {
          @Override
          public void onResponse(AskTasks.AskResponse response) {
            if (response.isSuccess()) {
              postCommentEndSequence(response);
            } else {
              loading.setVisibility(View.GONE);
              showSnackBar(response.getMessage());
            }
          }
        };
        AskTasks.postComment(userSession, ask.getAskId(), answerInputForm.getText().toString(),
            textTaskCallback);
        break;
      case ITEM:
        attrs.put("type", "item");
        AskTasks.AskTaskCallback itemTaskCallback = new AskTasks.AskTaskCallback() {
          @Override
          public void onResponse(AskTasks.AskResponse response) {
            if (response.isSuccess()) {
              postCommentEndSequence(response);
            } else {
              loading.setVisibility(View.GONE);
              showSnackBar(response.getMessage());
            }
          }
        };
        AskTasks.postCommentWithItem(userSession, ask.getAskId(), answerInputForm.getText().toString(),
            formController.getAppendedId(), itemTaskCallback);
        break;
      case SET:
        attrs.put("type", "set");
        AskTasks.AskTaskCallback setTaskCallback = new AskTasks.AskTaskCallback() {
          @Override
          public void onResponse(AskTasks.AskResponse response) {
            if (response.isSuccess()) {
              postCommentEndSequence(response);
            } else {
              loading.setVisibility(View.GONE);
              Util.hideSoftwareKeyboard(AskDetailActivity.this, answerInputForm);
              showSnackBar(response.getMessage());
            }
          }
        };
        AskTasks.postCommentWithSet(userSession, ask.getAskId(), answerInputForm.getText().toString(),
            formController.getAppendedId(), setTaskCallback);
        break;
    }
    Logger.publishEvent("/tap/ask_detail/submit/", userSession.getUserId(), attrs);
  }

  /**
   * Otto delivers events here only while the activity is registered. The containers in one event
   * are handled in list order, so a single event can combine actions such as showing a message and
   * then reloading.
   */
  @Subscribe
  public void askEventDispatcher(AskDetailEvent askDetailEvent) {
    for (AskDetailEvent.EventContainer event : askDetailEvent.getEventList()) {
      switch (event.getEventType()) {
        case SHOW_SNACK_BAR:
          showSnackBar(event.getExtraString());
          break;
        case RELOAD_DETAIL:
          reloadAskDetail();
          break;
        case RELOAD_HEADER:
          reloadHeaderView(true);
          break;
        case SHOW_PHOTO_VIEW:
          showPhotoView(event.getExtraString());
          break;
        case TOGGLE_LOADING_MASK:
          toggleLoadingMask();
          break;
        case SHOW_ASK_DELETE_BUTTON:
          showAskDeleteMenu();
          break;
        case SCROLL_TO_ANSWER_LIST:
          if (askDetailFragment != null) {
            askDetailFragment.scrollToAnswerList();
          }
          break;
        case SHOW_SELECT_ANSWER_TYPE:
          showSelectAnswerType();
          break;
        case SHOW_GUEST_USER_DIALOG:
          showDialogForGuestUser();
          break;
        // A star marks the ask solved in the fragment, hides the fragment's bottom button and
        // scrolls it to the starred comment on the next load, then reloads the detail and header.
        case PUT_STAR:
          if (askDetailFragment != null) {
            askDetailFragment.setAskStatus(Ask.AskStatus.SOLVED);
            askDetailFragment.setShowBottomButton(false);
            askDetailFragment.setAutoScrollToStarComment();
          }
          reloadAskDetail();
          break;
      }
    }
  }

  /**
   * Anchored to the root layout and shown for Snackbar.LENGTH_LONG.
   */
  public void showSnackBar(String message) {
    Snackbar snackbar = Snackbar.make(findViewById(R.id.ask_detail_root_layout), message, Snackbar.LENGTH_LONG);
    snackbar.show();
  }

  public void showAskDeleteMenu() {
    isShowOptionMenu = true;
    // オプションメニューを更新
    invalidateOptionsMenu();
  }

  /**
   * Flips the mask and the image mask separately, so they stay in step only if they start in the
   * same state; every call that shows them needs one matching call to hide them.
   */
  public void toggleLoadingMask() {
    // ローディング画面用マスク
    if (loadingMask.getVisibility() == View.VISIBLE) {
      loadingMask.setVisibility(View.GONE);
    } else {
      loadingMask.setVisibility(View.VISIBLE);
    }
    // ローディング画面用イメージ
    if (loadingImageMask.getVisibility() == View.VISIBLE) {
      loadingImageMask.setVisibility(View.GONE);
    } else {
      loadingImageMask.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Does nothing before the fetch has created the fragment; otherwise it reloads the fragment and
   * refetches the header with the star banner refreshed.
   */
  public void reloadAskDetail() {
    if (askDetailFragment != null) {
      askDetailFragment.reload();
      reloadHeaderView(true);
    }
  }

  /**
   * Adds the overlay on top of fragment_container rather than replacing it, and keeps the fragment
   * in photoViewFragment for back press and state saving.
   */
  public void showPhotoView(String itemImageUrl) {
    photoViewFragment = new PhotoViewFragment();
    Bundle args = new Bundle();
    args.putString("IMAGE_URL", itemImageUrl);
    photoViewFragment.setArguments(args);
    android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
    android.support.v4.app.FragmentTransaction fragmentTransaction =
        fragmentManager.beginTransaction();
    fragmentTransaction.add(R.id.fragment_container, photoViewFragment);
    fragmentTransaction.commit();
  }

  /**
   * Refetches the ask by the current ask's id and rebuilds the fragment's header from the
   * response. The stored ask is replaced only when both the fragment and its header view exist.
   * When isRefreshStarBanner is true and the ask has user info, the banner shows only if the
   * signed-in user wrote the ask and its status is CLOSED; for example, the same user with SOLVED
   * status hides it.
   */
  public void reloadHeaderView(boolean isRefreshStarBanner) {
    final AskTasks.AskTaskCallback callback = new AskTasks.AskTaskCallback() {
      @Override
      public void onResponse(AskTasks.AskResponse response) {
        if (response.isSuccess()) {
          if (askDetailFragment != null) {
            AskDetailHeaderView headerView = askDetailFragment.getHeaderView();
            if (headerView != null) {
              ask = response.getAsk();
              AskCommon.AskUserInfo userInfo = ask.getUserInfo();
              if (isRefreshStarBanner && userInfo != null) {
                if (userInfo.getUserId().equals(userSession.getUserId())
                    && ask.getStatus() == Ask.AskStatus.CLOSED) {
                  showStarNotification();
                } else {
                  hideStarNotification();
                }
              }
              headerView.rebuild(response.getAsk());
            }
          }
        }
      }
    };
    AskTasks.fetchAsk(userSession, ask.getAskId(), callback);
  }

  /**
   * The dialog's buttons start the chosen answer flow, and the picker results come back through
   * onActivityResult.
   */
  public void showSelectAnswerType() {
    SelectAnswerTypeDialogFragment selectAnswerTypeDialogFragment =
        new SelectAnswerTypeDialogFragment();
    selectAnswerTypeDialogFragment.show(getSupportFragmentManager(), "show_select_answer_type");
  }

  /**
   * The visibility check means repeated calls do not replay the enter animation.
   */
  public void showBottomButton() {
    if (bottomButton.getVisibility() != View.VISIBLE) {
      bottomButton.setVisibility(View.VISIBLE);
      startAnimation(bottomButton, R.anim.bottom_button_enter);
    }
  }

  /**
   * Like showBottomButton, the exit animation plays only when the button actually changes state.
   */
  public void hideBottomButton() {
    if (bottomButton.getVisibility() != View.GONE) {
      bottomButton.setVisibility(View.GONE);
      startAnimation(bottomButton, R.anim.bottom_button_exit);
    }
  }

  private void startAnimation(@NonNull View view, int animId) {
    Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(), animId);
    view.startAnimation(animation);
  }

  public void showStarNotification() {
    starTopSpace.setVisibility(View.VISIBLE);
    starNotification.setVisibility(View.VISIBLE);
  }

  public void hideStarNotification() {
    starTopSpace.setVisibility(View.GONE);
    starNotification.setVisibility(View.GONE);
  }

  /**
   * Runs after a successful post: it hides loading and the keyboard, shows the server message and
   * reloads the ask so the new answer appears. It then empties and closes the form.
   */
  public void postCommentEndSequence(AskTasks.AskResponse response) {
    loading.setVisibility(View.GONE);
    Util.hideSoftwareKeyboard(AskDetailActivity.this, answerInputForm);
    showSnackBar(response.getMessage());
    reloadAskDetail();
    if (formController != null) {
      formController.resetForm();
      formController.hideInputForm();
    }
  }

  /**
   * Dialog offering the three answer types. Each choice logs the tap with its type and then
   * dismisses, and every choice casts getActivity() to AskDetailActivity, so the dialog works only
   * on that screen.
   */
  public static class SelectAnswerTypeDialogFragment extends DialogFragment {

    private Unbinder unbinder;
    private UserSession userSession;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.userSession = new UserSession(getContext());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = new Dialog(getActivity(), R.style.iQON_CustomDialog);
      dialog.setContentView(R.layout.ask_answer_type_select);
      // Binds the click handlers to the dialog's own view tree; the returned Unbinder is released
      // in onDestroyView.
      this.unbinder = ButterKnife.bind(this, dialog.getWindow().getDecorView());
      return dialog;
    }

    @Override
    public void onDestroyView() {
      super.onDestroyView();
      if (unbinder != null) {
        unbinder.unbind();
        unbinder = null;
      }
    }

    /**
     * Opens the editor for a set answer, passing the ask's item when it has one, and waits for the
     * result under RequestCode.SET. If the ask has not loaded, nothing opens but the dialog still
     * dismisses.
     */
    @OnClick(R.id.ask_answer_set)
    public void onClickAnswerSet() {
      HashMap<String, String> attrs = new HashMap<>();
      attrs.put("type", "set");
      Logger.publishEvent("/tap/ask_detail/answer/select_type/", userSession.getUserId(), attrs);
      Intent intent = new Intent(getActivity(), EditorActivity.class);
      Ask ask = ((AskDetailActivity) getActivity()).ask;
      if (ask != null) {
        AskCommon.AskItemInfo itemInfo = ask.getItemInfo();
        if (itemInfo != null) {
          intent.putExtra("item_id", itemInfo.getItemId());
        }
        intent.putExtra("ASK_ID", ask.getAskId());
        intent.putExtra("TYPE", EditorStartType.ASK);
        getActivity().startActivityForResult(intent, RequestCode.SET.code);
      }
      this.dismiss();
    }

    /**
     * The picked item comes back through onActivityResult under RequestCode.LIKE_ITEM and is
     * attached as ITEM.
     */
    @OnClick(R.id.ask_answer_like_item)
    public void onClickAnswerLikeItem() {
      HashMap<String, String> attrs = new HashMap<>();
      attrs.put("type", "item");
      Logger.publishEvent("/tap/ask_detail/answer/select_type/", userSession.getUserId(), attrs);
      AskLikeItemGridActivity.startForResult(getActivity(), RequestCode.LIKE_ITEM.code);
      this.dismiss();
    }

    /**
     * A text answer needs no picker: it opens the form right away and sets the type to TEXT.
     */
    @OnClick(R.id.ask_answer_text)
    public void onClickAnswerText() {
      HashMap<String, String> attrs = new HashMap<>();
      attrs.put("type", "text");
      Logger.publishEvent("/tap/ask_detail/answer/select_type/", userSession.getUserId(), attrs);
      ((AskDetailActivity) getActivity()).formController.showInputForm();
      ((AskDetailActivity) getActivity()).formController.setPostType(AskTasks.AskCommentPostType.TEXT);
      this.dismiss();
    }
  }

  /**
   * Shown instead of answer actions when the user has no account.
   */
  public void showDialogForGuestUser() {
    GuestUserDialogFragment guestUserDialogFragment = new GuestUserDialogFragment();
    guestUserDialogFragment.show(getSupportFragmentManager(), "dialog_guest_user");
  }
}
