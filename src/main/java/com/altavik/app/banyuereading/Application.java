/*
 * Sets up process-wide services when the app starts. Multidex is enabled first; onCreate then
 * copies package version data and the device ID into public static fields, initializes the map,
 * HTTP, image, crash-handling and feedback libraries, and routes location city changes to a static
 * listener. Other classes read these static fields directly rather than through this instance, so
 * the values are only filled in once onCreate has finished.
 */
package com.altavik.app.banyuereading;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.altavik.app.banyuereading.crash.CustomCrashHandler;
import com.altavik.app.banyuereading.utils.BasicHelper;
import com.altavik.app.banyuereading.utils.LocationUtils;
import com.altavik.im.ytx.ECApplication;

import org.xutils.x;

public class Application extends ECApplication {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    public static final String MOB_ID = "YOUR_MOB_APP_ID";
    public static final boolean isEnableChatting = false;
    public static final String AliYun_Mobile_AppKey = "YOUR_ALIYUN_APP_KEY";
    public static final String AliYun_Mobile_AppSecret = "YOUR_ALIYUN_APP_SECRET";
    public static int versionCode = 0;
    public static String versionName = "";
    public static String packageName = "";
    public static String deviceID = "";
    public static String CURRENT_CITY = "定位中";
    public static BDLocation CURRENT_LOCATION = null;
    public static boolean isDebug = true;
    /**
     * Static so any screen can swap it through setOnLocationCityChangeListener; it stays null
     * until one registers.
     */
    public static LocationUtils.OnLocationCityChangeListener onLocationCityChangeListener;
    private static final String TAG = "InitCloudPush";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the initialization code that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Calling run() directly, not through a Thread, makes RunInit execute synchronously on the
        // main thread before onCreate returns.
        new Runnable() {

            @Override
            public void run() {
                RunInit();
            }
        }.run();
    }

    private void RunInit() {
        // 获取包管理者对象PackageManager
        PackageManager pm = getPackageManager();
        //包信息
        PackageInfo info;
        // If the package lookup fails, versionCode, versionName and packageName keep their
        // defaults of 0, "" and "".
        try {
            //包信息
            info = pm.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
            packageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The ANDROID_ID value replaces the empty default in the static deviceID.
        deviceID = Settings.System.getString(getApplicationContext()
                .getContentResolver(), Settings.System.ANDROID_ID);

        // 初始化百度地图引擎
        SDKInitializer.initialize(getApplicationContext());
        x.Ext.init(this);
        // Debug logging for xUtils is switched on unconditionally, independent of the isDebug
        // field.
        x.Ext.setDebug(true); // 是否输出debug日志
        // 初始化fresco图片加载控制
        Fresco.initialize(this);
        BasicHelper.setApplication(this);
        BasicHelper.setApplicationContext(getApplicationContext());

        // 捕捉异常
        CustomCrashHandler mCustomCrashHandler = CustomCrashHandler.getInstance();
        mCustomCrashHandler.setCustomCrashHanler(getApplicationContext());

        LocationUtils locationUtils = new LocationUtils();
        // The wrapper reads the static listener at each callback rather than capturing it. A
        // listener registered after startup therefore still receives city changes, and nothing
        // happens while none is set.
        locationUtils.setOnLocationCityChangeListener(new LocationUtils.OnLocationCityChangeListener() {
            @Override
            public void onCityChanged(String city) {
                if (onLocationCityChangeListener != null) {
                    onLocationCityChangeListener.onCityChanged(city);
                }
            }
        });

        Log.i(TAG, "初始化SDK及登陆代码完成");
        FeedbackAPI.init(this, AliYun_Mobile_AppKey,
                AliYun_Mobile_AppSecret);
    }

    /**
     * 初始化云推送通道
     */
    private void initCloudChannel(Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Both callbacks only log the outcome under TAG; a failed registration is not retried.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * Replaces any previous listener; passing null stops forwarding of city changes.
     */
    public static void setOnLocationCityChangeListener(LocationUtils.OnLocationCityChangeListener listener) {
        onLocationCityChangeListener = listener;
    }
}
