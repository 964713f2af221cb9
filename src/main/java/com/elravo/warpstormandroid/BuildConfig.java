package com.elravo.warpstormandroid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
