/*
 * Stand-in for the map SDK (native code that cannot run here): just the members MarketMapActivity
 * uses. It draws no map.
 */
package com.baidu.mapapi.map;

public class Marker {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
