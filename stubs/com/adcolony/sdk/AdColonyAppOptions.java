// Stand-in for AdColony's app options: the privacy settings given, by framework.
package com.adcolony.sdk;

import java.util.Map;
import java.util.TreeMap;

public class AdColonyAppOptions {
    private final Map<String, Object> mPrivacy = new TreeMap<>();

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        mPrivacy.put(framework + ".required", required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        mPrivacy.put(framework + ".consent", consent);
        return this;
    }

    @Override
    public String toString() {
        return mPrivacy.toString();
    }
}
