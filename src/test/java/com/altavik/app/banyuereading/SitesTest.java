/*
 * Tests the site map and the appointment site choosers, in both the activity package and the older
 * Views package. The device is placed with a simulated GPS fix, and the map is tapped at screen
 * points computed from site coordinates. standAt must run before any tap, because tap centres its
 * arithmetic on Application.CURRENT_LOCATION. Results are read from the activities' result codes,
 * the store's appointments table and the local appointment history.
 */
package com.altavik.app.banyuereading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.altavik.app.banyuereading.Base.AppointmentHistory;
import com.altavik.app.banyuereading.activity.AppointmentSiteSelectorActivity;
import com.altavik.app.banyuereading.activity.BookSuggestionGridActivity;
import com.altavik.app.banyuereading.activity.SiteNavigationActivity;
import com.altavik.app.banyuereading.utils.BasicHelper;
import com.baidu.mapapi.map.MapView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sites on the map and the choice of a site for an appointment, in both versions. */
public class SitesTest extends AppTest {

    /**
     * Each constant is longitude then latitude, in the order standAt and tap split them. The first
     * three lie close together; FUSHAN is several degrees away.
     */
    static final String HANJIE = "114.341120,30.557360", GUANGGU = "114.398010,30.505210", BUILDING = "114.327106,30.650777", FUSHAN = "118.872000,28.935000";

    /** The device stands at this "longitude,latitude"; the app hears it. */
    static void standAt(String coordinate) {
        String[] lngLat = coordinate.split(",");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(Double.parseDouble(lngLat[0]));
        location.setLatitude(Double.parseDouble(lngLat[1]));
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // After the fix is simulated, the wait holds until the app's current location reports that
        // latitude, so later taps use this centre.
        waitUntil(() -> Application.CURRENT_LOCATION != null && Application.CURRENT_LOCATION.getLatitude() == location.getLatitude());
    }

    /** A tap on the map just above this place (a marker's icon stands on its point); the map is centred where the device stands. */
    static void tap(View map, String coordinate) {
        String[] lngLat = coordinate.split(",");
        // 256 × 2^12 / 360 ≈ 2912.7 pixels per degree at density 1, times the screen density. The
        // same scale is used for both axes. Example from HANJIE to GUANGGU: a 0.05689° longitude
        // difference gives about 165.7 px right, and a -0.05215° latitude difference gives about
        // 151.9 px down.
        double scale = 256 * Math.pow(2, 12) / 360 * map.getResources().getDisplayMetrics().density;
        float x = (float) (map.getWidth() / 2f + (Double.parseDouble(lngLat[0]) - Application.CURRENT_LOCATION.getLongitude()) * scale);
        // Screen y grows downward, so a higher latitude is subtracted from the centre.
        float y = (float) (map.getHeight() / 2f - (Double.parseDouble(lngLat[1]) - Application.CURRENT_LOCATION.getLatitude()) * scale);
        // Only an ACTION_UP is dispatched, with no preceding down event, at time 0.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y - 4, 0));
    }

    static void tapUntilShown(Activity screen, String coordinate, String siteName) {
        MapView map = screen.findViewById(R.id.mapView);
        // The tap is repeated on every poll until the bottom panel is visible and names the site,
        // so an early tap that finds nothing does not fail the test.
        waitUntil(() -> {
            tap(map, coordinate);
            return screen.findViewById(R.id.bottomPanel).getVisibility() == View.VISIBLE && siteName.equals(text(screen, R.id.siteName));
        });
    }

