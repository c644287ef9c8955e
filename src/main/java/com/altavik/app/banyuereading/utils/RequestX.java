/*
 * Wraps asynchronous HTTP calls and reports each outcome two ways: to an optional result listener,
 * and as a Message code sent to an optional Android Handler. Four static methods use the xUtils3
 * client: GET with or without a progress HUD, and two POST variants taking caller-built params,
 * one of which also posts the link and response to a reporting endpoint when done. The instance
 * method requestWithFile uses the older xUtils HttpUtils instead. It sorts each map entry into a
 * text part or a byte-array file part by key and value type and replies with its own, separate
 * message codes.
 */
package com.altavik.app.banyuereading.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.altavik.app.banyuereading.tools.Utils;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.multipart.HttpMultipartMode;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.ByteArrayBody;
import com.lidroid.xutils.http.client.multipart.content.ContentBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Handlers given to the static methods receive what values 1 to 4, while requestWithFile sends the
 * hex-valued codes, so a Handler must switch on the set matching the method it used.
 */
public class RequestX {

    public static final String TAG = "Request-X";
    /**
     * 请求成功
     */
    public static final int REQUEST_SUCCESS = 1;
    /**
     * 请求失败
     */
    public static final int REQUEST_ERROR = 2;
    /**
     * 请求被取消
     */
    public static final int REQUEST_CANCELLED = 3;
    /**
     * 请求完成
     */
    public static final int REQUEST_FINISHED = 4;

    // requestWithFile 的回调

    /**请求失败的回调*/
    public static final int REQUEST_FAILURE = 0xA001;
    /**请求成功的回调*/
    public static final int REQUEST_RESPONSE = 0xA002;
    /**请求结束*/
    public static final int REQUEST_FINISH = 0xA003;


    /**
     * One of onResult, onError or onCancelled arrives first, then onFinished; arguments are
     * forwarded unchanged from the xUtils3 callback.
     */
    public interface OnGetResultListener{
        public void onResult(String result);
        public void onError(Throwable ex, boolean isOnCallback);
        public void onCancelled(Callback.CancelledException cex);
        public void onFinished();
    }

