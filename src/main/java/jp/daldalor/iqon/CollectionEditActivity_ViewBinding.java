/*
 * Connects CollectionEditActivity's annotated fields and click handlers to views under a given
 * root, and undoes that in unbind. The constructor looks up each of the six fields by id and type.
 * It then attaches debounced click listeners to the cover-image and delete views, and those
 * listeners call the activity's handler methods. The two click views are kept in fields so unbind
 * can detach their listeners after clearing the activity's references.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CollectionEditActivity_ViewBinding implements Unbinder {
  private CollectionEditActivity target;

  private View view2131296762;

  private View view2131296616;

  @UiThread
  public CollectionEditActivity_ViewBinding(CollectionEditActivity target) {
    // Uses the window's decor view as the root, so every id is searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CollectionEditActivity_ViewBinding(final CollectionEditActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing view, or one of the wrong type, stops binding with an
    // exception that names the field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editCollectionLayout = Utils.findRequiredViewAsType(source, R.id.edit_collection_layout, "field 'editCollectionLayout'", LinearLayout.class);
    target.textInputEditText = Utils.findRequiredViewAsType(source, R.id.edit_collection_edit_text, "field 'textInputEditText'", AppCompatEditText.class);
    target.collectionCoverImage = Utils.findRequiredViewAsType(source, R.id.collection_cover_image, "field 'collectionCoverImage'", AppCompatImageView.class);
    target.loadingMask = Utils.findRequiredViewAsType(source, R.id.loading_mask, "field 'loadingMask'", RelativeLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.edit_collection_cover_image, "method 'onClickEditCollectionCoverImage'");
    view2131296762 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not open the cover
    // screen or the delete dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEditCollectionCoverImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.collection_delete_button, "method 'onClickCollectionDeleteButton'");
    view2131296616 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCollectionDeleteButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionEditActivity target = this.target;
    // Unbinding a second time throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.editCollectionLayout = null;
    target.textInputEditText = null;
    target.collectionCoverImage = null;
    target.loadingMask = null;
    target.loading = null;

    view2131296762.setOnClickListener(null);
    view2131296762 = null;
    view2131296616.setOnClickListener(null);
    view2131296616 = null;
  }
}
