/*
 * Connects the card's four annotated fields to the views with the matching ids, and clears them on
 * unbind. A second unbind throws because the target is set to null before the fields are cleared.
 * The one-argument constructor searches the card itself, and the two-argument one searches a given
 * source view.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class UserDetailEmptyCardView_ViewBinding implements Unbinder {
  private UserDetailEmptyCardView target;

  @UiThread
  public UserDetailEmptyCardView_ViewBinding(UserDetailEmptyCardView target) {
    this(target, target);
  }

  @UiThread
  public UserDetailEmptyCardView_ViewBinding(UserDetailEmptyCardView target, View source) {
    this.target = target;

    // Each lookup fails, naming the quoted field, if the id is absent or its view has another
    // class.
    target.thumbnailImage = Utils.findRequiredViewAsType(source, R.id.empty_view_thumbnail_image, "field 'thumbnailImage'", AppCompatImageView.class);
    target.descriptionTitle = Utils.findRequiredViewAsType(source, R.id.empty_view_description_title, "field 'descriptionTitle'", AppCompatTextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.empty_view_description, "field 'description'", AppCompatTextView.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.empty_view_button, "field 'actionButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserDetailEmptyCardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnailImage = null;
    target.descriptionTitle = null;
    target.description = null;
    target.actionButton = null;
  }
}
