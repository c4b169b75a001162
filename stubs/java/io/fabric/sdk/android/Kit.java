// Stand-in for the Fabric SDK (io.fabric.sdk.android): a service that can't run here.
package io.fabric.sdk.android;

/**
 * A service Fabric.with starts.
 */
public abstract class Kit {
}
