// Stand-in for MoPub's SdkConfiguration: it holds the ad unit and the log level.
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public class SdkConfiguration {
    private final String mAdUnitId;
    private final MoPubLog.LogLevel mLogLevel;

    private SdkConfiguration(String adUnitId, MoPubLog.LogLevel logLevel) {
        mAdUnitId = adUnitId;
        mLogLevel = logLevel;
    }

    @Override
    public String toString() {
        return "adUnitId=" + mAdUnitId + " logLevel=" + mLogLevel;
    }

    /**
     * Only ad unit and log level, while MoPub's builder also takes mediation settings and
     * additional networks.
     */
    public static class Builder {
        private final String mAdUnitId;
        private MoPubLog.LogLevel mLogLevel;

        public Builder(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(mAdUnitId, mLogLevel);
        }
    }
}
