/*
 * Binds fifteen views from an inflated layout into fields of an EditorActivity, and later clears
 * them. The one-argument constructor uses the window's decor view as the search root and hands off
 * to the two-argument one, which finds each view by id and writes it straight into the activity's
 * fields. unbind clears the stored activity reference and then nulls every field it bound. It can
 * run only once per binding; a second call throws.
 */
package jp.daldalor.iqon.editor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class EditorActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind runs, then becomes null; unbind uses that null as its sign
   * that the bindings are already cleared.
   */
  private EditorActivity target;

  @UiThread
  public EditorActivity_ViewBinding(EditorActivity target) {
    // The decor view is the root above the content view, so every id inflated by setContentView
    // can be found from it. The layout must already be set when this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditorActivity_ViewBinding(EditorActivity target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or the view is not of the given class. The
    // quoted field text serves only to name the field in that error.
    target.baseLayout = Utils.findRequiredViewAsType(source, R.id.base_layout, "field 'baseLayout'", RelativeLayout.class);
    target.canvasLayout = Utils.findRequiredViewAsType(source, R.id.canvas_layout, "field 'canvasLayout'", FrameLayout.class);
    target.itemDetailLayout = Utils.findRequiredViewAsType(source, R.id.editor_item_detail_info, "field 'itemDetailLayout'", RelativeLayout.class);
    // The two mask views are bound as plain View with no type check, so any view class under these
    // ids is accepted.
    target.menuButtonMask = Utils.findRequiredView(source, R.id.editor_canvas_menu_button_mask, "field 'menuButtonMask'");
    target.draftButtonMask = Utils.findRequiredView(source, R.id.editor_canvas_draft_button_mask, "field 'draftButtonMask'");
    target.editorCanvasDraft = Utils.findRequiredViewAsType(source, R.id.draft, "field 'editorCanvasDraft'", RelativeLayout.class);
    target.editorCanvasReverseLayout = Utils.findRequiredViewAsType(source, R.id.editor_canvas_reverse_layout, "field 'editorCanvasReverseLayout'", RelativeLayout.class);
    target.editorCanvasBackLayout = Utils.findRequiredViewAsType(source, R.id.editor_canvas_back_layout, "field 'editorCanvasBackLayout'", RelativeLayout.class);
    target.editorCanvasFrontLayout = Utils.findRequiredViewAsType(source, R.id.editor_canvas_front_layout, "field 'editorCanvasFrontLayout'", RelativeLayout.class);
    target.itemSearchLayout = Utils.findRequiredViewAsType(source, R.id.item_search, "field 'itemSearchLayout'", FrameLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.bottom_scroll_view, "field 'scrollView'", HorizontalScrollView.class);
    target.themeDetailLayout = Utils.findRequiredViewAsType(source, R.id.editor_theme_detail_info, "field 'themeDetailLayout'", LinearLayout.class);
    target.categoryButtonsLayout = Utils.findRequiredViewAsType(source, R.id.category_buttons_layout, "field 'categoryButtonsLayout'", RelativeLayout.class);
    target.categoryDefaultButtonsLayout = Utils.findRequiredViewAsType(source, R.id.category_default_buttons_layout, "field 'categoryDefaultButtonsLayout'", LinearLayout.class);
    target.loadingMask = Utils.findRequiredViewAsType(source, R.id.editor_loading_mask, "field 'loadingMask'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditorActivity target = this.target;
    // The activity reference is taken and checked before anything is cleared, so a repeated unbind
    // fails at once and touches no fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released even if the activity object itself is still
    // referenced.
    target.baseLayout = null;
    target.canvasLayout = null;
    target.itemDetailLayout = null;
    target.menuButtonMask = null;
    target.draftButtonMask = null;
    target.editorCanvasDraft = null;
    target.editorCanvasReverseLayout = null;
    target.editorCanvasBackLayout = null;
    target.editorCanvasFrontLayout = null;
    target.itemSearchLayout = null;
    target.scrollView = null;
    target.themeDetailLayout = null;
    target.categoryButtonsLayout = null;
    target.categoryDefaultButtonsLayout = null;
    target.loadingMask = null;
  }
}
