/*
 * Binds the five annotated views of EditorPublishActivity by resource id, either from the
 * activity's decor view or from a given root view. Each lookup fails if the view is missing or of
 * the wrong type. unbind nulls the same fields and can run only once.
 */
package jp.daldalor.iqon.editor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class EditorPublishActivity_ViewBinding implements Unbinder {
  private EditorPublishActivity target;

  @UiThread
  public EditorPublishActivity_ViewBinding(EditorPublishActivity target) {
    // With no root given, the activity's whole window decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditorPublishActivity_ViewBinding(EditorPublishActivity target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.commentEditText = Utils.findRequiredViewAsType(source, R.id.comment_edit_text, "field 'commentEditText'", EditText.class);
    target.publishButton = Utils.findRequiredViewAsType(source, R.id.publish_button, "field 'publishButton'", Button.class);
    target.setsUsedItemsContainer = Utils.findRequiredViewAsType(source, R.id.sets_used_items_container, "field 'setsUsedItemsContainer'", LinearLayout.class);
    target.setsPreviewImageContainer = Utils.findRequiredViewAsType(source, R.id.sets_preview_image_container, "field 'setsPreviewImageContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditorPublishActivity target = this.target;
    // A second call throws, because the target reference is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first lets the binder release the activity even though the field clears
    // follow.
    this.target = null;

    target.scrollView = null;
    target.commentEditText = null;
    target.publishButton = null;
    target.setsUsedItemsContainer = null;
    target.setsPreviewImageContainer = null;
  }
}
