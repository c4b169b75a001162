/*
 * Connects UserListActivity's annotated view fields and click handlers to views found under a
 * given root, and undoes that on unbind. The constructor looks up each required view by id and
 * casts it to the field's type, keeping the two clickable views so their listeners can be removed
 * later. Both listeners are debouncing click listeners that forward to the activity's handler
 * methods.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserListActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private UserListActivity target;

  /**
   * Held only so unbind can detach its listener.
   */
  private View searchClearImageView;

  private View formMaskView;

  @UiThread
  public UserListActivity_ViewBinding(UserListActivity target) {
    // Uses the window's decor view, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserListActivity_ViewBinding(final UserListActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.searchFormLayout = Utils.findRequiredViewAsType(source, R.id.search_form_layout, "field 'searchFormLayout'", RelativeLayout.class);
    target.searchForm = Utils.findRequiredViewAsType(source, R.id.search_form, "field 'searchForm'", AppCompatEditText.class);
    // One view serves as both the keywordClearButton field and the clear click target, so it is
    // found once and cast separately.
    View view = Utils.findRequiredView(source, R.id.search_clear_image, "field 'keywordClearButton' and method 'onClickSearchClearButton'");
    target.keywordClearButton = Utils.castView(view, R.id.search_clear_image, "field 'keywordClearButton'", AppCompatImageView.class);
    searchClearImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchClearButton();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.alertMessage = Utils.findRequiredViewAsType(source, R.id.alert_message, "field 'alertMessage'", AppCompatTextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.form_mask, "method 'onClickEditTextMask'");
    formMaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEditTextMask();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserListActivity target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.searchFormLayout = null;
    target.searchForm = null;
    target.keywordClearButton = null;
    target.recyclerView = null;
    target.alertMessage = null;
    target.loading = null;

    // Detaching the listeners drops their references to the activity.
    searchClearImageView.setOnClickListener(null);
    searchClearImageView = null;
    formMaskView.setOnClickListener(null);
    formMaskView = null;
  }
}
