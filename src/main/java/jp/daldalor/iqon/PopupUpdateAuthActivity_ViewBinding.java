/*
 * Connects PopupUpdateAuthActivity to its layout: finds the content scroll view and the loading
 * view, stores them in the activity's fields and attaches a click listener to each of the four
 * buttons that calls the matching activity method. The button views are kept in fields only so
 * unbind can later remove their listeners. unbind clears the activity's view fields and listeners,
 * and works only once per binding.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PopupUpdateAuthActivity_ViewBinding implements Unbinder {
    private PopupUpdateAuthActivity target;

    private View popupUpdateAuthEmailButton;
    private View popupUpdateAuthFacebookButton;
    private View popupUpdateAuthTwitterButton;
    private View popupUpdateAuthNotRegisterButton;

    @UiThread
    public PopupUpdateAuthActivity_ViewBinding(PopupUpdateAuthActivity target) {
        // Uses the window's decor view as the root, so views are searched across the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PopupUpdateAuthActivity_ViewBinding(PopupUpdateAuthActivity target, View source) {
        this.target = target;

        // Each lookup is required; the quoted text names the field or method used in the error
        // raised when the view is missing.
        target.popupUpdateAuthContents = Utils.findRequiredViewAsType(source, R.id.popup_update_auth_contents, "field 'popupUpdateAuthContents'", ScrollView.class);
        target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingImage'", RelativeLayout.class);

        View view;
        view = Utils.findRequiredView(source, R.id.popup_update_auth_email_button, "method 'onClickUpdateEmailButton'");
        popupUpdateAuthEmailButton = view;
        // DebouncingOnClickListener ignores a second click that follows right after the first, so
        // one quick double tap starts the screen only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) { target.onClickUpdateEmailButton(); }
        });
        view = Utils.findRequiredView(source, R.id.popup_update_auth_facebook_button, "method 'onClickUpdateFacebookButton'");
        popupUpdateAuthFacebookButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) { target.onClickUpdateFacebookButton(); }
        });
        view = Utils.findRequiredView(source, R.id.popup_update_auth_twitter_button, "method 'onClickUpdateTwitterButton'");
        popupUpdateAuthTwitterButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) { target.onClickUpdateTwitterButton(); }
        });
        view = Utils.findRequiredView(source, R.id.popup_update_auth_not_register_button, "method 'onClickNotRegisterButton'");
        popupUpdateAuthNotRegisterButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) { target.onClickNotRegisterButton(); }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PopupUpdateAuthActivity target = this.target;
        // target is set to null below, so a second call finds it null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.popupUpdateAuthContents = null;
        target.loadingImage = null;

        // Listeners are removed so the views no longer point back to the activity after unbinding.
        popupUpdateAuthEmailButton.setOnClickListener(null);
        popupUpdateAuthEmailButton = null;
        popupUpdateAuthFacebookButton.setOnClickListener(null);
        popupUpdateAuthFacebookButton = null;
        popupUpdateAuthTwitterButton.setOnClickListener(null);
        popupUpdateAuthTwitterButton = null;
        popupUpdateAuthNotRegisterButton.setOnClickListener(null);
        popupUpdateAuthNotRegisterButton = null;
    }
}
