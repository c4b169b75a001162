// Stand-in for Google Play services (com.google.android.gms.common): a service that can't run here.
package com.google.android.gms.common;

/**
 * Play services need an update; the stand-in's never do.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
