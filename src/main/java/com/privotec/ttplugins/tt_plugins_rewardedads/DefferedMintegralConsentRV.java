/*
 * Holds a personalized-ads choice for Mintegral that arrived before its SDK finished loading,
 * until TTPForwardConsentRV replays it.
 */
package com.privotec.ttplugins.tt_plugins_rewardedads;

import android.util.Log;

class DefferedMintegralConsentRV {
    private static final String TAG = DefferedMintegralConsentRV.class.getSimpleName();

    public boolean gotConsent;
    public DefferedMintegralConsentRV(boolean gotConsent){
        Log.d(TAG, "DefferedMintegralConsentRV: ");
        this.gotConsent = gotConsent;
    }
}
