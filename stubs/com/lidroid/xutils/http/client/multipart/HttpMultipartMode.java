/* Small replacement for lidroid xUtils 2's HttpMultipartMode (not served by any registry): the multipart modes. */
package com.lidroid.xutils.http.client.multipart;

public enum HttpMultipartMode {
    STRICT, BROWSER_COMPATIBLE
}
