/*
 * Small replacement for okhttputils' request builder (not served by any registry): the URL, the
 * parameters and the tag of a request, built into a RequestCall.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder<T>> {

    protected String url;
    protected Object tag;
    protected final Map<String, String> params = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    /** A parameter; one with no value is not sent. */
    @SuppressWarnings("unchecked")
    public T addParams(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return (T) this;
    }

    public RequestCall build() {
        Request.Builder builder = new Request.Builder();
        if (tag != null) {
            builder.tag(tag);
        }
        return new RequestCall(request(builder));
    }

    protected abstract Request request(Request.Builder builder);
}
