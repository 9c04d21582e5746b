// Stand-in for the Fabric SDK (not served): it is never initialized in this build.
package io.fabric.sdk.android;

public class Fabric {
    public static boolean isInitialized() {
        return false;
    }
}