    @Test
    public void theMapPlacesTheSitesAndOneOpensItsBooks() {
        standAt(HANJIE);
        SiteNavigationActivity screen = start(SiteNavigationActivity.class, intent(SiteNavigationActivity.class));
        // Opened without a book, the screen keeps the make-appointment button hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.MackAppointment).getVisibility());
        tapUntilShown(screen, HANJIE, "楚河汉街书柜");
        assertEquals("武汉市武昌区楚河汉街一号门", text(screen, R.id.siteAddress));
        screen.findViewById(R.id.LaunchSiteBooks).performClick();
        Intent books = next(screen, BookSuggestionGridActivity.class);
        assertEquals("BY1001", books.getStringExtra("site_no"));
        assertEquals("A", books.getStringExtra("site_type"));

        // A second tap replaces the panel's site directly. Tapping the site under construction
        // instead gives a toast and hides the panel.
        tap(screen.findViewById(R.id.mapView), GUANGGU);
        assertEquals("光谷广场书柜", text(screen, R.id.siteName));
        tap(screen.findViewById(R.id.mapView), BUILDING);
        assertEquals("站点建设中，敬请期待", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.bottomPanel).getVisibility());
        // the site in another city, off the screen until the map is dragged there, opens too
        tapUntilShown(screen, FUSHAN, "衢州府山书柜");
    }

    @Test
    public void anAppointmentIsMadeAtTheSiteChosenOnTheMap() {
        signIn("1");
        standAt(HANJIE);
        // InType 2 with no book extras must finish at once with RESULT_CANCELED.
        SiteNavigationActivity noBook = start(SiteNavigationActivity.class, intent(SiteNavigationActivity.class).putExtra("InType", 2));
        assertTrue(noBook.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noBook).getResultCode());

        SiteNavigationActivity screen = start(SiteNavigationActivity.class,
                intent(SiteNavigationActivity.class, "book_name", "红楼梦", "isbn", "9787020000001").putExtra("InType", 2));
        tapUntilShown(screen, GUANGGU, "光谷广场书柜");
        screen.findViewById(R.id.MackAppointment).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<JSONObject> made = Store.where("appointments", "site_id", "2");
        // The last row for site 2 is the one just made: it carries the book name, user 1 and state
        // 0.
        JSONObject last = made.get(made.size() - 1);
        assertEquals("红楼梦", last.optString("book_name"));
        assertEquals("1", last.optString("user_id"));
        assertEquals("0", last.optString("state"));
    }

    @Test
    public void theNearbySitesAreOfferedForAnAppointment() {
        signIn("1");
        standAt(HANJIE);
        AppointmentSiteSelectorActivity screen = start(AppointmentSiteSelectorActivity.class,
                intent(AppointmentSiteSelectorActivity.class, "book_name", "史记", "isbn", "9787020000012"));
        RecyclerView list = screen.findViewById(R.id.searchResultPanel);
        waitUntil(() -> list.getAdapter() != null);
        // the sites within reach, nearest first; the one in another city is not among them
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(null, find(shown(list), "衢州府山书柜"));
        // Choosing this row must store the appointment under site 3.
        row(list, "江汉路书柜").findViewById(R.id.appointmentNow).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<JSONObject> made = Store.where("appointments", "book_name", "史记");
        assertEquals("3", made.get(made.size() - 1).optString("site_id"));

        // Started with no book extras, the selector must cancel and finish.
        screen = start(AppointmentSiteSelectorActivity.class, intent(AppointmentSiteSelectorActivity.class));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theOlderMapKeepsTheSiteOfAnAppointmentAndTheOlderSelectorOffersIt() {
        signIn("1");
        standAt(HANJIE);
        com.altavik.app.banyuereading.Views.SiteNavigationActivity map = start(com.altavik.app.banyuereading.Views.SiteNavigationActivity.class,
                intent(com.altavik.app.banyuereading.Views.SiteNavigationActivity.class, "book_id", "3").putExtra("InType", 2));
        tapUntilShown(map, GUANGGU, "光谷广场书柜");
        map.findViewById(R.id.MackAppointment).performClick();
        waitUntil(map::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // Only book_id 3 is passed to the older map, yet the stored appointment must carry a book
        // name.
        assertEquals("水浒传", Store.where("appointments", "site_id", "2").get(Store.where("appointments", "site_id", "2").size() - 1).optString("book_name"));
        // The older map also records the site in the local history; the later check at index 0
        // shows the newest entry comes first.
        List<AppointmentHistory> kept = BasicHelper.localDataHelper.listAppointmentHistory();
        assertEquals("光谷广场书柜", kept.get(0).site_name);
        assertEquals("BY1002", kept.get(0).site_no);

        com.altavik.app.banyuereading.Views.AppointmentSiteSelectorActivity selector = start(com.altavik.app.banyuereading.Views.AppointmentSiteSelectorActivity.class,
                intent(com.altavik.app.banyuereading.Views.AppointmentSiteSelectorActivity.class, "book_id", "12"));
        RecyclerView list = selector.findViewById(R.id.historyAndNearbyPanel);
        // the kept site under its title, then the nearby sites under theirs
        waitUntil(() -> list.getAdapter().getItemCount() == 2 + 1 + 3);
        assertTrue(find(shown(list), "历史预约") != null && find(list, "附近站点") != null);
        // made at 3 in the afternoon where the device is: kept on the 24-hour clock
        TimeZone zone = TimeZone.getDefault();
        // The offset makes local time land in hour 15 now. For example, at 09:20 UTC, (15 − 9) ×
        // 3,600,000 ms gives +6 h, which is 15:20.
        TimeZone.setDefault(new SimpleTimeZone((15 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) * 3600000, "afternoon"));
        try {
            row(list, "江汉路书柜").findViewById(R.id.appointmentNow).performClick();
            waitUntil(selector::isFinishing);
        } finally {
            // Restoring the zone in finally keeps the shifted clock from reaching later tests,
            // even when the click or the wait fails.
            TimeZone.setDefault(zone);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
        AppointmentHistory made = BasicHelper.localDataHelper.listAppointmentHistory().get(0);
        assertEquals("江汉路书柜", made.site_name);
        // Characters 11 to 13 of insert_time are read as the hour. A 12-hour clock would give 03
        // and fail the ≥ 15 check.
        assertTrue(made.insert_time, Integer.parseInt(made.insert_time.substring(11, 13)) >= 15);
    }
}
