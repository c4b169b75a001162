/*
 * Fills nine view fields of HomeActivity from a view tree and sends taps on the add-collection
 * button to onClickAddCollectionButton. The button's view is also kept in a field so that unbind
 * can clear its listener as well as null every view field.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.looptab.LoopTabLayoutView;
import jp.daldalor.iqon.ui.loopviewpager.LoopViewPager;

/**
 * Binds the nine views and click of HomeActivity by id. A missing id or a view of another type
 * throws during binding.
 */
public class HomeActivity_ViewBinding implements Unbinder {
  private HomeActivity target;

  /**
   * Holds the add-collection button's view from binding until unbind, so its listener can be
   * removed.
   */
  private View view2131296294;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Looks views up from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    // tabShadow and fabBackground are bound as plain Views, so a view of any type with these ids
    // is accepted.
    target.tabShadow = Utils.findRequiredView(source, R.id.tab_shadow, "field 'tabShadow'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", LoopViewPager.class);
    target.loopTabLayoutView = Utils.findRequiredViewAsType(source, R.id.tabs_layout, "field 'loopTabLayoutView'", LoopTabLayoutView.class);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
    target.fabBackground = Utils.findRequiredView(source, R.id.fab_background, "field 'fabBackground'");
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    // The button is looked up once, then cast for the field and reused as the click target. The
    // message names both uses, so a missing id reports both.
    view = Utils.findRequiredView(source, R.id.add_collection_button, "field 'addCollectionButton' and method 'onClickAddCollectionButton'");
    // castView throws if the view with this id is not an AppCompatTextView, and this happens
    // before any listener is set.
    target.addCollectionButton = Utils.castView(view, R.id.add_collection_button, "field 'addCollectionButton'", AppCompatTextView.class);
    view2131296294 = view;
    // The debouncing listener drops a repeat tap that comes before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener calls the final target captured in the constructor, so it stays connected
        // until unbind clears it.
        target.onClickAddCollectionButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the activity's views be released even while the activity object
    // lives on.
    target.toolbar = null;
    target.drawerLayout = null;
    target.tabShadow = null;
    target.viewPager = null;
    target.loopTabLayoutView = null;
    target.fab = null;
    target.fabBackground = null;
    target.coordinatorLayout = null;
    target.addCollectionButton = null;

    // Clearing the listener stops later taps from calling into the target.
    view2131296294.setOnClickListener(null);
    view2131296294 = null;
  }
}
