package com.zallaria.lamashe;

//Wrapper class for AndroidManifest.xml
public final class Manifest { 
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.zallaria.lamashe.permission.JPUSH_MESSAGE";
    }
}
