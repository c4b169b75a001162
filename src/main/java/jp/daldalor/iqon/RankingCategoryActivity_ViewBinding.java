package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the two views and click of RankingCategoryActivity by id. A missing id or a view of another
 * type throws during binding.
 */
public class RankingCategoryActivity_ViewBinding implements Unbinder {
  private RankingCategoryActivity target;

  private View view2131296294;

  @UiThread
  public RankingCategoryActivity_ViewBinding(RankingCategoryActivity target) {
    // Looks views up from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RankingCategoryActivity_ViewBinding(final RankingCategoryActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.add_collection_button, "field 'addCollectionButton' and method 'onClickAddCollectionButton'");
    target.addCollectionButton = Utils.castView(view, R.id.add_collection_button, "field 'addCollectionButton'", AppCompatTextView.class);
    view2131296294 = view;
    // The debouncing listener drops a repeat tap that comes before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddCollectionButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RankingCategoryActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.addCollectionButton = null;

    view2131296294.setOnClickListener(null);
    view2131296294 = null;
  }
}
