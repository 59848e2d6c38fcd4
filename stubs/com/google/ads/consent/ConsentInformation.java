// Stand-in for the consent SDK's consent information (the SDK is not served here): the status is
// kept in SharedPreferences, an update answers with the stored status on the main thread, as no
// consent server is reached, and the location counts as unknown.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent_stub", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // Returns a new object on every call, where the SDK keeps one instance; the status is
        // still shared through the preferences.
        return new ConsentInformation(context);
    }

    public void addTestDevice(String deviceId) {}

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString("status", consentStatus.name()).apply();
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(getConsentStatus());
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }
}
