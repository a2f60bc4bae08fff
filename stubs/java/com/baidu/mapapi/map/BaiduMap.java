/*
 * Stand-in for the map SDK (native code that cannot run here): just the members MarketMapActivity
 * uses. It draws no map.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Keeps the state it is given: the map status, the markers and the marker click listener. */
public class BaiduMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private MapStatus mapStatus;
    private OnMarkerClickListener markerClickListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.status;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /**
     * Ignored; the real map toggles its traffic layer.
     */
    public void setTrafficEnabled(boolean enabled) {
    }

    public Marker addOverlay(MarkerOptions options) {
        // Options are ignored: no position, icon or drawing, unlike the real map.
        Marker marker = new Marker();
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** What a tap on the marker does: hands it to the click listener. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
