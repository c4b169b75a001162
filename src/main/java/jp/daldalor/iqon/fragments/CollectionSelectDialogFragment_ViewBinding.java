package jp.daldalor.iqon.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

/**
 * Binds the three views and click of CollectionSelectDialogFragment by id. A missing id or a view
 * of another type throws during binding.
 */
public class CollectionSelectDialogFragment_ViewBinding implements Unbinder {
  private CollectionSelectDialogFragment target;

  private View view2131296533;

  @UiThread
  public CollectionSelectDialogFragment_ViewBinding(final CollectionSelectDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.dialogRoot = Utils.findRequiredViewAsType(source, R.id.dialog_root, "field 'dialogRoot'", RelativeLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.dialog_button, "method 'onClickDialogButton'");
    view2131296533 = view;
    // The debouncing listener drops a repeat tap that comes before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDialogButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionSelectDialogFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogRoot = null;
    target.loading = null;
    target.recyclerView = null;

    view2131296533.setOnClickListener(null);
    view2131296533 = null;
  }
}
