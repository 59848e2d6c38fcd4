// Stand-in for the Yandex Mobile Ads SDK's banner sizes (the SDK is not served here).
package com.yandex.mobile.ads;

public class AdSize {
    public static final AdSize BANNER_320x50 = new AdSize();
}
