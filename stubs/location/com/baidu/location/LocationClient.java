// Stand-in for the location library's client (stubs/location: the outside location library is not served).
// It takes its fixes from Android's LocationManager and hands each one to the listeners as
// {"content":{"point":{"x":lon,"y":lat},"radius":accuracy}}.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    final Context context;
    final List<ReceiveListener> listeners = new ArrayList<ReceiveListener>();
    final FixListener fixListener = new FixListener(this);
    LocServiceMode serviceMode = LocServiceMode.Immediat;
    boolean gps = false;
    String prodName = "";
    String coorType = "";
    int timeSpan = 0;
    boolean started = false;

    public LocationClient(Context context) {
        this.context = context;
    }

    LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        String provider = gps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        manager().requestLocationUpdates(provider, timeSpan, 0f, fixListener, Looper.getMainLooper());
        started = true;
    }

    public void stop() {
        manager().removeUpdates(fixListener);
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void setServiceMode(LocServiceMode mode) {
        this.serviceMode = mode;
    }

    public void openGPS() {
        gps = true;
    }

    public void closeGPS() {
        gps = false;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setTimeSpan(int timeSpan) {
        this.timeSpan = timeSpan;
    }

    public synchronized void addRecerveListener(ReceiveListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeReceiveListeners() {
        listeners.clear();
    }

    void deliver(Location fix) throws JSONException {
        JSONObject point = new JSONObject().put("x", fix.getLongitude()).put("y", fix.getLatitude());
        String location = new JSONObject().put("content",
                new JSONObject().put("point", point).put("radius", fix.getAccuracy())).toString();
        List<ReceiveListener> copy;
        synchronized (this) {
            copy = new ArrayList<ReceiveListener>(listeners);
        }
        for (ReceiveListener listener : copy) {
            listener.onReceive(location);
        }
    }

    static class FixListener implements LocationListener {
        final LocationClient client;

        FixListener(LocationClient client) {
            this.client = client;
        }

        @Override
        public void onLocationChanged(Location location) {
            try {
                client.deliver(location);
            } catch (JSONException e) {
                // a fix always makes valid JSON
            }
        }
    }
}
