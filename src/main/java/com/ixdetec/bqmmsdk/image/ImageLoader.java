/*
 * Loads images by URL into local files, sharing one download among all callers of the same URL.
 * The public load methods post a 110 message to ImageHandler, which calls fetch on its looper.
 * fetch then queues the caller behind a load already running, reuses an existing local file, or
 * submits a DownloadTask to the priority executor. The task copies a stored emoji file or
 * downloads over HTTP, then posts 111 on success or 101 for a retry. Image records in the database
 * hold each URL hash, stance, type and access time.
 */
package com.ixdetec.bqmmsdk.image;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ixdetec.baseframe.utils.StringUtils;
import com.ixdetec.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmsdk.bean.ImageRecord;
import com.ixdetec.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmsdk.sdk.DatabaseManager;
import com.ixdetec.bqmmsdk.utils.LooperProvider;
import com.ixdetec.bqmmsdk.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

public class ImageLoader {
    /**
     * Used by fetch and by the handler's retry branch; tasks are ordered by TaskPriorityComparator
     * using each task's getPriority.
     */
    static final PriorityExecutor executor;

    static {
        executor = new PriorityExecutor(new TaskPriorityComparator());
    }

    /**
     * The single loader whose handler carries every message the static methods post. The callbacks
     * map below holds, for each URL hash, the callers waiting on that load.
     */
    private static final ImageLoader instance = new ImageLoader();
    // Pending callbacks, keyed by URL hash
    static final SparseArray<List<LoadCallback>> callbacks = new SparseArray<>();
    private Handler handler;

    public ImageLoader() {
        // Messages are handled on the thread of the looper from LooperProvider, not on the
        // caller's thread.
        handler = new ImageHandler(this, LooperProvider.getLooper());
    }

