// Stand-in for the Puree logging library (com.cookpad.puree): no registry serves it.
package com.cookpad.puree.async;

/**
 * How an output's emit ends: success drops the emitted logs, fail keeps them for the next flush.
 */
public abstract class AsyncResult {

    public abstract void success();

    public abstract void fail();
}
