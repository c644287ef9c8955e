/*
 * Checks the Application class under Robolectric: its startup fields, its crash handler, and how a
 * simulated GPS fix becomes a city name. CityGeocoder replaces Geocoder for the whole class, so
 * any reverse lookup returns the same locality whatever the coordinates are. The location tests
 * push a fix through the shadow LocationManager. They then poll with waitUntil until the listeners
 * have heard a city, because the city is not known right after simulateLocation returns.
 */
package com.altavik.app.banyuereading;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.altavik.app.banyuereading.crash.CustomCrashHandler;
import com.altavik.app.banyuereading.tools.LocationUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ApplicationTest.CityGeocoder.class)
public class ApplicationTest extends AppTest {

    /** The device's geocoder: every place is in one city. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        /**
         * Ignores latitude, longitude and maxResults. It returns a one-element list whose Address
         * carries only a locality, so every lookup in these tests reads as the same city.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality("杭州市");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void startsAsTheManifestNamesIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        // These static fields must match the package and version the build declares, so changing
        // either in the build breaks this test.
        assertEquals("com.altavik.app.banyuereading", Application.packageName);
        assertEquals("1.0", Application.versionName);
        // assertSame requires the default handler to be the CustomCrashHandler singleton itself,
        // not just any handler.
        assertSame(CustomCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void theDeviceLocationGivesTheCity() {
        final List<String> heard = new ArrayList<>();
        // heard::add records every city the listener reports, so the list equality below also
        // proves there was exactly one notification.
        Application.setOnLocationCityChangeListener(heard::add);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.27);
        location.setLongitude(120.15);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Asserting straight after simulateLocation could run before the lookup has set the city.
        waitUntil(() -> !heard.isEmpty());
        assertEquals("杭州市", Application.CURRENT_CITY);
        assertEquals(Collections.singletonList("杭州市"), heard);
        // The stored location keeps the raw latitude of the fix; the 1e-9 delta only absorbs
        // floating-point error.
        assertEquals(30.27, Application.CURRENT_LOCATION.getLatitude(), 1e-9);
    }

    @Test
    public void eachLocationRequestStopsAfterItsOwnFirstFix() {
        Context app = RuntimeEnvironment.getApplication();
        final List<String> first = new ArrayList<>();
        final List<String> second = new ArrayList<>();
        // Both LocationUtils are created on the same context before any fix, so both are waiting
        // when the first location arrives.
        LocationUtils one = new LocationUtils(app);
        one.setOnLocationCityChangeListener(first::add);
        // a second request before the first has its fix
        LocationUtils two = new LocationUtils(app);
        two.setOnLocationCityChangeListener(second::add);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.15);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
        waitUntil(() -> !first.isEmpty() && !second.isEmpty());

        // The clock moves 5 seconds and the new fix is stamped 5000 ms later with a different
        // latitude, so it is a genuinely newer location.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        Location later = new Location(here);
        later.setLatitude(30.28);
        later.setTime(here.getTime() + 5000);
        shadowOf(manager).simulateLocation(later);
        // Idling the main looper runs any callbacks the second fix would cause before the lists
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each list holds one city. Each request heard only its own first fix, neither heard the
        // second fix, and neither heard the other's.
        assertEquals(Collections.singletonList("杭州市"), first);
        assertEquals(Collections.singletonList("杭州市"), second);
    }
}
