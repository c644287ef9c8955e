/*
 * Plain stand-in for the Baidu map SDK's MapStatusUpdate (README, stubs/): a change of the map's
 * status, here the point to centre on.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

    final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
