// Stand-in for the Baidu location SDK's LocationClient (com.baidu.location, served by no registry): asks
// Baidu's location service for the device's position. That service can't be reached here, so every start
// ends in one result of type BDLocation.TypeServerError (167, the service could not locate), handed to each
// registered listener on the main thread, as the SDK hands its results.
package com.baidu.location;

import android.content.Context;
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
                for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
