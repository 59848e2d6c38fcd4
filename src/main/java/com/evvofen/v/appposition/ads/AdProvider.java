/*
 * Base for one banner source in the rotation: the constructor stores its arguments and then calls
 * init, after which AdRotator drives load, pause, destroy and getView.
 */
package com.evvofen.v.appposition.ads;

import android.view.View;

abstract class AdProvider {

    AdRotator manager;
    String adUnitId;
    String testDeviceId;

    AdProvider(AdRotator manager, String adUnitId, String testDeviceId) {
        this.manager = manager;
        this.adUnitId = adUnitId;
        this.testDeviceId = testDeviceId;
        // init runs before any subclass field initializer, so a subclass that gave its view fields
        // an initializer would have the values set in init overwritten.
        init();
    }

    abstract void init();

    abstract void load();

    abstract void pause();

    abstract void destroy();

    abstract View getView();

}
