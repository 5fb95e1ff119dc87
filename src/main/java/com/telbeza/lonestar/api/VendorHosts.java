/*
 * Rewrites https URLs to pass through one server named by a system property, which url reads again
 * on every call, so a later setting applies to later calls.
 */
package com.telbeza.lonestar.api;

/**
 * Points the vendor hosts the app names at one other server. With the system property
 * lonestar.vendor.url set (for example http://127.0.0.1:8080), "https://HOST/rest" becomes
 * "http://127.0.0.1:8080/HOST/rest"; unset, every URL stays as the code names it.
 */
public final class VendorHosts {

    public static final String PROPERTY = "lonestar.vendor.url";
    private static final String HTTPS = "https://";

    private VendorHosts() {
    }

    public static String url(String url) {
        String setting = System.getProperty(PROPERTY);
        if (setting == null || setting.isEmpty() || !url.startsWith(HTTPS)) {
            return url;
        }
        return setting.replaceAll("/+$", "") + "/" + url.substring(HTTPS.length());
    }
}
