// Stand-in for MoPub's process-wide impression emitter. With no ad server here, the host (the
// README example or a test) hands each impression to send().
package com.mopub.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImpressionsEmitter {
    private static final List<ImpressionListener> sListeners = new CopyOnWriteArrayList<>();

    public static void addListener(ImpressionListener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(ImpressionListener listener) {
        sListeners.remove(listener);
    }

    public static void send(String adUnitId, ImpressionData impressionData) {
        for (ImpressionListener listener : sListeners) {
            listener.onImpression(adUnitId, impressionData);
        }
    }
}
