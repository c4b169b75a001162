/*
 * Binds the article row's image, title, body and time views by id, and clears them on unbind. The
 * one-argument constructor searches the row view itself. A missing id or a mismatched view type
 * makes the lookup fail with an error that names the field. unbind() can run only once, because
 * the target reference is cleared on the first call.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class StoreContentsFeedCellArticleView_ViewBinding implements Unbinder {
  private StoreContentsFeedCellArticleView target;

  @UiThread
  public StoreContentsFeedCellArticleView_ViewBinding(StoreContentsFeedCellArticleView target) {
    this(target, target);
  }

  @UiThread
  public StoreContentsFeedCellArticleView_ViewBinding(StoreContentsFeedCellArticleView target,
      View source) {
    this.target = target;

    // The order of these lookups does not matter; each one is independent and assigns only its own
    // field.
    target.articleImage = Utils.findRequiredViewAsType(source, R.id.feed_article_image, "field 'articleImage'", AppCompatImageView.class);
    target.articleTitle = Utils.findRequiredViewAsType(source, R.id.feed_article_title, "field 'articleTitle'", AppCompatTextView.class);
    target.articleBody = Utils.findRequiredViewAsType(source, R.id.feed_article_body, "field 'articleBody'", AppCompatTextView.class);
    target.articleTime = Utils.findRequiredViewAsType(source, R.id.feed_article_time, "field 'articleTime'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoreContentsFeedCellArticleView target = this.target;
    // A second call throws IllegalStateException rather than clearing fields that are already
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the row's references to its child views, so later use of them in
    // the row throws NullPointerException.
    target.articleImage = null;
    target.articleTitle = null;
    target.articleBody = null;
    target.articleTime = null;
  }
}
