// Stand-in for the Mintegral SDK: its plugin counts as loaded once the host has called init, and
// the do-not-track choice is written to the Android log under "MIntegralSDK".
package com.mintegral.msdk;

import android.content.Context;
import android.util.Log;

public class MIntegralSDK {
    public enum PLUGIN_LOAD_STATUS { INCOMPLETED, COMPLETED }

    private volatile PLUGIN_LOAD_STATUS mStatus = PLUGIN_LOAD_STATUS.INCOMPLETED;

    public void init(Context context) {
        Log.d("MIntegralSDK", "init");
        mStatus = PLUGIN_LOAD_STATUS.COMPLETED;
    }

    public PLUGIN_LOAD_STATUS getStatus() {
        return mStatus;
    }

    public void setDoNotTrackStatus(boolean doNotTrack) {
        Log.d("MIntegralSDK", "setDoNotTrackStatus " + doNotTrack);
    }
}
