/*
 * Connects CollectionUobPopupActivity to its views: the constructor looks up the background image
 * and attaches debounced click listeners that call onClickUobImage and onClickCloseButton, and
 * unbind undoes all of it exactly once.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CollectionUobPopupActivity_ViewBinding implements Unbinder {
  private CollectionUobPopupActivity target;

  private View collectionUobPopupLayoutView;
  private View closeButtonView;

  @UiThread
  public CollectionUobPopupActivity_ViewBinding(CollectionUobPopupActivity target) {
    // The window's decor view is used as the root for lookups, so this must run after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CollectionUobPopupActivity_ViewBinding(final CollectionUobPopupActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails when the id is not in the layout, and the description string names
    // the field or method in the error.
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'backgroundImage'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.collection_uob_popup_layout, "method 'onClickUobImage'");
    collectionUobPopupLayoutView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUobImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onClickCloseButton'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionUobPopupActivity target = this.target;
    // unbind may run only once; a second call throws because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backgroundImage = null;

    // The listeners are removed before the view references are dropped, so the views no longer
    // call into the activity.
    collectionUobPopupLayoutView.setOnClickListener(null);
    collectionUobPopupLayoutView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
