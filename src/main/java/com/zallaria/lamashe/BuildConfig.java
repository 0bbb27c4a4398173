package com.zallaria.lamashe;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
