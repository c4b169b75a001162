/*
 * Binds the create dialog's fields and click handlers to views found in a source view, and clears
 * them again on unbind. The execute and cancel views get debouncing listeners that forward to the
 * dialog's onClickExecuteButton and onClickCancelButton. The two view references are kept only so
 * unbind can remove those listeners.
 */
package jp.daldalor.iqon.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class CollectionCreateDialogFragment_ViewBinding implements Unbinder {
  private CollectionCreateDialogFragment target;

  private View executeButtonView;
  private View cancelButtonView;

  @UiThread
  public CollectionCreateDialogFragment_ViewBinding(final CollectionCreateDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup is required, so a layout missing any of these ids fails here with an exception
    // naming the field.
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.execute_button, "field 'executeButton' and method 'onClickExecuteButton'");
    target.executeButton = Utils.castView(view, R.id.execute_button, "field 'executeButton'", AppCompatTextView.class);
    executeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickExecuteButton();
      }
    });
    target.executeDisableButton = Utils.findRequiredViewAsType(source, R.id.execute_disabel_button, "field 'executeDisableButton'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.cancel_button, "method 'onClickCancelButton'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancelButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionCreateDialogFragment target = this.target;
    // The target is cleared before anything else, so a second unbind throws IllegalStateException
    // instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.executeButton = null;
    target.executeDisableButton = null;

    executeButtonView.setOnClickListener(null);
    executeButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
