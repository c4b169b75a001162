package jp.daldalor.iqon.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.RegisterActivity;

/**
 * Told to a guest, who opened a detail page from a link without an account, when they tap
 * something only a user can do (like, follow, comment, add to a collection). It leads to sign-up
 * and login.
 */
public class GuestUserDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.guest_user_dialog_message)
                .setPositiveButton(R.string.guest_user_dialog_register,
                        (dialog, which) -> startActivity(new Intent(getActivity(), RegisterActivity.class)))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
