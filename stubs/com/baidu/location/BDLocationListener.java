/* Plain stand-in for the location SDK (a device's location): the callback of a fix. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
