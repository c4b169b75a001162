/*
 * Attaches UobBrandSelectActivity's annotated view fields to views found under a root view and
 * sends next-button clicks to onClickNextButton. The single-argument constructor uses the
 * activity's decor view as that root. unbind reverses the work: it nulls the fields and removes
 * the click listener.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UobBrandSelectActivity_ViewBinding implements Unbinder {
  private UobBrandSelectActivity target;

  /**
   * Holds the next button so unbind can detach its click listener.
   */
  private View view2131297696;

  @UiThread
  public UobBrandSelectActivity_ViewBinding(UobBrandSelectActivity target) {
    // Looks views up from the window's decor view, so the activity's content view must already be
    // set. onCreate binds only after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UobBrandSelectActivity_ViewBinding(final UobBrandSelectActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception if the id is missing from the layout or the
    // view has a different type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.tastes = Utils.findRequiredViewAsType(source, R.id.tastes, "field 'tastes'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.uob_brand_select_next_button, "field 'nextButton' and method 'onClickNextButton'");
    target.nextButton = Utils.castView(view, R.id.uob_brand_select_next_button, "field 'nextButton'", AppCompatTextView.class);
    view2131297696 = view;
    // The debouncing listener suppresses rapid repeated clicks before calling the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNextButton();
      }
    });
    target.completedLayout = Utils.findRequiredViewAsType(source, R.id.completed_layout, "field 'completedLayout'", FrameLayout.class);
    target.completedMessage = Utils.findRequiredViewAsType(source, R.id.completed_message, "field 'completedMessage'", AppCompatTextView.class);

    Context context = source.getContext();
    // The dimension is converted to a whole number of pixels for the current display.
    target.cardElevation = context.getResources().getDimensionPixelSize(R.dimen.card_elevation);
  }

  @Override
  @CallSuper
  public void unbind() {
    UobBrandSelectActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.loading = null;
    target.tastes = null;
    target.nextButton = null;
    target.completedLayout = null;
    target.completedMessage = null;

    // The listener is detached before the reference is dropped, so the button no longer calls back
    // into the activity.
    view2131297696.setOnClickListener(null);
    view2131297696 = null;
  }
}
