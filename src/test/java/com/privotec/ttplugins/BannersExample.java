/*
 * Runs one banner end to end under Robolectric and prints what happens instead of asserting. It
 * fills a ServiceMap with the lifecycle manager, app info, an analytics service that prints each
 * event, and fixed privacy answers. It then configures, requests, shows and clicks a banner, sends
 * a MoPub impression for its ad unit and destroys the Activity. Last it prints the SDK log lines.
 */
package com.privotec.ttplugins;

import android.app.Activity;

import com.mopub.mobileads.MoPubView;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionsEmitter;
import com.privotec.ttplugins.tt_plugins_banners.providers.TTPBannersProvider;
import com.privotec.ttplugins.tt_plugins_banners.providers.TTPRealAdsBannersProvider;
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr;
import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.enums.AudienceMode;
import com.privotec.ttplugins.ttpcore.enums.ConsentType;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.AppInfo;
import com.privotec.ttplugins.ttpcore.interfaces.PrivacySettings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The README example: a host app that shows one banner. Run it with mvn -B test -Dtest=BannersExample.
 */
@RunWith(RobolectricTestRunner.class)
public class BannersExample {

    @Test
    public void run() throws Exception {
        // setup() takes the Activity through create, start and resume; the controller is kept so
        // the Activity can be destroyed at the end.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();

        TTPServiceManager.ServiceMap services = new TTPServiceManager.ServiceMap();
        // The lifecycle manager is registered under its own class so the provider can find it. It
        // must be in the map before the provider is built.
        services.addService(TTPAppLifeCycleMgr.class, new TTPAppLifeCycleMgr(activity));
        services.addService(AppInfo.class, (AppInfo) () -> activity);
        // Prints targets, event name and params; the timed and immediate flags are dropped.
        services.addService(Analytics.class, (Analytics) (targets, name, params, timed, immediate) ->
                System.out.println("analytics [" + targets + "] " + name + " " + params));
        services.addService(PrivacySettings.class, new PrivacySettings() {
            @Override public AudienceMode getAudienceMode() { return AudienceMode.NON_CHILDREN; }
            @Override public ConsentType getConsent() { return ConsentType.PA; }
            @Override public String getVersion() { return "1.0"; }
            @Override public boolean isCcpaJurisdiction() { return false; }
        });

        // The first JSON gives the ad unit key. In the tests, only the first entry of testDevices
        // reaches the view's local extras.
        TTPRealAdsBannersProvider banners = new TTPRealAdsBannersProvider(
                new JSONObject().put(TTPRealAdsBannersProvider.CONFIG_ADKEY, "banner-unit-1"),
                new JSONObject().put("testDevices", new org.json.JSONArray().put("test-device-1")),
                services,
                new TTPBannersProvider.Listener() {
                    @Override public void onInit() { System.out.println("listener: onInit"); }
                    @Override public void onLoad() { System.out.println("listener: onLoad"); }
                    @Override public void onFailed() { System.out.println("listener: onFailed"); }
                },
                MoPubView.MoPubAdSize.HEIGHT_50);

        // With null, the key from the first JSON stays in use, as the tests' provider(host, null)
        // shows.
        banners.updateConfiguration(null);
        banners.request();
        System.out.println("isLoaded: " + banners.isLoaded());
        // In the tests, the impression event is logged when notifyShow follows a load, and only
        // once per load.
        banners.notifyShow();
        banners.getView().performClick();
        // The impression carries this provider's ad unit id, so it turns into adShow events. Its
        // keys are renamed by TTPUtils' impression-level revenue table.
        ImpressionsEmitter.send("banner-unit-1", new ImpressionData(new JSONObject()
                .put("adunit_id", "banner-unit-1").put("network_name", "mopub")
                .put("publisher_revenue", 0.0021).put("currency", "USD")));
        // Destroying the Activity reaches the provider through TTPAppLifeCycleMgr; in the tests
        // this destroys the view and removes the impression listener.
        controller.destroy();

        System.out.println("what the ad SDK stand-ins were given:");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The regex keeps only the SDK tags; all other log lines are skipped.
            if (item.tag.matches("MoPub.*|InMobiGDPR|PersonalInfoManager|AppLovinSdk|MobileAds")) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
    }
}
