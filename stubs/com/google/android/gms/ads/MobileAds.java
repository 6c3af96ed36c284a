// Stand-in for Google Mobile Ads: it keeps the request configuration last set and writes it to the
// Android log under "MobileAds".
package com.google.android.gms.ads;

import android.util.Log;

public class MobileAds {
    private static RequestConfiguration sRequestConfiguration = new RequestConfiguration.Builder().build();

    public static RequestConfiguration getRequestConfiguration() {
        return sRequestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        Log.d("MobileAds", "setRequestConfiguration " + requestConfiguration);
        sRequestConfiguration = requestConfiguration;
    }
}
