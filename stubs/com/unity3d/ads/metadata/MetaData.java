// Stand-in for Unity Ads' meta data: values set are written to the Android log under "MetaData"
// when committed.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class MetaData {
    private final Map<String, Object> mValues = new TreeMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        mValues.put(key, value);
        return true;
    }

    public void commit() {
        Log.d("MetaData", "commit " + mValues);
    }
}
