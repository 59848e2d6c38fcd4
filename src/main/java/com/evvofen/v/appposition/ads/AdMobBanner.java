/*
 * Wraps an AdMob smart banner as one AdProvider in the AdRotator chain. init builds the view and a
 * single request, and load sends that request. The listener then reports back to the rotator,
 * which advances on failure, shows this view on success and dismisses all ads once the ad is
 * opened.
 */
package com.evvofen.v.appposition.ads;

import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

class AdMobBanner extends AdProvider {

    private AdView adView;
    private AdRequest adRequest;

    AdMobBanner(AdRotator manager, String adUnitId, String testDeviceId) {
        super(manager, adUnitId, testDeviceId);
    }

    @Override
    void init() {
        // Runs from the AdProvider constructor after manager and adUnitId are assigned, so both
        // are usable here.
        adView = new AdView(manager.getActivity());
        adView.setAdListener(new AdMobListener());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(adUnitId);
        // Built once and reused by every load. The network extras Bundle comes from the rotator,
        // whose consent check runs before any provider is created.
        adRequest = new AdRequest.Builder()
                .addTestDevice(testDeviceId)
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addNetworkExtrasBundle(AdMobAdapter.class, manager.getExtras())
                .build();
    }

    @Override
    void load() {
        adView.loadAd(adRequest);
    }

    @Override
    void pause() {
        adView.pause();
    }

    @Override
    void destroy() {
        adView.destroy();
    }

    @Override
    View getView() {
        return adView;
    }

    /**
     * onAdFailedToLoad moves the rotator to the next provider, onAdLoaded shows this one, and
     * onAdOpened dismisses the ads.
     */
    private class AdMobListener extends AdListener {

        @Override
        public void onAdFailedToLoad(int errorCode) {
            manager.advance();
        }

        @Override
        public void onAdLoaded() {
            manager.showCurrent();
        }

        @Override
        public void onAdOpened() {
            manager.dismiss();
        }
    }

}
