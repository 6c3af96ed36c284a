/*
 * Robolectric tests of three ttpcore behaviours. The shared ad-provider initializer runs
 * initCallback for the first listener only and holds later listeners until onPerformEndCallback.
 * TTPUtils strips a MoPub mediation class name down to its ad network. TTPAppLifeCycleMgr passes
 * on only the host activity's destroy.
 */
package com.privotec.ttplugins.ttpcore;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.privotec.ttplugins.TestHost;
import com.privotec.ttplugins.ttpcore.common.TTPAdProviderInitializer;
import com.privotec.ttplugins.ttpcore.common.TTPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TTPCoreTest {

    @Test
    public void aProviderThatAsksWhileTheInitializationRunsWaitsForItsEnd() throws Exception {
        TestHost.resetSdks();
        List<String> calls = new ArrayList<>();
        TTPAdProviderInitializer initializer = TTPAdProviderInitializer.getInstance();
        for (String name : new String[]{"first", "second"}) {
            initializer.performOnce(new TTPAdProviderInitializer.Listener() {
                @Override
                public void initCallback() {
                    calls.add(name + " init");
                }

                @Override
                public void endCallback() {
                    calls.add(name + " end");
                }
            });
        }
        // The second listener asks while the first one's initialization is still running, so it
        // gets no initCallback of its own.
        assertEquals(List.of("first init"), calls);
        initializer.onPerformEndCallback();
        // One end call reaches both listeners, in the order they registered.
        assertEquals(List.of("first init", "first end", "second end"), calls);
    }

    @Test
    public void mediationClassNamesLoseTheirPackageAndAdFormat() {
        // FacebookBanner loses the com.mopub.mobileads package and the Banner format, which leaves
        // lower-case facebook.
        assertEquals("facebook", TTPUtils.convertMoPubMedName("com.mopub.mobileads.FacebookBanner"));
        assertEquals("applovin", TTPUtils.convertMoPubMedName("com.mopub.mobileads.AppLovinInterstitial"));
        assertEquals("unity", TTPUtils.convertMoPubMedName("com.mopub.mobileads.UnityRewardedVideo"));
    }

    @Test
    public void onlyTheHostActivityEndingIsPassedOn() {
        TestHost host = new TestHost();
        List<String> calls = new ArrayList<>();
        ((TTPAppLifeCycleMgr) host.services.getService(TTPAppLifeCycleMgr.class)).register(() -> calls.add("onDestroy"));
        // A separate activity that is not the host's, so destroying it must leave the registered
        // callback uncalled.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        other.destroy();
        assertEquals(List.of(), calls);
        host.controller.destroy();
        assertEquals(List.of("onDestroy"), calls);
    }
}
