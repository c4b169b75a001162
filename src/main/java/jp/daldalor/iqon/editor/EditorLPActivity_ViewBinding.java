package jp.daldalor.iqon.editor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

/**
 * Binds the view and click of EditorLPActivity by id. A missing id or a view of another type throws
 * during binding.
 */
public class EditorLPActivity_ViewBinding implements Unbinder {
  private EditorLPActivity target;

  private View view2131296519;

  @UiThread
  public EditorLPActivity_ViewBinding(EditorLPActivity target) {
    // Looks views up from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditorLPActivity_ViewBinding(final EditorLPActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.create_button, "method 'onClick'");
    view2131296519 = view;
    // The debouncing listener drops a repeat tap that comes before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditorLPActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;

    view2131296519.setOnClickListener(null);
    view2131296519 = null;
  }
}
