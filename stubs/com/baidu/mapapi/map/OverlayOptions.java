/*
 * Plain stand-in for the Baidu map SDK's OverlayOptions (README, stubs/): what BaiduMap.addOverlay
 * puts on the map; here only markers (MarkerOptions).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Marker create();
}