    /**
     * GET that shows a HUD with hudString on the given Context while running. On success the
     * listener gets the body before the Handler gets REQUEST_SUCCESS with the body as obj; error
     * and cancel send their codes with no obj; every outcome ends with REQUEST_FINISHED.
     */
    public static void request(Context context,String hudString,String url, final Handler handler,
                               final OnGetResultListener onGetResultListener){
        Log.d("Request-link",url);
        // Final so the anonymous callback can dismiss it.
        final SVProgressHUD svProgressHUD = new SVProgressHUD(context);
        svProgressHUD.showWithStatus(hudString);
        RequestParams requestParams = new RequestParams(url);
        x.http().request(HttpMethod.GET, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (onGetResultListener != null) {
                    onGetResultListener.onResult(s);
                }
                Message message = new Message();
                message.what = REQUEST_SUCCESS;
                message.obj = s;
                if (handler != null) {
                    handler.sendMessage(message);
                }
                // Dismisses the spinner and shows a success status; onFinished calls dismiss again
                // right after.
                svProgressHUD.dismiss();
                svProgressHUD.showSuccessWithStatus("请求成功");
                // Newlines are stripped so the whole body logs as one line.
                Log.d("Request-result",s.replaceAll("\n",""));
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // No HUD change here: on error or cancel the spinner stays up until onFinished
                // dismisses it, and no failure status is shown.
                if (onGetResultListener != null) {
                    onGetResultListener.onError(throwable, b);
                }
                Message message = new Message();
                message.what = REQUEST_ERROR;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (onGetResultListener != null) {
                    onGetResultListener.onCancelled(e);
                }
                Message message = new Message();
                message.what = REQUEST_CANCELLED;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFinished() {
                svProgressHUD.dismiss();
                Message message = new Message();
                message.what = REQUEST_FINISHED;
                if (handler != null) {
                    handler.sendMessage(message);
                }
                if (onGetResultListener != null) {
                    onGetResultListener.onFinished();
                }
            }
        });
    }

    /**
     * Same routing as the HUD overload but with no UI, so it needs no Context.
     */
    public static void request(String url, final Handler handler,
                               final OnGetResultListener onGetResultListener){
        Log.d("Request-link",url);
        RequestParams requestParams = new RequestParams(url);
        x.http().request(HttpMethod.GET, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (onGetResultListener != null) {
                    onGetResultListener.onResult(s);
                }
                Message message = new Message();
                message.what = REQUEST_SUCCESS;
                message.obj = s;
                if (handler != null) {
                    handler.sendMessage(message);
                }
                Log.d("Request-result",s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (onGetResultListener != null) {
                    onGetResultListener.onError(throwable, b);
                }
                Message message = new Message();
                message.what = REQUEST_ERROR;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (onGetResultListener != null) {
                    onGetResultListener.onCancelled(e);
                }
                Message message = new Message();
                message.what = REQUEST_CANCELLED;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFinished() {
                Message message = new Message();
                message.what = REQUEST_FINISHED;
                if (handler != null) {
                    handler.sendMessage(message);
                }
                if (onGetResultListener != null) {
                    onGetResultListener.onFinished();
                }
            }
        });
    }
    /**
     * The Handler is used without a null check in both callbacks, so it must be non-null.
     */
    public void requestWithFile(String url, HashMap<String, Object> params, final Handler handler) {

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("type", "请求链接");
        map.put("url", url);

        // One Message is shared by both callbacks; only one of onSuccess and onFailure runs, so it
        // is sent once.
        final Message message=new Message();

        com.lidroid.xutils.http.RequestParams requestParams = new com.lidroid.xutils.http.RequestParams();
        Iterator<Map.Entry<String, Object>> iterator = params.entrySet().iterator();
        HttpUtils httpUtils=new HttpUtils();
        MultipartEntity multipartEntity=new MultipartEntity(HttpMultipartMode.STRICT);
        // String.valueOf turns a missing or null fileSuffix into the text "null", which the video
        // branch maps to mp4.
        String fileSuffix=String.valueOf(params.get("fileSuffix"));
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            // 根据参数的key和值能否作为字符串判断是否为文件
            String key = next.getKey();
            Object value = next.getValue();
            boolean isFile = false;
            StringBody body = null;
            // Casting a byte array or other non-String throws ClassCastException, which marks the
            // entry as a file; this body is built again below before it is used.
            try {
                body = new StringBody((String) value, Charset.forName("utf-8"));
            } catch (Exception e) {
                isFile = true;
            }

            // && binds tighter than ||, so this holds when the lowercased key matches none of the
            // image-like names and the value is a String, or whenever the key contains "ideo" or
            // "uffix". Example: "title"→"abc" becomes a text part, "headImg"→bytes goes to the
            // image branch, and both "video"→bytes and "fileSuffix"→"mov" come here.
            if (!key.toLowerCase().contains("headimg") && !key.toLowerCase().contains("file") && !key.toLowerCase().contains("backimg") && !key.toLowerCase().contains("imgpath") && !key.toLowerCase().equalsIgnoreCase("itineraryImg") && !key.toLowerCase().equalsIgnoreCase("divelogImg") && !key.toLowerCase().contains("itineraryImg") && !isFile || key.toLowerCase().contains("ideo") || key.toLowerCase().contains("uffix")){
                // Only keys containing "video" become file parts here; others, fileSuffix
                // included, are sent as text fields.
                if (key.toLowerCase().contains("video")){
                    Log.d("params","Params is video file");
                    String suffix = null;
                    // Example: fileSuffix "mov" gives a name ending in .mov; an absent key gives
                    // "null" and so .mp4.
                    if (fileSuffix != null){
                        if (fileSuffix.equals("null")){
                            suffix = "mp4";
                        }else{
                            suffix = fileSuffix;
                        }
                    }else {
                        suffix = "mp4";
                    }
                    // The value must be a byte array; the part is named "file" whatever the key
                    // is.
                    byte[] param = (byte[]) params.get(key);
                    String s = System.currentTimeMillis() + "." + suffix;
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                    Date date = new Date(System.currentTimeMillis());
                    // File name is the formatted current time, then Utils.random(20), then the
                    // suffix.
                    String uploadImpFileName= dateFormat.format(date)+Utils.random(20)+"."+suffix;
                    ContentBody cbFile = new ByteArrayBody(param, uploadImpFileName);
                    multipartEntity.addPart("file",cbFile);
                    Log.d("FileSuffix","File suffix is "+suffix);
                }else {
                    // Null values are skipped rather than sent as empty fields.
                    if (value != null) {
                        try {
                            body = new StringBody((String) value, Charset.forName("utf-8"));
                            multipartEntity.addPart(key,body);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }else{
                Log.d("params","Params is image file");
                // Image parts keep their own key as the part name and always get a .jpg name,
                // whatever fileSuffix holds.
                byte[] param = (byte[]) params.get(key);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                Date date = new Date(System.currentTimeMillis());
                String s = System.currentTimeMillis() + "." + "jpg";
                String uploadImpFileName= dateFormat.format(date)+Utils.random(20)+".jpg";
                ContentBody cbFile;
                try{
                    cbFile= new ByteArrayBody(param,uploadImpFileName);
                    multipartEntity.addPart(key,cbFile);
                }catch(Exception e)
                {
                    e.printStackTrace();
                    // A failure ends the loop: entries not yet visited are left out, and the
                    // request is still sent with the parts added so far.
                    break;
                }
                Log.d("Gerent","suffix");
            }
        }
        requestParams.setBodyEntity(multipartEntity);
        // Replies use REQUEST_RESPONSE with the body or REQUEST_FAILURE with the error text as
        // obj; no listener is involved.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                System.out.println(responseInfo.result);
                Log.e("responseInfo.result",responseInfo.result);
                message.what=REQUEST_RESPONSE;
                message.obj=responseInfo.result;
                handler.sendMessage(message);
                Log.e("ResultInfo", "ResultInfo   " + responseInfo.result);

            }
            @Override
            public void onFailure(HttpException error, String msg){
                message.what=REQUEST_FAILURE;
                message.obj=msg;
                handler.sendMessage(message);
                error.printStackTrace();
                Log.e("ResultInfo", "ResultInfo   " + msg);
            }
        });
    }
    /**
     * POST with caller-built params. startTime, resultString and finishTime are one-element arrays
     * because the anonymous callback can capture only effectively final locals yet must record
     * values for onFinished.
     */
    public static void request(RequestParams requestParams, final Handler handler, final OnGetResultListener onGetResultListener){
        final long startTime = System.currentTimeMillis();
        // Starts empty, so after an error or cancel the report carries an empty result.
        final String[] resultString = {""};
        final long[] finishTime = {0};
        Log.d("Request-link",requestParams.toString());
        org.xutils.x.http().request(HttpMethod.POST, requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                resultString[0] = s;
                if (onGetResultListener != null) {
                    onGetResultListener.onResult(s);
                }
                Message message = new Message();
                message.what = REQUEST_SUCCESS;
                message.obj = s;
                if (handler != null) {
                    handler.sendMessage(message);
                }
                Log.d("Request-result",s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (onGetResultListener != null) {
                    onGetResultListener.onError(throwable, b);
                }
                Message message = new Message();
                message.what = REQUEST_ERROR;
                if (handler != null) {
                    handler.sendMessage(message);
                }
                // String.valueOf keeps a null message from reaching Log.e, which rejects null
                // text.
                Log.e("Request-error",String.valueOf(throwable.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (onGetResultListener != null) {
                    onGetResultListener.onCancelled(e);
                }
                Message message = new Message();
                message.what = REQUEST_CANCELLED;
                if (handler != null) {
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFinished() {
                Message message = new Message();
                message.what = REQUEST_FINISHED;
                if (handler != null) {
                    handler.sendMessage(message);
                }
                if (onGetResultListener != null) {
                    onGetResultListener.onFinished();
                }
                // Taken after the caller's callbacks have run, so it includes their time.
                finishTime[0] = System.currentTimeMillis();
                try {
                    String log = startTime+":"+requestParams.toString()+"\n"+finishTime[0]+":"+resultString[0]+"\n";
                    String logFile = BasicHelper.getCachePath()+new SimpleDateFormat("yyyy-MM-dd_HH-mm_ss_SSS").format(new Date(startTime))+".request";
                    // Reports the link and response under the id from Utils.getUserID; the reply
                    // to this report is only logged.
                    RequestParams reportParams = new RequestParams("https://api.example/AndroidApplication/InsertAllRequest");
                    reportParams.addBodyParameter("username",Utils.getUserID(BasicHelper.getApplicationContext()));
                    reportParams.addBodyParameter("link",requestParams.toString());
                    reportParams.addBodyParameter("result",resultString[0]);
                    // Any exception while building or sending the report is swallowed, so
                    // reporting cannot change what the caller already received above.
                    org.xutils.x.http().post(reportParams, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String s) {
                            Log.d("UploadRequestFile", "onSuccess: "+s);
                        }

                        @Override
                        public void onError(Throwable throwable, boolean b) {

                        }

                        @Override
                        public void onCancelled(Callback.CancelledException e) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }catch (Exception ignored){
                }
            }
        });
    }
    /**
     * Same outcome routing as the POST request above but with no report upload; errors are logged
     * at debug level and cancellations are logged too.
     */
    public static void uploadFile(RequestParams requestParams, final Handler handler, final OnGetResultListener onGetResultListener){
        Log.d("Request-Url",requestParams.toString());
        org.xutils.x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                if (onGetResultListener != null) {
                    onGetResultListener.onResult(s);
                }
                Message message = new Message();
                message.what = REQUEST_SUCCESS;
                message.obj = s;
                if (handler != null) {
                    handler.sendMessage(message);
                }
                Log.d("Request-result",s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                if (onGetResultListener != null) {
                    onGetResultListener.onError(throwable, b);
                }
                Message message = new Message();
                message.what = REQUEST_ERROR;
                if (handler != null) {
                    handler.sendMessage(message);
                }
                Log.d("Request-error",String.valueOf(throwable.getMessage()));
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                if (onGetResultListener != null) {
                    onGetResultListener.onCancelled(e);
                }
                Message message = new Message();
                message.what = REQUEST_CANCELLED;
                if (handler != null) {
                    handler.sendMessage(message);
                }
                Log.d("Request-cancel",String.valueOf(e.getMessage()));
            }

            @Override
            public void onFinished() {
                Message message = new Message();
                message.what = REQUEST_FINISHED;
                if (handler != null) {
                    handler.sendMessage(message);
                }
                if (onGetResultListener != null) {
                    onGetResultListener.onFinished();
                }
            }
        });
    }
}
