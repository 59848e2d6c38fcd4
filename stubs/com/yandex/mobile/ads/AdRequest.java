// Stand-in for the Yandex Mobile Ads SDK's ad request (the SDK is not served here).
package com.yandex.mobile.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
