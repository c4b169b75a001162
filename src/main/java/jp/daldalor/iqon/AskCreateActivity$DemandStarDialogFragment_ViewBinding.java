/*
 * Connects the star dialog's two buttons to the fragment. The constructor finds following_star and
 * cancel_star in the given root view and keeps them. It gives each button a debouncing click
 * listener that calls the matching fragment handler. unbind drops the listeners and all
 * references, and it may run only once.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AskCreateActivity$DemandStarDialogFragment_ViewBinding implements Unbinder {
  private AskCreateActivity.DemandStarDialogFragment target;

  private View view2131296932;

  private View view2131296494;

  @UiThread
  public AskCreateActivity$DemandStarDialogFragment_ViewBinding(
      final AskCreateActivity.DemandStarDialogFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.following_star, "method 'onClickFollowingStarButton'");
    view2131296932 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFollowingStarButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_star, "method 'onClickCancelStarButton'");
    view2131296494 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancelStarButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target also marks the binding as live, so a second unbind throws IllegalStateException
    // before it reaches the views it has already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296932.setOnClickListener(null);
    view2131296932 = null;
    view2131296494.setOnClickListener(null);
    view2131296494 = null;
  }
}
