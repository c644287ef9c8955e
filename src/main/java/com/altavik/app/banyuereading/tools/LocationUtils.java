/*
 * Starts a Baidu location request when constructed and publishes the first fix it gets. The
 * constructor configures high-accuracy mode with GPS, bd09ll coordinates, address lookup and a
 * 1000 ms scan span, registers an inner listener, then starts the client. On a fix, the listener
 * logs every field, stores the city and the whole BDLocation in static fields of Application, and
 * tells the registered city listener. It then stops the client, so the repeating scan yields one
 * fix per instance.
 */
package com.altavik.app.banyuereading.tools;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.altavik.app.banyuereading.Application;

public class LocationUtils {
    public static final String TAG = "LocationUtils";
    /**
     * Static, so a second instance replaces the client held here. Each listener keeps its own copy
     * of the client it was registered on.
     */
    public static LocationClient locationClient = null;
    /**
     * Read on each fix, so a listener set after the first fix has arrived is not called for it.
     */
    public OnLocationCityChangeListener onLocationCityChangeListener;

    public interface OnLocationCityChangeListener {
        //城市改变了
        void onCityChanged(String city);
    }

    public void setOnLocationCityChangeListener(OnLocationCityChangeListener onLocationCityChangeListener) {
        this.onLocationCityChangeListener = onLocationCityChangeListener;
    }

    public LocationUtils(Context context){
        // Must be assigned before the listener below is created, because the listener copies this
        // field when it is constructed.
        locationClient = new LocationClient(context);
        //声明LocationClient类
        locationClient.registerLocationListener(new MyLocationListener());
        //注册监听函数
        LocationClientOption locationOption = new LocationClientOption();
        //声明LocationClientOption对象
        //设置定位模式，高精度，低功率，仅设备
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置定位模式，默认高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；

        locationOption.setCoorType("bd09ll");
        //可选，设置返回经纬度坐标类型，默认gcj02
        //gcj02：国测局坐标；
        //bd09ll：百度经纬度坐标；
        //bd09：百度墨卡托坐标；
        //海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标

        locationOption.setScanSpan(1000);
        //可选，设置发起定位请求的间隔，int类型，单位ms
        //如果设置为0，则代表单次定位，即仅定位一次，默认为0
        //如果设置非0，需设置1000ms以上才有效

        locationOption.setOpenGps(true);
        //可选，设置是否使用gps，默认false
        //使用高精度和仅用设备两种定位模式的，参数必须设置为true

        locationOption.setLocationNotify(true);
        //可选，设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false

        locationOption.setIsNeedAddress(true);
        //可选，设置是否需要地址信息，默认不需要

        locationOption.setIgnoreKillProcess(true);
        //可选，默认false，设置定位sdk内部是否在杀死进程时，杀死服务
        locationOption.SetIgnoreCacheException(false);

        // 5*60*1000 = 300000 ms, which gives the WiFi cache five minutes of validity.
        locationOption.setWifiCacheTimeOut(5*60*1000);
        //可选
        // 如果设置了该接口，首次启动定位时，会先判断当前WiFi是否超出有效期，若超出有效期，会先重新扫描WiFi，然后定位

        locationOption.setEnableSimulateGps(false);
        //可选，设置是否需要过滤GPS仿真结果，默认需要
        locationClient.setLocOption(locationOption);
        //需将配置好的LocationClientOption对象，通过setLocOption方法传递给LocationClient对象使用
        locationClient.start();
        //调用LocationClient的start()方法，便可发起定位请求
    }

    //实现BDLocationListener
    public class MyLocationListener implements BDLocationListener {
        //本实例的LocationClient（注册监听时的那个），停止时只停它
        private final LocationClient client = locationClient;

        /**
         * Handles a single fix. The values are read and published without checking errorCode.
         */
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            double latitude = bdLocation.getLatitude();
            //获取纬度信息
            double longitude = bdLocation.getLongitude();
            //获取经度信息
            float radius = bdLocation.getRadius();
            //获取定位精度，默认值为0.0f

            String addr = bdLocation.getAddrStr();
            //获取地址信息
            String country = bdLocation.getCountry();
            //获取国家
            String province = bdLocation.getProvince();
            //获取省份
            String city = bdLocation.getCity();
            //获取城市
            String district = bdLocation.getDistrict();
            //获取区县
            String street = bdLocation.getStreet();
            //获取街道信息

            String coorType = bdLocation.getCoorType();
            //获取经纬度坐标类型
            //以上参数需设置LocationClientOption.setCoorType返回结果的坐标类型来定

            int errorCode = bdLocation.getLocType();
            //获取定位类型、定位错误返回码

            Log.d(TAG, "onReceiveLocation: latitude：" + latitude);
            Log.d(TAG, "onReceiveLocation: longitude：" + longitude);
            Log.d(TAG, "onReceiveLocation: radius：" + radius);
            Log.d(TAG, "onReceiveLocation: addr：" + addr);
            Log.d(TAG, "onReceiveLocation: country：" + country);
            Log.d(TAG, "onReceiveLocation: province：" + province);
            Log.d(TAG, "onReceiveLocation: city：" + city);
            Log.d(TAG, "onReceiveLocation: district：" + district);
            Log.d(TAG, "onReceiveLocation: street：" + street);
            Log.d(TAG, "onReceiveLocation: coorType：" + coorType);
            Log.d(TAG, "onReceiveLocation: errorCode：" + errorCode);
            // Shared static state that other code reads; it is overwritten on every fix.
            Application.CURRENT_CITY = city;
            Application.CURRENT_LOCATION = bdLocation;
            if (onLocationCityChangeListener != null) {
                onLocationCityChangeListener.onCityChanged(city);
            }
            // Stops the client this listener was registered on, not whatever the static field now
            // holds, so the scan span set above never yields a second fix from this client.
            client.stop();
        }
    }
}
