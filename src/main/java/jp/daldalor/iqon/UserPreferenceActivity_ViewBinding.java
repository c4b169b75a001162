/*
 * Wires UserPreferenceActivity's annotated fields and click handlers to its views. The constructor
 * looks up each id under a root view, assigns the fields, and attaches debounced click listeners
 * that call the matching onClick methods. A missing view, or one of the wrong type, makes a lookup
 * throw with a message naming the field or method. Each view that gets a listener is kept in its
 * own field so that unbind can detach every listener and drop every reference. unbind can succeed
 * only once.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserPreferenceActivity_ViewBinding implements Unbinder {
  private UserPreferenceActivity target;

  private View view2131297189;

  private View view2131297197;

  private View view2131297194;

  private View view2131297186;

  private View view2131297513;

  private View view2131296599;

  private View view2131297158;

  @UiThread
  public UserPreferenceActivity_ViewBinding(UserPreferenceActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set, which is
    // why ButterKnife.bind follows setContentView in onCreate.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserPreferenceActivity_ViewBinding(final UserPreferenceActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view is not of the given class. The
    // description string only names the field in that error.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.indexLayout = Utils.findRequiredViewAsType(source, R.id.index_layout, "field 'indexLayout'", ScrollView.class);
    target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingImage'", RelativeLayout.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", ImageView.class);
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.profile_cover_image, "field 'coverImage'", ImageView.class);
    target.profileName = Utils.findRequiredViewAsType(source, R.id.profile_name, "field 'profileName'", TextView.class);
    // This row is both a bound field and a click target. One lookup serves both, and castView then
    // checks the type for the field.
    view = Utils.findRequiredView(source, R.id.modify_iqon_premium_layout, "field 'modifyIqonPremiumLayout' and method 'onClickModifyIqonPremium'");
    target.modifyIqonPremiumLayout = Utils.castView(view, R.id.modify_iqon_premium_layout, "field 'modifyIqonPremiumLayout'", RelativeLayout.class);
    view2131297189 = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a fast double tap opens only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickModifyIqonPremium();
      }
    });
    // A click-only row: the view is found and kept for unbind but never assigned to an activity
    // field.
    view = Utils.findRequiredView(source, R.id.modify_profile_layout, "method 'onClickModifyProfile'");
    view2131297197 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickModifyProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.modify_notice_layout, "method 'onClickModifyNotice'");
    view2131297194 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickModifyNotice();
      }
    });
    view = Utils.findRequiredView(source, R.id.modify_email_pass_layout, "method 'onClickModifyEmailPass'");
    view2131297186 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickModifyEmailPass();
      }
    });
    view = Utils.findRequiredView(source, R.id.social_connect_layout, "method 'onClickSocialConnect'");
    view2131297513 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSocialConnect();
      }
    });
    // The clicked view is passed on because onClickClearDisc uses its id as the dialog mode. The
    // logout row below does the same.
    view = Utils.findRequiredView(source, R.id.clear_disc_layout, "method 'onClickClearDisc'");
    view2131296599 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClearDisc(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.logout_layout, "method 'onClickLogout'");
    view2131297158 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogout(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserPreferenceActivity target = this.target;
    // Clearing target first makes a second unbind call throw instead of touching views that were
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.toolbar = null;
    target.indexLayout = null;
    target.loadingImage = null;
    target.profileImage = null;
    target.coverImage = null;
    target.profileName = null;
    target.modifyIqonPremiumLayout = null;

    // Removing the listeners breaks the views' hold on the anonymous listeners, which reference
    // the activity through target.
    view2131297189.setOnClickListener(null);
    view2131297189 = null;
    view2131297197.setOnClickListener(null);
    view2131297197 = null;
    view2131297194.setOnClickListener(null);
    view2131297194 = null;
    view2131297186.setOnClickListener(null);
    view2131297186 = null;
    view2131297513.setOnClickListener(null);
    view2131297513 = null;
    view2131296599.setOnClickListener(null);
    view2131296599 = null;
    view2131297158.setOnClickListener(null);
    view2131297158 = null;
  }
}
