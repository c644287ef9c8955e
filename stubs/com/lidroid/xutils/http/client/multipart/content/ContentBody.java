/* Small replacement for lidroid xUtils 2's ContentBody (not served by any registry): one part's content. */
package com.lidroid.xutils.http.client.multipart.content;

import okhttp3.RequestBody;

public interface ContentBody {

    /** The file name of a file part, null for a text part. */
    String getFilename();

    RequestBody toRequestBody();
}
