/*
 * Stand-in for Google Play services' LocationRequest: the interval and priority the LocationClient
 * stand-in passes on to the platform LocationManager.
 */
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval = 3600000L;
    private long mFastestInterval = 600000L;
    private int mPriority = 102;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        // The fastest interval stays as it was; the real one moves to a sixth of the interval
        // unless it was set explicitly.
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    long getMinTime() {
        return Math.min(mInterval, mFastestInterval);
    }

    int getPriority() {
        return mPriority;
    }
}
