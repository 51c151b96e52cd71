/*
 * Drives a Google mediation bridge wrapped around a loaded Bigo ad and records both of its sides.
 * The Google rewarded callback is recorded through a reflective proxy, and the outer listener
 * through RecordingListener. Each test shows or clicks through the bridge and idles the main
 * looper, because events are posted there, then compares the ordered call names. The failure test
 * also swaps the global context service to see how a missing or throwing activity lookup is
 * reported.
 */
package com.velvovik.adapters.google

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.*
import com.velvovik.adapters.bigo.*
import com.velvovik.adapters.google.wrapper.GoogleAdBridge
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.mediation.*
import com.velvovik.mediation.api.*
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.AdFormat.*
import com.velvovik.testing.*
import org.junit.Test
import org.junit.Assert.*
import java.lang.ref.WeakReference
import java.lang.reflect.Proxy

class GoogleAdBridgeTest : RobolectricAdTest() {
    private val google = mutableListOf<String>()
    private val outer = RecordingListener()
    /** Records each Google call by name; a failure with code, message and domain. */
    private val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MediationRewardedAdCallback::class.java)) {
        // Each method name loses a leading "on" or "report" and an optional "Ad", so onAdOpened
        // becomes "Opened" and onVideoStart becomes "VideoStart". When the first argument is an
        // AdError, its code, message and domain are appended.
        _, method, args -> google += listOfNotNull(method.name.replace(Regex("^(on|report)(Ad)?"), ""),
            (args?.get(0) as AdError?)?.run { "$code $message $domain" }).joinToString(" ")
    } as MediationRewardedAdCallback

    /** Bridges as [format] a Bigo ad loaded for [adFormat]. */
    private fun bridge(format: AdFormat, adFormat: AdFormat = format) =
        GoogleAdBridge(format, loadBigo(AdUnitRequest(app, adFormat, "slot")).ads[0]).also {
            it.callback = callback
            it.listenerRef = WeakReference(outer)
        }

    @Test
    fun rewardedEventsReachGoogleInOrder() {
        val bridge = bridge(REWARDED)
        bridge.showAd(activity)
        bridge.onAdClicked(bridge.ad)
        assertEquals(listOf<String>(), google) // posted to the main thread
        idle()
        assertEquals(listOf("Clicked", "VideoStart", "Opened", "Impression", "VideoComplete", "UserEarnedReward", "Closed"), google)
        bridge.destroy()
        // Destroying the bridge detaches it from the Bigo ad, leaving the ad's listener null.
        assertNull(bridge.ad.listener)
    }

    @Test
    fun showFailures() {
        bridge(BANNER).showAd(activity)
        bridge(INTERSTITIAL, BANNER).showAd(activity)
        idle()
        // Both misuses report code 2 to the outer listener, yet Google receives only one
        // FailedToShow.
        assertEquals(listOf("failed:2", "failed:2") to listOf("FailedToShow 2 Ad not ready com.velvovik"), outer.events to google)
        val lost = object : ContextService { override val activityOrNull: Nothing get() = error("lost") }
        val expected = mapOf(FixedContextService(activity) to listOf("Opened", "Impression", "Closed"),
            lost to listOf("FailedToShow 0 lost com.velvovik"),
            FixedContextService(null) to listOf("FailedToShow 13 No activity to show in com.velvovik"))
        for ((service, events) in expected) {
            google.clear()
            MediationAdFactory.contextService = service
            // Showing with the application context makes the bridge take its activity from the
            // context service. A real activity shows normally. A throwing lookup fails with code 0
            // and the exception message. A null activity fails with code 13.
            bridge(INTERSTITIAL).showAd(app)
            idle()
            assertEquals(events, google)
        }
    }
}
