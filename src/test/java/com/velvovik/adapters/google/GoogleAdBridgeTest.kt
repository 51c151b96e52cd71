package com.velvovik.adapters.google

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.*
import com.velvovik.adapters.bigo.*
import com.velvovik.adapters.google.wrapper.GoogleAdBridge
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.mediation.*
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.AdFormat.*
import com.velvovik.testing.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import sg.bigo.ads.api.AdInteractionListener
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
class GoogleAdBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private class Google : MediationAppOpenAdCallback, MediationInterstitialAdCallback, MediationRewardedAdCallback {
        val events = mutableListOf<String>()
        private fun add(event: String) { events += event }
        override fun reportAdClicked() = add("clicked")
        override fun reportAdImpression() = add("impression")
        override fun onAdOpened() = add("opened")
        override fun onAdClosed() = add("closed")
        override fun onAdFailedToShow(error: AdError) = add("failed:${error.code} ${error.message} ${error.domain}")
        override fun onVideoStart() = add("videoStart")
        override fun onVideoComplete() = add("videoComplete")
        override fun onUserEarnedReward() = add("reward")
    }

    /** A Bigo ad loaded for [adFormat] (rewarded for interstitial), bridged as [format]. */
    private fun bridge(format: AdFormat, adFormat: AdFormat = format) =
        GoogleAdBridge(format, loadBigo(AdUnitRequest(app, adFormat, "slot")).ads[0]).also {
            it.callback = Google()
            it.listenerRef = WeakReference(RecordingListener(format))
        }
    private fun shown(format: AdFormat, context: Context, service: ContextService) = bridge(format).apply {
        MediationAdFactory.contextService = service
        showAd(context)
        idle()
    }
    private val GoogleAdBridge.google get() = (callback as Google).events
    private val GoogleAdBridge.outer get() = (listenerRef!!.get() as RecordingListener).events

    @After
    fun reset() { MediationAdFactory.contextService = ActivityContextService() }

    @Test
    fun screenAdEventsReachGoogleInOrder() {
        val expected = mapOf(
            INTERSTITIAL to listOf("opened", "impression", "closed", "clicked"),
            REWARDED to listOf("videoStart", "opened", "impression", "videoComplete", "reward", "closed", "clicked"),
            APP_OPEN to listOf("opened", "impression", "closed", "clicked"))
        for ((format, events) in expected) {
            // The splash shows in the context service's activity, the others in the one given.
            val bridge = shown(format, activity, FixedContextService(activity.takeIf { format == APP_OPEN }))
            (bridge.ad as AdInteractionListener).onAdClicked() // as the Bigo SDK would
            idle()
            assertEquals("$format", events, bridge.google)
            bridge.destroy()
            assertNull(bridge.ad.listener) // the ad was destroyed
        }
    }

    @Test
    fun bannerViewAndShowFailures() {
        for (format in listOf(BANNER, INTERSTITIAL, REWARDED, APP_OPEN)) {
            val bridge = bridge(format, BANNER)
            val view = android.view.View(app).also { bridge.setView(it) }
            assertSame(view, bridge.getView())
            bridge.showAd(activity)
            assertEquals(listOf<String>(), bridge.google) // posted to the main thread
            idle()
            assertEquals(listOf("failed:2"), bridge.outer)
            val google = if (format == BANNER) listOf() else listOf("failed:2 Ad not ready com.velvovik")
            assertEquals("$format", google, bridge.google)
        }
        assertEquals("opened", shown(INTERSTITIAL, app, FixedContextService(activity)).google.first())
        assertEquals(listOf("failed:13 No activity to show in com.velvovik"),
            shown(REWARDED, app, FixedContextService(null)).google)
        val thrown = shown(APP_OPEN, activity, object : ContextService {
            override val activityOrNull: Activity? get() = throw IllegalStateException("lost")
        })
        assertEquals(listOf("failed:0") to listOf("failed:0 lost com.velvovik"), thrown.outer to thrown.google)
    }
}
