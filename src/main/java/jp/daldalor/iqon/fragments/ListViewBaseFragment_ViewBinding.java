/*
 * Binds the seven view fields of ListViewBaseFragment to views in the given layout and clears them
 * again on unbind. ButterKnife.bind in onCreateView creates it, and onDestroyView calls unbind on
 * it.
 */
package jp.daldalor.iqon.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class ListViewBaseFragment_ViewBinding implements Unbinder {
  private ListViewBaseFragment target;

  @UiThread
  public ListViewBaseFragment_ViewBinding(ListViewBaseFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is missing from the layout or the view
    // has another type, so list_view_base must contain all seven ids with matching view classes.
    target.listViewContainer = Utils.findRequiredViewAsType(source, R.id.staggered_grid_container, "field 'listViewContainer'", RelativeLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingLayout'", RelativeLayout.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", RelativeLayout.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorTextView'", TextView.class);
    target.retryButton = Utils.findRequiredViewAsType(source, R.id.retry_button, "field 'retryButton'", Button.class);
    target.customErrorContainer = Utils.findRequiredViewAsType(source, R.id.custom_error_container, "field 'customErrorContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ListViewBaseFragment target = this.target;
    // A second unbind throws. The fragment's onDestroyView nulls its Unbinder after the first
    // call, so that call path never reaches this a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listViewContainer = null;
    target.listView = null;
    target.loadingLayout = null;
    target.errorLayout = null;
    target.errorTextView = null;
    target.retryButton = null;
    target.customErrorContainer = null;
  }
}
