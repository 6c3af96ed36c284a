package com.privotec.ttplugins.ttpcore.interfaces;

import android.app.Activity;

/**
 * The host's app information, handed in through the ServiceMap.
 */
public interface AppInfo {
    Activity getActivity();
}
