/*
 * Runs the image loader's steps on one looper thread, chosen by message code: 110 starts a fetch,
 * 111 gives a local file to every waiting callback and updates its record, and 101 retries a
 * failed download or reports failure. Fetch and both completion steps run here, so the shared
 * callbacks map is changed on this thread while downloads run on the executor.
 */
package com.ixdetec.bqmmsdk.image;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ixdetec.bqmmsdk.bean.ImageRecord;
import com.ixdetec.bqmmsdk.sdk.DatabaseManager;

import java.net.MalformedURLException;
import java.util.Date;
import java.util.List;

class ImageHandler extends Handler {
    final ImageLoader owner;

    ImageHandler(ImageLoader imageLoader, Looper looper) {
        super(looper);
        owner = imageLoader;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // 110: start loading a URL
            case 110: {
                ImageLoader.LoadCallback callback = (ImageLoader.LoadCallback) message.obj;
                try {
                    Bundle bundle = message.getData();
                    ImageLoader.fetch(bundle.getString("url"), message.arg1,
                            bundle.getString("stance"), callback,
                            bundle.getString("emojiGuid"),
                            bundle.getString("packageGuid"));
                } catch (MalformedURLException e) {
                    // A URL that cannot be parsed becomes a 101 message carrying the bare
                    // callback, which the 101 branch answers with onFailed.
                    ImageLoader.notifyCallback(callback);
                }
                break;
            }
            // 111: image is available locally
            case 111: {
                ImageRecord record = (ImageRecord) message.obj;
                List<ImageLoader.LoadCallback> list = ImageLoader.callbacks.get(record.getUrlHash());
                // The pending list is removed before the callbacks run. A later request for the
                // same URL therefore starts a new fetch instead of joining this finished one.
                ImageLoader.callbacks.delete(record.getUrlHash());
                for (ImageLoader.LoadCallback callback : list)
                    callback.onLoaded(ImageLoader.getLocalFile(record).getAbsolutePath());
                // After delivery, the access time is refreshed and saved, so each successful load
                // updates the record in the database.
                record.setAccessTime(new Date());
                DatabaseManager cache = DatabaseManager.getInstance();
                cache.saveImageRecord(record);
                break;
            }
            // 101: retry a failed download, or report failure
            case 101: {
                if (message.obj instanceof ImageLoader.DownloadTask) {
                    ImageLoader.DownloadTask task = (ImageLoader.DownloadTask) message.obj;
                    // retryCount is -1 when a task is created and becomes 0 on the first download.
                    // Failures at counts 0, 1 and 2 are retried, and the fourth failed attempt, at
                    // count 3, sends onFailed to every waiting callback.
                    if (task.retryCount < 3) {
                        ImageLoader.executor.execute(ImageLoader.executor.newTaskFor(task));
                    } else {
                        List<ImageLoader.LoadCallback> list = ImageLoader.callbacks.get(task.record.getUrlHash());
                        ImageLoader.callbacks.delete(task.record.getUrlHash());
                        for (ImageLoader.LoadCallback callback : list)
                            callback.onFailed();
                    }
                } else {
                    ((ImageLoader.LoadCallback) message.obj).onFailed();
                }
                break;
            }
        }
    }
}
