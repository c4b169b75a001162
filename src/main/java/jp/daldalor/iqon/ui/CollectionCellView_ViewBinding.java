/*
 * Looks up the three views of a CollectionCellView by id and assigns them to its fields, then sets
 * them back to null on unbind. Each lookup fails with the quoted field name in its message if the
 * view is absent or of another type.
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

public class CollectionCellView_ViewBinding implements Unbinder {
  private CollectionCellView target;

  @UiThread
  public CollectionCellView_ViewBinding(CollectionCellView target) {
    // With one argument, the cell itself is the root searched for the child views.
    this(target, target);
  }

  @UiThread
  public CollectionCellView_ViewBinding(CollectionCellView target, View source) {
    this.target = target;

    target.collectionCoverImage = Utils.findRequiredViewAsType(source, R.id.collection_cover_image, "field 'collectionCoverImage'", AppCompatImageView.class);
    target.selectedIcon = Utils.findRequiredViewAsType(source, R.id.selected_icon, "field 'selectedIcon'", AppCompatImageView.class);
    target.collectionTitle = Utils.findRequiredViewAsType(source, R.id.collection_title, "field 'collectionTitle'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionCellView target = this.target;
    // unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collectionCoverImage = null;
    target.selectedIcon = null;
    target.collectionTitle = null;
  }
}
