/*
 * A small working replacement for the banner library's ImageLoader (README, stubs/): the app's way
 * of putting one banner entry into the page's ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
