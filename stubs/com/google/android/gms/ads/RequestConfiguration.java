// Stand-in for Google Mobile Ads' request configuration: the two tags the provider sets, -1 while
// unset.
package com.google.android.gms.ads;

public class RequestConfiguration {
    private final int mTagForChildDirectedTreatment;
    private final int mTagForUnderAgeOfConsent;

    private RequestConfiguration(int tagForChildDirectedTreatment, int tagForUnderAgeOfConsent) {
        mTagForChildDirectedTreatment = tagForChildDirectedTreatment;
        mTagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    /**
     * Copies only the two tags, while Google's toBuilder also carries the max ad content rating
     * and the test device ids.
     */
    public Builder toBuilder() {
        return new Builder()
                .setTagForChildDirectedTreatment(mTagForChildDirectedTreatment)
                .setTagForUnderAgeOfConsent(mTagForUnderAgeOfConsent);
    }

    @Override
    public String toString() {
        return "childDirected=" + mTagForChildDirectedTreatment + " underAge=" + mTagForUnderAgeOfConsent;
    }

    public static class Builder {
        private int mTagForChildDirectedTreatment = -1;
        private int mTagForUnderAgeOfConsent = -1;

        public Builder setTagForChildDirectedTreatment(int tag) {
            mTagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            mTagForUnderAgeOfConsent = tag;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(mTagForChildDirectedTreatment, mTagForUnderAgeOfConsent);
        }
    }
}
