package com.privotec.ttplugins.ttpcore.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the ad SDK's initialization once per process, however many providers ask for it, and tells
 * each of them when it has ended.
 */
public class TTPAdProviderInitializer {

    public interface Listener {
        /** Starts the initialization; it must end with onPerformEndCallback(). */
        void initCallback();

        void endCallback();
    }

    private static TTPAdProviderInitializer instance = null;

    private final List<Listener>    mListeners = new ArrayList<>();
    private boolean                 mDone = false;

    public static synchronized TTPAdProviderInitializer getInstance() {
        if (instance == null) {
            instance = new TTPAdProviderInitializer();
        }
        return instance;
    }

    private TTPAdProviderInitializer() {
    }

    /**
     * The first listener starts the initialization; later ones wait for it, or are told at once
     * when it has already ended.
     */
    public void performOnce(Listener listener) {
        boolean done;
        boolean first;
        synchronized (this) {
            done = mDone;
            first = !done && mListeners.isEmpty();
            if (!done) {
                mListeners.add(listener);
            }
        }
        // Callbacks run outside the lock, since initCallback may end the work at once.
        if (done) {
            listener.endCallback();
        } else if (first) {
            listener.initCallback();
        }
    }

    public void onPerformEndCallback() {
        List<Listener> listeners;
        synchronized (this) {
            mDone = true;
            listeners = new ArrayList<>(mListeners);
            mListeners.clear();
        }
        for (Listener listener : listeners) {
            listener.endCallback();
        }
    }
}
