/*
 * Plain stand-in for the Baidu map SDK's MapPoi (README, stubs/): a point of interest of the map's
 * own; this stand-in map shows none, so it never hands one to OnMapClickListener.onMapPoiClick.
 */
package com.baidu.mapapi.map;

public class MapPoi {

    private MapPoi() {
    }
}
