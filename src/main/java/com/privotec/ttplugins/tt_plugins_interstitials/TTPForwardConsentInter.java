/*
 * Forwards one personalized-ads choice to several ad network SDKs. isCCPA decides whether it goes
 * to a CCPA set or a GDPR set of networks. setConsent is the entry point and skips repeat calls
 * carrying the same choice. Mintegral accepts the choice only after its SDK has loaded, so an
 * early choice is parked in a static holder and replayed by setDefferedMintegralConsent.
 */
package com.privotec.ttplugins.tt_plugins_interstitials;

import android.content.Context;
import android.util.Log;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Privacy.model.CCPA;
import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.IronSource;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.InMobiGDPR;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.warren.Vungle;

import org.json.JSONException;
import org.json.JSONObject;

public class TTPForwardConsentInter {
    /**
     * Last forwarded choice: -1 before any call, then 1 for personalized ads and 0 for not.
     */
    private int mConsentMode = -1;
    private static TTPForwardConsentInter instance = null;
    private static final String TAG = TTPForwardConsentInter.class.getSimpleName();
    /**
     * Static holder for a Mintegral choice that arrived before its SDK was ready; null means
     * nothing is pending.
     */
    private static DefferedMintegralConsentInter mDefferedMintegralConsent ;

    private TTPForwardConsentInter(){
    }

    /**
     * Creates the shared instance on first use; the lock stops two threads that both saw null from
     * each creating one.
     */
    public static TTPForwardConsentInter sharedInstance(){
        if (instance == null){
            synchronized(TTPForwardConsentInter.class){
                if (instance == null){
                    instance = new TTPForwardConsentInter();
                }
            }
        }
        return instance;
    }

    protected void setConsent(Context context, boolean requestPersonalizedAds, boolean isUnderAge, String consentList, boolean isConsentRequired,Analytics analytics, boolean isCCPA){
        // With true then true, the second call returns here; with true then false it proceeds,
        // because 0 differs from 1. The first call always proceeds, since the starting value is
        // -1.
        if ((mConsentMode != -1) && (mConsentMode == (requestPersonalizedAds ? 1 : 0))){
            Log.d(TAG, "setConsent No need to set consent - consent has not changed.");
            return;
        }
        mConsentMode = (requestPersonalizedAds ? 1 : 0);
        // The paths are exclusive: a call reaches either the seven CCPA setters or the InMobi and
        // MoPub GDPR setters.
        if (isCCPA) {
            setConsentCCPA(context, requestPersonalizedAds);
        } else {
            setConsentGDPR(context, requestPersonalizedAds, isUnderAge, consentList, isConsentRequired,analytics);
        }

    }

    private void setConsentGDPR(Context context, boolean requestPersonalizedAds, boolean isUnderAge, String consentList, boolean isConsentRequired,Analytics analytics ){
        setConsentInMobi(requestPersonalizedAds,isUnderAge, isConsentRequired,analytics);
        setConsentMopub(requestPersonalizedAds,isUnderAge, isConsentRequired,analytics);
    }

    /**
     * Calls every CCPA setter in turn with the same choice; none of them logs analytics.
     */
    private void setConsentCCPA(Context context, boolean requestPersonalizedAds){
        setConsentFacebookCCPA(requestPersonalizedAds);
        setConsentAdColonyCCPA(requestPersonalizedAds);
        setConsentIronSourceCCPA(requestPersonalizedAds);
        setConsentVungleCCPA(requestPersonalizedAds);
        setConsentMintegralCCPA(requestPersonalizedAds);
        setConsentChartboostCCPA(context, requestPersonalizedAds);
        setConsentUnityAdsCCPA(context, requestPersonalizedAds);

    }

