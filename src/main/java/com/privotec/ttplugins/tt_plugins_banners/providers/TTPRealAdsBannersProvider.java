/*
 * Drives a MoPub banner view, setting up the mediation SDKs through a shared initializer and
 * reporting banner requests, readiness, impressions and clicks to analytics. updateConfiguration
 * picks the ad unit key. initMopub then runs the SDK setup, and its end callback builds the view
 * wrapper on the UI thread. Only once both the key and the wrapper exist does enabled() let
 * request() and isLoaded() act. The analytics impression is armed by each load and logged once,
 * either in onBannerLoaded if the banner is already showing, or later in notifyShow. Revenue-level
 * impression data arrives separately through a global ImpressionsEmitter listener that is filtered
 * by ad unit id.
 */
package com.privotec.ttplugins.tt_plugins_banners.providers;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.AdViewController;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import com.privotec.ttplugins.tt_plugins_banners.RealAdViewWrapper;
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr;
import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.common.TTPAdProviderInitializer;
import com.privotec.ttplugins.ttpcore.common.TTPBreadCrumbs;
import com.privotec.ttplugins.ttpcore.common.TTPUtils;
import com.privotec.ttplugins.ttpcore.enums.AudienceMode;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings;
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TTPRealAdsBannersProvider extends TTPBannersProvider
{
	private static final String TAG = "TTPRealAdsBannersProvider";

	/**
	 * Key of the test-device array in the global config; it is also reused as the local-extras key
	 * when the test device is handed to the banner view.
	 */
	private static final String GLOBAL_CONFIG_TEST_DEVICES 		= "testDevices";
	private PrivacySettings mPrivacySettings;

	public static final String CONFIG_ADKEY      = "bannersAdMobKey";
	/**
	 * Fallback source for the ad key when updateConfiguration receives none.
	 */
	private JSONObject          mConfig          = null;
	private String              mTestDevice      = null;
	/**
	 * Null means no usable key, which keeps enabled() false and stops impression data from
	 * matching.
	 */
	private String              mAdKey           = null;
	private RealAdViewWrapper 	mRealAdViewWrapper;
	private ImpressionListener  mImpressionListener;
	/**
	 * Set on every successful load and cleared as soon as the impression event is logged, so each
	 * loaded banner logs at most one impression.
	 */
	private boolean 			mShouldLogImpression = false;
	private MoPubView.MoPubAdSize mAdSize = null;
	/**
	 * Limits click events to one per loaded banner; it is reset on every load and every failure.
	 */
	private boolean             mClickReported  = false;
	/**
	 * Rebuilt on each load so that impression and click events carry the network of the banner
	 * currently shown.
	 */
	private JSONObject          mAdditionalInfo = null;


	/**
	 * Only records config and registers listeners; no SDK work starts until updateConfiguration
	 * supplies a key.
	 */
	public TTPRealAdsBannersProvider(@NonNull JSONObject config,
									 @NonNull JSONObject globalConfig,
									 @NonNull TTPServiceManager.ServiceMap localServiceMap,
									 @NonNull Listener listener,
									 MoPubView.MoPubAdSize adSize)
	{
		super(localServiceMap, listener, adSize);
		mShowing = false;
		mLoaded = false;
		mAdSize = adSize;

		mConfig = config;

		JSONArray devicesJson = globalConfig.optJSONArray(GLOBAL_CONFIG_TEST_DEVICES);
		if (devicesJson != null)
		{
			// Keeps only the first entry that optString returns as non-null and ignores the rest
			// of the array.
			for (int i = 0; i < devicesJson.length(); ++i)
			{
				String device = devicesJson.optString(i, null);
				if (device != null)
				{
					mTestDevice = device;
					break;
				}
			}
		}
		// May be null; every use below checks for that and then treats the user as adult with no
		// special consent.
		mPrivacySettings = ( PrivacySettings) localServiceMap.getService(PrivacySettings.class);

		TTPAppLifeCycleMgr lifeCycle = (TTPAppLifeCycleMgr) localServiceMap.getService(TTPAppLifeCycleMgr.class);
		// On destroy, the listener is removed from the global emitter so it stops calling into
		// this provider, and the banner view is destroyed.
		lifeCycle.register(new AppLifeCycleOptionalListener() {
			@Override
			public void onDestroy() {
				if (mImpressionListener != null)
				{
					ImpressionsEmitter.removeListener(mImpressionListener);
					mImpressionListener = null;
				}
				if (mRealAdViewWrapper != null && mRealAdViewWrapper.getRealAdView() != null)
					mRealAdViewWrapper.getRealAdView().destroy();
			}
		});

		// The emitter reports impressions for all ad units, not just this one; onImpression
		// discards the others by key.
		mImpressionListener = new ImpressionListener() {
			@Override
			public void onImpression(@NonNull String adUnitId, @Nullable ImpressionData data) {
				TTPRealAdsBannersProvider.this.onImpression(adUnitId, data);
			}
		};
		ImpressionsEmitter.addListener(mImpressionListener);
	}

	/**
	 * Runs as the initializer's endCallback. The wrapper is a View, so it is built on the UI
	 * thread, and enabled() stays false until this runnable has set mRealAdViewWrapper.
	 */
	private void initRealAdsBanners()
	{
		Log.v(TAG, "initBannersService:key=" + mAdKey);
		mAppInfo.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				mRealAdViewWrapper = new RealAdViewWrapper(mAppInfo.getActivity());
				mRealAdViewWrapper.setAdSize(mAdSize);
				mRealAdViewWrapper.setAdUnitId(mAdKey);
				mRealAdViewWrapper.setAdListener(new MoPubView.BannerAdListener() {
					@Override
					public void onBannerLoaded(@NonNull MoPubView moPubView) {
						mShouldLogImpression = true;

						// The mediated adapter's class name is converted to a network name; if
						// there is no controller or class name, the network becomes mopub-unknown.
						AdViewController adViewController = moPubView.getAdViewController();
                        if(adViewController != null && adViewController.getBaseAdClassName() != null) {
                            mAdNetwork =  TTPUtils.convertMoPubMedName(adViewController.getBaseAdClassName()) ;
                        }else
                            mAdNetwork = "mopub-unknown";

						Log.v(TAG, "AdListener:: onBannerLoaded. class - " + mAdNetwork);
						TTPBreadCrumbs.writeBreadCrumb(TAG + ":onBannerLoaded:adNetwork=" + mAdNetwork);

						mAdditionalInfo = new JSONObject();
						try {
							mAdditionalInfo.put("adProvider", mAdNetwork != null ? mAdNetwork : "mopub-unknown");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// If the banner is already on screen, the impression is logged now;
						// otherwise the armed flag leaves it to notifyShow.
						if (mShowing)
						{
							Log.v(TAG, "local log - adShow , params - " + getAdShowEventParameters(null, mShowing));
							logAnalytics("Banner Ad Impression", mAdditionalInfo);
							mShouldLogImpression = false;
						}
						else
						{
							Log.v(TAG, "AdListener:: onBannerLoaded. did not log impression to analytics since state is not showing");
						}

						sendAdReadyEvent(true);

						// The click flag is reset so the first click on the new banner is
						// reported.
						mClickReported = false;
						mLoaded = true;
						TTPForwardConsentBanners.sharedInstance().setDefferedMintegralConsent();
						mListener.onLoad();
					}

					@Override
					public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
						Log.v(TAG, "AdListener:: onBannerFailed - " + moPubErrorCode.toString());
						TTPBreadCrumbs.writeBreadCrumb(TAG + ":onBannerFailed:adNetwork=" + mAdNetwork);

						sendAdReadyEvent(false);

						mClickReported = false;
						mLoaded = false;
						mListener.onFailed();
					}

					@Override
					public void onBannerClicked(MoPubView moPubView) {
						Log.v(TAG, "AdListener:: onBannerClicked");
						TTPBreadCrumbs.writeBreadCrumb(TAG + ":onBannerClicked:adNetwork=" + mAdNetwork);
						// Repeated click callbacks for the same banner produce one click event.
						if (!mClickReported)
						{
							logClick();
							mClickReported = true;
						}
					}

					@Override
					public void onBannerExpanded(MoPubView moPubView) {
						Log.v(TAG, "AdListener:: onBannerExpanded");
						TTPBreadCrumbs.writeBreadCrumb(TAG + ":onBannerExpanded:adNetwork=" + mAdNetwork);
					}

					@Override
					public void onBannerCollapsed(MoPubView moPubView) {
						Log.v(TAG, "AdListener:: onBannerCollapsed");
						TTPBreadCrumbs.writeBreadCrumb(TAG + ":onBannerCollapsed:adNetwork=" + mAdNetwork);
					}
				});

				// The test device reaches the ad view only here, so a test device set after the
				// wrapper is built has no effect.
				if (!TextUtils.isEmpty(mTestDevice))
				{
					Map<String, String> extraArgs = new HashMap<>();
					extraArgs.put(GLOBAL_CONFIG_TEST_DEVICES, mTestDevice);
					mRealAdViewWrapper.getRealAdView().setLocalExtras(extraArgs);
				}

				// Tells the owner that the view exists and request() can now load.
				mListener.onInit();
			}
		});
	}

	/**
	 * An empty or null key returns at once. Otherwise the shared initializer's initCallback
	 * initializes AppLovin, then initializes MoPub on the UI thread, and reports completion
	 * through onPerformEndCallback; endCallback then builds the banner view.
	 */
	private void initMopub()
	{
		if (mAdKey == null || mAdKey.isEmpty())
		{
			Log.v(TAG, "not initializing since key is empty");
			return;
		}

		TTPAdProviderInitializer.getInstance().performOnce(new TTPAdProviderInitializer.Listener() {
			@Override
			public void initCallback()
			{
				Log.d(TAG, "initMopub");

				AppLovinSdk.initializeSdk(mAppInfo.getActivity());

				// The SDK configuration uses this provider's ad unit id, with logging at debug
				// level.
				final SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mAdKey)
					.withLogLevel(MoPubLog.LogLevel.DEBUG)
					.build();
				mAppInfo.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run()
					{
						MoPub.initializeSdk(mAppInfo.getActivity(),
								sdkConfiguration,
								new SdkInitializationListener() {
									@Override
									public void onInitializationFinished()
									{
										Log.d(TAG, "initMopub: Mopub initialization complete");
										TTPAdProviderInitializer.getInstance().onPerformEndCallback();
									}
								});

					}
				});
			}

			@Override
			public void endCallback()
			{
				initRealAdsBanners();
			}
		});
	}
	private void logClick() {
		logAnalytics("Banner Ad Click", mAdditionalInfo);
	}
	/**
	 * The wrapper is created only in initRealAdsBanners, so this view exists only after onInit has
	 * been reported.
	 */
	@Override
	public View getView() {
		return mRealAdViewWrapper.getRealAdView();
	}

	/**
	 * The event is skipped when no analytics service is set.
	 */
	private void sendAdRequestEvent()
	{
		try {
			JSONObject params = new JSONObject();
			params.put("adType", "BANNERS" );
			if (mAnalytics != null)
				mAnalytics.logEvent(4L, "adRequest", params, false, true);
		} catch (JSONException e) {
			Log.e(TAG, "failed to sendAdRequestEvent to log rewarded video. exception -" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Before any banner has loaded, mAdNetwork may be null, and the provider is then reported as
	 * mopub-unknown.
	 */
	private void sendAdReadyEvent(boolean isReady)
	{
		try {
			JSONObject params = new JSONObject();
			params.put("adProvider", mAdNetwork != null ? mAdNetwork : "mopub-unknown");
			params.put("adType", "BANNERS" );
			params.put("isReady", isReady);
			if (mAnalytics != null)
				mAnalytics.logEvent(4L, "adIsReady", params, false, true);
		} catch (JSONException e) {
			Log.e(TAG, "failed to sendAdReadyEvent to log rewarded video. exception -" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing unless enabled. Consent is pushed before every load so each request uses the
	 * current privacy state, and the load itself runs on the UI thread.
	 */
	@Override
	public void request()
	{
		Log.v(TAG, "request:: enabled = " + enabled());
		if (enabled())
		{
			TTPBreadCrumbs.writeBreadCrumb(TAG + ":request()");

			setConsent();

			logAnalytics("Banner Ad Request", null);
			mAppInfo.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					sendAdRequestEvent();
					mRealAdViewWrapper.loadAd();
				}
			});
		}
	}

	/**
	 * Starts from the current global MobileAds configuration so its other fields are kept. The
	 * child-directed tag is 1 for CHILDREN or MIXED_CHILDREN audiences and 0 otherwise. The
	 * under-age tag is 1 only for UA consent.
	 */
	private void setAdmobGlobalTags()
	{
		Log.d(TAG, "setAdmobGlobalTags: ");
		// Update the MobileAds RequestConfiguration.
		RequestConfiguration.Builder requestConfigurationBuilder =
													 MobileAds.getRequestConfiguration().toBuilder();

		int tagForChildDirectedTreatment = 0;
        if (mPrivacySettings != null && (mPrivacySettings.getAudienceMode() == AudienceMode.CHILDREN || mPrivacySettings.getAudienceMode() == AudienceMode.MIXED_CHILDREN)) {
            tagForChildDirectedTreatment = 1;
        }
		requestConfigurationBuilder.setTagForChildDirectedTreatment(tagForChildDirectedTreatment);
		if (mPrivacySettings != null && mPrivacySettings.getConsent()== ConsentType.UA)
		{
			Log.v(TAG, "addExtrasToRequest tag_for_under_age_of_consent - YES");
			requestConfigurationBuilder.setTagForUnderAgeOfConsent(1);
		}
		else
			requestConfigurationBuilder.setTagForUnderAgeOfConsent(0);
		MobileAds.setRequestConfiguration(requestConfigurationBuilder.build());
		Log.v(TAG, "addExtrasToRequest tagForChildDirectedTreatment " + (tagForChildDirectedTreatment != 0 ? "YES":"NO"));

	}
	/**
	 * Flags by consent: NE gives nonPersonalized true and isEU false; PA gives nonPersonalized
	 * true and isEU true; UA gives underAge true, isEU true and nonPersonalized false. With no
	 * privacy settings, all flags are false and the version is null.
	 */
	private void setConsent() {
		setAdmobGlobalTags();
		boolean underAgeOfConsent = false;
		if (mPrivacySettings!= null && mPrivacySettings.getConsent() == ConsentType.UA)
			underAgeOfConsent = true;

		boolean nonPersonalizedAds = (mPrivacySettings != null && (mPrivacySettings.getConsent() == ConsentType.NE || mPrivacySettings.getConsent() == ConsentType.PA));
		String privacyPolicyVersion = null;
		if (mPrivacySettings != null)
			privacyPolicyVersion = mPrivacySettings.getVersion();

		boolean isEU = mPrivacySettings != null && mPrivacySettings.getConsent() != ConsentType.NE;
		boolean isCCPA = mPrivacySettings != null && mPrivacySettings.isCcpaJurisdiction();
		TTPForwardConsentBanners.sharedInstance().setConsent(mAppInfo.getActivity(),
				nonPersonalizedAds, underAgeOfConsent, privacyPolicyVersion, isEU, mAnalytics, isCCPA);
	}

	/**
	 * A key in parameters wins. An empty key or "disable" clears mAdKey and also blocks the
	 * constructor fallback. With no key in parameters, any earlier key is kept; failing that, the
	 * constructor config is read. For example, {"bannersAdMobKey":"disable"} leaves mAdKey null
	 * and skips initMopub. Any call that ends with a non-null key runs initMopub again.
	 */
	public void updateConfiguration(JSONObject parameters)
	{
		Log.d(TAG, "updateConfiguration:: parameters=" + parameters);
		boolean disable = false;

		if (parameters != null)
		{
			String key = parameters.optString(CONFIG_ADKEY, null);

			if (key != null)
			{
				if (key.isEmpty() || key.equals("disable"))
				{
					disable = true;
					mAdKey = null;
				}
				else
				{
					mAdKey = key;
				}
			}
		}

		// try reading from constructor
		if (!disable && mAdKey == null)
		{
			mAdKey = mConfig.optString(CONFIG_ADKEY, null);
		}
		Log.v(TAG, "updateConfiguration:: key = " + mAdKey);


		if (mAdKey != null)
		{
			initMopub();
		}
	}

	/**
	 * Both the key and the view are required, so a disabled key or an unfinished initialization
	 * blocks request() and makes isLoaded() false.
	 */
	private boolean enabled()
	{
		return (mAdKey != null) && (mRealAdViewWrapper != null);
	}

	@Override
	public boolean isLoaded() {
		if (enabled())
		{
			return mLoaded;
		}
		return false;
	}

	/**
	 * Logs an impression that was deferred because the banner loaded while not showing; the
	 * cleared flag stops a second show from logging it again.
	 */
	@Override
	public void notifyShow()
	{
		Log.v(TAG, "notifyShow:: mShouldLogImpression = " + mShouldLogImpression);
		super.notifyShow();
		if (mShouldLogImpression)
		{
			Log.v(TAG, "local log - adShow , params - " + getAdShowEventParameters(null, mShowing));

			logAnalytics("Banner Ad Impression", mAdditionalInfo);
			mShouldLogImpression = false;
		}
	}


	/**
	 * Only impressions for the current ad unit id pass. Two adShow events are sent: one with
	 * revenue fields converted from the MoPub JSON, and one with no parameters. A JSONException
	 * raised while formatting or converting the data stops both.
	 */
	private void onImpression(@NonNull String adUnitId, @Nullable ImpressionData data)
	{
		if (!adUnitId.equals(mAdKey))
			return;

		Log.d(TAG, "onImpression: adUnitId=" + adUnitId);

		if (data == null)
		{
			Log.d(TAG, "onImpression: impression data not available for adUnitId= " + adUnitId);
			return;
		}

		JSONObject dataJson;
		try
		{
			dataJson = data.getJsonRepresentation();
			Log.d(TAG, "onImpression: impression data adUnitId=" + adUnitId + " data=\n" + dataJson.toString(2));

            sendAdShowEvent(4L, TTPUtils.createIlrdDictionaryFromMopubImpressionData(dataJson), true);
            sendAdShowEvent(2L, null, true);
		}
		catch (JSONException e)
		{
			Log.e(TAG, "onImpression: Can't format impression data. e=" + e.toString());
			return;
		}
	}

}
