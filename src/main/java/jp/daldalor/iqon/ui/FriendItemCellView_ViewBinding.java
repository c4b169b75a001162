/*
 * Binds FriendItemCellView's four child views by id and reads its two dimension fields from
 * resources, using ButterKnife. unbind clears only the view fields.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class FriendItemCellView_ViewBinding implements Unbinder {
  private FriendItemCellView target;

  @UiThread
  public FriendItemCellView_ViewBinding(FriendItemCellView target) {
    // Binding the cell to itself makes it search its own tree for the ids.
    this(target, target);
  }

  @UiThread
  public FriendItemCellView_ViewBinding(FriendItemCellView target, View source) {
    this.target = target;

    // Each required lookup throws if the id is absent under source or if the view found has a
    // different class.
    target.userProfileLayout = Utils.findRequiredViewAsType(source, R.id.user_profile_layout, "field 'userProfileLayout'", LinearLayout.class);
    target.userProfileImageView = Utils.findRequiredViewAsType(source, R.id.user_profile_image_view, "field 'userProfileImageView'", AppCompatImageView.class);
    target.userProfileTextView = Utils.findRequiredViewAsType(source, R.id.user_profile_text_view, "field 'userProfileTextView'", AppCompatTextView.class);
    target.itemContainer = Utils.findRequiredViewAsType(source, R.id.item_container, "field 'itemContainer'", LinearLayout.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize returns whole pixels, so the cell's width formulas work on pixel
    // integers resolved through the source view's resources.
    target.unitMargin = res.getDimensionPixelSize(R.dimen.unit_margin);
    target.cardElevation = res.getDimensionPixelSize(R.dimen.card_elevation);
  }

  @Override
  @CallSuper
  public void unbind() {
    FriendItemCellView target = this.target;
    // A second unbind throws. The int dimensions keep their values after unbinding, since
    // primitives cannot be nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userProfileLayout = null;
    target.userProfileImageView = null;
    target.userProfileTextView = null;
    target.itemContainer = null;
  }
}
