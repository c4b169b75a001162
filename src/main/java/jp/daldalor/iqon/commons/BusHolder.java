/*
 * Holds one process-wide Otto event bus that every caller shares.
 */
package jp.daldalor.iqon.commons;

import com.squareup.otto.Bus;

public class BusHolder {
    private static Bus mBus = new Bus();

    public static Bus get() {
        return mBus;
    }
}
