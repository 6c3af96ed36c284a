package com.privotec.ttplugins.ttpcore.interfaces.delegates;

/**
 * Told by TTPAppLifeCycleMgr when the host Activity is destroyed.
 */
public interface AppLifeCycleOptionalListener {
    void onDestroy();
}
