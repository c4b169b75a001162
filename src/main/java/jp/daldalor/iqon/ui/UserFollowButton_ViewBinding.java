package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

/**
 * Binds the view and click of UserFollowButton by id. A missing id or a view of another type throws
 * during binding.
 */
public class UserFollowButton_ViewBinding implements Unbinder {
  private UserFollowButton target;

  private View view2131296672;

  @UiThread
  public UserFollowButton_ViewBinding(UserFollowButton target) {
    this(target, target);
  }

  @UiThread
  public UserFollowButton_ViewBinding(final UserFollowButton target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.follow_image_button, "field 'followButton' and method 'onClick'");
    target.followButton = Utils.castView(view, R.id.follow_image_button, "field 'followButton'", AppCompatImageButton.class);
    view2131296672 = view;
    // The debouncing listener drops a repeat tap that comes before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserFollowButton target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.followButton = null;

    view2131296672.setOnClickListener(null);
    view2131296672 = null;
  }
}
