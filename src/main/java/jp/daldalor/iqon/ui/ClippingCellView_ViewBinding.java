/*
 * Sets a ClippingCellView's view fields from the views found under a source view when constructed,
 * and sets them back to null in unbind. The one-argument constructor searches the cell's own
 * hierarchy. The binding holds the cell until unbind, which may be called only once.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

/**
 * Binds the six views of ClippingCellView by id. A missing id or a view of another type throws
 * during binding.
 */
public class ClippingCellView_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to tell a second call.
   */
  private ClippingCellView target;

  @UiThread
  public ClippingCellView_ViewBinding(ClippingCellView target) {
    // The cell is both the object whose fields are set and the view searched for the ids.
    this(target, target);
  }

  @UiThread
  public ClippingCellView_ViewBinding(ClippingCellView target, View source) {
    this.target = target;

    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", ImageView.class);
    target.clippingTitle = Utils.findRequiredViewAsType(source, R.id.clipping_title, "field 'clippingTitle'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.prLabel = Utils.findRequiredViewAsType(source, R.id.pr_label, "field 'prLabel'", AppCompatTextView.class);
    target.magazineLogo = Utils.findRequiredViewAsType(source, R.id.magazine_logo, "field 'magazineLogo'", ImageView.class);
    // Only this field is looked up as a plain View, so any view type is accepted under that id.
    target.clippingContentBottomBorder = Utils.findRequiredView(source, R.id.clipping_content_bottom_border, "field 'clippingContentBottomBorder'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ClippingCellView target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so any later unbind call meets the check above.
    this.target = null;

    // With the fields set to null, the cell no longer refers to these views.
    target.coverImage = null;
    target.clippingTitle = null;
    target.time = null;
    target.prLabel = null;
    target.magazineLogo = null;
    target.clippingContentBottomBorder = null;
  }
}
