// Stand-in for the consent SDK's form listener (the SDK is not served here).
package com.google.ads.consent;

/**
 * The SDK's listener also has onConsentFormOpened and onConsentFormError, which this stub lacks.
 */
public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {}
    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {}
}
