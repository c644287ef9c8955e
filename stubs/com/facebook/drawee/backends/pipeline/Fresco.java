/*
 * Small replacement for Fresco's start-up (the served Fresco throws under Robolectric): the images
 * of SimpleDraweeView are loaded by the served Glide, which needs no start-up.
 */
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }
}
