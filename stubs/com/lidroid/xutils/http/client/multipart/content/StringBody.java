/* Small replacement for lidroid xUtils 2's StringBody (not served by any registry): a text part. */
package com.lidroid.xutils.http.client.multipart.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class StringBody implements ContentBody {

    private final String text;
    private final Charset charset;

    /**
     * No null check here: a null text is sent as the word null, where the library's StringBody
     * throws IllegalArgumentException for it at once.
     */
    public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
        this.text = text;
        this.charset = charset;
    }

    @Override
    public String getFilename() {
        return null;
    }

    @Override
    public RequestBody toRequestBody() {
        return RequestBody.create(MediaType.parse("text/plain; charset=" + charset.name()), String.valueOf(text).getBytes(charset));
    }
}
