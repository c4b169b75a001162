/*
 * Binds thirteen views of EditorTemplateActivity by resource id, either from the activity's decor
 * view or from a given root view. Each lookup is required and fails if the id is missing. The two
 * button masks are kept as plain View and are not cast, while the rest are checked against their
 * layout class. Some field names differ from their ids: scrollView comes from bottom_scroll_view,
 * and the detail, menu and loading fields come from editor-prefixed ids. unbind nulls every bound
 * field and throws if called again.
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

public class EditorTemplateActivity_ViewBinding implements Unbinder {
  private EditorTemplateActivity target;

  @UiThread
  public EditorTemplateActivity_ViewBinding(EditorTemplateActivity target) {
    // Without an explicit root, every lookup searches the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditorTemplateActivity_ViewBinding(EditorTemplateActivity target, View source) {
    this.target = target;

    target.baseLayout = Utils.findRequiredViewAsType(source, R.id.base_layout, "field 'baseLayout'", RelativeLayout.class);
    target.itemDetailLayout = Utils.findRequiredViewAsType(source, R.id.editor_item_detail_info, "field 'itemDetailLayout'", RelativeLayout.class);
    target.themeDetailLayout = Utils.findRequiredViewAsType(source, R.id.editor_theme_detail_info, "field 'themeDetailLayout'", LinearLayout.class);
    target.canvasLayout = Utils.findRequiredViewAsType(source, R.id.canvas_layout, "field 'canvasLayout'", FrameLayout.class);
    // These two masks only need View behaviour, so findRequiredView is used without any class
    // check.
    target.menuButtonMask = Utils.findRequiredView(source, R.id.editor_canvas_menu_button_mask, "field 'menuButtonMask'");
    target.convertButtonMask = Utils.findRequiredView(source, R.id.editor_canvas_convert_button_mask, "field 'convertButtonMask'");
    target.centerMenuLayout = Utils.findRequiredViewAsType(source, R.id.editor_canvas_tmpl_menu_center_layout, "field 'centerMenuLayout'", LinearLayout.class);
    target.itemSearchLayout = Utils.findRequiredViewAsType(source, R.id.item_search, "field 'itemSearchLayout'", FrameLayout.class);
    target.categoryButtonsLayoutMask = Utils.findRequiredViewAsType(source, R.id.category_buttons_layout_mask, "field 'categoryButtonsLayoutMask'", FrameLayout.class);
    // This scrollView is a HorizontalScrollView bound from bottom_scroll_view, unlike the vertical
    // scroll view of the publish screen.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.bottom_scroll_view, "field 'scrollView'", HorizontalScrollView.class);
    target.categoryDefaultButtonsLayout = Utils.findRequiredViewAsType(source, R.id.category_default_buttons_layout, "field 'categoryDefaultButtonsLayout'", LinearLayout.class);
    target.categoryButtonsLayout = Utils.findRequiredViewAsType(source, R.id.category_buttons_layout, "field 'categoryButtonsLayout'", RelativeLayout.class);
    target.loadingMask = Utils.findRequiredViewAsType(source, R.id.editor_loading_mask, "field 'loadingMask'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditorTemplateActivity target = this.target;
    // Bindings can be cleared only once; a repeated unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set by the constructor is nulled here, so the activity no longer holds these
    // views after unbinding.
    target.baseLayout = null;
    target.itemDetailLayout = null;
    target.themeDetailLayout = null;
    target.canvasLayout = null;
    target.menuButtonMask = null;
    target.convertButtonMask = null;
    target.centerMenuLayout = null;
    target.itemSearchLayout = null;
    target.categoryButtonsLayoutMask = null;
    target.scrollView = null;
    target.categoryDefaultButtonsLayout = null;
    target.categoryButtonsLayout = null;
    target.loadingMask = null;
  }
}
