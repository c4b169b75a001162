/*
 * Finds HelpIndexActivity's drawer and toolbar in a view tree and sends taps on its FAQ and
 * inquiry entries to onClickFaq and onClickInquiry. The two clickable views are kept in fields so
 * unbind can remove their listeners.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds HelpIndexActivity's drawer and toolbar and the clicks of its two entries. unbind clears
 * all of them.
 */
public class HelpIndexActivity_ViewBinding implements Unbinder {
  private HelpIndexActivity target;

  private View helpIndexFaqView;

  private View helpIndexInquiryView;

  @UiThread
  public HelpIndexActivity_ViewBinding(HelpIndexActivity target) {
    // The decor view covers the whole window, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpIndexActivity_ViewBinding(final HelpIndexActivity target, View source) {
    this.target = target;

    View view;
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The entries are looked up without a type cast because only their click is used. A missing id
    // throws here.
    view = Utils.findRequiredView(source, R.id.help_index_faq, "method 'onClickFaq'");
    helpIndexFaqView = view;
    // The listener calls the final target captured here, not this.target, so taps keep arriving
    // until unbind removes the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFaq();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_index_inquiry, "method 'onClickInquiry'");
    helpIndexInquiryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInquiry();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpIndexActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.toolbar = null;

    // Removing the listeners stops taps from reaching the activity after unbind.
    helpIndexFaqView.setOnClickListener(null);
    helpIndexFaqView = null;
    helpIndexInquiryView.setOnClickListener(null);
    helpIndexInquiryView = null;
  }
}
