package com.privotec.ttplugins.ttpcore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the services that the host hands to its plug-ins.
 */
public class TTPServiceManager {

    /**
     * Services by the class they are registered under.
     */
    public static class ServiceMap {
        private final Map<Class<?>, Object> mServices = new ConcurrentHashMap<>();

        public void addService(Class<?> serviceClass, Object service) {
            mServices.put(serviceClass, service);
        }

        /**
         * Gives the service registered under serviceClass, or null when there is none.
         */
        public Object getService(Class<?> serviceClass) {
            return mServices.get(serviceClass);
        }
    }
}
