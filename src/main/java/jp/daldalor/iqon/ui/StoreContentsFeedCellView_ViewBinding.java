/*
 * Looks up the three child views of a StoreContentsFeedCellView by id and assigns them to its
 * package-visible fields, then sets those fields back to null on unbind. A missing id or a view of
 * the wrong type makes binding throw at once. Each binding can be unbound only once.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class StoreContentsFeedCellView_ViewBinding implements Unbinder {
  private StoreContentsFeedCellView target;

  @UiThread
  public StoreContentsFeedCellView_ViewBinding(StoreContentsFeedCellView target) {
    // The view itself is used as the root in which the child ids are searched.
    this(target, target);
  }

  @UiThread
  public StoreContentsFeedCellView_ViewBinding(StoreContentsFeedCellView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has a different type; the
    // text names the field in that error.
    target.feedImageContainer = Utils.findRequiredViewAsType(source, R.id.feed_image_container, "field 'feedImageContainer'", RelativeLayout.class);
    target.feedImage = Utils.findRequiredViewAsType(source, R.id.feed_image, "field 'feedImage'", AppCompatImageView.class);
    target.dateText = Utils.findRequiredViewAsType(source, R.id.feed_date_text, "field 'dateText'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreContentsFeedCellView target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedImageContainer = null;
    target.feedImage = null;
    target.dateText = null;
  }
}
