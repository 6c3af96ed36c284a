// Stand-in for MoPub's consent manager: each choice is written to the Android log under
// "PersonalInfoManager".
package com.mopub.common.privacy;

import android.util.Log;

public class PersonalInfoManager {
    public void grantConsent() {
        Log.d("PersonalInfoManager", "grantConsent");
    }

    public void revokeConsent() {
        Log.d("PersonalInfoManager", "revokeConsent");
    }
}
