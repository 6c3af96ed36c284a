// Stand-in for the AppLovin SDK: initialization is written to the Android log under "AppLovinSdk".
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
        Log.d("AppLovinSdk", "initializeSdk " + context.getClass().getSimpleName());
    }
}
