/*
 * Stand-in for the map SDK (native code that cannot run here): just the members MarketMapActivity
 * uses. It draws no map.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /**
     * Does nothing, where the real SDK must set up its engine before any MapView is created.
     */
    public static void initialize(Context context) {
    }
}
