/*
 * Assigns LikeBrandListActivity's view fields from the layout and later clears them: a constructor
 * runs once per bind, and unbind undoes it.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the four views of LikeBrandListActivity by id. A missing id or a view of another type
 * throws during binding.
 */
public class LikeBrandListActivity_ViewBinding implements Unbinder {
  private LikeBrandListActivity target;

  @UiThread
  public LikeBrandListActivity_ViewBinding(LikeBrandListActivity target) {
    // Searches the whole window, so the activity's content view has to be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LikeBrandListActivity_ViewBinding(LikeBrandListActivity target, View source) {
    this.target = target;

    // The quoted field name goes into the exception message when an id is absent or has the wrong
    // type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.alertMessage = Utils.findRequiredViewAsType(source, R.id.alert_message, "field 'alertMessage'", AppCompatTextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LikeBrandListActivity target = this.target;
    // A null target means unbind already ran, so a repeat call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.alertMessage = null;
    target.loading = null;
  }
}
