/*
 * Runnable posted to the main thread that reports a click to the listener when the click intent
 * has been stored for later handling rather than launched.
 */
package com.elvovia.oemad;

final class ClickNotifyRunnable implements Runnable {

    final OemFiveAdController controller;
    final OemFiveAdListener listener;

    ClickNotifyRunnable(OemFiveAdController controller, OemFiveAdListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // A null listener is allowed here; the click is then simply not reported.
        if (listener != null) {
            listener.onOemFiveAdClick(controller.adInterface);
        }
    }
}
