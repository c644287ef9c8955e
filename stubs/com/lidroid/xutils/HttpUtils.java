/*
 * Small replacement for lidroid xUtils 2's HttpUtils (not served by any registry): sends a request
 * and downloads a file with the served okhttp3 client; the callback gets the answer, the progress or
 * the failure (an error of the connection or an answer that is not 2xx) on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * send and download return nothing in this stub, so a request cannot be cancelled and
     * onCancelled is never called; the library returns a handler that can cancel the request.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params, final RequestCallBack<String> callBack) {
        RequestBody body = params == null || params.getBodyEntity() == null ? null : params.getBodyEntity().toRequestBody();
        if (body == null && method == HttpRequest.HttpMethod.POST) {
            body = RequestBody.create(null, new byte[0]);
        }
        start(new Request.Builder().url(url).method(method.name(), body).build(), callBack, new Reader<String>() {
            @Override
            public String read(Response response) throws IOException {
                return response.body().string();
            }
        });
    }

    public void download(String url, final String target, final RequestCallBack<File> callBack) {
        start(new Request.Builder().url(url).build(), callBack, new Reader<File>() {
            @Override
            public File read(Response response) throws IOException {
                File file = new File(target);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                final long total = response.body().contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long current = done;
                        // Progress is posted after every buffer read in this stub, with none of
                        // the rate limit between onLoading calls that the library's
                        // RequestCallBack keeps.
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(total, current, false);
                            }
                        });
                    }
                }
                return file;
            }
        });
    }

    private interface Reader<T> {
        T read(Response response) throws IOException;
    }

    private <T> void start(Request request, final RequestCallBack<T> callBack, final Reader<T> reader) {
        callBack.onStart();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new HttpException(response.code(), response.message());
                    }
                    final ResponseInfo<T> info = new ResponseInfo<>(reader.read(response));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(info);
                        }
                    });
                } catch (IOException | HttpException e) {
                    fail(e);
                } finally {
                    response.close();
                }
            }

            private void fail(final Exception e) {
                final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(error, String.valueOf(e.getMessage()));
                    }
                });
            }
        });
    }
}
