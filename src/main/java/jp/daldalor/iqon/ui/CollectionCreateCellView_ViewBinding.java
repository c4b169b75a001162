/*
 * Looks up the five views of a CollectionCreateCellView, assigns them to its fields, and routes
 * clicks on the clickable row and the create button to its two handler methods. Debouncing
 * listeners collapse rapid repeated clicks. The two clicked views are kept so unbind can detach
 * their listeners as well as null the target's fields.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class CollectionCreateCellView_ViewBinding implements Unbinder {
  private CollectionCreateCellView target;

  /**
   * Held only so unbind can remove the click listeners from these views.
   */
  private View clickableLayoutView;
  private View collectionCreateButtonView;

  @UiThread
  public CollectionCreateCellView_ViewBinding(CollectionCreateCellView target) {
    this(target, target);
  }

  @UiThread
  public CollectionCreateCellView_ViewBinding(CollectionCreateCellView target, View source) {
    this.target = target;

    View view;
    // The quoted description appears in the error thrown when the view is missing; castView then
    // checks the type.
    view = Utils.findRequiredView(source, R.id.clickable_layout, "field 'clickableLayout' and method 'onClickClickableLayout'");
    target.clickableLayout = Utils.castView(view, R.id.clickable_layout, "field 'clickableLayout'", FrameLayout.class);
    clickableLayoutView = view;
    // The listener calls the target captured at bind time, not the field, so unbind must detach
    // it; nulling this.target alone would leave clicks working.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClickableLayout();
      }
    });
    target.formLayout = Utils.findRequiredViewAsType(source, R.id.form_layout, "field 'formLayout'", RelativeLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.collection_create_button, "field 'collectionCreateButton' and method 'onClickCollectionCreateButton'");
    target.collectionCreateButton = Utils.castView(view, R.id.collection_create_button, "field 'collectionCreateButton'", AppCompatTextView.class);
    collectionCreateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCollectionCreateButton();
      }
    });
    target.collectionCreateDisableButton = Utils.findRequiredViewAsType(source, R.id.collection_create_disable_button, "field 'collectionCreateDisableButton'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionCreateCellView target = this.target;
    // unbind works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clickableLayout = null;
    target.formLayout = null;
    target.editText = null;
    target.collectionCreateButton = null;
    target.collectionCreateDisableButton = null;

    // After this the views no longer call into the cell, and the references are dropped.
    clickableLayoutView.setOnClickListener(null);
    clickableLayoutView = null;
    collectionCreateButtonView.setOnClickListener(null);
    collectionCreateButtonView = null;
  }
}
