/*
 * Looks up each view of AskSearchActivity by id under a source view and stores it in the
 * activity's fields, failing when a required view is missing or has the wrong type. The clear
 * button also gets a click listener that calls onClickSearchClear. unbind reverses all of this and
 * may run only once per binding.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AskSearchActivity_ViewBinding implements Unbinder {
  private AskSearchActivity target;

  private View searchClearView;

  @UiThread
  public AskSearchActivity_ViewBinding(AskSearchActivity target) {
    // Uses the window's decor view as the root to search for ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AskSearchActivity_ViewBinding(final AskSearchActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'searchEditText'", AppCompatEditText.class);
    // Looked up once and kept in searchClearView so unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.search_clear, "field 'searchClear' and method 'onClickSearchClear'");
    target.searchClear = Utils.castView(view, R.id.search_clear, "field 'searchClear'", ImageView.class);
    searchClearView = view;
    // The debouncing listener filters clicks arriving in quick succession before forwarding to the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchClear();
      }
    });
    target.historyContainer = Utils.findRequiredViewAsType(source, R.id.history_container, "field 'historyContainer'", LinearLayout.class);
    target.toolbarShadow = Utils.findRequiredView(source, R.id.toolbar_shadow, "field 'toolbarShadow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AskSearchActivity target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.searchEditText = null;
    target.searchClear = null;
    target.historyContainer = null;
    target.toolbarShadow = null;

    // Removes the listener so the view no longer holds the activity through it.
    searchClearView.setOnClickListener(null);
    searchClearView = null;
  }
}
