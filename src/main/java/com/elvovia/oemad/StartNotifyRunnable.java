/*
 * Runnable that reports playback start to the listener with the controller's interface; the
 * listener must be non-null because it is called without a check.
 */
package com.elvovia.oemad;

final class StartNotifyRunnable implements Runnable {

    final OemFiveAdController controller;
    final OemFiveAdListener listener;

    StartNotifyRunnable(OemFiveAdController controller, OemFiveAdListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onOemFiveAdStart(controller.adInterface);
    }
}
