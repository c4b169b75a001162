/*
 * Shows an Android alert dialog asking the user to install, with its title, description and button
 * labels taken from the ad's prompt strings. The install button reports a click to the controller.
 * The cancel button and the back key report a close instead. Each report carries adHolder's
 * current position.
 */
package com.elvovia.oemad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Install prompt built in build and shown in show; it exposes no container view and remove does
 * nothing.
 */
final class InstallDialog implements AdContainer {

    private final Context context;
    private final SizedAd adContainer;
    final OemAdView adHolder;
    private final FrameLayout contentLayout;
    private final FrameLayout mediaLayout;
    final OemFiveAdController listener;
    /**
     * Supplies the title, the description and the optional button labels.
     */
    private final Ad.Config.OsPrompt dialogStrings;
    /**
     * Set by build and null until build runs.
     */
    @Nullable private Dialog dialog;

    InstallDialog(
            Context context,
            SizedAd adContainer,
            OemAdView adHolder,
            FrameLayout contentLayout,
            FrameLayout mediaLayout,
            OemFiveAdController listener,
            Ad.Config.OsPrompt dialogStrings) {
        this.context = context;
        this.adContainer = adContainer;
        this.adHolder = adHolder;
        this.contentLayout = contentLayout;
        this.mediaLayout = mediaLayout;
        this.listener = listener;
        this.dialogStrings = dialogStrings;
    }

    /**
     * Only builds the dialog; nothing appears until show shows it.
     */
    @Override public final void build() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(dialogStrings.titleText);
        TextView tv = new TextView(context);
        tv.setText(this.dialogStrings.descriptionText);
        builder.setView(tv);
        // Falls back to "Install" or "Cancel" when the prompt gives no label; an AlertDialog
        // button dismisses the dialog after its listener runs.
        builder.setPositiveButton(
                this.dialogStrings.installButtonText != null ? this.dialogStrings.installButtonText : "Install",
                new DialogInterface.OnClickListener() {
                    @Override public final void onClick(DialogInterface dialog, int which) {
                        listener.onClick(adHolder.getCurrentPosition());
                    }
                });
        builder.setNegativeButton(
                this.dialogStrings.backButtonText != null ?  this.dialogStrings.backButtonText : "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override public final void onClick(DialogInterface dialog, int which) {
                        listener.onClose(adHolder.getCurrentPosition());
                    }
                });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so the dialog's own cancel does not run.
                // The dialog is dismissed here instead and the close is reported.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    listener.onClose(adHolder.getCurrentPosition());
                    return true;
                }
                return false;
            }
        });

        dialog = builder.create();
        // A tap outside would dismiss without calling onClose, so it is disabled.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * No container view exists here; the dialog draws in its own window.
     */
    @Nullable @Override public final FrameLayout getContainerView() {
        return null;
    }

    @Override public final void remove() {
    }

    @Override public final void show() {
        // Does nothing if build never ran.
        if (dialog != null) {
            dialog.show();
        }
    }
}
