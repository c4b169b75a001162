// Stand-in for Google Play services (com.google.android.gms.common): a service that can't run here.
package com.google.android.gms.common;

/**
 * Play services are missing; the stand-in's are always there.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
