// Stand-in for MoPub's InMobi adapter consent holder: it writes the dictionary to the Android log
// under "InMobiGDPR".
package com.mopub.mobileads;

import android.util.Log;

import org.json.JSONObject;

public class InMobiGDPR {
    public static void setGDPRConsentDictionary(JSONObject consent) {
        Log.d("InMobiGDPR", "setGDPRConsentDictionary " + consent);
    }
}
