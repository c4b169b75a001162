/*
 * Runnable that reports a pause to the listener with the controller's interface; the listener must
 * be non-null because it is called without a check.
 */
package com.elvovia.oemad;

final class PauseNotifyRunnable implements Runnable {

    final OemFiveAdController controller;
    final OemFiveAdListener listener;

    PauseNotifyRunnable(OemFiveAdController controller, OemFiveAdListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onOemFiveAdPause(controller.adInterface);
    }
}
