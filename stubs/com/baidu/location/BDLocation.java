/*
 * Plain stand-in for the location SDK (a device's location): a fix, from an Android Location and
 * the address that Android's Geocoder gives for it.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;

public class BDLocation {

    /** The SDK's code of a GPS fix, and of a fix without an address. */
    public static final int TypeGpsLocation = 61;
    public static final int TypeServerError = 167;

    private final Location location;
    private final Address address;
    private final String coorType;

    BDLocation(Location location, Address address, String coorType) {
        this.location = location;
        this.address = address;
        this.coorType = coorType;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public String getAddrStr() {
        return address == null ? null : address.getAddressLine(0);
    }

    public String getCountry() {
        return address == null ? null : address.getCountryName();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }

    public String getCoorType() {
        return coorType;
    }

    public int getLocType() {
        return address == null ? TypeServerError : TypeGpsLocation;
    }
}
