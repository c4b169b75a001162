/*
 * Binds the card's content container and header label by id, and clears them on unbind. The
 * one-argument constructor uses the card itself as the view to search.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class StoreContentsCardView_ViewBinding implements Unbinder {
  private StoreContentsCardView target;

  @UiThread
  public StoreContentsCardView_ViewBinding(StoreContentsCardView target) {
    this(target, target);
  }

  @UiThread
  public StoreContentsCardView_ViewBinding(StoreContentsCardView target, View source) {
    // Each lookup fails with an error naming the field if the id is absent or the view is of the
    // wrong type.
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'container'", RelativeLayout.class);
    target.label = Utils.findRequiredViewAsType(source, R.id.content_feed_label, "field 'label'", SinkLabelView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreContentsCardView target = this.target;
    // Guards against a second unbind, since target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.label = null;
  }
}
