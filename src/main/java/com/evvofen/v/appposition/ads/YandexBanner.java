/*
 * Wraps a Yandex fixed-size banner as one AdProvider in the AdRotator chain, with the same flow as
 * the AdMob one. init builds the view and a reusable empty request, and load sends it. The
 * listener advances the rotator on failure, shows this view on success, and dismisses all ads when
 * the ad is opened or the user leaves the app.
 */
package com.evvofen.v.appposition.ads;

import android.view.View;

import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.AdSize;
import com.yandex.mobile.ads.AdView;

class YandexBanner extends AdProvider {

    private AdView adView;
    private AdRequest adRequest;

    YandexBanner(AdRotator manager, String adUnitId, String testDeviceId) {
        super(manager, adUnitId, testDeviceId);
    }

    @Override
    void init() {
        adView = new AdView(manager.getActivity());
        adView.setBlockId(adUnitId);
        // A fixed 320x50 size, unlike the AdMob provider's smart banner; AdRotator sets the
        // container height the same way for both.
        adView.setAdSize(AdSize.BANNER_320x50);
        adView.setAdEventListener(new YandexAdListener());
        adRequest = new AdRequest.Builder().build();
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

    private class YandexAdListener implements AdEventListener {

        @Override
        public void onAdFailedToLoad(AdRequestError adRequestError) {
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

        /**
         * Closing needs no action, since opening already dismissed the rotation.
         */
        @Override
        public void onAdClosed() {}

        @Override
        public void onAdLeftApplication() {
            manager.dismiss();
        }
    }

}
