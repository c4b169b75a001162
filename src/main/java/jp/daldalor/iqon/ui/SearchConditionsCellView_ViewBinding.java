/*
 * Looks up the cell's four child views by id inside source and stores them in the view's
 * package-private fields, which build and hideBorderBottom use; unbind clears them again.
 * SearchConditionsCellView.onFinishInflate reaches this through ButterKnife.bind(this), which
 * takes the one-argument path where the view searches its own hierarchy.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class SearchConditionsCellView_ViewBinding implements Unbinder {
  private SearchConditionsCellView target;

  @UiThread
  public SearchConditionsCellView_ViewBinding(SearchConditionsCellView target) {
    this(target, target);
  }

  @UiThread
  public SearchConditionsCellView_ViewBinding(SearchConditionsCellView target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the id is missing or the view has
    // another type.
    target.conditionsText = Utils.findRequiredViewAsType(source, R.id.conditions_text, "field 'conditionsText'", AppCompatTextView.class);
    target.removeIcon = Utils.findRequiredViewAsType(source, R.id.remove_icon, "field 'removeIcon'", AppCompatImageView.class);
    target.moveIcon = Utils.findRequiredViewAsType(source, R.id.move_icon, "field 'moveIcon'", AppCompatImageView.class);
    target.borderBottom = Utils.findRequiredView(source, R.id.border_bottom, "field 'borderBottom'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchConditionsCellView target = this.target;
    // Because target is cleared below, a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.conditionsText = null;
    target.removeIcon = null;
    target.moveIcon = null;
    target.borderBottom = null;
  }
}
