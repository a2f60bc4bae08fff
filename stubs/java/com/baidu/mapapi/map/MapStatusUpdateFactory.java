/*
 * Stand-in for the map SDK (native code that cannot run here): just the members MarketMapActivity
 * uses. It draws no map.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return new MapStatusUpdate(status);
    }
}
