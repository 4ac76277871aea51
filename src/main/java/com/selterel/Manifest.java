/*
 * Holds two permission name strings as compile-time constants, nested under a permission class.
 */
package com.selterel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.gcm.permission.C2D_MESSAGE";
        public static final String APP_BROADCAST="com.selterel.permission.APP_BROADCAST";
    }
}
