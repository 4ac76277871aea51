package com.selterel;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
