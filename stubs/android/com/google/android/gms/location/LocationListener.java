/*
 * Stand-in for Google Play services' location LocationListener: receives the fixes of the
 * LocationClient stand-in.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
