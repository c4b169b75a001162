/*
 * Shows a user's profile in a dialog styled with iQON_CustomDialog: a cover image, a round-masked
 * icon, a name and a comment, all read from a User stored in the arguments under USER.
 * onCreateDialog sets the content, binds views against the decor view, sizes the root, and then
 * fills the views or dismisses the dialog when there is no user. The height is computed again on
 * every configuration change, and the bindings are released in onDestroyView.
 */
package jp.daldalor.iqon.fragments;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.v2.User;

public class UserDetailProfileDialogFragment extends DialogFragment {
    private Unbinder unbinder;

    public final static String USER = "user";

    @BindView(R.id.dialog_root) RelativeLayout dialogRoot;
    @BindView(R.id.cover_image) AppCompatImageView coverImage;
    @BindView(R.id.user_icon) AppCompatImageView userIcon;
    @BindView(R.id.user_name) AppCompatTextView userName;
    @BindView(R.id.profile_text_layout) ScrollView profileTextLayout;
    @BindView(R.id.profile_text) AppCompatTextView profileText;



    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.iQON_CustomDialog);
        dialog.setContentView(R.layout.user_detail_profile_dialog);
        // Binding must come before adjustDialogSize, which reads dialogRoot.
        unbinder = ButterKnife.bind(this, dialog.getWindow().getDecorView());

        adjustDialogSize();

        // Assumes the fragment has arguments; a missing USER entry gives null and leads to dismiss
        // below.
        final User user = (User) getArguments().getSerializable(UserDetailProfileDialogFragment.USER);

        if (user != null) {
            // The profile text area is painted white from the image updater's callback, so it gets
            // a background only after the cover image update reports back.
            ImageViewUpdater.updateImageView(getContext().getApplicationContext(), coverImage, user.getCoverImageUrl(), () -> {
                profileTextLayout.setBackgroundColor(ContextCompat.getColor(getContext().getApplicationContext(), android.R.color.white));
            });

            ImageViewUpdater.updateImageViewWithRoundMask(getContext().getApplicationContext(), userIcon, user.getProfileLargeImageUrl());

            userName.setText(user.getName());
            profileText.setText(user.getComment());
        } else {
            dismiss();
        }

        return dialog;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustDialogSize();
    }

    /**
     * Changes only the height, on the root's existing params object, as dp times density. At
     * density 2.0, a landscape phone gets 280 × 2 = 560 px, and any other device or orientation
     * gets 464 × 2 = 928 px.
     */
    private void adjustDialogSize() {
        final float density = Util.getDisplayMetrics(getContext()).density;

        final ViewGroup.LayoutParams layoutParams = dialogRoot.getLayoutParams();
        if (Util.isLandscape(getContext()) && !Util.isTablet(getContext())) {
            layoutParams.height = (int) (280 * density);
        } else {
            layoutParams.height = (int) (464 * density);
        }
    }

    @OnClick(R.id.close_button)
    public void onClickCloseButton() {
        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (this.unbinder != null) {
            this.unbinder.unbind();
            this.unbinder = null;
        }
    }
}
