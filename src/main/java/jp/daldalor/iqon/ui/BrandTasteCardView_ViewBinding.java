/*
 * Fills the four view fields of BrandTasteCardView by looking up ids inside a source view, and
 * sets them back to null on unbind.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class BrandTasteCardView_ViewBinding implements Unbinder {
  private BrandTasteCardView target;

  @UiThread
  public BrandTasteCardView_ViewBinding(BrandTasteCardView target) {
    // The card serves as its own source, so the ids are looked up among its own children.
    this(target, target);
  }

  @UiThread
  public BrandTasteCardView_ViewBinding(BrandTasteCardView target, View source) {
    this.target = target;

    // The lookup fails if the id is missing from the source or the view has a different type.
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.taste_cover_image, "field 'coverImage'", AppCompatImageView.class);
    target.tasteTitle = Utils.findRequiredViewAsType(source, R.id.taste_title, "field 'tasteTitle'", AppCompatTextView.class);
    target.tasteTitleRuby = Utils.findRequiredViewAsType(source, R.id.taste_title_ruby, "field 'tasteTitleRuby'", AppCompatTextView.class);
    target.brandList = Utils.findRequiredViewAsType(source, R.id.brand_list, "field 'brandList'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrandTasteCardView target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coverImage = null;
    target.tasteTitle = null;
    target.tasteTitleRuby = null;
    target.brandList = null;
  }
}
