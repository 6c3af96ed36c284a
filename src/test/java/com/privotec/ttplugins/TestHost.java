/*
 * Acts as the host app in the tests. It builds a Robolectric Activity, registers a lifecycle
 * manager, AppInfo, a recording Analytics and itself as PrivacySettings in a ServiceMap, and
 * records listener callbacks in calls and analytics events in events. Tests change audienceMode,
 * consent and ccpa between requests, because the getters read these fields each time they are
 * called. The static helpers read SDK log lines by tag and reset process-wide statics between
 * tests.
 */
package com.privotec.ttplugins;

import android.app.Activity;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mopub.common.MoPub;
import com.mopub.network.ImpressionsEmitter;
import com.privotec.ttplugins.tt_plugins_banners.providers.TTPBannersProvider;
import com.privotec.ttplugins.tt_plugins_banners.providers.TTPForwardConsentBanners;
import com.privotec.ttplugins.tt_plugins_interstitials.TTPForwardConsentInter;
import com.privotec.ttplugins.tt_plugins_rewardedads.TTPForwardConsentRV;
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr;
import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.common.TTPAdProviderInitializer;
import com.privotec.ttplugins.ttpcore.enums.AudienceMode;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.AppInfo;
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The host app's part in the tests: an Activity and the services it hands in, recording what the
 * plug-ins report back.
 */
public class TestHost implements TTPBannersProvider.Listener, PrivacySettings {
    /**
     * One logEvent call; the timed and immediate flags are not kept.
     */
    public record Event(long targets, String name, JSONObject params) {
    }

    /**
     * setup() runs create, start and resume. Tests call controller.destroy() to reach
     * TTPAppLifeCycleMgr.
     */
    public final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    public final Activity activity = controller.get();
    public final List<Event> events = new ArrayList<>();
    public final List<String> calls = new ArrayList<>();
    /**
     * Appends every call in order, whatever its targets, so tests can check both targets and
     * params.
     */
    public final Analytics analytics = (targets, name, params, timed, immediate) -> events.add(new Event(targets, name, params));
    public final TTPServiceManager.ServiceMap services = new TTPServiceManager.ServiceMap();
    public AudienceMode audienceMode = AudienceMode.NON_CHILDREN;
    public ConsentType consent = ConsentType.PA;
    public boolean ccpa = false;

    public TestHost() {
        // Each TestHost gets its own manager, registered on its own Activity's Application, so
        // destroying one host's Activity tells only that host's listeners.
        services.addService(TTPAppLifeCycleMgr.class, new TTPAppLifeCycleMgr(activity));
        services.addService(AppInfo.class, (AppInfo) () -> activity);
        services.addService(Analytics.class, analytics);
        // Registering the object itself lets later field changes show up in the next
        // getAudienceMode, getConsent or isCcpaJurisdiction call.
        services.addService(PrivacySettings.class, this);
    }

    public List<Event> events(String name) {
        // Keeps recording order, so index 0 is the earliest event of that name.
        return events.stream().filter(e -> e.name().equals(name)).collect(Collectors.toList());
    }

    /** The lines the stand-ins logged under these tags, in order, as "tag message". */
    public static List<String> sdkLog(String... tags) {
        List<String> wanted = Arrays.asList(tags);
        // ShadowLog holds the lines of the current test; lines are kept in order and matched by
        // exact tag.
        return ShadowLog.getLogs().stream().filter(item -> wanted.contains(item.tag))
                .map(item -> item.tag + " " + item.msg).collect(Collectors.toList());
    }

    /** Process-wide state outlives a test in Robolectric's sandbox, so each test starts afresh. */
    public static void resetSdks() throws Exception {
        for (Class<?> forwarder : List.of(TTPForwardConsentBanners.class, TTPForwardConsentInter.class, TTPForwardConsentRV.class)) {
            // Nulling the static singleton makes sharedInstance build a new forwarder. Clearing
            // the held MIntegral consent keeps it from carrying into the next test.
            field(forwarder, "instance").set(null, null);
            field(forwarder, "mDefferedMintegralConsent").set(null, null);
        }
        // With the initializer reset, the first provider of the next test runs SDK initialization
        // again instead of being told at once that it has ended.
        field(TTPAdProviderInitializer.class, "instance").set(null, null);
        field(MoPub.class, "sPersonalInfoManager").set(null, null);
        ((List<?>) field(ImpressionsEmitter.class, "sListeners").get(null)).clear();
        // Putting the MIntegral status back to INCOMPLETED means consent is held again until a
        // test calls init.
        field(MIntegralSDK.class, "mStatus").set(MIntegralSDKFactory.getMIntegralSDK(), MIntegralSDK.PLUGIN_LOAD_STATUS.INCOMPLETED);
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on owner itself, not inherited ones.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Callbacks are recorded by name in call order, which the tests compare as lists.
     */
    @Override public void onInit() { calls.add("onInit"); }
    @Override public void onLoad() { calls.add("onLoad"); }
    @Override public void onFailed() { calls.add("onFailed"); }
    @Override public AudienceMode getAudienceMode() { return audienceMode; }
    @Override public ConsentType getConsent() { return consent; }
    @Override public String getVersion() { return "v1"; }
    @Override public boolean isCcpaJurisdiction() { return ccpa; }
}
