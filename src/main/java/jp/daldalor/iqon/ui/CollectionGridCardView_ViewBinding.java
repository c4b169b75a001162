/*
 * Looks up the seven views of a CollectionGridCardView by id, assigns them to its fields, and sets
 * them back to null on unbind. No click listeners are bound here; the card sets its own in build.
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

public class CollectionGridCardView_ViewBinding implements Unbinder {
  private CollectionGridCardView target;

  @UiThread
  public CollectionGridCardView_ViewBinding(CollectionGridCardView target) {
    // With one argument, the card itself is the root searched for the child views.
    this(target, target);
  }

  @UiThread
  public CollectionGridCardView_ViewBinding(CollectionGridCardView target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name in its message if the view is absent or of
    // another type.
    target.collectionTitle = Utils.findRequiredViewAsType(source, R.id.collection_title, "field 'collectionTitle'", AppCompatTextView.class);
    target.contentsCount = Utils.findRequiredViewAsType(source, R.id.contents_count, "field 'contentsCount'", AppCompatTextView.class);
    target.coverImageView = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImageView'", AppCompatImageView.class);
    target.addedItemImageLayout = Utils.findRequiredViewAsType(source, R.id.added_item_images, "field 'addedItemImageLayout'", LinearLayout.class);
    target.profileLayout = Utils.findRequiredViewAsType(source, R.id.profile_layout, "field 'profileLayout'", LinearLayout.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", AppCompatImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionGridCardView target = this.target;
    // unbind works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, calling build() on the card fails until it is bound again.
    target.collectionTitle = null;
    target.contentsCount = null;
    target.coverImageView = null;
    target.addedItemImageLayout = null;
    target.profileLayout = null;
    target.profileImage = null;
    target.userName = null;
  }
}
