/*
 * Holds one Mintegral consent decision made while the Mintegral SDK had not finished loading, so
 * the CCPA signal can be applied afterwards.
 */
package com.privotec.ttplugins.tt_plugins_banners.providers;

import android.util.Log;

class DefferedMintegralConsentBanners
{
    //region Members
    private static final String TAG = "DefferedMintegralConsentBanners";
    public boolean gotConsent;
    //endregion

    public DefferedMintegralConsentBanners(boolean gotConsent) {
        Log.d(TAG, "DefferedMintegralConsentBanners: ");
        this.gotConsent = gotConsent;
    }
}
