// Stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served by any registry here):
// the type of the kits handed to Fabric.with. Nothing is reported anywhere.
package io.fabric.sdk.android;

/**
 * Not generic and declares no methods, unlike Fabric's.
 */
public abstract class Kit {
}
