package com.privotec.ttplugins.tt_plugins_banners;

import android.app.Activity;

import com.mopub.mobileads.MoPubView;

/**
 * Class description: helper class around MoPubView
 */

public class RealAdViewWrapper {

    //region Private members
    private MoPubView   mRealAdView;
    //endregion

    //region Ctor
    public RealAdViewWrapper(Activity activity) {
        // Each wrapper owns one MoPubView; getRealAdView returns that same view, so the setters
        // here and calls on the view act on one object.
        mRealAdView = new MoPubView(activity);
        // Autorefresh is off, so a new ad loads only when loadAd is called.
        mRealAdView.setAutorefreshEnabled(false);
    }
    //endregion

    //region Getters
    public MoPubView getRealAdView() {
        return mRealAdView;
    }
    //endregion

    //region Public API
    public void loadAd() {
        mRealAdView.loadAd();
    }
    //endregion

    //region Setters
    public void setAdSize(MoPubView.MoPubAdSize size) {
        mRealAdView.setAdSize(size);
    }

    public void setAdUnitId(String adUnitId) {
        mRealAdView.setAdUnitId(adUnitId);
    }

    public void setAdListener(final MoPubView.BannerAdListener listener) {
        mRealAdView.setBannerAdListener(listener);
    }
    //endregion
}
