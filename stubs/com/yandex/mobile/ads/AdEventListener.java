// Stand-in for the Yandex Mobile Ads SDK's banner listener (the SDK is not served here).
package com.yandex.mobile.ads;

public interface AdEventListener {
    void onAdFailedToLoad(AdRequestError adRequestError);
    void onAdLoaded();
    void onAdOpened();
    void onAdClosed();
    void onAdLeftApplication();
}
