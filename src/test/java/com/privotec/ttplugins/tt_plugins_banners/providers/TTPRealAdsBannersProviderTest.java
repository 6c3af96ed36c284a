/*
 * Tests TTPRealAdsBannersProvider against a TestHost. Each test resets process-wide SDK state,
 * then builds a provider from the config key "config-key" and two test devices, with an optional
 * overriding key passed through updateConfiguration. Checks read the ordered SDK log lines by tag,
 * the analytics events with their targets and params, and the listener calls. Together the tests
 * cover one-time SDK setup, choice of ad key, privacy forwarding on request, offline failure, held
 * MIntegral consent, impression and click logging, adShow events from impression data, and
 * teardown when the Activity is destroyed.
 */
package com.privotec.ttplugins.tt_plugins_banners.providers;

import static com.privotec.ttplugins.TestHost.sdkLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;
import com.privotec.ttplugins.TestHost;
import com.privotec.ttplugins.ttpcore.enums.AudienceMode;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTPRealAdsBannersProviderTest {
    private TestHost host;

    @Before
    public void setUp() throws Exception {
        TestHost.resetSdks();
        host = new TestHost();
    }

    /**
     * A null parametersKey passes null to updateConfiguration, so the config key stays in use.
     */
    private TTPRealAdsBannersProvider provider(TestHost host, String parametersKey) throws Exception {
        TTPRealAdsBannersProvider provider = new TTPRealAdsBannersProvider(
                new JSONObject().put(TTPRealAdsBannersProvider.CONFIG_ADKEY, "config-key"),
                new JSONObject("{\"testDevices\": [\"device-1\", \"device-2\"]}"),
                host.services, host, MoPubView.MoPubAdSize.HEIGHT_50);
        provider.updateConfiguration(parametersKey == null ? null : new JSONObject().put(TTPRealAdsBannersProvider.CONFIG_ADKEY, parametersKey));
        return provider;
    }

    @Test
    public void setUpInitializesTheSdkOnceBuildsTheViewAndReportsInit() throws Exception {
        TTPRealAdsBannersProvider first = provider(host, null);

        // The first provider initializes AppLovin and then MoPub with the config key and DEBUG log
        // level.
        assertEquals(List.of("AppLovinSdk initializeSdk Activity", "MoPub initializeSdk adUnitId=config-key logLevel=DEBUG"),
                sdkLog("AppLovinSdk", "MoPub"));
        // The view gets autorefresh off, the size, the ad unit and only the first of the two test
        // devices, in that order.
        assertEquals(List.of("MoPubView setAutorefreshEnabled false", "MoPubView setAdSize HEIGHT_50",
                "MoPubView setAdUnitId config-key", "MoPubView setLocalExtras {testDevices=device-1}"), sdkLog("MoPubView"));
        assertTrue(first.getView() instanceof MoPubView);
        assertEquals(List.of("onInit"), host.calls);

        // A second provider on a new host adds no SDK init lines, so initialization ran once per
        // process. Its listener still gets onInit, because the initializer calls endCallback at
        // once after it has ended.
        TestHost second = new TestHost();
        provider(second, "second-key");
        assertEquals(2, sdkLog("AppLovinSdk", "MoPub").size());
        assertEquals(List.of("onInit"), second.calls);
    }

    @Test
    public void aKeyInTheParametersWinsAndEmptyOrDisableTurnsTheProviderOff() throws Exception {
        TTPRealAdsBannersProvider provider = provider(host, "parameters-key");
        assertTrue(sdkLog("MoPubView").contains("MoPubView setAdUnitId parameters-key"));

        // Both an empty key and "disable" turn the provider off: request loads nothing and sends
        // no events.
        for (String off : new String[]{"", "disable"}) {
            provider.updateConfiguration(new JSONObject().put(TTPRealAdsBannersProvider.CONFIG_ADKEY, off));
            provider.request();
            assertFalse(provider.isLoaded());
        }
        assertTrue(host.events.isEmpty());
        assertFalse(sdkLog("MoPubView").contains("MoPubView loadAd parameters-key"));
    }

    @Test
    public void requestSetsTagsForwardsConsentAndLoads() throws Exception {
        TTPRealAdsBannersProvider provider = provider(host, null);
        host.audienceMode = AudienceMode.CHILDREN;
        host.consent = ConsentType.UA;
        provider.request();

        // CHILDREN with UA gives childDirected=1 underAge=1, and consent is revoked in InMobi and
        // MoPub.
        assertEquals(List.of("MobileAds setRequestConfiguration childDirected=1 underAge=1",
                "InMobiGDPR setGDPRConsentDictionary {\"gdpr_consent_available\":false,\"gdpr\":1}",
                "PersonalInfoManager revokeConsent"), sdkLog("MobileAds", "InMobiGDPR", "PersonalInfoManager"));
        // Apart from forwardConsentMode, one request logs these three events in order. Banner Ad
        // Request goes to targets 1; adRequest and adIsReady go to targets 4.
        assertEquals(List.of("Banner Ad Request", "adRequest", "adIsReady"),
                host.events.stream().filter(e -> !e.name().equals("forwardConsentMode")).map(TestHost.Event::name).toList());
        assertEquals(1L, host.events("Banner Ad Request").get(0).targets());
        assertEquals(4L, host.events("adRequest").get(0).targets());
        TestHost.Event ready = host.events("adIsReady").get(0);
        assertEquals(4L, ready.targets());
        // adProvider is "mopubview" here, not "mopub-unknown", so the network name is known once
        // the ad has loaded.
        assertEquals("{\"adProvider\":\"mopubview\",\"adType\":\"BANNERS\",\"isReady\":true}", ready.params().toString());
        assertEquals(List.of("onInit", "onLoad"), host.calls);
        assertTrue(provider.isLoaded());

        // Under the rules of this provider, PA (like NE) is passed on as consent.
        host.audienceMode = AudienceMode.MIXED_CHILDREN;
        // MIXED_CHILDREN with PA gives childDirected=1 underAge=0 and a grant.
        host.consent = ConsentType.PA;
        provider.request();
        host.audienceMode = AudienceMode.NON_CHILDREN;
        host.consent = ConsentType.NPA;
        // NON_CHILDREN with NPA gives childDirected=0 underAge=0 and a revoke, the last two lines
        // of the list below.
        provider.request();
        assertEquals(List.of("MobileAds setRequestConfiguration childDirected=1 underAge=1",
                "PersonalInfoManager revokeConsent",
                "MobileAds setRequestConfiguration childDirected=1 underAge=0",
                "PersonalInfoManager grantConsent",
                "MobileAds setRequestConfiguration childDirected=0 underAge=0",
                "PersonalInfoManager revokeConsent"), sdkLog("MobileAds", "PersonalInfoManager"));
    }

    @Test
    public void anOfflineLoadReportsFailure() throws Exception {
        TTPRealAdsBannersProvider provider = provider(host, null);
        ConnectivityManager connectivity = (ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the load fails: onFailed follows onInit, isLoaded stays false,
        // and adIsReady carries isReady false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        provider.request();

        assertEquals(List.of("onInit", "onFailed"), host.calls);
        assertFalse(provider.isLoaded());
        assertEquals(false, host.events("adIsReady").get(0).params().get("isReady"));
    }

    @Test
    public void ccpaMintegralConsentWaitsForTheNextLoadAfterTheSdkHasLoaded() throws Exception {
        TTPRealAdsBannersProvider provider = provider(host, null);
        host.ccpa = true;
        host.consent = ConsentType.NPA;
        // CCPA with NPA reaches only AdSettings and Vungle and sends nothing to InMobi. MIntegral
        // gets nothing yet, because its SDK has not loaded.
        provider.request();
        assertEquals(List.of("AdSettings setDataProcessingOptions [LDU] 1 1000", "Vungle updateCCPAStatus OPTED_OUT"),
                sdkLog("AdSettings", "Vungle", "MIntegralSDK", "InMobiGDPR"));

        MIntegralSDKFactory.getMIntegralSDK().init(host.activity);
        // The first request after the SDK has loaded passes on the held consent: NPA becomes
        // do-not-track true.
        provider.request();
        assertEquals(List.of("MIntegralSDK init", "MIntegralSDK setDoNotTrackStatus true"), sdkLog("MIntegralSDK"));
    }

    @Test
    public void anImpressionHeldBackWhileHiddenIsLoggedOnceAndOneClickIsReportedPerLoad() throws Exception {
        TTPRealAdsBannersProvider provider = provider(host, null);
        provider.request();
        // A banner loaded while hidden logs no impression.
        assertTrue(host.events("Banner Ad Impression").isEmpty());
        provider.notifyShow();
        // The repeated notifyShow adds no second impression for the same load.
        provider.notifyShow();
        assertEquals(1, host.events("Banner Ad Impression").size());
        // The impression event carries only adProvider.
        assertEquals("{\"adProvider\":\"mopubview\"}", host.events("Banner Ad Impression").get(0).params().toString());

        provider.getView().performClick();
        // Only the first click of a load is reported.
        provider.getView().performClick();
        assertEquals(1, host.events("Banner Ad Click").size());

        // Loaded while showing: the impression is logged at once.
        provider.request();
        // A request made while showing logs its impression at once, and the click count starts
        // over for the new load.
        assertEquals(2, host.events("Banner Ad Impression").size());
        provider.getView().performClick();
        assertEquals(2, host.events("Banner Ad Click").size());
    }

    @Test
    public void anImpressionOfTheOwnAdUnitIsSentAsAdShow() throws Exception {
        provider(host, null);
        JSONObject impression = new JSONObject("{\"adunit_id\": \"config-key\", \"adunit_format\": \"Banner\", "
                + "\"network_name\": \"facebook\", \"publisher_revenue\": 0.0012, \"currency\": \"USD\", "
                + "\"precision\": \"estimated\", \"country\": \"IL\", \"app_version\": \"1.0\"}");
        // An impression for another ad unit and one with null data are both ignored.
        ImpressionsEmitter.send("other-key", new ImpressionData(impression));
        ImpressionsEmitter.send("config-key", null);
        assertTrue(host.events.isEmpty());

        ImpressionsEmitter.send("config-key", new ImpressionData(impression));
        List<TestHost.Event> shows = host.events("adShow");
        // One impression gives two adShow events. Targets 4 carries the seven renamed keys plus
        // the three base keys, 10 in all; app_version is dropped because it is not in the key
        // table. Targets 2 carries only the three base keys. adProvider is "mopub-unknown" because
        // no load has happened.
        assertEquals(2, shows.size());
        assertEquals(4L, shows.get(0).targets());
        JSONObject expected = new JSONObject("{\"adUnitId\": \"config-key\", \"adFormat\": \"Banner\", \"adNetwork\": \"facebook\", "
                + "\"revenue\": 0.0012, \"currency\": \"USD\", \"precision\": \"estimated\", \"country\": \"IL\", "
                + "\"adType\": \"BANNERS\", \"adProvider\": \"mopub-unknown\", \"isShowing\": true}");
        // Equal lengths rule out extra keys, and each value is then compared key by key.
        assertEquals(expected.length(), shows.get(0).params().length());
        for (Iterator<String> keys = expected.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertEquals(key, expected.get(key), shows.get(0).params().get(key));
        }
        assertEquals(2L, shows.get(1).targets());
        assertEquals(3, shows.get(1).params().length());
    }

    @Test
    public void destroyingTheActivityRemovesTheImpressionListenerAndDestroysTheView() throws Exception {
        provider(host, null);
        host.controller.destroy();
        // Index 4 follows the four view setup lines, so destroying the Activity destroys the view
        // right after setup.
        assertEquals("MoPubView destroy config-key", sdkLog("MoPubView").get(4));

        // After destroy the impression listener is gone, so a matching impression logs nothing.
        ImpressionsEmitter.send("config-key", new ImpressionData(new JSONObject()));
        assertTrue(host.events.isEmpty());
    }
}
