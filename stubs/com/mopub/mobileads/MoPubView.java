// Stand-in for MoPub's banner view: no ad server is reached. A load succeeds while the device has
// a connected network, and what the view is given is written to the Android log under "MoPubView".
package com.mopub.mobileads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.Map;

public class MoPubView extends FrameLayout {
    private static final String TAG = "MoPubView";

    public enum MoPubAdSize { HEIGHT_50 }

    public interface BannerAdListener {
        void onBannerLoaded(@NonNull MoPubView banner);
        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);
        void onBannerClicked(MoPubView banner);
        void onBannerExpanded(MoPubView banner);
        void onBannerCollapsed(MoPubView banner);
    }

    private final AdViewController mAdViewController = new AdViewController();
    private BannerAdListener mBannerAdListener;
    private String mAdUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAutorefreshEnabled(boolean enabled) {
        Log.d(TAG, "setAutorefreshEnabled " + enabled);
    }

    public void setAdSize(MoPubAdSize size) {
        Log.d(TAG, "setAdSize " + size);
    }

    public void setAdUnitId(String adUnitId) {
        Log.d(TAG, "setAdUnitId " + adUnitId);
        mAdUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mBannerAdListener = listener;
    }

    public void setLocalExtras(Map<String, String> localExtras) {
        Log.d(TAG, "setLocalExtras " + localExtras);
    }

    public AdViewController getAdViewController() {
        return mAdViewController;
    }

    /**
     * Unlike MoPub, which requests an ad from its server, this stub only checks for a connected
     * network and calls the listener at once, on the calling thread.
     */
    public void loadAd() {
        Log.d(TAG, "loadAd " + mAdUnitId);
        ConnectivityManager connectivity = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            mAdViewController.mBaseAdClassName = null;
            if (mBannerAdListener != null) mBannerAdListener.onBannerFailed(this, MoPubErrorCode.NO_CONNECTION);
            return;
        }
        // The stand-in renders the banner itself.
        mAdViewController.mBaseAdClassName = MoPubView.class.getName();
        if (mBannerAdListener != null) mBannerAdListener.onBannerLoaded(this);
    }

    @Override
    public boolean performClick() {
        if (mBannerAdListener != null) mBannerAdListener.onBannerClicked(this);
        return super.performClick();
    }

    /**
     * Only drops the listener, while MoPub's destroy also tears down the ad view controller.
     */
    public void destroy() {
        Log.d(TAG, "destroy " + mAdUnitId);
        mBannerAdListener = null;
    }
}
