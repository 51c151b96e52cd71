/*
 * Tests the MAX-side bridges and helpers of the AppLovin adapters. Every MAX listener is a dynamic
 * proxy that shares one recorder, which turns each call into an event string such as
 * Loaded:320x50:creative-inline and keeps the last object argument in handed. Each bridge test
 * acts on a bridge, runs the main looper and compares the event list. The other tests cover
 * error-code mapping both ways, network-code resolution from waterfall info, extra-key parsing,
 * SDK settings before and after setup, and the AppLovin banner ad. restore clears the shared SDK
 * holder and the inline placement after each test.
 */
package com.velvovik.adapters.applovin

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.*
import android.view.View
import android.widget.*
import com.applovin.adview.AppLovinAdView
import com.applovin.impl.*
import com.applovin.mediation.*
import com.applovin.mediation.MaxNetworkResponseInfo.AdLoadState.*
import com.applovin.mediation.adapter.*
import com.applovin.mediation.adapter.MaxAdapterError.Companion as E
import com.applovin.mediation.adapter.listeners.*
import com.applovin.mediation.nativeAds.*
import com.applovin.sdk.*
import com.cleversolutions.ads.AdError
import com.velvovik.adapters.applovin.core.*
import com.velvovik.adapters.applovin.demand.*
import com.velvovik.adapters.bigo.*
import com.velvovik.adapters.vungle.*
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.*
import com.velvovik.sdk.AdFormat.*
import com.velvovik.testing.*
import com.vungle.ads.*
import java.lang.reflect.*
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Named as a MAX mediation adapter, for the resolver to find. */
private class VungleMediationAdapter

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class AppLovinAdaptersTest {
	private val app get() = RuntimeEnvironment.getApplication()
	private val showFail = "DisplayFailed:${E.AD_DISPLAY_FAILED.code}"

	/** MAX's listeners: each call is recorded as "Event:what it carried". */
	private val events = mutableListOf<String>()
	private var handed: Any? = null // the banner view or native ad given to MAX
	/**
	 * Strips the on...Ad or onUser prefix, so onAdViewAdLoaded records Loaded and onUserRewarded
	 * records Rewarded; a Bundle adds WIDTHxHEIGHT when ad_width is positive plus any creative id,
	 * and an error adds code/mediated code.
	 */
	private val recorder = InvocationHandler { _, method, args ->
		events += (listOf(method.name.replace(Regex("on(AdViewAd|RewardedAd|AppOpenAd|NativeAd|User)"), "")) + args.orEmpty().mapNotNull {
			// Any other argument goes into handed and adds no text; a null argument keeps the
			// previous value.
			when (it) {
				is Bundle -> listOfNotNull(it.getInt("ad_width").takeIf { w -> w > 0 }?.let { w -> "${w}x${it.getInt("ad_height")}" }, it.getString("creative_id")).joinToString(":")
				is MaxAdapterError -> "${it.code}/${it.mediatedNetworkErrorCode}"
				else -> { handed = it ?: handed; null }
			}
		}).joinToString(":")
		// null serves as the result of the void listener methods that are recorded.
		null
	}
	/**
	 * One proxy implements the reified interface T and routes every call to recorder.
	 */
	private inline fun <reified T> max() = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java), recorder) as T

	@After
	fun restore() {
		// The settings test sets the shared holder's sdk and setup flag, so both are reset here.
		AppLovinSdkHolder.instance.apply { sdk = null; isSetUp = false }
		// Removes the placement that the banner test registers as inline.
		VungleAds.inlinePlacements -= "inline"
	}

	/**
	 * Advances the main looper's clock by millis and runs what falls due; with 0 it runs only what
	 * is already due.
	 */
	private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
	/**
	 * A new activity, driven up to the resumed state.
	 */
	private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()
	/**
	 * Shows the view in a fresh activity and runs pending work, so callbacks that run on attach
	 * fire.
	 */
	private fun attach(view: View) = activity().setContentView(view).also { idle() }

	/** Loads an ad with the network's own adapter on its stand-in. */
	@Suppress("UNCHECKED_CAST")
	private fun <T : MediationAd> load(format: AdFormat, id: String, size: AdSize = AdSize(320, 50), start: (AdUnitRequest) -> Unit): Pair<AdUnitRequest, T> {
		val callback = RecordingCallback()
		// The callback is added before start, so a result delivered during start is still
		// recorded.
		val request = AdUnitRequest(app, format, id, size).apply { addLoadCallback(callback); start(this) }
		idle()
		// single fails the test unless exactly one ad has loaded.
		return request to callback.ads.single() as T
	}

	@Test
	fun bannerBridgeHandsTheViewSizedInDpAndForwardsEvents() {
		// Bigo's banner is 640x100 px (320x50 dp); an inline Vungle view is MATCH_PARENT.
		val (request, bigo) = load<BigoBannerAd>(BANNER, "bigo", AdSize(300, 60)) { BigoBannerAdapter(it) }
		VungleAds.inlinePlacements += "inline"
		val (inlineRequest, vungle) = load<VungleBannerAd>(BANNER, "inline", AdSize(360, 70, true)) { VungleBannerAd().loadAdUI(it) }
		val unloaded = VungleBannerAd() // gives no view
		val bridge = BannerBridge(BANNER, 0.0)
		// With no MAX listener set, the bridge keeps no ad and sets no listener on it, as the next
		// assertion checks.
		bridge.onAdLoadSuccess(request, bigo)
		idle()
		assertNull(bridge.getCurrentAd() ?: bigo.listener)
		bridge.setListener(max())
		// Nothing is recorded until the looper runs, so the bridge delivers the load on a later
		// main-thread turn.
		bridge.onAdLoadSuccess(request, bigo)
		assertTrue(events.isEmpty())
		idle()
		val view = handed as View
		attach(view)
		view.performClick()
		bridge.onAdLoadSuccess(inlineRequest, vungle)
		// An ad that gives no view ends as LoadFailed with INTERNAL_ERROR and mediated code 0.
		bridge.onAdLoadSuccess(request, unloaded)
		idle()
		// Bigo's 300x60 request still reports 320x50, while the inline Vungle view reports its
		// requested 360x70 with its creative id.
		assertEquals(listOf("Loaded:320x50", "Displayed", "Clicked", "Loaded:360x70:creative-inline",
			"LoadFailed:${E.INTERNAL_ERROR.code}/0"), events)
		assertNull(unloaded.listener) // destroyed
	}

	@Test
	fun rewardedBridgeRewardsBeforeHiddenAndReportsFailures() {
		val (request, bigo) = load<BigoRewardedAd>(REWARDED, "bigo") { BigoRewardedAdapter(it) }
		val (_, inter) = load<VungleFullscreenAd>(REWARDED, "in") { VungleFullscreenAd(it) }
		val bridge = RewardedBridge(0.0).apply { setListener(max()) }
		bridge.onAdLoadSuccess(request, bigo)
		// The missing activity is reported as AD_DISPLAY_FAILED with 13 as the mediated code.
		bigo.showScreen(bridge) // no activity anywhere (the default service tracks none)
		bridge.show(activity()) // the activity given to show is used
		idle()
		bridge.onAdLoadSuccess(request, inter) // a new load: no reward
		bridge.show(activity())
		idle()
		// Expiry of the current ad reaches MAX as a load failure with AD_EXPIRED.
		bridge.onAdExpired(inter)
		// Only the Bigo show records Rewarded, and it comes before Hidden; the first show attempt
		// fails, so it records no Displayed.
		assertEquals(listOf("Loaded", "$showFail/13", "Displayed", "Rewarded",
			"Hidden", "Loaded:creative-in", "Displayed:creative-in", "Hidden", "LoadFailed:${E.AD_EXPIRED.code}/0"), events)
	}

	@Test
	fun appOpenBridgeReportsLoadShowAndHidden() {
		val (request, ad) = load<VungleFullscreenAd>(APP_OPEN, "ao") { VungleFullscreenAd(it) }
		val bridge = AppOpenBridge(0.0).apply { setListener(max()) }
		// Showing before any load fails at once, with mediated code 0.
		bridge.show(activity())
		bridge.onAdLoadSuccess(request, ad)
		bridge.show(activity())
		idle()
		assertEquals(listOf("$showFail/0", "Loaded:creative-ao", "Displayed:creative-ao", "Hidden"), events)
	}

	@Test
	fun nativeBridgeBuildsTheMaxNativeAdAfterTheDelayAndForwardsEvents() {
		val (request, content) = load<VungleNativeAdContent>(NATIVE, "nat") { VungleNativeAdLoader(it) }
		content.apply {
			headline = "T"; body = "B"; advertiser = "A"; callToAction = "Go"; starRating = 4.5
			icon = ColorDrawable(); iconUri = Uri.EMPTY
		}
		// Each call makes a fresh bridge whose MAX native ad is delivered after a delay.
		fun bridge() = AppLovinNativeAdAdapter(0.0).apply { setNativeListener(max()); onAdLoadSuccess(request, content) }
		bridge()
		// After 9 ms nothing has arrived and one more millisecond delivers the ad, so the delay is
		// 10 ms.
		idle(9)
		assertTrue(events.isEmpty())
		idle(1)
		val ad = handed as MaxNativeAd
		assertEquals(listOf("T", "B", "A", "Go", 4.5), listOf(ad.title, ad.body, ad.advertiser, ad.callToAction, ad.starRating))
		// The icon drawable is passed through as the same object.
		assertSame(content.icon, ad.icon!!.drawable)
		ad.prepareForInteraction(emptyList(), FrameLayout(app)) // the media view is clickable
		attach(ad.mediaView!!)
		ad.mediaView!!.performClick()
		bridge().reset() // before the delay: delivers nothing
		// Runs past the second bridge's delay; no second Loaded appears, so reset cancelled that
		// delivery.
		idle(10)
		assertEquals(listOf("Loaded:creative-nat", "Displayed:creative-nat", "Clicked"), events)
	}

	@Test
	fun errorMapsBothWays() {
		// Builds a MAX error with code, message, mediated code 0 and the given mediated message,
		// then maps it to an AdError.
		fun map(code: Int, message: String = "MAX", mediated: String = "") = MaxAdapterError(code, message, 0, mediated).toAdError()
		val mapped = listOf(map(-1, "Disabled ad format"), map(-1000), map(-1001), map(-23), map(-24), map(-5001), map(-5602), map(-5603),
			map(204), map(-5214), map(-1, "x", "net"), map(-7, "x"), map(-5001, "bad", "net"))
		// For example -1000 maps to 9 and 204 to 3, and -1 maps to 10 with the message Disabled ad
		// format; the last three cases map to 0 and keep the messages checked next.
		assertEquals(listOf(10, 9, 8, 12, 2, 3, 1, 10, 3, 6, 0, 0, 0), mapped.map { it.code })
		assertEquals(listOf("net", "x", "bad"), mapped.takeLast(3).map { it.message })
		assertEquals(listOf(E.NO_CONNECTION, E.TIMEOUT, E.NO_FILL, E.AD_EXPIRED, E.INVALID_CONFIGURATION, E.INTERNAL_ERROR).map { it.code },
			listOf(9, 8, 3, 1, 10, 13).map { AdError(it).toMaxAdapterError().code })
		assertEquals(13, AdError(13).toMaxAdapterError().mediatedNetworkErrorCode)
	}

	@Test
	fun networkCodeComesFromTheAdapterElseTheLoadedWaterfallResponseElseAppLovin() {
		// Every waterfall starts with this failed entry, and the expected codes follow the loaded
		// entries after it.
		val failed = MaxNetworkResponseInfo(FAILED_TO_LOAD, MaxMediatedNetworkInfo("x.InMobiMediationAdapter"))
		fun code(vararg loaded: String, adapter: Any? = null) = MaxAd("n", MaxAdWaterfallInfo(listOf(failed) + loaded.map {
			MaxNetworkResponseInfo(AD_LOADED, MaxMediatedNetworkInfo("com.x.${it}MediationAdapter")) }), adapter).networkCode
		// The adapter, matched by its class name, wins over a loaded entry and gives 1; a loaded
		// Acme entry gives 32, and no loaded entry gives 5.
		assertEquals(listOf(1, 0, 32, 5), listOf(code("Google", adapter = VungleMediationAdapter()), code("Google"), code("Acme"), code()))
	}

	@Test
	fun extraKeysSplitTheFormatParameterOnSemicolons() {
		val request = AdUnitRequest(app, REWARDED, "unit")
		// The key is the format field, reward for REWARDED, followed by _extra_keys_true.
		request.setParameter("reward_extra_keys_true", "a;b")
		assertEquals(listOf("a", "b"), request.parseExtraKeysTrue())
		// The false key was never set, so the result is null rather than an empty list.
		assertNull(request.parseExtraKeysFalse())
	}

	@Test
	fun mediationSettingsGoToTheSdkWithFallbackOnesOnlyBeforeSetUp() {
		val sdk = AppLovinSdk.getInstance(app)
		// Applies the settings once with the SDK set up and once without, then reads four settings
		// back.
		val values = listOf(true, false).map { setUp ->
			AppLovinSdkHolder.instance.apply { this.sdk = sdk; isSetUp = setUp }
			AppLovinSettingsApplier.applyMediationSettings()
			listOf("mra_af", "mra", "teouauiidb", "saf").map { sdk.settings[t3.a(it)!!] }
		}
		// Only the fourth setting differs: null after setup and empty before it, so that fallback
		// is applied only before setup.
		assertEquals(listOf(listOf("", -1, false, null), listOf("", -1, false, "")), values)
	}

	@Test
	fun appLovinBannerRendersTheLoadedAdAndReportsEvents() {
		// A 300x250 request gives the MREC size checked below.
		val (request, ad) = load<AppLovinBannerAd>(BANNER, "zone", AdSize(300, 250)) { AppLovinBannerAd().loadAdUI(it) }
		val listener = RecordingListener().also { ad.setListener(it) }
		val view = ad.createView(request, listener) as AppLovinAdView
		assertEquals("MREC", "${view.size}")
		attach(view)
		view.performClick()
		ad.adOpenedFullscreen(view.ad!!, view) // the view holds the loaded ad
		ad.adClosedFullscreen(view.ad!!, view)
		// Attaching, clicking, then opening and closing fullscreen give impression, clicked,
		// showed and dismissed in that order.
		assertEquals(listOf("impression", "clicked", "showed", "dismissed"), listener.events)
		// A second destroy must not fail, and the view's ad ends up cleared.
		ad.destroy()
		ad.destroy()
		assertNull(view.ad)
	}
}
