package com.privotec.ttplugins.ttpcore.common;

import android.util.Log;

/**
 * Leaves a trail of what the plug-ins did, in the Android log.
 */
public class TTPBreadCrumbs {
    private static final String TAG = "TTPBreadCrumbs";

    public static void writeBreadCrumb(String breadCrumb) {
        Log.i(TAG, breadCrumb);
    }
}
