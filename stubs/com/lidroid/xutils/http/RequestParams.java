/* Small replacement for lidroid xUtils 2's RequestParams (not served by any registry): the request's body. */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;

public class RequestParams {

    private MultipartEntity bodyEntity;

    public void setBodyEntity(MultipartEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public MultipartEntity getBodyEntity() {
        return bodyEntity;
    }
}
