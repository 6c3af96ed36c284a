// Stand-in for the MoPub SDK entry point: initialization finishes at once, and the consent manager
// exists only after it. Calls are written to the Android log under "MoPub".
package com.mopub.common;

import android.content.Context;
import android.util.Log;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static PersonalInfoManager sPersonalInfoManager;

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        Log.d("MoPub", "initializeSdk " + configuration);
        sPersonalInfoManager = new PersonalInfoManager();
        if (listener != null) listener.onInitializationFinished();
    }

    public static PersonalInfoManager getPersonalInformationManager() {
        return sPersonalInfoManager;
    }
}
