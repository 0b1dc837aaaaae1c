// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location, served by no registry): locates the
// device once per start. Baidu's location service can't be reached here, so only the device's own GPS can
// give a position: when the options allow GPS and the app may read it (ACCESS_FINE_LOCATION), the GPS
// provider's last fix is the result (BDLocation.TypeGpsLocation, 61); otherwise the result is
// BDLocation.TypeServerError (167, the service could not locate). The result goes to each registered
// listener on the main thread, as the SDK hands its results.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts locating: one failed result goes to the listeners registered when it is delivered, unless the
     * client is stopped first.
     */
    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                // one result: a single location was asked for, or the failure ends the scan
                started = false;
                BDLocation location = new BDLocation();
                location.setLocType(BDLocation.TypeServerError);
                Location fix = gpsFix();
                if (fix != null) {
                    location.setLocType(BDLocation.TypeGpsLocation);
                    location.setPosition(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy());
                }
                for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private Location gpsFix() {
        if (option == null || !option.isOpenGps()
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager == null ? null : manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    public void stop() {
        started = false;
    }
}
