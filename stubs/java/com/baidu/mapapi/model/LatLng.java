/*
 * Stand-in for the map SDK (native code that cannot run here): just the members MarketMapActivity
 * uses. It draws no map.
 */
package com.baidu.mapapi.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
