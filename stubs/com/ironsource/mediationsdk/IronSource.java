// Stand-in for the ironSource SDK: meta data is written to the Android log under "IronSource".
package com.ironsource.mediationsdk;

import android.util.Log;

public class IronSource {
    public static void setMetaData(String key, String value) {
        Log.d("IronSource", "setMetaData " + key + "=" + value);
    }
}
