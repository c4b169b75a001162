// Stand-in for Google Play services sign-in (com.google.android.gms.auth, common): a sign-in service that can't run here.
package com.google.android.gms.common.api;

/**
 * A call's outcome; the stand-in's calls always succeed.
 */
public final class Status {
}
