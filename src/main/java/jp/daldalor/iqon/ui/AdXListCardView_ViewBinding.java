/*
 * Connects the card's @BindView fields to the views in its layout, and later clears them. The
 * constructor looks up each ID under the source view and checks its class. A layout lacking one of
 * these IDs, or holding a view of another class, therefore fails at bind time rather than later in
 * build. unbind drops every reference, so the card no longer holds its child views, and it can run
 * only once.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import jp.daldalor.iqon.R;

public class AdXListCardView_ViewBinding implements Unbinder {
  private AdXListCardView target;

  @UiThread
  public AdXListCardView_ViewBinding(AdXListCardView target) {
    // With one argument, the card is both the target and the root searched for its children.
    this(target, target);
  }

  @UiThread
  public AdXListCardView_ViewBinding(AdXListCardView target, View source) {
    this.target = target;

    target.nativeAppInstallAdView = Utils.findRequiredViewAsType(source, R.id.native_app_install_ad_view, "field 'nativeAppInstallAdView'", NativeAppInstallAdView.class);
    target.appInstallAdImage = Utils.findRequiredViewAsType(source, R.id.app_install_ad_image, "field 'appInstallAdImage'", ImageView.class);
    target.appInstallAdTitle = Utils.findRequiredViewAsType(source, R.id.app_install_ad_title, "field 'appInstallAdTitle'", TextView.class);
    target.appInstallAdDescription = Utils.findRequiredViewAsType(source, R.id.app_install_ad_description, "field 'appInstallAdDescription'", TextView.class);
    target.nativeContentAdView = Utils.findRequiredViewAsType(source, R.id.native_content_ad_view, "field 'nativeContentAdView'", NativeContentAdView.class);
    target.contentAdImage = Utils.findRequiredViewAsType(source, R.id.content_ad_image, "field 'contentAdImage'", ImageView.class);
    target.contentAdTitle = Utils.findRequiredViewAsType(source, R.id.content_ad_title, "field 'contentAdTitle'", TextView.class);
    target.contentAdDescription = Utils.findRequiredViewAsType(source, R.id.content_ad_description, "field 'contentAdDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AdXListCardView target = this.target;
    // A second unbind finds target already null and throws, so each binding is cleared exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these fields are null, a later call to build on the card would fail on the first view
    // it touches.
    target.nativeAppInstallAdView = null;
    target.appInstallAdImage = null;
    target.appInstallAdTitle = null;
    target.appInstallAdDescription = null;
    target.nativeContentAdView = null;
    target.contentAdImage = null;
    target.contentAdTitle = null;
    target.contentAdDescription = null;
  }
}
