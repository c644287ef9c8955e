/*
 * Small replacement for lidroid xUtils 2's MultipartEntity (not served by any registry): the named
 * parts of a multipart form, built into the served okhttp3's multipart body.
 */
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultipartEntity {

    private final List<String> names = new ArrayList<>();
    private final List<ContentBody> bodies = new ArrayList<>();

    public MultipartEntity(HttpMultipartMode mode) {
    }

    public void addPart(String name, ContentBody body) {
        names.add(name);
        bodies.add(body);
    }

    public RequestBody toRequestBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (names.isEmpty()) {
            return RequestBody.create(null, new byte[0]);
        }
        for (int i = 0; i < names.size(); i++) {
            builder.addFormDataPart(names.get(i), bodies.get(i).getFilename(), bodies.get(i).toRequestBody());
        }
        return builder.build();
    }
}
