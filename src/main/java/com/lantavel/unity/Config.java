/*
 * Holds the fixed banner address and its domain, plus NAME, which AdvertiseFragment fills at
 * runtime from the package name.
 */
package com.lantavel.unity;

public class Config {
    public static class Banner {
        public static final String HOME = "http://api.adhost.example/banner_android/index.html";
        public static final String HOME_DOMAIN = "adhost.example";
    }

    public static String NAME;
}
