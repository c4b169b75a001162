/*
 * Connects SetsSearchSuggestListActivity to its layout. The constructor looks up each required
 * view under the source view, assigns it to the activity's field, and attaches click listeners
 * that forward to onClickSearchLayout, onClickInputClear and onClickSearchIcon. The clicked views
 * are kept in fields so that unbind can detach those listeners later. unbind nulls the activity's
 * view fields and the stored views, and a second call throws IllegalStateException.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SetsSearchSuggestListActivity_ViewBinding implements Unbinder {
  private SetsSearchSuggestListActivity target;

  /**
   * Each of the four view fields holds one clicked view only so that unbind can remove its
   * listener.
   */
  private View view2131297383;

  private View view2131297382;

  private View view2131296987;

  private View view2131297386;

  /**
   * Uses the activity window's decor view as the lookup root, so the content view must already be
   * set.
   */
  @UiThread
  public SetsSearchSuggestListActivity_ViewBinding(SetsSearchSuggestListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetsSearchSuggestListActivity_ViewBinding(final SetsSearchSuggestListActivity target,
      View source) {
    this.target = target;

    View view;
    // Required lookups throw when the id is absent, and the quoted description names the field or
    // method in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // One view object serves both as the field value and as the click source; castView checks that
    // it is a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.search_form_layout, "field 'searchFormLayout' and method 'onClickSearchLayout'");
    target.searchFormLayout = Utils.castView(view, R.id.search_form_layout, "field 'searchFormLayout'", RelativeLayout.class);
    view2131297383 = view;
    // The debouncing listener drops a rapid second tap rather than calling the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchLayout();
      }
    });
    // The text field and its surrounding layout both route to onClickSearchLayout, so a tap on
    // either one enters edit mode.
    view = Utils.findRequiredView(source, R.id.search_form, "field 'searchFormText' and method 'onClickSearchLayout'");
    target.searchFormText = Utils.castView(view, R.id.search_form, "field 'searchFormText'", EditText.class);
    view2131297382 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchLayout();
      }
    });
    view = Utils.findRequiredView(source, R.id.input_clear_image, "field 'inputClearImage' and method 'onClickInputClear'");
    target.inputClearImage = Utils.castView(view, R.id.input_clear_image, "field 'inputClearImage'", ImageView.class);
    view2131296987 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked view through, matching the handler's View parameter.
        target.onClickInputClear(p0);
      }
    });
    target.keywordListName = Utils.findRequiredViewAsType(source, R.id.keyword_list_name, "field 'keywordListName'", TextView.class);
    target.searchSuggestList = Utils.findRequiredViewAsType(source, R.id.keyword_list, "field 'searchSuggestList'", ListView.class);
    target.headerPadding = Utils.findRequiredView(source, R.id.list_header_padding, "field 'headerPadding'");
    target.footerPadding = Utils.findRequiredView(source, R.id.list_footer_padding, "field 'footerPadding'");
    // The search icon has no field; it is looked up only to attach its listener.
    view = Utils.findRequiredView(source, R.id.search_icon_image, "method 'onClickSearchIcon'");
    view2131297386 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchIcon(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetsSearchSuggestListActivity target = this.target;
    // The target is nulled first, so any later call fails here instead of touching views that are
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.searchFormLayout = null;
    target.searchFormText = null;
    target.inputClearImage = null;
    target.keywordListName = null;
    target.searchSuggestList = null;
    target.headerPadding = null;
    target.footerPadding = null;

    // Detaching the listeners drops the anonymous classes, which hold the captured activity.
    view2131297383.setOnClickListener(null);
    view2131297383 = null;
    view2131297382.setOnClickListener(null);
    view2131297382 = null;
    view2131296987.setOnClickListener(null);
    view2131296987 = null;
    view2131297386.setOnClickListener(null);
    view2131297386 = null;
  }
}
