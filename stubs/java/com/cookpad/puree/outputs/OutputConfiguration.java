// Stand-in for the Puree logging library (com.cookpad.puree): no registry serves it.
package com.cookpad.puree.outputs;

/**
 * Settings an output gives itself in configure.
 */
public class OutputConfiguration {

    private int flushIntervalMillis = 60 * 1000;

    public int getFlushIntervalMillis() {
        return this.flushIntervalMillis;
    }

    public void setFlushIntervalMillis(final int flushIntervalMillis) {
        this.flushIntervalMillis = flushIntervalMillis;
    }
}
