/*
 * Links EditorThemeListActivity to its layout views through ButterKnife. It fills the activity's
 * bound fields and sends clicks on the create-new-set view to onClickCreateNewSet. unbind clears
 * all of these again.
 */
package jp.daldalor.iqon.editor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class EditorThemeListActivity_ViewBinding implements Unbinder {
  private EditorThemeListActivity target;

  private View createNewSetView;

  @UiThread
  public EditorThemeListActivity_ViewBinding(EditorThemeListActivity target) {
    // Uses the window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditorThemeListActivity_ViewBinding(final EditorThemeListActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at bind time if the id is missing from the layout.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.upcomingTagsCard = Utils.findRequiredViewAsType(source, R.id.upcoming_tags_card, "field 'upcomingTagsCard'", CardView.class);
    target.upcomingTagsLayout = Utils.findRequiredViewAsType(source, R.id.upcoming_tags, "field 'upcomingTagsLayout'", LinearLayout.class);
    target.themesCard = Utils.findRequiredViewAsType(source, R.id.themes_card, "field 'themesCard'", CardView.class);
    target.themesLayout = Utils.findRequiredViewAsType(source, R.id.themes, "field 'themesLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.create_new_set, "method 'onClickCreateNewSet'");
    // The view is kept only so that unbind can remove its listener.
    createNewSetView = view;
    // The debouncing listener ignores a second click in quick succession, so only one activity is
    // started.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCreateNewSet(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditorThemeListActivity target = this.target;
    // A second unbind call throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.upcomingTagsCard = null;
    target.upcomingTagsLayout = null;
    target.themesCard = null;
    target.themesLayout = null;

    createNewSetView.setOnClickListener(null);
    createNewSetView = null;
  }
}
