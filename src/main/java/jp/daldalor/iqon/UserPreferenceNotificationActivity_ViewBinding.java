/*
 * Binds UserPreferenceNotificationActivity to its notification settings layout. The constructor
 * looks up twenty required views, stores them in the activity's fields, and attaches debounced
 * click listeners to eighteen more views. Each listener calls one no-argument handler on the
 * activity. This binder keeps the clicked views in its own fields so that unbind can detach their
 * listeners later. Construct it once the layout is in place, then call unbind once; a second call
 * throws.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserPreferenceNotificationActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity only while bound. unbind sets it back to null, and that null is how a
   * repeated unbind is detected.
   */
  private UserPreferenceNotificationActivity target;

  /**
   * This field and the seventeen below it each hold one view that received a click listener. They
   * exist only so unbind can remove those listeners; none of them is read anywhere else.
   */
  private View view2131297406;

  private View view2131296315;

  private View view2131297419;

  private View view2131297416;

  private View view2131297421;

  private View view2131297329;

  private View view2131297327;

  private View view2131297333;

  private View view2131297335;

  private View view2131297331;

  private View view2131297337;

  private View view2131297315;

  private View view2131297339;

  private View view2131297325;

  private View view2131297317;

  private View view2131297319;

  private View view2131297323;

  private View view2131297321;

  @UiThread
  public UserPreferenceNotificationActivity_ViewBinding(UserPreferenceNotificationActivity target) {
    // Searches the activity window's decor view. The layout must already be attached before this
    // runs, or the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserPreferenceNotificationActivity_ViewBinding(final UserPreferenceNotificationActivity target,
      View source) {
    // The target is stored before any lookup. A lookup that throws therefore leaves a binder that
    // holds the target but only some of its bindings.
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the source or the view has another
    // type. The quoted text names the field in that error, so it must match the field being
    // assigned.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.notificationScrollView = Utils.findRequiredViewAsType(source, R.id.notification_scroll_view, "field 'notificationScrollView'", ScrollView.class);
    target.areaSelectedSpot = Utils.findRequiredViewAsType(source, R.id.area_selected_spot, "field 'areaSelectedSpot'", TextView.class);
    // The switch views are assigned here only as fields. Their clicks are handled through the
    // separate views wired from the send_mail_notice_layout lookup onward, so a handler sees a tap
    // anywhere on that other view.
    target.sendMailNoticeStatus = Utils.findRequiredViewAsType(source, R.id.send_mail_notice_button, "field 'sendMailNoticeStatus'", SwitchCompat.class);
    target.sendMailFollowButton = Utils.findRequiredViewAsType(source, R.id.send_mail_follow_button, "field 'sendMailFollowButton'", SwitchCompat.class);
    target.sendMailSetsButton = Utils.findRequiredViewAsType(source, R.id.send_mail_sets_button, "field 'sendMailSetsButton'", SwitchCompat.class);
    target.pushiQONAnnounceButton = Utils.findRequiredViewAsType(source, R.id.push_iqon_announce_button, "field 'pushiQONAnnounceButton'", SwitchCompat.class);
    target.pushFollowButton = Utils.findRequiredViewAsType(source, R.id.push_follow_button, "field 'pushFollowButton'", SwitchCompat.class);
    target.pushSetsLikeButton = Utils.findRequiredViewAsType(source, R.id.push_sets_like_button, "field 'pushSetsLikeButton'", SwitchCompat.class);
    target.pushSetsCommentButton = Utils.findRequiredViewAsType(source, R.id.push_sets_comment_button, "field 'pushSetsCommentButton'", SwitchCompat.class);
    target.pushLikeItemDiscountButton = Utils.findRequiredViewAsType(source, R.id.push_like_item_discount, "field 'pushLikeItemDiscountButton'", SwitchCompat.class);
    target.pushSmallStockButton = Utils.findRequiredViewAsType(source, R.id.push_small_stock, "field 'pushSmallStockButton'", SwitchCompat.class);
    target.pushAddItemOnBrandButton = Utils.findRequiredViewAsType(source, R.id.push_add_item_on_brand, "field 'pushAddItemOnBrandButton'", SwitchCompat.class);
    target.pushStoreNewsButton = Utils.findRequiredViewAsType(source, R.id.push_store_news, "field 'pushStoreNewsButton'", SwitchCompat.class);
    target.pushAskLikeButton = Utils.findRequiredViewAsType(source, R.id.push_ask_like, "field 'pushAskLikeButton'", SwitchCompat.class);
    target.pushAskAnswerLikeButton = Utils.findRequiredViewAsType(source, R.id.push_ask_answer_like, "field 'pushAskAnswerLikeButton'", SwitchCompat.class);
    target.pushAskAnsweredButton = Utils.findRequiredViewAsType(source, R.id.push_ask_answered, "field 'pushAskAnsweredButton'", SwitchCompat.class);
    target.pushAskDecideBestAnswerButton = Utils.findRequiredViewAsType(source, R.id.push_ask_decide_best_answer, "field 'pushAskDecideBestAnswerButton'", SwitchCompat.class);
    target.pushAskCheckBestAnswerButton = Utils.findRequiredViewAsType(source, R.id.push_ask_check_best_answer, "field 'pushAskCheckBestAnswerButton'", SwitchCompat.class);
    // This is the last field lookup. From here on, the lookups find views that take listeners, not
    // views that fill fields.
    target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingImage'", RelativeLayout.class);
    // The local view is reused for every listener block. Each result is copied into its own field
    // right away, because the next lookup overwrites the local.
    view = Utils.findRequiredView(source, R.id.select_area_spot_button, "method 'onClickSelectAreaSpotButton'");
    view2131297406 = view;
    // A DebouncingOnClickListener drops further clicks until the one in progress has been
    // dispatched, so a fast double tap reaches the handler once. The clicked view p0 is not passed
    // on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectAreaSpotButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.area_spot_auto_button, "method 'onClickAreaSpotAutoButton'");
    view2131296315 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAreaSpotAutoButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_mail_notice_layout, "method 'onClickSendMailNoticeButton'");
    view2131297419 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSendMailNoticeButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_mail_follow_layout, "method 'onClickSendMailFollowButton'");
    view2131297416 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSendMailFollowButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_mail_sets_layout, "method 'onClickSendMailSetsButton'");
    view2131297421 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSendMailSetsButton();
      }
    });
    // The handler name in the quoted text and in the call is spelled exactly as the activity
    // declares it. Renaming one without the other breaks either the error message or compilation.
    view = Utils.findRequiredView(source, R.id.push_iqon_announce_layout, "method 'onClickPushiQONAnnounceButtton'");
    view2131297329 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPushiQONAnnounceButtton();
      }
    });
    view = Utils.findRequiredView(source, R.id.push_follow_layout, "method 'onClickPushFollowButton'");
    view2131297327 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPushFollowButton();
      }
    });
    // Listeners are attached in a different order from the field assignments above (comment before
    // like). Only the pairing of id, field and handler matters, not the order.
    view = Utils.findRequiredView(source, R.id.push_sets_comment_layout, "method 'onClickPushSetsCommentButton'");
    view2131297333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPushSetsCommentButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.push_sets_like_layout, "method 'onClickPushSetsLikeButton'");
    view2131297335 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPushSetsLikeButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.push_like_item_discount_layout, "method 'onClickPushLikeItemDiscountButton'");
    view2131297331 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPushLikeItemDiscountButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.push_small_stock_layout, "method 'onClickPushSmallStockButton'");
    view2131297337 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPushSmallStockButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.push_add_item_on_brand_layout, "method 'onClickPushAddItemOnBrandButton'");
    view2131297315 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPushAddItemOnBrandButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.push_store_news_layout, "method 'onClickPushStoreNewsButton'");
    view2131297339 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPushStoreNewsButton();
      }
    });
    // The five listeners from here on call handlers whose names differ from their switch fields
    // (onClickLike for pushAskLikeButton, and so on). Match by the id, not by the name.
    view = Utils.findRequiredView(source, R.id.push_ask_like_layout, "method 'onClickLike'");
    view2131297325 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLike();
      }
    });
    view = Utils.findRequiredView(source, R.id.push_ask_answer_like_layout, "method 'onClickAnswerLike'");
    view2131297317 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAnswerLike();
      }
    });
    view = Utils.findRequiredView(source, R.id.push_ask_answered_layout, "method 'onClickAnswered'");
    view2131297319 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAnswered();
      }
    });
    view = Utils.findRequiredView(source, R.id.push_ask_decide_best_answer_layout, "method 'onClickDecideBestAnswer'");
    view2131297323 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDecideBestAnswer();
      }
    });
    // This is the last lookup. If any earlier lookup throws, this listener and the ones before it
    // that were not yet reached are never attached.
    view = Utils.findRequiredView(source, R.id.push_ask_check_best_answer_layout, "method 'onClickCheckBestAnswer'");
    view2131297321 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckBestAnswer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local before the field is cleared. The field assignments below
    // still need the activity after this.target is null.
    UserPreferenceNotificationActivity target = this.target;
    // A second unbind finds target null and throws IllegalStateException. So does any unbind on a
    // binder whose target was never set, which cannot happen through these constructors.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes the double-unbind check work even if a later line throws
    // partway through.
    this.target = null;

    // Nulling the twenty activity fields drops the activity's references to the views, so the
    // activity no longer uses views from a torn-down layout.
    target.toolbar = null;
    target.notificationScrollView = null;
    target.areaSelectedSpot = null;
    target.sendMailNoticeStatus = null;
    target.sendMailFollowButton = null;
    target.sendMailSetsButton = null;
    target.pushiQONAnnounceButton = null;
    target.pushFollowButton = null;
    target.pushSetsLikeButton = null;
    target.pushSetsCommentButton = null;
    target.pushLikeItemDiscountButton = null;
    target.pushSmallStockButton = null;
    target.pushAddItemOnBrandButton = null;
    target.pushStoreNewsButton = null;
    target.pushAskLikeButton = null;
    target.pushAskAnswerLikeButton = null;
    target.pushAskAnsweredButton = null;
    target.pushAskDecideBestAnswerButton = null;
    target.pushAskCheckBestAnswerButton = null;
    target.loadingImage = null;

    // Each anonymous listener captures target. Removing the listeners keeps the views from calling
    // the activity after unbind, and nulling the fields lets the views be released. All eighteen
    // fields must be non-null here, which the constructor guarantees only if it finished.
    view2131297406.setOnClickListener(null);
    view2131297406 = null;
    view2131296315.setOnClickListener(null);
    view2131296315 = null;
    view2131297419.setOnClickListener(null);
    view2131297419 = null;
    view2131297416.setOnClickListener(null);
    view2131297416 = null;
    view2131297421.setOnClickListener(null);
    view2131297421 = null;
    view2131297329.setOnClickListener(null);
    view2131297329 = null;
    view2131297327.setOnClickListener(null);
    view2131297327 = null;
    view2131297333.setOnClickListener(null);
    view2131297333 = null;
    view2131297335.setOnClickListener(null);
    view2131297335 = null;
    view2131297331.setOnClickListener(null);
    view2131297331 = null;
    view2131297337.setOnClickListener(null);
    view2131297337 = null;
    view2131297315.setOnClickListener(null);
    view2131297315 = null;
    view2131297339.setOnClickListener(null);
    view2131297339 = null;
    view2131297325.setOnClickListener(null);
    view2131297325 = null;
    view2131297317.setOnClickListener(null);
    view2131297317 = null;
    view2131297319.setOnClickListener(null);
    view2131297319 = null;
    view2131297323.setOnClickListener(null);
    view2131297323 = null;
    view2131297321.setOnClickListener(null);
    view2131297321 = null;
  }
}
