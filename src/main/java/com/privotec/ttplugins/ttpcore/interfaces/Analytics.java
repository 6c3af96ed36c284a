package com.privotec.ttplugins.ttpcore.interfaces;

import org.json.JSONObject;

/**
 * The host's analytics service, handed in through the ServiceMap.
 */
public interface Analytics {
    /**
     * Logs eventName with params to the analytics targets that the bits of targets select. The two
     * flags are the host's own and are passed on as the callers give them.
     */
    void logEvent(long targets, String eventName, JSONObject params, boolean timed, boolean immediate);
}
