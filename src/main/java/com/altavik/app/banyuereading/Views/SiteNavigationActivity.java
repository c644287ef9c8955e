/*
 * Shows reading sites from the server as markers on a Baidu map and, in appointment mode, lets the
 * user book a given book at a chosen site. InitData() loads the sites once, centers the map on
 * Application.CURRENT_LOCATION if it is known, and installs the map and marker listeners. A marker
 * tap fills the bottom panel and rebinds its buttons to that site; a map tap hides the panel. A
 * successful appointment is also saved in the local history and closes the screen with RESULT_OK.
 * The MapView is given the activity's resume, pause and destroy calls.
 */
package com.altavik.app.banyuereading.Views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.altavik.app.banyuereading.Application;
import com.altavik.app.banyuereading.Base.AppointmentHistory;
import com.altavik.app.banyuereading.Base.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.utils.BasicHelper;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.utils.RequestX;
import com.altavik.app.banyuereading.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class SiteNavigationActivity extends BaseActivity {
    /**
     * 站点导航
     */
    public static final int IN_TYPE_SITE_NAVIGATION = 0;
    /**
     * 预约书籍
     */
    public static final int IN_TYPE_SITE_APPOINTMENT = 2;
    /**
     * Mode chosen by the caller; only IN_TYPE_SITE_APPOINTMENT shows and enables the appointment
     * button.
     */
    public int inType = IN_TYPE_SITE_NAVIGATION;
    /**
     * Book to reserve, read from the intent; it is required in appointment mode and sent unchanged
     * as book_id.
     */
    public String book_id = null;

    ImageView arrayBack = null;
    MapView mapView = null;
    BaiduMap baiduMap = null;

    Context context = null;

    CardView bottomPanel = null;

    TextView siteName = null;
    TextView siteAddress = null;
    LinearLayout navigationTo = null;
    Button launchBooks = null;
    Button MackAppointment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_site_navigation);
        context = this;
        try {
            // The extra key is InType with a capital I. A missing value falls back to plain
            // navigation.
            inType = getIntent().getIntExtra("InType",IN_TYPE_SITE_NAVIGATION);
        }catch (Exception e){
            e.printStackTrace();
            inType = IN_TYPE_SITE_NAVIGATION;
        }
        try {
            book_id = getIntent().getStringExtra("book_id");
        }catch (Exception e){
            e.printStackTrace();
            book_id = null;
        }
        // An appointment cannot be made without a book, so the screen returns RESULT_CANCELED.
        // finish() does not stop onCreate, so the map and views are still set up below.
        if(inType==IN_TYPE_SITE_APPOINTMENT){
            if(book_id==null){
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        mapView = findViewById(R.id.mapView);
        baiduMap = mapView.getMap();
        bottomPanel = findViewById(R.id.bottomPanel);
        siteName = findViewById(R.id.siteName);
        siteAddress = findViewById(R.id.siteAddress);
        navigationTo = findViewById(R.id.navigationTo);
        launchBooks = findViewById(R.id.LaunchSiteBooks);
        MackAppointment = findViewById(R.id.MackAppointment);
        arrayBack = findViewById(R.id.arrayBack);
        arrayBack.setOnClickListener(v->{
            finish();
        });
        // The button is hidden in navigation mode, and its click listener is only set in
        // appointment mode.
        if(inType==IN_TYPE_SITE_APPOINTMENT){
            MackAppointment.setVisibility(View.VISIBLE);
        }else{
            MackAppointment.setVisibility(View.GONE);
        }
        InitData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Baidu MapView is driven by the host's lifecycle; each of these three callbacks
        // forwards the matching call to it.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void InitData(){
        // The progress HUD is dismissed only in onFinished below.
        SVProgressHUD svProgressHUD = new SVProgressHUD(context);
        svProgressHUD.showWithStatus("加载中......");
        // The request sends no parameters, and each entry of the reply's list is treated as one
        // site below.
        RequestParams requestParams = new RequestParams("http://203.0.113.10/app/zddh");
        RequestX.request(requestParams,new Handler(),new RequestX.OnGetResultListener() {
            @Override
            public void onResult(String result) {
                HashMap<String,Object> dMap = JSON.getResultMap(result);
                if(String.valueOf(dMap.get("code")).contains("200")){
                    List<HashMap<String,Object>> dList = JSON.list(dMap);
                    // One marker icon is made once and shared by every site marker.
                    BitmapDescriptor bitmap = BitmapDescriptorFactory
                            .fromResource(R.drawable.dwicon1);
                    // The map only moves when a current location is known; otherwise it keeps its
                    // default view.
                    if(Application.CURRENT_LOCATION!=null){
                        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(
                                new LatLng(
                                        Application.CURRENT_LOCATION.getLatitude(),
                                        Application.CURRENT_LOCATION.getLongitude()));
                        baiduMap.setMapStatus(mapStatusUpdate);
                    }

                    for (HashMap<String,Object> site:dList
                         ) {
                        // coordinate is stored as "longitude,latitude"
                        String coordinate[] = String.valueOf(site.get("coordinate")).split(",");
                        // Example: 116.40,39.91 splits into longitude 116.40 at index 0 and
                        // latitude 39.91 at index 1, giving LatLng(39.91, 116.40). A value without
                        // a comma throws out of onResult.
                        LatLng point = new LatLng(Double.parseDouble(coordinate[1]),Double.parseDouble(coordinate[0]));
                        Bundle bundle = new Bundle();
                        // The whole site map travels with its marker in a Bundle, since HashMap is
                        // Serializable, so a marker tap can read every field without another
                        // request.
                        bundle.putSerializable("map",site);
                        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).extraInfo(bundle);
                        Marker marker = (Marker) baiduMap.addOverlay(option);
                        marker.setExtraInfo(bundle);
                    }

                    // A tap on the empty map hides the site panel; POI taps are not handled here.
                    baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            bottomPanel.setVisibility(View.GONE);
                        }

                        @Override
                        public boolean onMapPoiClick(MapPoi mapPoi) {
                            return false;
                        }
                    });

                    // Each marker tap reassigns the panel's button listeners, so they act on the
                    // site just tapped rather than an earlier one.
                    baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            bottomPanel.setVisibility(View.VISIBLE);
                            HashMap<String,Object> site = (HashMap<String, Object>) marker.getExtraInfo().getSerializable("map");
                            if(Application.CURRENT_LOCATION!=null){
                                LatLng md = new LatLng(Application.CURRENT_LOCATION.getLatitude(),
                                        Application.CURRENT_LOCATION.getLongitude());
                            }
                            // The tapped site's coordinate is parsed again the same way as when
                            // the marker was placed, longitude first.
                            String coordinate[] = String.valueOf(site.get("coordinate")).split(",");
                            LatLng point = new LatLng(Double.parseDouble(coordinate[1]),Double.parseDouble(coordinate[0]));
                            siteName.setText(String.valueOf(site.get("site_name")));
                            siteAddress.setText(String.valueOf(site.get("site_address")));
                            navigationTo.setOnClickListener(v->{
                                // Navigation needs the Baidu Maps app. If it is installed, a
                                // geocoder view intent with latitude then longitude is opened
                                // there; otherwise a Snackbar asks the user to install it.
                                if(Utils.isPackageInstall(context,"com.baidu.BaiduMap")){
                                    Intent naviIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/geocoder?location="+point.latitude+","+point.longitude));
                                    startActivity(naviIntent);
                                }else{
                                    Snackbar.make(arrayBack,"请先安装百度地图",Snackbar.LENGTH_SHORT).show();
                                }
                            });
                            launchBooks.setOnClickListener(v->{
                                // The site books list gets the site's name and id, and currentType
                                // tells it to show that site's books.
                                Intent intent = new Intent(SiteNavigationActivity.this,BookSuggestionGridActivity.class);
                                intent.putExtra("siteName",String.valueOf(site.get("site_name")));
                                intent.putExtra("site_id",String.valueOf(site.get("site_id")));
                                intent.putExtra("currentType",BookSuggestionGridActivity.IN_TYPE_SITE_BOOKS);
                                startActivity(intent);
                            });
                            if(inType==IN_TYPE_SITE_APPOINTMENT){
                                MackAppointment.setOnClickListener(v->{
                                    // The appointment links the stored user id, the tapped site
                                    // and the book_id from the intent.
                                    RequestParams requestParams1 = new RequestParams("http://203.0.113.10/app/insertAppointment");
                                    requestParams1.addParameter("user_id",Utils.getUserID(context));
                                    requestParams1.addParameter("site_id",String.valueOf(site.get("site_id")));
                                    requestParams1.addParameter("book_id",book_id);
                                    RequestX.request(requestParams1,new Handler(),new RequestX.OnGetResultListener(){
                                        @Override
                                        public void onResult(String result) {
                                            HashMap<String,Object> dMap1 = JSON.getResultMap(result);
                                            // Only a reply whose code contains 200 records the
                                            // appointment. Other replies and failures leave the
                                            // screen open with no message.
                                            if(String.valueOf(dMap1.get("code")).contains("200")){
                                                // The local history copy takes its fields from the
                                                // site map. A missing key becomes the text null
                                                // through String.valueOf, and count starts at 1.
                                                AppointmentHistory appointmentHistory = new AppointmentHistory();
                                                appointmentHistory.site_id = String.valueOf(site.get("site_id"));
                                                appointmentHistory.site_no = String.valueOf(site.get("site_no"));
                                                appointmentHistory.site_name = String.valueOf(site.get("site_name"));
                                                appointmentHistory.site_address = String.valueOf(site.get("site_address"));
                                                appointmentHistory.coordinate = String.valueOf(site.get("coordinate"));
                                                appointmentHistory.book_num = String.valueOf(site.get("book_num"));
                                                appointmentHistory.count = "1";
                                                // insert_time is the device's current time,
                                                // formatted year first down to seconds in its
                                                // default time zone.
                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                appointmentHistory.insert_time = sdf.format(new Date());
                                                BasicHelper.localDataHelper.insertAppointmentHistory(appointmentHistory);
                                                // RESULT_OK is set before finish so the screen that
                                                // asked for the appointment receives it.
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onFinished() {

                                        }

                                        @Override
                                        public void onCancelled(Callback.CancelledException cex) {

                                        }

                                        @Override
                                        public void onError(Throwable ex, boolean isOnCallback) {

                                        }
                                    });

                                });
                            }
                            return false;
                        }
                    });
                }else{
                    // When the site request fails, the server's message is shown and no markers or
                    // listeners are installed.
                    Snackbar.make(mapView,String.valueOf(dMap.get("message")),Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinished() {
                try{
                    // Any exception from dismissing the HUD is printed and otherwise ignored.
                    svProgressHUD.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }
        });
    }
}
