/*
 * Asks the consent SDK for the user's ad consent and feeds the result to the rotator as a status
 * ordinal. The stored status is applied at once, and an update request follows. Only when that
 * update reports UNKNOWN does it act: it shows a consent form for a location in the EEA or
 * unknown, and otherwise records PERSONALIZED. The form's choice reaches the rotator when the form
 * closes.
 */
package com.evvofen.v.appposition.ads;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

class ConsentChecker {

    private AdRotator manager;
    private String[] publisherIds;
    /**
     * Kept as a field because the listener's onConsentFormLoaded must call show on the form still
     * being built here.
     */
    private ConsentForm consentForm;

    ConsentChecker(AdRotator manager, String[] publisherIds) {
        this.manager = manager;
        this.publisherIds = publisherIds;
    }

    void checkConsent() {
        final ConsentInformation info = ConsentInformation.getInstance(manager.getActivity());
        info.addTestDevice("F558DAEB77A4CEFA1AFD85A6E60C3414");
        // Applies the stored status before the update returns, so the rotator's extras are set
        // even if the request fails or never answers.
        manager.setNonPersonalized(info.getConsentStatus().ordinal());
        info.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (consentStatus == ConsentStatus.UNKNOWN) {
                    if (info.isRequestLocationInEeaOrUnknown()) {
                        URL privacyUrl = null;
                        try {
                            privacyUrl = new URL("https://privacy.example/privacy-policy");
                        } catch (MalformedURLException e) {
                            // The URL constructor declares a checked exception; if it fires, no
                            // form is shown and the extras keep the value set before the request.
                            return;
                        }
                        consentForm = new ConsentForm.Builder(manager.getActivity(), privacyUrl)
                                .withListener(new ConsentFormListener() {
                                    @Override
                                    public void onConsentFormLoaded() {
                                        // The form is shown only once it has finished loading,
                                        // which consentForm.load below starts.
                                        consentForm.show();
                                    }

                                    @Override
                                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                                        // The ordinal goes through setNonPersonalized's threshold,
                                        // so its effect rests on ConsentStatus's declaration
                                        // order.
                                        manager.setNonPersonalized(consentStatus.ordinal());
                                    }
                                })
                                .withPersonalizedAdsOption()
                                .withNonPersonalizedAdsOption()
                                .build();
                        consentForm.load();
                    } else {
                        // Outside the EEA, PERSONALIZED is stored in the SDK and also passed to
                        // the rotator right away.
                        info.setConsentStatus(ConsentStatus.PERSONALIZED);
                        manager.setNonPersonalized(ConsentStatus.PERSONALIZED.ordinal());
                    }
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String error) {}
        });
    }

}
