/*
 * Links EditorTopActivity to its layout views through ButterKnife. It sets four view fields and
 * attaches debounced click listeners for the create button and the draft link. unbind clears both.
 */
package jp.daldalor.iqon.editor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ui.KenBurnsView;

public class EditorTopActivity_ViewBinding implements Unbinder {
  private EditorTopActivity target;

  private View createView;

  private View draftAndPublishedView;

  @UiThread
  public EditorTopActivity_ViewBinding(EditorTopActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditorTopActivity_ViewBinding(final EditorTopActivity target, View source) {
    this.target = target;

    View view;
    target.mainText = Utils.findRequiredViewAsType(source, R.id.editor_top_main_text, "field 'mainText'", TextView.class);
    target.kenBurnsEffect = Utils.findRequiredViewAsType(source, R.id.ken_burns_effect, "field 'kenBurnsEffect'", KenBurnsView.class);
    // One view serves both the create field and its click method. It is looked up once, then cast
    // to Button.
    view = Utils.findRequiredView(source, R.id.editor_top_create, "field 'create' and method 'OnClickCreate'");
    target.create = Utils.castView(view, R.id.editor_top_create, "field 'create'", Button.class);
    createView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickCreate();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // This view has no field. It is bound only for its click method.
    view = Utils.findRequiredView(source, R.id.editor_top_draft_and_published, "method 'OnClick'");
    draftAndPublishedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditorTopActivity target = this.target;
    // Like every unbind, this throws on a second call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainText = null;
    target.kenBurnsEffect = null;
    target.create = null;
    target.toolbar = null;

    createView.setOnClickListener(null);
    createView = null;
    draftAndPublishedView.setOnClickListener(null);
    draftAndPublishedView = null;
  }
}
