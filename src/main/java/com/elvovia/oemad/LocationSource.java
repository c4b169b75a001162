/*
 * Supplies a current Location to callers on request.
 */
package com.elvovia.oemad;

import android.location.Location;

interface LocationSource {
    Location getLocation();
}
