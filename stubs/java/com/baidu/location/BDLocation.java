// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location, served by no registry): one location
// result, its type telling success or why it failed. Without a result it holds no position, address or POIs.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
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
