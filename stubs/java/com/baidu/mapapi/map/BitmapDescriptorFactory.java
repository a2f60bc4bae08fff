/*
 * Stand-in for the map SDK (native code that cannot run here): just the members MarketMapActivity
 * uses. It draws no map.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        // No image is decoded here, unlike the real factory, which loads the bitmap.
        return new BitmapDescriptor(resourceId);
    }
}
