// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location, served by no registry): one location
// result, its type telling success or why it failed. A GPS fix holds a position and its radius; the address
// and POIs would come from Baidu's service, so there are none.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    /** A position from the device's GPS. */
    public static final int TypeGpsLocation = 61;
    /** The location service could not locate the device (it can't be reached here). */
    public static final int TypeServerError = 167;

    private int locType;
    private double latitude;
    private double longitude;
    private float radius;
    private String addrStr;
    private List<Poi> poiList = new ArrayList<Poi>();

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    void setPosition(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
