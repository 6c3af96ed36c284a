/*
 * Base of the banner providers: the constructor takes AppInfo and Analytics out of the host's
 * ServiceMap, subclasses supply getView, request and isLoaded, and the helpers here build and send
 * the banner's analytics events. Both logging helpers skip the Analytics call when getService gave
 * null for it. notifyShow only sets mShowing; nothing in this class sets it back to false.
 */
package com.privotec.ttplugins.tt_plugins_banners.providers;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.mopub.mobileads.MoPubView;
import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.AppInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of the banner providers: it holds the host's services and the banner's state, and logs the
 * banner's analytics events. With no Analytics handed in, nothing is logged.
 */
public abstract class TTPBannersProvider
{
	private static final String TAG = "TTPBannersProvider";

	/**
	 * Callbacks to the host. In the tests, onInit comes first, then onLoad or onFailed for each
	 * request.
	 */
	public interface Listener
	{
		void onInit();

		void onLoad();

		void onFailed();
	}

	protected boolean   mShowing = false;
	protected boolean   mLoaded = false;
	protected String    mAdNetwork = null;
	protected Listener  mListener;
	protected AppInfo   mAppInfo;
	protected Analytics mAnalytics;

	/**
	 * The ad size is the subclass's to keep.
	 */
	public TTPBannersProvider(@NonNull TTPServiceManager.ServiceMap localServiceMap,
							  @NonNull Listener listener,
							  MoPubView.MoPubAdSize adSize)
	{
		mListener = listener;
		// getService gives null when the host registered no service under that class, so both
		// fields may be null.
		mAppInfo = (AppInfo) localServiceMap.getService(AppInfo.class);
		mAnalytics = (Analytics) localServiceMap.getService(Analytics.class);
	}

	public abstract View getView();

	public abstract void request();

	public abstract boolean isLoaded();

	public void notifyShow()
	{
		mShowing = true;
	}

	/**
	 * Always sends to targets 1 with the flags false and true, while adShow events take their
	 * targets from the caller. The verbose log line is written even when no Analytics is set.
	 */
	protected void logAnalytics(String eventName, JSONObject additionalInfo)
	{
		Log.v(TAG, "logAnalytics:: " + eventName);
		if (mAnalytics != null)
			mAnalytics.logEvent(1L, eventName, additionalInfo, false, true);
	}

	/**
	 * The three base keys go in first and extraParameters are copied over them, so an extra key
	 * with the same name replaces its base value. With no network known yet, adProvider is
	 * "mopub-unknown", which the tests' adShow events show.
	 */
	protected JSONObject getAdShowEventParameters(JSONObject extraParameters, boolean isShowing)
	{
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("adType", "BANNERS");
		parameters.put("adProvider", mAdNetwork != null ? mAdNetwork : "mopub-unknown");
		parameters.put("isShowing", isShowing);
		// With null extras the result has only adType, adProvider and isShowing, which is the
		// three-key adShow the tests check.
		if (extraParameters != null)
		{
			for (Iterator<String> keys = extraParameters.keys(); keys.hasNext(); )
			{
				String key = keys.next();
				parameters.put(key, extraParameters.opt(key));
			}
		}
		return new JSONObject(parameters);
	}

	protected void sendAdShowEvent(long targets, JSONObject extraParameters, boolean isShowing)
	{
		if (mAnalytics != null)
			mAnalytics.logEvent(targets, "adShow", getAdShowEventParameters(extraParameters, isShowing), false, true);
	}
}
