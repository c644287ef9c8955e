/*
 * Plain stand-in for the Baidu map SDK's BitmapDescriptorFactory (README, stubs/): icons from the
 * app's drawables.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
