/*
 * Runnable, posted to the main thread by RedirectClickRunnable, that delivers the click callback
 * to the listener and then clears the pending action held by the OemFiveAd singleton, so the
 * pending intent launcher exists only until the listener has been told.
 */
package com.elvovia.oemad;

final class ClickCompleteRunnable implements Runnable {

    final OemFiveAdController controller;
    final OemFiveAdListener listener;

    ClickCompleteRunnable(OemFiveAdController controller, OemFiveAdListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void run() {
        if (listener != null) {
            listener.onOemFiveAdClick(controller.adInterface);
        }
        // Cleared even when there is no listener, so a stale launcher never outlives this click.
        OemFiveAd.getSingleton().setPendingAction(null);
    }
}
