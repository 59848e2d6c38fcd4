// Stand-in for the AdMob SDK's ad request (the SDK is not served here).
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) { return this; }
        /**
         * Ignored here, whereas the SDK adds them to the request.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) { return this; }
        public AdRequest build() { return new AdRequest(); }
    }
}
