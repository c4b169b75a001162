/*
 * Binds the social-connect screen's views into a SocialConnectIndexActivity and routes taps on its
 * four account rows to it. The constructor fills the toolbar, content, loading and switch fields,
 * then attaches debouncing listeners to the Twitter, LINE, Facebook and Google rows. It keeps
 * those four row views so unbind can clear the activity's fields and detach every listener. unbind
 * must run at most once per binding.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SocialConnectIndexActivity_ViewBinding implements Unbinder {
  /**
   * Each view field keeps one row that carries a listener, because the activity has no field for
   * these rows and unbind needs them.
   */
  private SocialConnectIndexActivity target;

  private View view2131297687;

  private View view2131297134;

  private View view2131296893;

  private View view2131296940;

  @UiThread
  public SocialConnectIndexActivity_ViewBinding(SocialConnectIndexActivity target) {
    // Searches from the window's decor view, which covers the whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SocialConnectIndexActivity_ViewBinding(final SocialConnectIndexActivity target,
      View source) {
    this.target = target;

    View view;
    // Required lookups throw if an id is missing or the view class does not match, so a broken
    // layout fails during binding.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.indexLayout = Utils.findRequiredViewAsType(source, R.id.index_layout, "field 'indexLayout'", ScrollView.class);
    target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingImage'", RelativeLayout.class);
    target.twitterConnectStatus = Utils.findRequiredViewAsType(source, R.id.twitter_connect_status, "field 'twitterConnectStatus'", SwitchCompat.class);
    target.lineConnectStatus = Utils.findRequiredViewAsType(source, R.id.line_connect_status, "field 'lineConnectStatus'", SwitchCompat.class);
    target.facebookConnectStatus = Utils.findRequiredViewAsType(source, R.id.facebook_connect_status, "field 'facebookConnectStatus'", SwitchCompat.class);
    target.googleConnectStatus = Utils.findRequiredViewAsType(source, R.id.google_connect_status, "field 'googleConnectStatus'", SwitchCompat.class);
    // The row layout, not the switch inside it, receives the click, so a tap anywhere on the row
    // calls onClickTwitterConnect.
    view = Utils.findRequiredView(source, R.id.twitter_connect_layout, "method 'onClickTwitterConnect'");
    view2131297687 = view;
    // The debouncing listener drops repeat taps until the main thread re-enables clicks, which
    // keeps a double tap from opening two screens or two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTwitterConnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.line_connect_layout, "method 'onClickLineConnect'");
    view2131297134 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLineConnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.facebook_connect_layout, "method 'onClickFacebookConnect'");
    view2131296893 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFacebookConnect();
      }
    });
    view = Utils.findRequiredView(source, R.id.google_connect_layout, "method 'onClickGoogleConnect'");
    view2131296940 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoogleConnect();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SocialConnectIndexActivity target = this.target;
    // Clearing target before the fields makes a second unbind fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.indexLayout = null;
    target.loadingImage = null;
    target.twitterConnectStatus = null;
    target.lineConnectStatus = null;
    target.facebookConnectStatus = null;
    target.googleConnectStatus = null;

    // Removing each row listener drops its anonymous class's reference to the activity.
    view2131297687.setOnClickListener(null);
    view2131297687 = null;
    view2131297134.setOnClickListener(null);
    view2131297134 = null;
    view2131296893.setOnClickListener(null);
    view2131296893 = null;
    view2131296940.setOnClickListener(null);
    view2131296940 = null;
  }
}