    private void setConsentInMobi(boolean requestPersonalizedAds, boolean isUnderAge, boolean isConsentRequired, Analytics analytics){
        Log.d(TAG, "setConsentInMobi gotConsent " + (requestPersonalizedAds?"YES":"NO") + " isUA " + (isUnderAge ?"YES":"NO"));
        try{
            JSONObject obj = new JSONObject();
            // Consent goes to InMobi as gdpr_consent_available, and gdpr is sent as 1 whatever
            // isConsentRequired is.
            obj.put("gdpr_consent_available", requestPersonalizedAds);
            obj.put("gdpr", 1);
            InMobiGDPR.setGDPRConsentDictionary(obj);
            forwardConsentMode(analytics,"inmobi",isUnderAge, requestPersonalizedAds, isConsentRequired);
        }catch(JSONException e) {
            Log.e(TAG, "setConsentInMobi exception " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private void setConsentMopub(boolean requestPersonalizedAds, boolean isUnderAge, boolean isConsentRequired, Analytics analytics){
        Log.d(TAG, "setConsentMopub gotConsent " + (requestPersonalizedAds?"YES":"NO") + " isUA " + (isUnderAge ?"YES":"NO"));
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        // A null manager skips the MoPub grant or revoke, but the analytics event below is still
        // logged.
        if (personalInfoManager != null){
            if (requestPersonalizedAds) {
                personalInfoManager.grantConsent();
            } else {
                personalInfoManager.revokeConsent();
            }
        }
        forwardConsentMode(analytics,"mopub",isUnderAge, requestPersonalizedAds, isConsentRequired);
    }

    /**
     * Logs one forwardConsentMode event naming the network and the three flags; null analytics
     * logs nothing.
     */
    private void forwardConsentMode(Analytics analytics, String adNetwork, boolean isUnderAge, boolean requestPersonalizedAds, boolean isConsentRequired){
        if (analytics != null){
            try {
                JSONObject params = new JSONObject();
                params.put("adNetwork", adNetwork);
                params.put("isConsentRequired", isConsentRequired);
                params.put("isUnderAge", isUnderAge);
                params.put("requestPersonalizedAds", requestPersonalizedAds);
                analytics.logEvent(1L, "forwardConsentMode", params, false, true);
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    private void setConsentFacebookCCPA(boolean requestPersonalizedAds){
        Log.d(TAG, "setConsentFacebookCCPA gotConsent " + (requestPersonalizedAds?"YES":"NO"));
        // Without consent Facebook gets the LDU option; with consent an empty list clears earlier
        // options.
        if (!requestPersonalizedAds){
            AdSettings.setDataProcessingOptions(new String[] {"LDU"}, 1, 1000); // By passing these options, Facebook SDK will limit the use of this information.
        } else {
            AdSettings.setDataProcessingOptions(new String[] {});
        }
    }

    private void setConsentAdColonyCCPA(boolean requestPersonalizedAds){
        Log.d(TAG, "setConsentAdColonyCCPA gotConsent " + (requestPersonalizedAds?"YES":"NO"));
        // AdColony takes the choice as "1" or "0", with CCPA marked required every time.
        AdColonyAppOptions options = new AdColonyAppOptions()
                .setPrivacyFrameworkRequired("CCPA", true)
                .setPrivacyConsentString(
                        "CCPA",requestPersonalizedAds?"1":"0");
        AdColony.setAppOptions(options);
    }

    private void setConsentIronSourceCCPA(boolean requestPersonalizedAds){
        Log.d(TAG, "setConsentIronSourceCCPA gotConsent " + (requestPersonalizedAds?"YES":"NO"));
        // Inverted flag: consent sends do_not_sell "NO", no consent sends "YES".
        IronSource.setMetaData("do_not_sell", requestPersonalizedAds?"NO":"YES");
    }

    private void setConsentVungleCCPA(boolean requestPersonalizedAds){
        Log.d(TAG, "setConsentVungleCCPA gotConsent " + (requestPersonalizedAds?"YES":"NO"));
        Vungle.updateCCPAStatus(requestPersonalizedAds ? Vungle.Consent.OPTED_IN :Vungle.Consent.OPTED_OUT );
    }

    private void setConsentMintegralCCPA(boolean requestPersonalizedAds){

        MIntegralSDK sdkInstance = MIntegralSDKFactory.getMIntegralSDK();
        // Mintegral gets the choice only when its plugin status is COMPLETED; any other status
        // defers it.
        if ( sdkInstance.getStatus() == MIntegralSDK.PLUGIN_LOAD_STATUS.COMPLETED){
            Log.d(TAG, "setConsentMintegralCCPA gotConsent " + (requestPersonalizedAds?"YES":"NO"));
            sdkInstance.setDoNotTrackStatus(!requestPersonalizedAds);
            // Clearing the holder stops setDefferedMintegralConsent from replaying a choice
            // already applied.
            mDefferedMintegralConsent = null;
        } else{
            // SDK not ready yet; keep the consent to apply it later
            mDefferedMintegralConsent = new DefferedMintegralConsentInter(requestPersonalizedAds);
        }
    }

    private void setConsentChartboostCCPA(Context context,boolean requestPersonalizedAds) {
        Log.d(TAG, "setConsentChartboostCCPA gotConsent " + (requestPersonalizedAds ? "YES" : "NO"));
        CCPA.CCPA_CONSENT consent = requestPersonalizedAds ? CCPA.CCPA_CONSENT.OPT_IN_SALE : CCPA.CCPA_CONSENT.OPT_OUT_SALE;
        Chartboost.addDataUseConsent(context, new CCPA(consent));
    }

    private void setConsentUnityAdsCCPA(Context context,boolean requestPersonalizedAds) {
        Log.d(TAG, "setConsentUnityAdsCCPA gotConsent " + (requestPersonalizedAds ? "YES" : "NO"));
        MetaData  gdprMetaData  = new MetaData(context);
        gdprMetaData.set("privacy.consent", requestPersonalizedAds);  // true for consenting, false for opting out
        // MetaData values set above take effect only once committed.
        gdprMetaData.commit();
    }

    /**
     * Replays a parked Mintegral choice, or does nothing when none is pending; if the SDK is still
     * not COMPLETED, the value stays parked.
     */
    public void setDefferedMintegralConsent(){
        if (mDefferedMintegralConsent == null){
            return;
        }
        Log.d(TAG, "setDefferedMintegralConsent:: ");
        // Goes through the normal setter, bypassing mConsentMode, so a replay is never skipped as
        // a repeat.
        setConsentMintegralCCPA(mDefferedMintegralConsent.gotConsent);
    }

}
