/*
 * Connects CreateDialogActivity to its layout: the constructor fills four view fields and gives
 * five clickable views debounced listeners that pass the clicked view to a handler method on the
 * activity. unbind clears the fields and removes the listeners, and may run only once.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CreateDialogActivity_ViewBinding implements Unbinder {
  private CreateDialogActivity target;

  /**
   * The clickable views are kept only so that unbind can remove their listeners.
   */
  private View createDialogView;
  private View fabCreateSetLayoutView;
  private View fabCreateSetDraftAndPublishLayoutView;
  private View fabContestLayoutView;
  private View fabCreateAskLayoutView;

  @UiThread
  public CreateDialogActivity_ViewBinding(CreateDialogActivity target) {
    // Lookups start from the window's decor view, so this constructor needs the content view to be
    // set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateDialogActivity_ViewBinding(final CreateDialogActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails when its id is missing from the layout, naming the field in the
    // error.
    target.createDialogMenu = Utils.findRequiredViewAsType(source, R.id.create_dialog_menu, "field 'createDialogMenu'", FrameLayout.class);
    target.fabCreateSetText = Utils.findRequiredViewAsType(source, R.id.fab_create_set_text, "field 'fabCreateSetText'", AppCompatTextView.class);
    target.fabCreateSetIcon = Utils.findRequiredViewAsType(source, R.id.fab_create_set_icon, "field 'fabCreateSetIcon'", AppCompatImageView.class);
    target.revealView = Utils.findRequiredViewAsType(source, R.id.reveal, "field 'revealView'", RelativeLayout.class);
    // Each click target is looked up, stored for unbind and given a listener that forwards the
    // clicked view p0 to its handler.
    view = Utils.findRequiredView(source, R.id.create_dialog, "method 'onClickPostDialogLayout'");
    createDialogView = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession, so one handler call
    // happens per tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPostDialogLayout(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_create_set_layout, "method 'onClickSetCreate'");
    fabCreateSetLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetCreate(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_create_set_draft_and_publish_layout, "method 'onClickSetCreateDraftAndPublish'");
    fabCreateSetDraftAndPublishLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSetCreateDraftAndPublish(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_contest_layout, "method 'onClickContest'");
    fabContestLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContest(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_create_ask_layout, "method 'onClickAskCreate'");
    fabCreateAskLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAskCreate(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateDialogActivity target = this.target;
    // A second unbind throws because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The view fields are nulled on the activity so it no longer holds the bound views.
    target.createDialogMenu = null;
    target.fabCreateSetText = null;
    target.fabCreateSetIcon = null;
    target.revealView = null;

    // Each listener is removed before its reference is dropped, so the views stop calling into the
    // activity.
    createDialogView.setOnClickListener(null);
    createDialogView = null;
    fabCreateSetLayoutView.setOnClickListener(null);
    fabCreateSetLayoutView = null;
    fabCreateSetDraftAndPublishLayoutView.setOnClickListener(null);
    fabCreateSetDraftAndPublishLayoutView = null;
    fabContestLayoutView.setOnClickListener(null);
    fabContestLayoutView = null;
    fabCreateAskLayoutView.setOnClickListener(null);
    fabCreateAskLayoutView = null;
  }
}
