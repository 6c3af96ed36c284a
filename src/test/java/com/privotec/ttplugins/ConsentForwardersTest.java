/*
 * Runs every test once for each of the banner, interstitial and rewarded-video consent forwarders.
 * Each forwarder is a singleton, taken by reflection through sharedInstance, and its private
 * setConsent is invoked by reflection with the same argument list every time. Results are checked
 * against the ordered SDK log lines under SDK_TAGS and the analytics events that TestHost records.
 * setUp first resets the process-wide SDK and singleton state, because statics outlive a test.
 */
package com.privotec.ttplugins;

import static com.privotec.ttplugins.TestHost.sdkLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mopub.common.MoPub;
import com.privotec.ttplugins.tt_plugins_banners.providers.TTPForwardConsentBanners;
import com.privotec.ttplugins.tt_plugins_interstitials.TTPForwardConsentInter;
import com.privotec.ttplugins.tt_plugins_rewardedads.TTPForwardConsentRV;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The three consent forwarders, each called as its ad-format plug-in calls it.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ConsentForwardersTest {
    /**
     * Only log lines under these exact tags are compared; all other lines are ignored.
     */
    private static final String[] SDK_TAGS = {"InMobiGDPR", "PersonalInfoManager", "AdSettings", "AdColony",
            "IronSource", "Vungle", "MIntegralSDK", "Chartboost", "MetaData"};

    @Parameters(name = "{0}")
    public static List<Object[]> forwarders() {
        // The boolean says whether the forwarder reaches the full CCPA network list. Per ccpaLog,
        // the banner forwarder reaches only AdSettings and Vungle.
        return List.of(new Object[]{TTPForwardConsentBanners.class, false},
                new Object[]{TTPForwardConsentInter.class, true},
                new Object[]{TTPForwardConsentRV.class, true});
    }

    private final Class<?> mForwarderClass;
    private final boolean mAllCcpaNetworks;
    private TestHost host;
    private Object forwarder;

    public ConsentForwardersTest(Class<?> forwarderClass, boolean allCcpaNetworks) {
        mForwarderClass = forwarderClass;
        mAllCcpaNetworks = allCcpaNetworks;
    }

    @Before
    public void setUp() throws Exception {
        TestHost.resetSdks();
        host = new TestHost();
        // resetSdks nulled the singleton field first, so sharedInstance builds a fresh forwarder
        // for each test.
        forwarder = mForwarderClass.getMethod("sharedInstance").invoke(null);
    }

    private void setConsent(boolean consent, boolean ccpa) throws Exception {
        // getDeclaredMethod needs these exact parameter types in this order, or it throws
        // NoSuchMethodException.
        Method setConsent = mForwarderClass.getDeclaredMethod("setConsent", Context.class, boolean.class, boolean.class,
                String.class, boolean.class, Analytics.class, boolean.class);
        setConsent.setAccessible(true);
        // The arguments are context, consent, false, "v1", true, analytics and ccpa. The two fixed
        // booleans are the same in every call of this class.
        setConsent.invoke(forwarder, host.activity, consent, false, "v1", true, host.analytics, ccpa);
    }

    @Test
    public void gdprGoesToInMobiAndMoPubAndIsLogged() throws Exception {
        // Initialized before any consent is set, after resetSdks cleared MoPub's personal-info
        // manager field.
        MoPub.initializeSdk(host.activity, null, null);
        setConsent(true, false);
        setConsent(false, false);

        // Each call sends InMobi its dictionary first, then MoPub. true gives
        // gdpr_consent_available true and grantConsent; false gives false and revokeConsent.
        assertEquals(List.of("InMobiGDPR setGDPRConsentDictionary {\"gdpr_consent_available\":true,\"gdpr\":1}",
                "PersonalInfoManager grantConsent",
                "InMobiGDPR setGDPRConsentDictionary {\"gdpr_consent_available\":false,\"gdpr\":1}",
                "PersonalInfoManager revokeConsent"), sdkLog(SDK_TAGS));
        List<String> networks = new ArrayList<>();
        // Every forwardConsentMode event goes to targets 1 and names its network and the consent
        // flag, in the same order as the SDK calls.
        for (TestHost.Event event : host.events("forwardConsentMode")) {
            assertEquals(1L, event.targets());
            networks.add(event.params().getString("adNetwork") + " " + event.params().getBoolean("requestPersonalizedAds"));
        }
        assertEquals(List.of("inmobi true", "mopub true", "inmobi false", "mopub false"), networks);
    }

    private List<String> ccpaLog(boolean consent) {
        List<String> log = new ArrayList<>();
        // Builds the expected CCPA lines in call order for one consent value. The full-list
        // forwarders add AdColony, IronSource, Chartboost and MetaData around the shared
        // AdSettings and Vungle lines.
        log.add("AdSettings setDataProcessingOptions " + (consent ? "[]" : "[LDU] 1 1000"));
        if (mAllCcpaNetworks) {
            log.add("AdColony setAppOptions {CCPA.consent=" + (consent ? "1" : "0") + ", CCPA.required=true}");
            log.add("IronSource setMetaData do_not_sell=" + (consent ? "NO" : "YES"));
        }
        log.add("Vungle updateCCPAStatus " + (consent ? "OPTED_IN" : "OPTED_OUT"));
        if (mAllCcpaNetworks) {
            log.add("Chartboost addDataUseConsent CCPA " + (consent ? "OPT_IN_SALE" : "OPT_OUT_SALE"));
            log.add("MetaData commit {privacy.consent=" + consent + "}");
        }
        return log;
    }

    @Test
    public void ccpaGoesToItsNetworksAndAnUnchangedConsentIsSkipped() throws Exception {
        // The repeated false adds no lines: only two blocks are expected, one for false and one
        // for true. The CCPA path logs no analytics events.
        setConsent(false, true);
        setConsent(false, true);
        setConsent(true, true);
        List<String> expected = ccpaLog(false);
        expected.addAll(ccpaLog(true));
        assertEquals(expected, sdkLog(SDK_TAGS));
        assertTrue(host.events.isEmpty());
    }

    @Test
    public void mintegralConsentIsKeptUntilTheSdkHasLoaded() throws Exception {
        // Looked up as a public method, with its name spelled as the class declares it.
        Method applyDeferred = mForwarderClass.getMethod("setDefferedMintegralConsent");
        setConsent(false, true);
        applyDeferred.invoke(forwarder);
        // Before the MIntegral SDK reports loaded, the held consent is kept and nothing reaches
        // the SDK.
        assertTrue(sdkLog("MIntegralSDK").isEmpty());

        MIntegralSDKFactory.getMIntegralSDK().init(host.activity);
        applyDeferred.invoke(forwarder);
        // Two applies give a single setDoNotTrackStatus line, so the held consent is used up by
        // the first one.
        applyDeferred.invoke(forwarder);
        assertEquals(List.of("MIntegralSDK init", "MIntegralSDK setDoNotTrackStatus true"), sdkLog("MIntegralSDK"));

        setConsent(true, true);
        // Index 2 follows init and the first status line. Once the SDK has loaded, a new consent
        // goes straight to it: consent true gives do-not-track false.
        assertEquals("MIntegralSDK setDoNotTrackStatus false", sdkLog("MIntegralSDK").get(2));
    }
}
