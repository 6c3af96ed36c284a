// Stand-in for the AdColony SDK: app options are written to the Android log under "AdColony".
package com.adcolony.sdk;

import android.util.Log;

public class AdColony {
    public static void setAppOptions(AdColonyAppOptions options) {
        Log.d("AdColony", "setAppOptions " + options);
    }
}
