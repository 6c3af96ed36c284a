/*
 * Forwards one user consent decision to several ad network SDKs through a single shared instance.
 * setConsent skips repeats of the stored decision, then takes either the CCPA branch (Facebook,
 * Vungle, Mintegral) or the GDPR branch (InMobi, MoPub), and each GDPR network is also reported to
 * analytics. Mintegral accepts the signal only once its SDK reports a completed load. Until then
 * the decision waits in a static holder, and setDefferedMintegralConsent retries it.
 */
package com.privotec.ttplugins.tt_plugins_banners.providers;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.AdSettings;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.InMobiGDPR;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.vungle.warren.Vungle;

import org.json.JSONException;
import org.json.JSONObject;

public class TTPForwardConsentBanners {

    //region Members
    private static final String                     TAG = "TTPForwardConsentBanners";
    private static TTPForwardConsentBanners         instance = null;
    /**
     * Static, so a pending Mintegral decision outlives the call that made it; null means nothing
     * is waiting.
     */
    private static DefferedMintegralConsentBanners  mDefferedMintegralConsent = null;
    /**
     * Written only by setConsent, before any network is told.
     */
    private int                                     mConsentMode = -1; //(-1 - unknown, 0 - false, 1 - true)

    public static TTPForwardConsentBanners sharedInstance() {
        if (instance == null) {
            // The instance is checked again inside the class lock so that two threads racing on
            // the first call create only one object.
            synchronized (TTPForwardConsentBanners.class) {
                if (instance == null) {
                    instance = new TTPForwardConsentBanners();
                }
            }
        }

        return instance;
    }
    //endregion

    //region Ctor
    private TTPForwardConsentBanners() {
    }
    //endregion

    //region setConsent
    protected void setConsent(Context context, boolean gotConsent, boolean isUnderAge, String privacyPolicyVersion, boolean isConsentRequired, Analytics analytics, boolean ccpaEnabled) {
        // The repeat check compares only gotConsent. For example, after a call with true the mode
        // is 1, and a second true returns here even if ccpaEnabled or isUnderAge differ, while a
        // later false goes on.
        if (mConsentMode != -1) {
            boolean storedConsent = (mConsentMode == 1);
            if (storedConsent == gotConsent) {
                Log.d(TAG, "setConsent No need to set consent - consent has not changed.");
                return;
            }
        }

        mConsentMode = gotConsent ? 1 : 0;
        // Exactly one regime is applied per call; context and privacyPolicyVersion are passed
        // along but never reach a network call.
        if (ccpaEnabled) {
            setConsentCCPA(context, gotConsent);
        } else {
            setConsentGDPR(context, gotConsent, isUnderAge, privacyPolicyVersion, isConsentRequired, analytics);
        }
    }

    private void setConsentGDPR(Context context, boolean gotConsent, boolean isUnderAge, String privacyPolicyVersion, boolean isConsentRequired, Analytics analytics) {
        setConsentInMobi(gotConsent, isUnderAge, isConsentRequired, analytics);
        setConsentMopub(gotConsent, isUnderAge, isConsentRequired, analytics);
    }

    private void setConsentCCPA(Context context, boolean gotConsent) {
        setConsentFacebookCCPA(gotConsent);
        setConsentVungleCCPA(gotConsent);
        setConsentMintegralCCPA(gotConsent);
    }
    //endregion

    //region setConsentInMobi
    private void setConsentInMobi(boolean gotConsent, boolean isUnderAge, boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentInMobi gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUnderAge ? "YES" : "NO"));
        try {
            JSONObject consentDictionary = new JSONObject();
            // InMobi gets the consent flag plus gdpr fixed at 1, which puts the user in GDPR scope
            // regardless of isConsentRequired.
            consentDictionary.put("gdpr_consent_available", gotConsent);
            consentDictionary.put("gdpr", 1);
            InMobiGDPR.setGDPRConsentDictionary(consentDictionary);
            // Sent only after the dictionary was handed over; a JSONException from put skips both
            // steps.
            forwardConsentMode(analytics, "inmobi", isUnderAge, gotConsent, isConsentRequired);
        } catch (JSONException e) {
            Log.e(TAG, "setConsentInMobi exception " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
    //endregion

    //region setConsentMopub
    private void setConsentMopub(boolean gotConsent, boolean isUnderAge, boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsetMopub gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUnderAge ? "YES" : "NO"));
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        // With no manager, MoPub consent is left unchanged, but the analytics event below is still
        // sent.
        if (manager != null) {
            if (gotConsent) {
                manager.grantConsent();
            } else {
                manager.revokeConsent();
            }
        }
        forwardConsentMode(analytics, "mopub", isUnderAge, gotConsent, isConsentRequired);
    }
    //endregion

    //region forwardConsentMode
    private void forwardConsentMode(Analytics analytics, String adNetwork, boolean isUnderAge, boolean requestPersonalizedAds, boolean isConsentRequired) {
        // A null analytics drops the event, and the consent value is reported under the key
        // requestPersonalizedAds.
        if (analytics != null) {
            try {
                JSONObject eventProperties = new JSONObject();
                eventProperties.put("adNetwork", adNetwork);
                eventProperties.put("isConsentRequired", isConsentRequired);
                eventProperties.put("isUnderAge", isUnderAge);
                eventProperties.put("requestPersonalizedAds", requestPersonalizedAds);
                analytics.logEvent(1L, "forwardConsentMode", eventProperties, false, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //endregion

    //region setConsentFacebookCCPA
    private void setConsentFacebookCCPA(boolean gotConsent) {
        Log.d(TAG, "setConsentFacebookCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        if (!gotConsent) {
            // Without consent, the LDU option limits the use of the user's data; with it, an empty
            // option list turns LDU off.
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 1, 1000);
        } else {
            AdSettings.setDataProcessingOptions(new String[]{} );
        }
    }
    //endregion

    //region setConsentVungleCCPA
    private void setConsentVungleCCPA(boolean gotConsent) {
        Log.d(TAG, "setConsentVungleCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        // True maps to OPTED_IN and false to OPTED_OUT.
        Vungle.updateCCPAStatus(gotConsent ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT);
    }
    //endregion

    //region setConsentMintegralCCPA
    private void setConsentMintegralCCPA(boolean gotConsent) {
        // Mintegral
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // If the SDK is loaded, do-not-track is set to the inverse of consent, so gotConsent true
        // sends false.
        if (sdk.getStatus() == MIntegralSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
            Log.d(TAG, "setConsentMintegralCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
            sdk.setDoNotTrackStatus(!gotConsent);
            // Clearing the holder after a successful set keeps setDefferedMintegralConsent from
            // applying an older decision again.
            mDefferedMintegralConsent = null;
        } else {
            // A newer decision replaces any pending one, so only the latest one is retried.
            mDefferedMintegralConsent = new DefferedMintegralConsentBanners(gotConsent);
        }
    }

    /**
     * Re-runs the Mintegral step with the pending decision. If the SDK is still not loaded, the
     * decision is stored again and stays pending until loading completes.
     */
    public void setDefferedMintegralConsent() {
        if (mDefferedMintegralConsent == null) {
            return;
        }

        Log.d(TAG, "setDefferedMintegralConsent:: ");

        setConsentMintegralCCPA(mDefferedMintegralConsent.gotConsent);
    }
    //endregion
}
