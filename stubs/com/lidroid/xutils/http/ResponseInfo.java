/* Small replacement for lidroid xUtils 2's ResponseInfo (not served by any registry): the answer's result. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
