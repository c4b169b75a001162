// Stand-in for the Puree logging library (com.cookpad.puree): no registry serves it.
package com.cookpad.puree;

import com.google.gson.JsonObject;

/**
 * Changes each log before its output buffers it; returning null drops the log.
 */
public interface PureeFilter {
    JsonObject apply(JsonObject jsonLog);
}
