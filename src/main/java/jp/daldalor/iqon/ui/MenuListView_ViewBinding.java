/*
 * Assigns MenuListView's five annotated view fields by looking up each required view by id under
 * the source and checking its type. unbind then nulls them all. A binding can be unbound once; a
 * second call throws IllegalStateException because its target is already cleared.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class MenuListView_ViewBinding implements Unbinder {
  private MenuListView target;

  @UiThread
  public MenuListView_ViewBinding(MenuListView target) {
    // Uses the target view itself as the root for the id lookups.
    this(target, target);
  }

  @UiThread
  public MenuListView_ViewBinding(MenuListView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the quoted field, when the id is absent or the view has
    // another type.
    target.menuProfileLayout = Utils.findRequiredViewAsType(source, R.id.menu_profile, "field 'menuProfileLayout'", FrameLayout.class);
    target.profileNameTextView = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'profileNameTextView'", TextView.class);
    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImageView'", ImageView.class);
    target.profileCoverImageView = Utils.findRequiredViewAsType(source, R.id.profile_cover_image, "field 'profileCoverImageView'", ImageView.class);
    target.menuIabLayout = Utils.findRequiredViewAsType(source, R.id.menu_iab_lp, "field 'menuIabLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MenuListView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields, so a repeated unbind hits the check above.
    this.target = null;

    target.menuProfileLayout = null;
    target.profileNameTextView = null;
    target.profileImageView = null;
    target.profileCoverImageView = null;
    target.menuIabLayout = null;
  }
}
