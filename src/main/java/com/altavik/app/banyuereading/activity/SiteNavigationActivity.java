/*
 * Shows reading sites as markers on a Baidu map and lets the user act on a tapped site. The entry
 * extras set the mode, and appointment mode needs a book name to go with it. initData posts one
 * request, and its reply adds a marker for each returned site plus fixed placeholder markers, then
 * installs the map and marker click listeners. Each marker carries its site map in a Bundle. A tap
 * fills the bottom panel and rebinds the navigate, browse-books and appointment buttons to that
 * site. A successful appointment returns RESULT_OK to the caller and closes the screen.
 */
package com.altavik.app.banyuereading.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.altavik.app.banyuereading.Application;
import com.altavik.app.banyuereading.BaseActivity;
import com.altavik.app.banyuereading.R;
import com.altavik.app.banyuereading.tools.JSON;
import com.altavik.app.banyuereading.tools.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class SiteNavigationActivity extends BaseActivity {
    public static final int IN_TYPE_SITE_NAVIGATION = 0x00000;
    /**
     * Appointment mode is the value 2; any other InType value, including the default 0, leaves the
     * screen in plain navigation mode without the appointment button.
     */
    public static final int IN_TYPE_SITE_APPOINTMENT = IN_TYPE_SITE_NAVIGATION + 2;

    public int inType = IN_TYPE_SITE_NAVIGATION;

    /**
     * Book to be reserved in appointment mode, read from the book_name and isbn extras and sent
     * unchanged with the appointment request.
     */
    private String book_name = null, book_isbn = null;

    private MapView mapView;
    private BaiduMap baiduMap;
    private View bottomPanel;
    private TextView siteName, siteAddress;
    private LinearLayout navigationTo;
    private Button launchBooks, mackAppointment;
    private ImageView arrayBack;

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_site_navigation);
    }

    @Override
    public void initParams(Bundle params) {
        // Any exception while reading the extra drops the screen back to navigation mode rather
        // than failing.
        try {
            inType = getIntent().getIntExtra("InType", IN_TYPE_SITE_NAVIGATION);
        } catch (Exception e) {
            e.printStackTrace();
            inType = IN_TYPE_SITE_NAVIGATION;
        }
        try {
            book_name = getIntent().getStringExtra("book_name");
            book_isbn = getIntent().getStringExtra("isbn");
        } catch (Exception e) {
            e.printStackTrace();
            book_name = null;
        }

        // Appointment mode cannot work without a book name, so the caller gets RESULT_CANCELED and
        // the screen is finished; a missing ISBN alone does not trigger this.
        if (inType == IN_TYPE_SITE_APPOINTMENT && book_name == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void initView() {
        mapView = findViewById(R.id.mapView);
        // baiduMap is the controller later used to center the map, add markers and install the
        // click listeners.
        baiduMap = mapView.getMap();

        bottomPanel = findViewById(R.id.bottomPanel);
        siteName = findViewById(R.id.siteName);
        siteAddress = findViewById(R.id.siteAddress);
        navigationTo = findViewById(R.id.navigationTo);
        launchBooks = findViewById(R.id.LaunchSiteBooks);
        mackAppointment = findViewById(R.id.MackAppointment);
        arrayBack = findViewById(R.id.arrayBack);

        arrayBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The appointment button is visible only in appointment mode, so the handler bound to it
        // on a marker tap can only be reached there.
        if (inType == IN_TYPE_SITE_APPOINTMENT) {
            mackAppointment.setVisibility(View.VISIBLE);
        } else {
            mackAppointment.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the MapView so its rendering pauses, resumes and is
        // released together with the screen.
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

    @Override
    public void initData() {
        getData();
    }

    private void getData() {
        // Fetches the site list; on a network failure only a toast with the exception message
        // appears and the map stays without markers.
        OkHttpUtils.post().url("http://203.0.113.10/app/zddh")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast("请求错误：" + e.getMessage());
            }

            @Override
            public void onResponse(String response, int id) {
                HashMap<String, Object> dMap = JSON.getResultMap(response);
                // The reply counts as success when its code, as text, contains 200; a missing code
                // becomes the string null and falls through to the message toast.
                if (String.valueOf(dMap.get("code")).contains("200")) {
                    final List<HashMap<String, Object>> dList = JSON.list(dMap);
                    // dwicon1 marks sites from the server and dingwei0 marks placeholder sites, so
                    // the two kinds look different on the map.
                    BitmapDescriptor bitmap = BitmapDescriptorFactory
                            .fromResource(R.drawable.dwicon1);
                    BitmapDescriptor bitmap2 = BitmapDescriptorFactory
                            .fromResource(R.drawable.dingwei0);

                    //以当前位置为地图中心
                    if(Application.CURRENT_LOCATION != null) {
                        // Centering is skipped when no current location is known, leaving the map
                        // at its default view.
                        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                                .newLatLng(new LatLng(Application.CURRENT_LOCATION.getLatitude(), Application.CURRENT_LOCATION.getLongitude()));
                        baiduMap.setMapStatus(mapStatusUpdate);
                    }
                    for (HashMap<String, Object> site : dList) {
                        // coordinate is stored as longitude,latitude, so index 1 becomes the
                        // latitude and index 0 the longitude; for a value a,b the point is
                        // LatLng(b, a). A value without a comma or with non-numeric parts throws
                        // here.
                        String[] coordinate = String.valueOf(site.get("coordinate")).split(",");
                        LatLng point = new LatLng(Double.parseDouble(coordinate[1]), Double.parseDouble(coordinate[0]));
                        Bundle bundle = new Bundle();
                        // The whole site map rides in the Bundle under the key map, which the
                        // marker click handler reads back to fill the panel and build the button
                        // actions.
                        bundle.putSerializable("map", site);
                        OverlayOptions option = new MarkerOptions()
                                .position(point).icon(bitmap).extraInfo(bundle);
                        Marker marker = (Marker) baiduMap.addOverlay(option);
                       marker.setExtraInfo(bundle);
                    }
                    //建设中的站点，只显示占位标记（经度,纬度）
                    List<String> faker = new ArrayList<>();
                    faker.add("114.327106,30.650777");
                    faker.add("114.395010,30.473395");
                    faker.add("114.408098,30.480624");

                    faker.add("114.317273,30.650416");
                    faker.add("114.311739,30.651962");
                    faker.add("114.324648,30.656537");
                    faker.add("114.331547,30.658960");
                    faker.add("114.331116,30.649632");
                    faker.add("114.336596,30.660412");
                    faker.add("114.326732,30.667448");
                    faker.add("114.324576,30.658921");
                    faker.add("114.317300,30.656343");
                    faker.add("114.340728,30.656964");

                    faker.add("114.415826,30.465997");
                    faker.add("114.423534,30.466293");
                    faker.add("114.418979,30.462102");
                    faker.add("114.420911,30.458211");
                    faker.add("114.423722,30.461445");

                    faker.add("118.880255,28.979033");
                    faker.add("118.859603,28.974325");
                    faker.add("118.896542,28.982666");
                    faker.add("118.871964,28.958729");
                    faker.add("118.852111,28.960278");

                    for (String aFaker : faker) {
                        String[] coordinate = aFaker.split(",");
                        LatLng point = new LatLng(Double.parseDouble(coordinate[1]), Double.parseDouble(coordinate[0]));
                        Bundle bundle = new Bundle();
                        // Placeholder markers get an empty map, and the click handler treats an
                        // empty map as a site under construction.
                        HashMap<String, Object> emptyMap = new HashMap<>();
                        bundle.putSerializable("map", emptyMap);
                        OverlayOptions option = new MarkerOptions()
                                .position(point).icon(bitmap2).extraInfo(bundle);
                        Marker marker = (Marker) baiduMap.addOverlay(option);
                        marker.setExtraInfo(bundle);
                    }

                    // Tapping empty map space hides the bottom panel; POI taps are left unhandled.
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
                    baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            // An empty map, whether from a placeholder or from a server site that
                            // came with no fields, only shows the under-construction toast and
                            // hides the panel.
                            final HashMap<String, Object> site = (HashMap<String, Object>) marker.getExtraInfo().getSerializable("map");
                            if (site.isEmpty()) {
                                showToast("站点建设中，敬请期待");
                                bottomPanel.setVisibility(View.GONE);
                            } else {
                                bottomPanel.setVisibility(View.VISIBLE);
                                final String[] coordinate = String.valueOf(site.get("coordinate")).split(",");
                                final LatLng point = new LatLng(Double.parseDouble(coordinate[1]), Double.parseDouble(coordinate[0]));
                                siteName.setText(String.valueOf(site.get("site_name")));
                                siteAddress.setText(String.valueOf(site.get("site_address")));
                                // All three button listeners are replaced on every tap of a real
                                // site, so each button acts on the site tapped most recently.
                                navigationTo.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Navigation hands off to the installed Baidu Maps app
                                        // through its baidumap scheme, passing latitude before
                                        // longitude; without the app only a toast appears.
                                        if (Utils.isPackageInstall(SiteNavigationActivity.this, "com.baidu.BaiduMap")) {
                                            Intent naviIntent = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("baidumap://map/geocoder?location=" + point.latitude + "," + point.longitude));
                                            startActivity(naviIntent);
                                        } else {
                                            showToast("请先安装百度地图");
                                        }
                                    }
                                });
                                launchBooks.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Opens the site's book list with its fields as strings;
                                        // absent fields arrive as the text null because of
                                        // String.valueOf.
                                        Intent intent = new Intent(SiteNavigationActivity.this, BookSuggestionGridActivity.class);
                                        intent.putExtra("siteName", String.valueOf(site.get("site_name")));
                                        intent.putExtra("site_id", String.valueOf(site.get("site_id")));
                                        intent.putExtra("site_no", String.valueOf(site.get("site_no")));
                                        intent.putExtra("site_type", String.valueOf(site.get("site_type")));
                                        intent.putExtra("coordinate", String.valueOf(site.get("coordinate")));
                                        intent.putExtra("currentType", BookSuggestionGridActivity.IN_TYPE_SITE_BOOKS);
                                        startActivity(intent);
                                    }
                                });
                                mackAppointment.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Reserves the book from the entry extras at this site for
                                        // the stored user; a network error is ignored, and a reply
                                        // without 200 leaves the screen open with no message.
                                        OkHttpUtils.post().url("http://203.0.113.10/app/insertAppointment")
                                                .addParams("user_id", Utils.getUserID(SiteNavigationActivity.this))
                                                .addParams("site_id", String.valueOf(site.get("site_id")))
                                                .addParams("book_name", book_name)
                                                .addParams("isbn", book_isbn)
                                                .build().execute(new StringCallback() {
                                            @Override
                                            public void onError(Call call, Exception e, int id) {
                                            }

                                            @Override
                                            public void onResponse(String response, int id) {
                                                if (String.valueOf(JSON.getResultMap(response).get("code")).contains("200")) {
                                                    // RESULT_OK tells the activity that started this
                                                    // screen for a result that the appointment was
                                                    // stored.
                                                    setResult(Activity.RESULT_OK);
                                                    finish();
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                            return false;
                        }
                    });
                } else {
                    // A site-list reply without 200 shows the server's message, and no markers or
                    // listeners are added.
                    showToast(String.valueOf(dMap.get("message")));
                }
            }
        });
    }
}
