// Stand-in for Chartboost's CCPA consent value.
package com.chartboost.sdk.Privacy.model;

public class CCPA {
    public enum CCPA_CONSENT { OPT_IN_SALE, OPT_OUT_SALE }

    private final CCPA_CONSENT mConsent;

    public CCPA(CCPA_CONSENT consent) {
        mConsent = consent;
    }

    @Override
    public String toString() {
        return "CCPA " + mConsent;
    }
}
