/*
 * Gets one location fix from the location SDK and publishes the city from it. The constructor
 * builds a client on the application context, registers the inner listener, applies the options
 * and starts locating. The first callback logs the fix and stores the city and the whole fix in
 * Application's static fields. It then calls the optional city listener and stops the client, so
 * each instance delivers a single fix.
 */
package com.altavik.app.banyuereading.utils;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.altavik.app.banyuereading.Application;

public class LocationUtils {
    public static final String TAG = "LocationUtils";
    private LocationClient locationClient = null;
    /**
     * Built along with the instance so it already exists when the constructor registers it; as an
     * inner class it reads this instance's client and city listener.
     */
    private MyLocationListener locationListener = new MyLocationListener();
    public interface OnLocationCityChangeListener{
        void onCityChanged(String city);
    }
    /**
     * Nullable and read only when a fix arrives, so a listener set after the first callback gets
     * nothing from that fix.
     */
    public OnLocationCityChangeListener onLocationCityChangeListener;
    public void setOnLocationCityChangeListener(OnLocationCityChangeListener onLocationCityChangeListener){
        this.onLocationCityChangeListener = onLocationCityChangeListener;
    }
    public LocationUtils() {
        locationClient = new LocationClient(BasicHelper.getApplicationContext());
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();

        // All options must be set through setLocOption before start; the 1000 ms scan span only
        // matters until the first result, because the listener then stops the client.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
//设置定位模式：高精度

        option.setCoorType("gcj02");
//设置返回经纬度坐标类型：gcj02 国测局坐标

        option.setScanSpan(1000);
//设置发起定位请求的间隔，单位ms

        option.setOpenGps(true);
//设置使用gps

        option.setLocationNotify(true);
//设置当GPS有效时按照1S/1次频率输出GPS结果

        option.setIsNeedAddress(true);
//设置需要返回地址信息

        option.setIgnoreKillProcess(true);
//设置在stop的时候不杀死定位SDK的服务进程

        option.SetIgnoreCacheException(false);
//设置收集Crash信息

        option.setWifiCacheTimeOut(5*60*1000);
//设置WiFi缓存的有效期，单位ms

        option.setEnableSimulateGps(false);
//设置需要过滤GPS仿真结果

        locationClient.setLocOption(option);
        // Creating an instance is what starts locating; there is no separate start method.
        locationClient.start();
    }

    public class MyLocationListener implements BDLocationListener {
        //定位请求回调接口
        //定位请求回调函数,这里面会得到定位信息
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            double latitude = bdLocation.getLatitude();
            //获取纬度信息
            double longitude = bdLocation.getLongitude();
            //获取经度信息
            float radius = bdLocation.getRadius();
            //获取定位精度
            String addr = bdLocation.getAddrStr();
            //获取详细地址信息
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
            int errorCode = bdLocation.getLocType();
            //获取定位类型、定位错误返回码

            Log.d(TAG, "onReceiveLocation: latitude："+latitude);
            Log.d(TAG, "onReceiveLocation: longitude："+longitude);
            Log.d(TAG, "onReceiveLocation: radius："+radius);
            Log.d(TAG, "onReceiveLocation: addr："+addr);
            Log.d(TAG, "onReceiveLocation: country："+country);
            Log.d(TAG, "onReceiveLocation: province："+province);
            Log.d(TAG, "onReceiveLocation: city："+city);
            Log.d(TAG, "onReceiveLocation: district："+district);
            Log.d(TAG, "onReceiveLocation: street："+street);
            Log.d(TAG, "onReceiveLocation: coorType："+coorType);
            Log.d(TAG, "onReceiveLocation: errorCode："+errorCode);
            // Static shared state: readers see the city and fix from whichever instance reported
            // last.
            Application.CURRENT_CITY = city;
            Application.CURRENT_LOCATION = bdLocation;
            if (onLocationCityChangeListener!=null){
                onLocationCityChangeListener.onCityChanged(city);
            }
            // Stopping after the first result makes each instance one-shot; the client is private
            // and only started in the constructor, so a fresh fix needs a new LocationUtils.
            locationClient.stop();
        }
    }
}
