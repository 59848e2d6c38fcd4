// Stand-in for the AdMob SDK's banner listener (the SDK is not served here).
package com.google.android.gms.ads;

/**
 * The SDK's listener has more callbacks, such as onAdClosed.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdLoaded() {}
    public void onAdOpened() {}
}
