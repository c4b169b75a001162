/*
 * Connects an AskDetailActivity's view fields to the views found under a source view, and sends
 * clicks on three of those views to the activity's handler methods. The constructor looks up each
 * view by ID, casts it to the field's type and stores it on the target. The three clickable views
 * are also kept in this object's own fields, so unbind can detach their listeners. unbind may run
 * only once: it nulls every bound field on the activity and removes the listeners, and a second
 * call throws because the target reference is already cleared.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AskDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in. unbind sets this to null, and that null is how a repeated
   * unbind is detected.
   */
  private AskDetailActivity target;

  /**
   * This field and the next two hold the views that were given click listeners. unbind needs them
   * because by the time it removes the listeners, the activity's own fields are already null.
   */
  private View view2131296366;

  private View view2131296360;

  private View view2131296362;

  @UiThread
  public AskDetailActivity_ViewBinding(AskDetailActivity target) {
    // Uses the window's decor view as the search root, so each ID is looked up across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AskDetailActivity_ViewBinding(final AskDetailActivity target, View source) {
    this.target = target;

    View view;
    // A lookup throws if the ID is absent under source or the view has a different type. The
    // quoted text names the field in that error.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.starTopSpace = Utils.findRequiredViewAsType(source, R.id.ask_detail_header_top_space, "field 'starTopSpace'", Space.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.starNotification = Utils.findRequiredViewAsType(source, R.id.put_star_notification, "field 'starNotification'", AppCompatTextView.class);
    // Fetched once as a plain View so the same object can be cast into the field, remembered for
    // unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.ask_detail_bottom_button, "field 'bottomButton' and method 'onClickBottomButton'");
    target.bottomButton = Utils.castView(view, R.id.ask_detail_bottom_button, "field 'bottomButton'", AppCompatTextView.class);
    view2131296366 = view;
    // The debouncing listener ignores a click that arrives before the main thread has finished
    // handling the previous one, so a quick double tap calls onClickBottomButton only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBottomButton();
      }
    });
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.loadingMask = Utils.findRequiredViewAsType(source, R.id.ask_detail_loading_mask, "field 'loadingMask'", RelativeLayout.class);
    target.loadingImageMask = Utils.findRequiredViewAsType(source, R.id.loading_image_mask, "field 'loadingImageMask'", RelativeLayout.class);
    target.answerInputFormLayout = Utils.findRequiredViewAsType(source, R.id.ask_detail_answer_input_text_layout, "field 'answerInputFormLayout'", RelativeLayout.class);
    // Same pattern as the bottom button: one view feeds the field, the stored reference and the
    // listener that calls onClickAppendedLayout.
    view = Utils.findRequiredView(source, R.id.ask_detail_answer_appended_layout, "field 'answerAppendedLayout' and method 'onClickAppendedLayout'");
    target.answerAppendedLayout = Utils.castView(view, R.id.ask_detail_answer_appended_layout, "field 'answerAppendedLayout'", RelativeLayout.class);
    view2131296360 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAppendedLayout();
      }
    });
    target.answerAppendedImage = Utils.findRequiredViewAsType(source, R.id.ask_detail_answer_appended_image, "field 'answerAppendedImage'", ImageView.class);
    target.answerAppendedImageIcon = Utils.findRequiredViewAsType(source, R.id.ask_detail_answer_appended_image_icon, "field 'answerAppendedImageIcon'", ImageView.class);
    target.answerInputForm = Utils.findRequiredViewAsType(source, R.id.ask_detail_answer_form, "field 'answerInputForm'", AutoCompleteTextView.class);
    // The enabled send button follows the same pattern. The separate disabled button looked up
    // below gets no listener.
    view = Utils.findRequiredView(source, R.id.ask_detail_answer_form_send_button, "field 'sendButton' and method 'onClickPostButton'");
    target.sendButton = Utils.castView(view, R.id.ask_detail_answer_form_send_button, "field 'sendButton'", Button.class);
    view2131296362 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPostButton();
      }
    });
    target.sendDisableButton = Utils.findRequiredViewAsType(source, R.id.ask_detail_answer_form_send_unable_button, "field 'sendDisableButton'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AskDetailActivity target = this.target;
    // Stops a second unbind, since the stored view fields would already be null at that point.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields drops the activity's references to its views.
    target.drawerLayout = null;
    target.starTopSpace = null;
    target.toolbar = null;
    target.starNotification = null;
    target.bottomButton = null;
    target.loading = null;
    target.loadingMask = null;
    target.loadingImageMask = null;
    target.answerInputFormLayout = null;
    target.answerAppendedLayout = null;
    target.answerAppendedImage = null;
    target.answerAppendedImageIcon = null;
    target.answerInputForm = null;
    target.sendButton = null;
    target.sendDisableButton = null;

    // Listeners are removed through the stored views, because the activity's matching fields were
    // nulled just above.
    view2131296366.setOnClickListener(null);
    view2131296366 = null;
    view2131296360.setOnClickListener(null);
    view2131296360 = null;
    view2131296362.setOnClickListener(null);
    view2131296362 = null;
  }
}
