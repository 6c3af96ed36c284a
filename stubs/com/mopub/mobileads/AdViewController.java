// Stand-in for MoPub's AdViewController: it only tells which class rendered the loaded ad.
package com.mopub.mobileads;

public class AdViewController {
    String mBaseAdClassName;

    public String getBaseAdClassName() {
        return mBaseAdClassName;
    }
}
