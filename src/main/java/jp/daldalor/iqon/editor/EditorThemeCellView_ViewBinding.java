/*
 * Binds the five views of EditorThemeCellView from a source view and clears them again on unbind.
 * ButterKnife.bind in the cell reaches this class through ButterKnife's naming convention.
 */
package jp.daldalor.iqon.editor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class EditorThemeCellView_ViewBinding implements Unbinder {
  private EditorThemeCellView target;

  @UiThread
  public EditorThemeCellView_ViewBinding(EditorThemeCellView target) {
    // Uses the cell itself as the view to search.
    this(target, target);
  }

  @UiThread
  public EditorThemeCellView_ViewBinding(EditorThemeCellView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, naming the field in
    // the message.
    target.thumbnailImageView = Utils.findRequiredViewAsType(source, R.id.theme_thumbnail, "field 'thumbnailImageView'", ImageView.class);
    target.themeTitleTextView = Utils.findRequiredViewAsType(source, R.id.theme_caption, "field 'themeTitleTextView'", TextView.class);
    target.themeTypeTextView = Utils.findRequiredViewAsType(source, R.id.theme_type_text, "field 'themeTypeTextView'", TextView.class);
    target.entryCountTextView = Utils.findRequiredViewAsType(source, R.id.entry_count, "field 'entryCountTextView'", TextView.class);
    target.remainTimeTextView = Utils.findRequiredViewAsType(source, R.id.remain_time, "field 'remainTimeTextView'", TextView.class);
  }

  /**
   * Nulls the view fields; a second call throws because the target was already cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    EditorThemeCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnailImageView = null;
    target.themeTitleTextView = null;
    target.themeTypeTextView = null;
    target.entryCountTextView = null;
    target.remainTimeTextView = null;
  }
}
