/*
 * Saves one latitude/longitude pair and an "entering" flag in a single private SharedPreferences
 * file, and rebuilds a Location from the saved pair when asked. Coordinates are stored as floats,
 * so a point read back has float precision, not the double precision of the Location it came from.
 * The read side treats a stored 0 in either coordinate the same as nothing saved and returns null.
 */
package com.melvania.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

public class LocationHelper {
	public static final String L_TAG ="Loc_test";
	private static final String POINT_LATITUDE_KEY ="POINT_LATITUDE_KEY";
	private static final String LOCATION_PREF_NAME ="LOCATION_PREF";
	private static final String POINT_LONGITUDE_KEY ="POINT_LONGITUDE_KEY";

	public static void saveLocationInPreferences(Context context, Location mLastLocation) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(LOCATION_PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
		// Each double coordinate is narrowed to float before storing, so the value read back can
		// differ slightly in its last digits.
		prefsEditor.putFloat(POINT_LATITUDE_KEY, (float)mLastLocation.getLatitude());
		prefsEditor.putFloat(POINT_LONGITUDE_KEY, (float)mLastLocation.getLongitude());
		// commit writes synchronously, so a retrieve call made right after this one sees the new
		// pair.
		prefsEditor.commit();
	}
	
	
	public static Location retrievelocationFromPreferences(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(LOCATION_PREF_NAME, Context.MODE_PRIVATE);
		Location pointLocation = null;
		// A missing key reads as the default 0, so both coordinates must be non-zero to build a
		// Location; for example, a saved point with latitude 0.0 returns null.
		if(sharedPreferences.getFloat(POINT_LATITUDE_KEY, 0)!=0 && sharedPreferences.getFloat(POINT_LONGITUDE_KEY, 0)!=0){
			pointLocation = new Location("POINT_LOCATION");
			pointLocation.setLatitude(sharedPreferences.getFloat(POINT_LATITUDE_KEY,0));
			pointLocation.setLongitude(sharedPreferences.getFloat(POINT_LONGITUDE_KEY,0));
		}
		return pointLocation;
	}
	
	public static void setEntering(Context context, boolean entering) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(LOCATION_PREF_NAME, Context.MODE_PRIVATE);
		sharedPreferences.edit().putBoolean("entering", entering).commit();
	}
	
	public static boolean isEntering(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(LOCATION_PREF_NAME, Context.MODE_PRIVATE);
		// When the flag has never been set, this reports true.
		return sharedPreferences.getBoolean("entering", true);
	}
}
