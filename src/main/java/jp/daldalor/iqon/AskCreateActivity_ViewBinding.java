/*
 * Binds the views of AskCreateActivity's layout into its fields by id and wires two click targets,
 * the request button and the image-selection area, to the activity's onClickRequestButton and
 * onClickSelectImageLayout. Both listeners are DebouncingOnClickListener instances, which hold
 * back rapid repeat taps. The clicked views are kept so unbind can remove their listeners after
 * nulling the fields.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AskCreateActivity_ViewBinding implements Unbinder {
  private AskCreateActivity target;

  /**
   * Kept only so unbind can detach its click listener; the same view is also stored in
   * target.askCreateRequestButton.
   */
  private View requestButtonView;

  private View selectImageLayoutView;

  @UiThread
  public AskCreateActivity_ViewBinding(AskCreateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AskCreateActivity_ViewBinding(final AskCreateActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field in the message, if the id is absent or the
    // view has another type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.askCreateForm = Utils.findRequiredViewAsType(source, R.id.ask_create_form, "field 'askCreateForm'", AppCompatEditText.class);
    target.selectedImageView = Utils.findRequiredViewAsType(source, R.id.selected_image_view, "field 'selectedImageView'", ImageView.class);
    target.selectedItemBrand = Utils.findRequiredViewAsType(source, R.id.selected_item_brand, "field 'selectedItemBrand'", AppCompatTextView.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.price_text, "field 'priceText'", AppCompatTextView.class);
    target.discountRate = Utils.findRequiredViewAsType(source, R.id.discount_rate, "field 'discountRate'", AppCompatTextView.class);
    target.selectImageLabel = Utils.findRequiredViewAsType(source, R.id.select_image_label, "field 'selectImageLabel'", AppCompatTextView.class);
    View view;
    // The request button serves as both a typed field and a click target, so it is found once,
    // then cast, with a message naming both uses.
    view = Utils.findRequiredView(source, R.id.ask_create_request_button, "field 'askCreateRequestButton' and method 'onClickRequestButton'");
    target.askCreateRequestButton = Utils.castView(view, R.id.ask_create_request_button, "field 'askCreateRequestButton'", AppCompatTextView.class);
    requestButtonView = view;
    // The anonymous listener captures target, so it keeps the activity reachable until unbind
    // clears it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRequestButton();
      }
    });
    target.askCreateRequestUnableButton = Utils.findRequiredViewAsType(source, R.id.ask_create_request_unable_button, "field 'askCreateRequestUnableButton'", AppCompatTextView.class);
    target.selectCategoryRadioGroup = Utils.findRequiredViewAsType(source, R.id.select_category_radio_group, "field 'selectCategoryRadioGroup'", RadioGroup.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    // The image-selection area has a method binding but no field, so it gets only a click
    // listener.
    view = Utils.findRequiredView(source, R.id.select_image_layout, "method 'onClickSelectImageLayout'");
    selectImageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectImageLayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AskCreateActivity target = this.target;
    // target is nulled just after this check, so calling unbind twice always throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.askCreateForm = null;
    target.selectedImageView = null;
    target.selectedItemBrand = null;
    target.priceText = null;
    target.discountRate = null;
    target.selectImageLabel = null;
    target.askCreateRequestButton = null;
    target.askCreateRequestUnableButton = null;
    target.selectCategoryRadioGroup = null;
    target.loading = null;

    // Removing the listeners drops the references to the activity held by the anonymous click
    // handlers.
    requestButtonView.setOnClickListener(null);
    requestButtonView = null;
    selectImageLayoutView.setOnClickListener(null);
    selectImageLayoutView = null;
  }
}
