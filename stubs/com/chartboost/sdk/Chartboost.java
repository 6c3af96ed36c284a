// Stand-in for the Chartboost SDK: data use consent is written to the Android log under
// "Chartboost".
package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;

import com.chartboost.sdk.Privacy.model.CCPA;

public class Chartboost {
    public static void addDataUseConsent(Context context, CCPA consent) {
        Log.d("Chartboost", "addDataUseConsent " + consent);
    }
}
