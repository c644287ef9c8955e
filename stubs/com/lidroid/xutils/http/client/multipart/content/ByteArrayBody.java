/* Small replacement for lidroid xUtils 2's ByteArrayBody (not served by any registry): a file part from bytes. */
package com.lidroid.xutils.http.client.multipart.content;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ByteArrayBody implements ContentBody {

    private final byte[] data;
    private final String filename;

    public ByteArrayBody(byte[] data, String filename) {
        if (data == null) {
            throw new IllegalArgumentException("byte[] may not be null");
        }
        this.data = data;
        this.filename = filename;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    @Override
    public RequestBody toRequestBody() {
        return RequestBody.create(MediaType.parse("application/octet-stream"), data);
    }
}
