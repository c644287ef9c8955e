/*
 * Launches the system camera, video recorder or image picker for a result and turns the returned
 * Intent into a local file path. Each launcher stores the Activity it was given, and
 * onActivityResult later uses that Activity to query the media provider, so a launcher must be
 * called on the same instance before its result is handled. Photo results arrive as a Bitmap, and
 * SaveBitmapToLocal writes them as a JPEG under the app's external-storage cache folder; that
 * file's path is returned instead. getVideoThumbnail is a standalone helper that pulls one frame
 * from a video file.
 */
package com.altavik.app.banyuereading.tools;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraOperation {

    private static final String TAG = "Camera";
    /**
     * Set by every launcher. The video and gallery branches of onActivityResult call through it,
     * so it is null until a launcher has run on this instance.
     */
    Activity activity;

    //存储操作返回码
    public static final int TAKE_PHOTO = 108;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. TAKE_AUDIO
     * has no launcher here; its result is read from an "audioPath" string extra.
     */
    public static final int TAKE_VIDEO = 109;
    public static final int TAKE_AUDIO = 110;
    public static final int TAKE_GALLERY = 111;
    public static final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 208;

    /**
     * The capture intent carries no output location, so the camera hands back only a small Bitmap
     * in the "data" extra, which onActivityResult falls back to.
     */
    public void init(Activity activity){
        this.activity=activity;
        //1.判断sd卡是否存在
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            //2.创建intent
            Intent intent=new Intent("android.media.action.IMAGE_CAPTURE");
            //3.调用startAcivityForResult
            activity.startActivityForResult(intent,TAKE_PHOTO);
        }else{
            Toast.makeText(activity, "sdcard不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the other launchers, this one checks neither storage state nor whether a picker app
     * exists.
     */
    public void initGallery(Activity activity){
        this.activity=activity;
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, TAKE_GALLERY);
    }

    public void initVideo(Activity activity){
        this.activity=activity;
        //1.判断sd卡是否存在
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            //2.创建intent
            Intent intent=new Intent("android.media.action.VIDEO_CAPTURE");
            // When no app can record video, nothing is started and no message is shown.
            if(intent.resolveActivity(activity.getPackageManager()) != null){
                //3.调用startAcivityForResult
                activity.startActivityForResult(intent,TAKE_VIDEO);
            }
        }else{
            Toast.makeText(activity, "sdcard不可用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a file path or an empty string. resultCode is checked only for TAKE_GALLERY; the
     * other cases decide from what the Intent holds.
     */
    public String onActivityResult(int requestCode,int resultCode,Intent data){
        String localPath = "";
        Bitmap photo = null;
        // A null Intent gives an empty path for every request code, since photo also stays null.
        if(data != null){
            switch (requestCode){
                case TAKE_PHOTO:
                    if(data.getData() != null || data.getExtras() != null){
                        Uri uri=data.getData();
                        if(uri != null){
                            // The URI path is treated as a file-system path. If it cannot be
                            // decoded, decodeFile yields null and the thumbnail in the extras is
                            // tried next.
                            photo = BitmapFactory.decodeFile(uri.getPath());
                        }
                        if(photo == null){
                            Bundle bundle=data.getExtras();
                            if(bundle!=null){
                                photo=(Bitmap)bundle.get("data");
                            }else{
                                Log.d(TAG, "找不到图片");
                            }
                        }
                    }

                    break;
                case TAKE_VIDEO:
                    if(data.getData() != null || data.getExtras() != null){
                        Uri videoUri=data.getData();
                        // Images.Media.DATA is the shared MediaColumns.DATA column name, so the
                        // query also works on a video URI.
                        String[] proj={MediaStore.Images.Media.DATA};//选择视频数据
                        //没有视频地址、查不到或没有数据列时不给路径
                        Cursor actualimagecursor = videoUri == null ? null : activity.managedQuery(videoUri, proj, null, null,null);
                        if (actualimagecursor != null && actualimagecursor.moveToFirst()) {
                            int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            if (actual_image_column_index >= 0) {
                                String img_path = actualimagecursor.getString(actual_image_column_index);
                                localPath = img_path;
                            }
                        }
                    }
                    break;
                case TAKE_AUDIO:
                    // May be null when the extra is absent; the final return turns that into "".
                    localPath = data.getStringExtra("audioPath");
                    Log.d(TAG, "onActivityResult: audioPath" + localPath);
                    break;
                case TAKE_GALLERY:
                    if (resultCode == Activity.RESULT_OK) {
                        Uri selectedImage = data.getData();
                        String[] filePathColumns = {MediaStore.Images.Media.DATA};
                        //查不到、没有记录或没有数据列时不给路径
                        Cursor c = activity.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                        if (c != null) {
                            int columnIndex = c.getColumnIndex(filePathColumns[0]);
                            if (c.moveToFirst() && columnIndex >= 0) {
                                String imagePath = c.getString(columnIndex);
                                localPath =imagePath;
                            }
                            c.close();
                        }
                    }
                    break;
            }
        }

        // Only the photo branch sets photo, so its saved-file path replaces localPath. A failed
        // save returns "".
        if (photo != null){
            localPath = SaveBitmapToLocal(photo);
        }
        //没有路径（数据列为空、没有audioPath）时给空串，调用方以空串判断
        return localPath != null ? localPath : "";
    }

    /**
     * Builds the path as storage root + "/" + APP_NAME + "/cache/" + current millis + ".jpg". For
     * example, millis 1234567890123 gives ".../BanyueSpace/cache/1234567890123.jpg". Two saves in
     * the same millisecond get the same name, and the later one overwrites the earlier. Returns ""
     * for a null bitmap or a failed write.
     */
    public static String SaveBitmapToLocal(Bitmap photo) {
        String localPath = "";
        if(photo != null){
            //图片缓存目录
            //文件夹名称
            String fileDirName = Environment.getExternalStorageDirectory()
                    + "/" + Link.APP_NAME + "/cache/";
            localPath += fileDirName;
            File dir = new File(fileDirName);
            // The mkdirs result is not checked. If the folder is still missing, opening the stream
            // throws FileNotFoundException and the path is cleared.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            //存入sdcard
            String fileName = System.currentTimeMillis() + ".jpg";
            localPath += fileName;
            File file = new File(fileDirName, fileName);
            try {
                FileOutputStream out = new FileOutputStream(file);
                // JPEG at quality 90 out of 100.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                localPath = "";//没有写入，不给路径
            } catch (IOException e) {
                e.printStackTrace();
                localPath = "";
            }

        }
        return localPath;
    }

    /**
     * Returns null when the file cannot be opened or has no frame. getFrameAtTime with no argument
     * lets the retriever choose a representative frame.
     */
    public static Bitmap getVideoThumbnail(String filePath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime();
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // release runs whether or not extraction failed. An error there is only logged, and
            // any bitmap already read is still returned.
            try {
                retriever.release();
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
