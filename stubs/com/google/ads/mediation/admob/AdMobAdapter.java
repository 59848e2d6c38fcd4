// Stand-in for the AdMob SDK's mediation adapter class, which the app names as its extras' key.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
