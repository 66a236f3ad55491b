/*
 * These tests call AdsPluginActivity's static entry points the way Unity does and compare the
 * callback strings collected in UnityPlayer.messages, each formatted as "object.method(args)". The
 * ad fields and galrovel_view are static and outlive an activity. For that reason setUp clears the
 * messages and the view before building a fresh activity, and tearDown destroys the ads and nulls
 * each ad field. Every callback is checked right after the call, so callbacks are expected
 * synchronously.
 */
package com.galrovel.adsyumi.unity.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.unity3d.player.UnityPlayer;
import com.yumi.android.sdk.ads.publish.YumiDebug;
import com.yumi.android.sdk.ads.publish.YumiSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The plug-in's static methods called as Unity calls them, reading what comes back to Unity. */
@RunWith(RobolectricTestRunner.class)
public class AdsPluginActivityTest {
    /**
     * Built with setup(), so the activity is created, started and resumed before it is passed to
     * each plugin call.
     */
    private AdsPluginActivity activity;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        // The container view is static, and clearing it keeps a previous test's view from being
        // inspected here.
        AdsPluginActivity.galrovel_view = null;
        activity = Robolectric.buildActivity(AdsPluginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // AdDestroy runs while the ad fields still refer to the ads. Nulling them afterwards makes
        // the next test start with no ad.
        AdsPluginActivity.AdDestroy();
        AdsPluginActivity.banner = null;
        AdsPluginActivity.interstitial = null;
        AdsPluginActivity.media = null;
    }

    @Test
    public void bannerIsAddedDismissedAndResumed() {
        AdsPluginActivity.addBannerAd(activity, "banner-slot", "ch", "1.0", true, "AdsCb");
        assertEquals(Arrays.asList("AdsCb.onBannerPrepared()", "AdsCb.onBannerExposure()"), UnityPlayer.messages);
        // The banner is the first child of the container, and clicking it produces
        // onBannerClicked.
        View ad = AdsPluginActivity.galrovel_view.getChildAt(0);
        ad.performClick();
        AdsPluginActivity.dismissBanner(activity);
        // Resuming after a dismiss reports a second exposure but no second prepared, because the
        // loaded banner is reused.
        AdsPluginActivity.resumeBanner(activity);
        assertEquals(Arrays.asList("AdsCb.onBannerPrepared()", "AdsCb.onBannerExposure()", "AdsCb.onBannerClicked()",
                "AdsCb.onBannerClosed()", "AdsCb.onBannerExposure()"), UnityPlayer.messages);
    }

    @Test
    public void bannerWithoutSlotFailsAndASecondBannerReplacesTheFirst() {
        AdsPluginActivity.addBannerAd(activity, "", "ch", "1.0", false, "AdsCb");
        // An empty slot id fails at once with "invalid slot id" and adds no banner.
        assertEquals(Arrays.asList("AdsCb.onBannerPreparedFailed(invalid slot id)"), UnityPlayer.messages);
        AdsPluginActivity.addBannerAd(activity, "banner-slot", "ch", "1.0", false, "AdsCb");
        // One child remains after the second call, so a new banner replaces the old one instead of
        // stacking on it.
        assertEquals(1, AdsPluginActivity.galrovel_view.getChildCount());
    }

    @Test
    public void interstitialIsInitRequestedShownAndClosed() {
        AdsPluginActivity.initInterstitialAd(activity, "inter-slot", "ch", "1.0", "AdsCb");
        // Showing before a request gives onInterstitialExposureFailed. After requestInterstitial,
        // prepared and then exposure follow.
        AdsPluginActivity.showInterstitialAd(activity);
        AdsPluginActivity.requestInterstitial(activity);
        AdsPluginActivity.showInterstitialAd(activity);
        // The back press closes the interstitial, and the activity is not finishing because the
        // interstitial takes the press.
        activity.onBackPressed();
        assertEquals(Arrays.asList("AdsCb.onInterstitialExposureFailed()", "AdsCb.onInterstitialPrepared()",
                "AdsCb.onInterstitialExposure()", "AdsCb.onInterstitialClosed()"), UnityPlayer.messages);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void mediaIsPreparedShownAndIncentived() {
        AdsPluginActivity.IsMediaPrepared(activity, "AdsCb");
        // Before InitMedia, the query posts nothing to Unity.
        assertTrue(UnityPlayer.messages.isEmpty());
        AdsPluginActivity.InitMedia(activity, "media-slot", "ch", "1.0", "AdsCb");
        // After init but before a request the answer is false, and after requestMedia it is true.
        AdsPluginActivity.IsMediaPrepared(activity, "AdsCb");
        AdsPluginActivity.requestMedia(activity);
        AdsPluginActivity.IsMediaPrepared(activity, "AdsCb");
        assertTrue(AdsPluginActivity.IsMediaPrepared());
        AdsPluginActivity.showMedia(activity);
        // The no-argument overload returns the state directly, and showing the media uses up the
        // prepared ad.
        assertFalse(AdsPluginActivity.IsMediaPrepared());
        assertEquals(Arrays.asList("AdsCb.onIsMediaPrepared(false)", "AdsCb.onIsMediaPrepared(true)",
                "AdsCb.onMediaExposure()", "AdsCb.onMediaIncentived()", "AdsCb.onMediaClosed()"), UnityPlayer.messages);
    }

    @Test
    public void settingsHelpersAndDestroy() {
        AdsPluginActivity.startDebugging(activity, "b", "i", "m", "ch", "1.0");
        AdsPluginActivity.runInDebugMode();
        AdsPluginActivity.CheckPermission();
        AdsPluginActivity.setAppIsGooglePlayVersions();
        // The debugging slots keep the argument order: banner, interstitial, media, channel,
        // version.
        assertEquals(Arrays.asList("b", "i", "m", "ch", "1.0"), Arrays.asList(YumiSettings.debuggingSlots));
        assertTrue(YumiDebug.debugMode && YumiSettings.checkPermission && YumiSettings.googlePlayVersion);

        AdsPluginActivity.showToast(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        AdsPluginActivity.addBannerAd(activity, "banner-slot", "ch", "1.0", true, "AdsCb");
        AdsPluginActivity.InitMedia(activity, "media-slot", "ch", "1.0", "AdsCb");
        AdsPluginActivity.requestMedia(activity);
        AdsPluginActivity.AdDestroy();
        // AdDestroy empties the banner container and drops the prepared media.
        assertEquals(0, AdsPluginActivity.galrovel_view.getChildCount());
        assertFalse(AdsPluginActivity.IsMediaPrepared());
    }
}