    /**
     * Emoji loads always use priority 10 and carry the emoji and package guids, which a GIF
     * download needs for later processing.
     */
    public static void loadEmoji(String url, String stance, LoadCallback callback, String emojiGuid, String packageGuid) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("stance", stance);
        bundle.putString("emojiGuid", emojiGuid);
        bundle.putString("packageGuid", packageGuid);
        Message message = new Message();
        message.what = 110;
        message.obj = callback;
        message.arg1 = 10;
        message.setData(bundle);
        instance.handler.sendMessage(message);
    }

    /**
     * Plain image loads leave the guids out, so bundle.getString gives null for them in the
     * handler and GIF processing is skipped.
     */
    public static void loadImage(String url, String stance, int priority, LoadCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("stance", stance);
        Message message = new Message();
        message.what = 110;
        message.obj = callback;
        message.arg1 = priority;
        message.setData(bundle);
        instance.handler.sendMessage(message);
    }

    /**
     * Unlike the load methods, this runs on the calling thread. Each existing file is deleted
     * first, then every record is removed from the database whether or not its file delete
     * succeeded.
     */
    public static void clearCache() {
        DatabaseManager cache = DatabaseManager.getInstance();
        List<ImageRecord> list = cache.getAllImageRecords();
        for (ImageRecord item : list) {
            File file = ImageLoader.getLocalFile(item);
            if (file.exists() && file.delete()) {

            }
        }
        cache.deleteImageRecords(list);
    }

    static void fetch(String url, int priority, String stance, LoadCallback callback, String emojiGuid, String packageGuid) throws MalformedURLException {
        // Pending work is keyed by the hash of the parsed URL. A malformed URL throws here before
        // any callback is queued, and the handler turns that into onFailed.
        int urlHash = new URL(url).hashCode();
        // If a list exists, a load for this hash is already running, so the caller joins it and no
        // second download starts. The list is removed only when 111 or the final 101 is handled.
        if (callbacks.get(urlHash) != null) {
            // A load for this URL is already running; just wait for it
            callbacks.get(urlHash).add(callback);
        } else {
            List<LoadCallback> list = new ArrayList<>();
            list.add(callback);
            callbacks.put(urlHash, list);

            DatabaseManager cache = DatabaseManager.getInstance();
            // When several records share the hash, the last one returned is used for both the
            // cache check and the download.
            List<ImageRecord> records = cache.getImageRecordsByUrlHash(urlHash);
            boolean localCached = false;
            boolean hasRecord = false;
            if (records != null && records.size() > 0) {
                hasRecord = true;
                ImageRecord tmp = records.get(records.size() - 1);
                File f = ImageLoader.getLocalFile(tmp);
                if (f.exists()) {
                    localCached = true;
                    // Only the stance values CACHE and STORAGE overwrite the record; any other
                    // value keeps the stored stance.
                    if (TextUtils.equals(stance, "CACHE") || TextUtils.equals(stance, "STORAGE")) {
                        tmp.setStance(stance);
                    }
                    // The cached file is delivered through a 111 message rather than directly, so
                    // delivery and the access-time update both happen on the handler thread.
                    instance.handler.obtainMessage(111, tmp).sendToTarget();
                }
            }

            if (!localCached) {
                ImageRecord record;
                // An existing record whose file is gone is reused, so the same record object is
                // downloaded into and later saved.
                if (hasRecord) {
                    record = records.get(records.size() - 1);
                } else {
                    record = new ImageRecord();
                }
                record.setUrl(url);
                record.setUrlHash(urlHash);
                // The type is set from the suffix: 1 for .png and 2 for .gif. Any other URL keeps
                // the record's existing type, and only type 2 can trigger GIF processing after a
                // download.
                if (url.endsWith(".png"))
                    record.setType(1);
                else if (url.endsWith(".gif"))
                    record.setType(2);
                if (TextUtils.equals(stance, "CACHE") || TextUtils.equals(stance, "STORAGE")) {
                    record.setStance(stance);
                }

                // A new task starts with retryCount -1. The same task object is resubmitted on
                // each retry, so its count carries across attempts.
                DownloadTask task = new DownloadTask(record, priority);
                task.emojiGuid = emojiGuid;
                task.packageGuid = packageGuid;
                executor.execute(executor.newTaskFor(task));
            }
        }
    }

    /**
     * Used when fetch cannot parse the URL. The 101 message carries the callback itself rather
     * than a task, so the handler fails only this caller.
     */
    static void notifyCallback(LoadCallback callback) {
        Message message = new Message();
        message.what = 101;
        message.obj = callback;
        instance.handler.sendMessage(message);
    }

    static File getLocalFile(ImageRecord record) {
        // The directory is images/ plus the record's local directory name, resolved by
        // StorageUtils, and the file name comes from the record. fetch, download and clearCache
        // therefore all reach the same file for a record.
        String path = "images" + File.separator + record.getLocalDirName();
        File dir = StorageUtils.getDirectory(BQMM.getInstance().getApplicationContext(), path);
        return new File(dir, record.getLocalFileName());
    }

    /**
     * Each instance covers one record and may run several times. retryCount carries between runs,
     * and the handler reads it.
     */
    static class DownloadTask implements PriorityExecutor.PriorityTask, Callable {
        int retryCount;
        ImageRecord record;
        private String emojiGuid;
        private String packageGuid;
        private int priority;

        public DownloadTask(ImageRecord record, int priority) {
            this.retryCount = -1;
            this.record = record;
            this.priority = priority;
        }

        @Override
        public Object call() {
            return download();
        }

        @Override
        public int getPriority() {
            return priority;
        }

        public Void download() {
            boolean result = false;
            // The count is raised before any work, so the first run sees 0 and the handler
            // compares the count from the latest run.
            ++retryCount;
            {
                String url = record.getUrl();
                {
                    // Copy from an already downloaded emoji file if there is one
                    DatabaseManager cache = DatabaseManager.getInstance();
                    // An emoji already stored for this URL is copied instead of downloaded. Its
                    // thumbnail path is used when the URL is the thumbnail, and its main image
                    // path when it is the main image; any other match falls through to the
                    // network.
                    List<Emoji> list = cache.getEmojisByUrl(url);
                    if (list != null && list.size() > 0) {
                        FileInputStream fis = null;
                        FileOutputStream fos = null;
                        try {
                            String path = null;
                            Emoji emoji = list.get(0);
                            if (TextUtils.equals(url, emoji.getThumbail())) {
                                path = emoji.getPathofThumb();
                            } else if (TextUtils.equals(url, emoji.getMainImage())) {
                                path = emoji.getPathofImage();
                            }
                            if (path != null) {
                                fis = new FileInputStream(path);
                                File local = getLocalFile(record);
                                fos = new FileOutputStream(local);
                                FileChannel fci = fis.getChannel();
                                FileChannel fco = fos.getChannel();
                                // transferTo copies the whole source here. An IOException leaves
                                // result false, so the network download is tried next.
                                fci.transferTo(0, fci.size(), fco);
                                result = true;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // A successful copy posts 111 and returns early, skipping both the network
                        // block and the retry step at the end.
                        if (result) {
                            Message message = new Message();
                            message.what = 111;
                            message.obj = record;
                            instance.handler.sendMessage(message);
                            return null;
                        }
                    }
                }
                // The labelled block lets a bad URL leave the network step with result still
                // false, which leads to the delete-and-retry path below.
                network:
                {
                    try {
                        URL url1 = new URL(StringUtils.decodestr(record.getUrl()));
                        // Only http and https are fetched. Any other protocol fails every attempt,
                        // so after the retries the callbacks receive onFailed.
                        if (TextUtils.equals(url1.getProtocol(), "http") || TextUtils.equals(url1.getProtocol(), "https")) {
                        } else {
                            break network;
                        }
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                        break network;
                    }
                    InputStream inputStream = null;
                    BufferedInputStream in = null;
                    OutputStream os = null;
                    int contentLength = 0;
                    try {
                        URL url1 = new URL(StringUtils.decodestr(record.getUrl()));
                        HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
                        conn.setReadTimeout(10000);
                        conn.setConnectTimeout(20000);
                        conn.setRequestMethod("GET");
                        conn.setInstanceFollowRedirects(true);
                        conn.connect();
                        // Any status other than 200 leaves result false and is retried.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            contentLength = conn.getContentLength();
                            in = new BufferedInputStream(conn.getInputStream());

                            os = new FileOutputStream(getLocalFile(record));
                            byte data[] = new byte[4096];
                            int len;
                            int length = 0;
                            while ((len = in.read(data)) != -1) {

                                length += len;
                                os.write(data, 0, len);

                            }
                            // getContentLength returns -1 when the server sends no length, and
                            // that case is accepted. Otherwise the byte count must match: a
                            // declared 10000 bytes with only 8192 read fails and is retried.
                            if (contentLength < 0 || length == contentLength) {
                                // GIF emojis are handed on for further processing
                                if (record.getType() == 2 && emojiGuid != null && packageGuid != null) {
                                    // Only type 2 records with both guids, which only loadEmoji
                                    // supplies, are processed, by reading back the file just
                                    // written.
                                    inputStream = new FileInputStream(getLocalFile(record));
                                    new GifEmojiProcessor(BQMM.getInstance().getApplicationContext()).process(inputStream, emojiGuid, packageGuid);
                                }
                                result = true;
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {

                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // This stream is open only when GIF processing ran.
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }

            if (result) {
                Message message = new Message();
                message.what = 111;
                message.obj = record;
                instance.handler.sendMessage(message);
            } else {
                // A partly written file is removed, so a later fetch does not take it as cached.
                getLocalFile(record).delete();
                // Schedule a retry after a short random delay
                Message message = new Message();
                message.what = 101;
                message.obj = this;
                // nextInt(100) gives 0 to 99, so the 101 message is delayed 50 to 149 ms before
                // the handler decides whether to resubmit or fail.
                int delay = new Random().nextInt(100) + 50;
                instance.handler.sendMessageDelayed(message, delay);
            }
            return null;
        }
    }

    /**
     * onLoaded receives the absolute path of the local file. Both methods are called from the
     * handler's messages, on its looper thread.
     */
    public interface LoadCallback {
        void onLoaded(String s);

        void onFailed();
    }
}
