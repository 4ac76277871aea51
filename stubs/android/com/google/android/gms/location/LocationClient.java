/*
 * Stand-in for Google Play services' fused LocationClient: hands on to the platform LocationManager,
 * GPS for high accuracy, else the network provider, else any enabled one.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

    private final LocationManager mManager;
    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mFailedListener;
    private final Map<LocationListener, android.location.LocationListener> mListeners =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean mConnected;

    public LocationClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mCallbacks = callbacks;
        mFailedListener = failedListener;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mManager == null) {
                    mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                    return;
                }
                mConnected = true;
                mCallbacks.onConnected(null);
            }
        });
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        for (android.location.LocationListener l : mListeners.values()) {
            mManager.removeUpdates(l);
        }
        mListeners.clear();
        mConnected = false;
    }

    public Location getLastLocation() {
        Location best = null;
        try {
            for (String provider : mManager.getProviders(true)) {
                Location l = mManager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /**
     * Works without connect() here, while the real client throws IllegalStateException until
     * onConnected has been called.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        String provider = provider(request.getPriority());
        if (provider == null) {
            // With no usable provider the request is dropped without any callback; the fused
            // client keeps it until a source becomes available.
            return;
        }
        android.location.LocationListener platform = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String p) {
            }

            @Override
            public void onProviderDisabled(String p) {
            }
        };
        try {
            // The smaller of the interval and the fastest interval becomes the platform's minimum
            // time, 600000 ms with the defaults, so fixes can arrive faster than the interval set,
            // unlike the fused client.
            mManager.requestLocationUpdates(provider, request.getMinTime(), 0f, platform, Looper.getMainLooper());
            mListeners.put(listener, platform);
        } catch (SecurityException e) {
            mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING_PERMISSION));
        }
    }

    private String provider(int priority) {
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                && mManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        for (String p : mManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(p)) {
                return p;
            }
        }
        return null;
    }
}
