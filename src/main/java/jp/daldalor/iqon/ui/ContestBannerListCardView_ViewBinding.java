/*
 * Fills ContestBannerListCardView's three annotated child fields by id using ButterKnife, and
 * nulls them again on unbind.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class ContestBannerListCardView_ViewBinding implements Unbinder {
  private ContestBannerListCardView target;

  @UiThread
  public ContestBannerListCardView_ViewBinding(ContestBannerListCardView target) {
    // Binding to the view itself makes it both the object that is filled and the root searched for
    // the ids.
    this(target, target);
  }

  @UiThread
  public ContestBannerListCardView_ViewBinding(ContestBannerListCardView target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or if the view found is not of the given
    // class.
    target.contestLabel = Utils.findRequiredViewAsType(source, R.id.contest_label, "field 'contestLabel'", SinkLabelView.class);
    target.contentBannerLayout = Utils.findRequiredViewAsType(source, R.id.content_banner_layout, "field 'contentBannerLayout'", FrameLayout.class);
    target.contentBannerImage = Utils.findRequiredViewAsType(source, R.id.content_banner_image, "field 'contentBannerImage'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContestBannerListCardView target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contestLabel = null;
    target.contentBannerLayout = null;
    target.contentBannerImage = null;
  }
}
