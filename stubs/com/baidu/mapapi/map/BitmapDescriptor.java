/*
 * Plain stand-in for the Baidu map SDK's BitmapDescriptor (README, stubs/): a marker's icon, the
 * app's drawable resource that MapView draws.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class BitmapDescriptor {

    private final int resourceId;
    private Drawable drawable;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    Drawable drawable(Context context) {
        if (drawable == null) {
            drawable = context.getResources().getDrawable(resourceId, context.getTheme());
        }
        return drawable;
    }
}
