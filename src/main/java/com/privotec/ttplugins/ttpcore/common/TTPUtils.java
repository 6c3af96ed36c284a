package com.privotec.ttplugins.ttpcore.common;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class TTPUtils {
    private static final String[] AD_FORMAT_SUFFIXES = {"Banner", "Interstitial", "RewardedVideo"};

    /**
     * MoPub's impression JSON keys, each beside the impression-level revenue key it becomes.
     */
    private static final String[][] ILRD_KEYS = {
            {"adunit_id", "adUnitId"},
            {"adunit_format", "adFormat"},
            {"network_name", "adNetwork"},
            {"publisher_revenue", "revenue"},
            {"currency", "currency"},
            {"precision", "precision"},
            {"country", "country"},
    };

    /**
     * Gives a short network name from a MoPub mediation class name: com.mopub.mobileads.FacebookBanner
     * gives "facebook".
     */
    public static String convertMoPubMedName(String className) {
        String name = className.substring(className.lastIndexOf('.') + 1);
        for (String suffix : AD_FORMAT_SUFFIXES) {
            if (name.endsWith(suffix) && name.length() > suffix.length()) {
                name = name.substring(0, name.length() - suffix.length());
                break;
            }
        }
        return name.toLowerCase(Locale.US);
    }

    /**
     * Gives the impression-level revenue dictionary made of those keys that the impression has.
     */
    public static JSONObject createIlrdDictionaryFromMopubImpressionData(JSONObject impressionData) throws JSONException {
        JSONObject ilrd = new JSONObject();
        for (String[] key : ILRD_KEYS) {
            if (impressionData.has(key[0])) {
                ilrd.put(key[1], impressionData.get(key[0]));
            }
        }
        return ilrd;
    }
}
