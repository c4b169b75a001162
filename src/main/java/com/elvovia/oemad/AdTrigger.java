/*
 * Maps the integer trigger codes 0, 1 and 2 from parsed JSON to constants, rejecting any other
 * code with a JSONException.
 */
package com.elvovia.oemad;

import org.json.JSONException;

enum AdTrigger {
    NONE,
    START,
    VIEW_THROUGH;

    static AdTrigger fromValue(int value) throws JSONException {
        switch (value) {
            case 0:
                return NONE;
            case 1:
                return START;
            case 2:
                return VIEW_THROUGH;
            default:
                throw new JSONException("Unsupported type: " + value);
        }
    }
}
