// Stand-in for the Puree logging library (com.cookpad.puree): no registry serves it.
package com.cookpad.puree;

/**
 * A log record; Puree turns its fields into JSON with Gson.
 */
public interface PureeLog {
}
