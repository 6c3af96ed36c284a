// Stand-in for MoPub's impression-level data: it carries the impression's JSON.
package com.mopub.network;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject mJson;

    public ImpressionData(JSONObject json) {
        mJson = json;
    }

    public JSONObject getJsonRepresentation() {
        return mJson;
    }
}
