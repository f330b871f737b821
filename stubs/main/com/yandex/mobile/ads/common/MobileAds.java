// Stand-in for the third-party ad SDK class com.yandex.mobile.ads.common.MobileAds, which no registry here serves:
// only the version call that C1 makes, answering this stand-in's own version.
package com.yandex.mobile.ads.common;

public class MobileAds {
    /**
     * The SDK answers its installed version; this always returns the fixed string below.
     */
    public static String getLibraryVersion() {
        return "0.0.0-stand-in";
    }
}
