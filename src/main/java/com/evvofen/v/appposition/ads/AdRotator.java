/*
 * Drives a fallback chain of banner providers inside one container layout. The constructor runs
 * the consent check, then builds one provider per entry of a semicolon-separated chain. start
 * sizes the container and schedules a timer task that loads the first provider on the UI thread,
 * after 700 ms and then every minute. Each provider's listener calls showCurrent on success or
 * advance on failure, so the chain is tried in order until one loads. currentIndex is the provider
 * on screen (-1 for none), and nextIndex is the one being loaded.
 */
package com.evvofen.v.appposition.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import com.evvofen.v.appposition.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdRotator {

    private static final String[] PUBLISHER_IDS = {"ADMOB_PUBLISHER_ID"};

    private Activity activity;
    private Timer timer;
    private RotationTask rotationTask;
    private List<AdProvider> ads;
    private LinearLayout container;
    private LinearLayout.LayoutParams layoutParams;
    private Bundle extras;
    private int currentIndex;
    private int nextIndex;

    public AdRotator(Activity activity, String adUnitChain) {
        this.activity = activity;
        // extras must exist before the consent check, which writes to it at once through
        // setNonPersonalized.
        extras = new Bundle();
        new ConsentChecker(this, PUBLISHER_IDS).checkConsent();
        container = activity.findViewById(R.id.sys_layout);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        timer = new Timer();
        loadAdOrder(adUnitChain);
    }

    private void loadAdOrder(String adUnitChain) {
        ads = new ArrayList<>();
        // Each entry picks a provider type, and a non-numeric entry falls back to type 0. So
        // "1;0;x" yields YandexBanner, AdMobBanner, AdMobBanner, and an empty chain string yields
        // one AdMobBanner.
        String[] ids = adUnitChain.split(";");

        for (String id : ids) {
            try {
                ads.add(createAd(Integer.parseInt(id)));
            } catch (NumberFormatException e) {
                ads.add(createAd(0));
            }
        }
    }

    /**
     * Height is chosen in dp by screen height, then scaled by density. For example, 1920 px at
     * density 3.0 is 640 dp, which picks 64 and gives 192 px. When hidden, the height is 0.
     */
    private void updateContainerHeight(boolean isVisible) {
        int pixelHeight = 0;
        if (isVisible) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int heightPixels = displayMetrics.heightPixels;
            float density = displayMetrics.density;
            int heightDp = (int)(heightPixels / density);
            int heightSystemPixels = heightDp <= 400 ? 46 : heightDp <= 720 ? 64 : 104;
            pixelHeight = (int)(heightSystemPixels * density);
        }
        container.getLayoutParams().height = pixelHeight;
        container.requestLayout();
    }

    /**
     * Type 1 builds a YandexBanner; types 0, 2 and any other value build an AdMobBanner with the
     * arguments shown.
     */
    private AdProvider createAd(int adType) {
        switch (adType) {
            case 0:     // AdMob
                return new AdMobBanner(this, "ADMOB_AD_UNIT_ID",
                        "F5F833037B65AA20D50E9971C911D252");
            case 1:     // Yandex
                return new YandexBanner(this, "YANDEX_BLOCK_ID", "b6aa71b1bbdfcaf52255cd9f6c67e582");
            case 2:
                return new AdMobBanner(this, "FACEBOOK_PLACEMENT_ID",
                        "b6aa71b1bbdfcaf52255cd9f6c67e582");
            default:    // Default
                return new AdMobBanner(this, "ADMOB_AD_UNIT_ID",
                        "F5F833037B65AA20D50E9971C911D252");
        }
    }

    public void start() {
        updateContainerHeight(true);
        currentIndex = -1;
        nextIndex = 0;
        // A cancelled TimerTask cannot be scheduled again, so each start creates a new one on the
        // shared timer.
        timer.schedule(rotationTask = new RotationTask(), 700, 60000);
    }

    /**
     * Takes a consent status ordinal: 1 or less puts "npa"="1" in the extras, and a larger value
     * removes it.
     */
    void setNonPersonalized(int nonPersonalized) {
        if (nonPersonalized <= 1)
            extras.putString("npa", "1");
        else
            extras.remove("npa");
    }

    public void stop() {
        // Cancelling only the task leaves the timer usable for a later start, and isRunning turns
        // false.
        if (rotationTask != null) {
            rotationTask.cancel();
            rotationTask = null;
        }
        container.removeAllViews();
        for (AdProvider ad : ads)
            ad.pause();
        updateContainerHeight(false);
    }

    public void destroy() {
        // After cancel the timer accepts no new tasks, so a start after destroy would throw
        // IllegalStateException.
        timer.purge();
        timer.cancel();
        container.removeAllViews();
        for (AdProvider ad : ads) {
            try {
                // A failure in one provider is swallowed so the remaining providers are still
                // destroyed.
                ad.destroy();
            } catch (RuntimeException e) {}
        }
    }

    public boolean isRunning() {
        return rotationTask != null;
    }

    /**
     * Called when the provider at nextIndex loads. A new index pauses and removes the shown view
     * before adding the loaded one, while the same index leaves the view in place. If addView
     * throws IllegalStateException, currentIndex keeps its old value.
     */
    void showCurrent() {
        try {
            if (currentIndex != nextIndex) {
                if (currentIndex != -1) {
                    ads.get(currentIndex).pause();
                    container.removeAllViews();
                }
                container.addView(ads.get(nextIndex).getView(), layoutParams);
            }
            currentIndex = nextIndex;
        } catch (IllegalStateException e) {}
    }

    /**
     * Called when the provider at nextIndex fails, and loads the next one. Stepping past the end
     * resets to 0 without a load, so with three providers a failure at index 2 leaves nothing
     * loading until the next timer tick.
     */
    void advance() {
        nextIndex++;
        if (nextIndex == ads.size())
            nextIndex = 0;
        else
            ads.get(nextIndex).load();
    }

    /**
     * Called when an ad is opened: stores the current time under YAD_CURRENT, then stops rotation
     * and collapses the container.
     */
    void dismiss() {
        SharedPreferences.Editor preferencesEditor = PreferenceManager
                .getDefaultSharedPreferences(activity).edit();
        preferencesEditor.putLong("YAD_CURRENT", System.currentTimeMillis());
        preferencesEditor.apply();
        stop();
        container.getLayoutParams().height = 0;
    }

    Activity getActivity() {
        return activity;
    }

    public Bundle getExtras() {
        return extras;
    }

    /**
     * Runs on the timer thread, so the load is posted to the UI thread. Resetting nextIndex
     * restarts the chain from its first provider on every tick.
     */
    private class RotationTask extends TimerTask {

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nextIndex = 0;
                    ads.get(nextIndex).load();
                }
            });
        }
    }

}
