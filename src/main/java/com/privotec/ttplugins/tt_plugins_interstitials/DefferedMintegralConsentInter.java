/*
 * Holds a personalized-ads choice for Mintegral that arrived before its SDK finished loading,
 * until TTPForwardConsentInter replays it.
 */
package com.privotec.ttplugins.tt_plugins_interstitials;

import android.util.Log;

class DefferedMintegralConsentInter {
    private static final String TAG = DefferedMintegralConsentInter.class.getSimpleName();

    public boolean gotConsent;
    public DefferedMintegralConsentInter(boolean gotConsent){
        Log.d(TAG, "DefferedMintegralConsentInter: ");
        this.gotConsent = gotConsent;
    }
}
