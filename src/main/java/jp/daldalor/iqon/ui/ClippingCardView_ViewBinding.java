/*
 * Fills the six view fields of ClippingCardView by looking up ids inside a source view, and sets
 * them back to null on unbind.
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

public class ClippingCardView_ViewBinding implements Unbinder {
  private ClippingCardView target;

  @UiThread
  public ClippingCardView_ViewBinding(ClippingCardView target) {
    // The card serves as its own source for every lookup.
    this(target, target);
  }

  @UiThread
  public ClippingCardView_ViewBinding(ClippingCardView target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing from the source or the view there has a different
    // type.
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", ImageView.class);
    target.clippingTitle = Utils.findRequiredViewAsType(source, R.id.clipping_title, "field 'clippingTitle'", TextView.class);
    target.prLabel = Utils.findRequiredViewAsType(source, R.id.pr_label, "field 'prLabel'", AppCompatTextView.class);
    target.magazineLogo = Utils.findRequiredViewAsType(source, R.id.magazine_logo, "field 'magazineLogo'", ImageView.class);
    target.favoriteCount = Utils.findRequiredViewAsType(source, R.id.favorite_count, "field 'favoriteCount'", TextView.class);
    target.favoriteIcon = Utils.findRequiredViewAsType(source, R.id.favorite_icon, "field 'favoriteIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClippingCardView target = this.target;
    // Unbinding twice throws, because the first call cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, the card's fields are null, so build would throw if it were called again.
    target.coverImage = null;
    target.clippingTitle = null;
    target.prLabel = null;
    target.magazineLogo = null;
    target.favoriteCount = null;
    target.favoriteIcon = null;
  }
}
