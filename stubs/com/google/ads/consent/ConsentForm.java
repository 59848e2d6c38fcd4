// Stand-in for the consent SDK's consent form (the SDK is not served here): a plain dialog with
// the options that the builder asked for; the choice is stored and handed to the listener.
package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.net.URL;

public class ConsentForm {

    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    public void load() {
        // Reports the form as loaded at once, on the calling thread, whereas the SDK first loads
        // its web form and calls back later.
        builder.listener.onConsentFormLoaded();
    }

    public void show() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context)
                .setMessage("Show personalized ads? Privacy policy: " + builder.privacyUrl)
                .setCancelable(false);
        if (builder.personalized)
            dialog.setPositiveButton("Personalized", choice(ConsentStatus.PERSONALIZED));
        if (builder.nonPersonalized)
            dialog.setNegativeButton("Non-personalized", choice(ConsentStatus.NON_PERSONALIZED));
        dialog.show();
    }

    private DialogInterface.OnClickListener choice(final ConsentStatus consentStatus) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                ConsentInformation.getInstance(builder.context).setConsentStatus(consentStatus);
                // userPrefersAdFree is always false here, because this stub has no ad-free choice,
                // which the SDK's builder can add.
                builder.listener.onConsentFormClosed(consentStatus, false);
            }
        };
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
