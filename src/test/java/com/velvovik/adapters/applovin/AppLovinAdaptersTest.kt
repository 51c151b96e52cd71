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
import com.applovin.mediation.adapter.MaxAdapterError
import com.applovin.mediation.adapter.MaxAdapterError.Companion as E
import com.applovin.mediation.adapter.listeners.*
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.applovin.sdk.*
import com.cleversolutions.ads.AdError
import com.velvovik.adapters.applovin.core.*
import com.velvovik.adapters.applovin.demand.AppLovinBannerAd
import com.velvovik.adapters.bigo.*
import com.velvovik.adapters.vungle.*
import com.velvovik.internal.content.AdUnitRequest
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.AdFormat.*
import com.velvovik.sdk.AdSize
import com.velvovik.testing.*
import com.vungle.ads.*
import com.vungle.ads.internal.ui.view.MediaView
import java.lang.reflect.Proxy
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
	private val savedContextService = MediationAdFactory.contextService
	private val showFail = "DisplayFailed:${E.AD_DISPLAY_FAILED.code}"
	private val expired = "LoadFailed:${E.AD_EXPIRED.code}/0"

	/** MAX's adapter listeners: each call is recorded as "Event:what it carried". */
	private val events = mutableListOf<String>()
	private var handed: Any? = null // the banner view or native ad given to MAX
	private val max = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MaxAdViewAdapterListener::class.java,
		MaxRewardedAdapterListener::class.java, MaxAppOpenAdapterListener::class.java, MaxNativeAdAdapterListener::class.java)
	) { _, method, args ->
		events += (listOf(method.name.replace(Regex("on(AdViewAd|RewardedAd|AppOpenAd|NativeAd|User)"), "")) + args.orEmpty().map {
			when (it) {
				is Bundle -> listOfNotNull(it.getInt("ad_width").takeIf { w -> w > 0 }?.let { w -> "${w}x${it.getInt("ad_height")}" }, it.getString("creative_id")).joinToString(":")
				is MaxAdapterError -> "${it.code}/${it.mediatedNetworkErrorCode}"
				is MaxReward -> "${it.label}x${it.amount}"
				else -> { handed = it ?: handed; "" }
			}
		}.filter { it.isNotEmpty() }).joinToString(":")
		null
	}

	@After
	fun restore() {
		MediationAdFactory.contextService = savedContextService
		AppLovinSdkHolder.reward.apply { label = ""; amount = 0 }
		AppLovinSdkHolder.instance.apply { sdk = null; isSetUp = false }
		VungleAds.inlinePlacements -= "inline"
	}

	private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
	private fun activity() = Robolectric.buildActivity(Activity::class.java).setup().get()
	private fun attach(view: View) = activity().setContentView(view).also { idle() }

	/** Loads an ad with the network's own adapter on its stand-in. */
	@Suppress("UNCHECKED_CAST")
	private fun <T : MediationAd> load(format: AdFormat, id: String, size: AdSize = AdSize(320, 50), start: (AdUnitRequest) -> Unit): Pair<AdUnitRequest, T> {
		val callback = RecordingCallback()
		val request = AdUnitRequest(app, format, id, size).apply { addLoadCallback(callback) }
		start(request)
		idle()
		return request to callback.ads.single() as T
	}

	@Test
	fun bannerBridgeHandsTheViewSizedInDpAndForwardsEvents() {
		// Bigo gives a 320x50 dp (640x100 px) banner; an inline Vungle view is MATCH_PARENT.
		val (request, bigo) = load<BigoBannerAd>(BANNER, "bigo", AdSize(300, 60)) { BigoBannerAdapter(it) }
		VungleAds.inlinePlacements += "inline"
		val (inlineRequest, vungle) = load<VungleBannerAd>(BANNER, "inline", AdSize(360, 70, true)) { VungleBannerAd().loadAdUI(it) }
		val (_, rewarded) = load<BigoRewardedAd>(REWARDED, "bigo") { BigoRewardedAdapter(it) }
		val bridge = BannerBridge(BANNER, 0.0)
		bridge.onAdLoadSuccess(request, bigo)
		idle()
		assertNull(bridge.getCurrentAd() ?: bigo.listener)

		bridge.setListener(max as MaxAdViewAdapterListener)
		bridge.onAdLoadSuccess(request, bigo)
		assertEquals(emptyList<String>(), events)
		idle()
		val view = handed as View
		attach(view)
		view.performClick()
		bridge.onAdLoadSuccess(inlineRequest, vungle)
		bridge.onAdLoadSuccess(request, rewarded) // makes no banner view
		idle()
		assertEquals(listOf("Loaded:320x50", "Displayed", "Clicked", "Loaded:360x70:creative-inline",
			"LoadFailed:${E.INTERNAL_ERROR.code}/0"), events)
		assertNull(rewarded.listener) // destroyed
	}

	@Test
	fun rewardedBridgeRewardsBeforeHiddenAndReportsFailures() {
		MediationAdFactory.contextService = FixedContextService(null)
		AppLovinSdkHolder.reward.apply { label = "coins"; amount = 5 }
		val (_, banner) = load<BigoBannerAd>(BANNER, "bigo") { BigoBannerAdapter(it) }
		val (request, bigo) = load<BigoRewardedAd>(REWARDED, "bigo") { BigoRewardedAdapter(it) }
		val (_, inter) = load<VungleFullscreenAd>(REWARDED, "in") { VungleFullscreenAd(it) }
		val bridge = RewardedBridge(0.0).apply { setListener(max as MaxRewardedAdapterListener) }
		bridge.show(activity())
		bridge.onAdLoadSuccess(request, banner)
		bridge.show(activity())
		bridge.onAdLoadSuccess(request, bigo)
		bigo.showScreen(bridge) // no activity anywhere
		bridge.show(activity()) // the activity given to show is used
		idle()
		bridge.onAdLoadSuccess(request, inter) // a new load: no reward
		bridge.show(activity())
		idle()
		inter.listener!!.onAdExpired(inter)
		assertEquals(listOf("$showFail/0", "Loaded", "$showFail/0", "Loaded", "$showFail/13", "Displayed", "Rewarded:coinsx5",
			"Hidden", "Loaded:creative-in", "Displayed:creative-in", "Hidden", expired), events)
	}

	@Test
	fun appOpenBridgeReportsLoadShowHiddenAndFailures() {
		val (request, ad) = load<VungleFullscreenAd>(APP_OPEN, "ao") { VungleFullscreenAd(it) }
		val bridge = AppOpenBridge(0.0).apply { setListener(max as MaxAppOpenAdapterListener) }
		bridge.show(activity())
		bridge.onAdLoadSuccess(request, ad)
		bridge.show(activity())
		idle()
		ad.listener!!.onAdExpired(ad)
		assertEquals(listOf("$showFail/0", "Loaded:creative-ao", "Displayed:creative-ao", "Hidden", expired), events)
	}

	@Test
	fun nativeBridgeBuildsTheMaxNativeAdAfterTheDelayAndForwardsEvents() {
		val (request, content) = load<VungleNativeAdContent>(NATIVE, "nat") { VungleNativeAdLoader(it) }
		val icon = ColorDrawable()
		val image = Uri.parse("x:image")
		content.apply {
			headline = "T"; body = "B"; advertiser = "A"; callToAction = "Go"; starRating = 4.5
			this.icon = icon; iconUri = Uri.parse("x:icon"); mediaImageUri = image
		}
		fun bridge() = AppLovinNativeAdAdapter(0.0).apply { setNativeListener(max as MaxNativeAdAdapterListener); onAdLoadSuccess(request, content) }
		bridge()
		idle(9)
		assertEquals(emptyList<String>(), events)
		idle(1)
		val ad = handed as MaxNativeAd
		assertEquals(listOf("T", "B", "A", "Go", 4.5), listOf(ad.title, ad.body, ad.advertiser, ad.callToAction, ad.starRating))
		assertTrue(ad.mediaView is MediaView && ad.optionsView is FrameLayout)
		assertSame(icon, ad.icon!!.drawable)
		assertEquals(image, ad.mainImage!!.uri)
		val button = Button(app)
		val container = FrameLayout(app).apply { addView(ad.mediaView); addView(button) }
		assertTrue(ad.prepareForInteraction(listOf(button), container))
		attach(container)
		button.performClick()
		bridge().reset() // before the delay: delivers nothing
		idle(10)
		assertEquals(listOf("Loaded:creative-nat", "Displayed:creative-nat", "Clicked"), events)
	}

	@Test
	fun errorMapsBothWays() {
		fun map(code: Int, message: String = "MAX", mediated: String = "") = MaxAdapterError(code, message, 0, mediated).toAdError()
		val notReady = AdError.NOT_READY.code
		assertEquals(listOf(10, 0, 9, 9, 8, 12, notReady, notReady, notReady, 3, 0, 1, 10, 3, AdError.REACHED_CAP.code, 0),
			listOf(map(-1, "Disabled ad format"), map(-1, "x"), map(-1000), map(-1009), map(-1001), map(-23), map(-24), map(-5205),
				map(-5213), map(-5001), map(-5001, "x"), map(-5602), map(-5603), map(204), map(-5214), map(-7)).map { it.code })
		assertEquals(listOf("net", "x", "bad", "net"),
			listOf(map(-1, "x", "net"), map(-1, "x"), map(-5001, "bad", "net"), map(-7, "x", "net")).map { it.message })

		assertEquals(listOf(E.NO_CONNECTION, E.TIMEOUT, E.NO_FILL, E.AD_EXPIRED), listOf(9, 8, 3, 1).map { AdError(it).toMaxAdapterError() })
		assertEquals(listOf("${E.INVALID_CONFIGURATION.code}/10:a", "${E.INTERNAL_ERROR.code}/13:a"),
			listOf(10, 13).map { AdError(it, "a").toMaxAdapterError().run { "$code/$mediatedNetworkErrorCode:$mediatedNetworkErrorMessage" } })
	}

	@Test
	fun networkCodeComesFromTheAdapterElseTheLoadedWaterfallResponseElseAppLovin() {
		fun code(loaded: String, adapter: Any? = null) = MaxAd("n", MaxAdWaterfallInfo(listOf(
			MaxNetworkResponseInfo(FAILED_TO_LOAD, MaxMediatedNetworkInfo("x.VungleMediationAdapter")),
			MaxNetworkResponseInfo(AD_LOADED, MaxMediatedNetworkInfo("com.x.${loaded}MediationAdapter")))), adapter).networkCode
		val noneLoaded = MaxAd("n", MaxAdWaterfallInfo(listOf(
			MaxNetworkResponseInfo(FAILED_TO_LOAD, MaxMediatedNetworkInfo("x.GoogleMediationAdapter"))))).networkCode
		assertEquals(listOf(1, 0, 10, 32, 5, 5),
			listOf(code("Google", VungleMediationAdapter()), code("Google"), code("InMobi"), code("Acme"), MaxAd("n").networkCode, noneLoaded))
	}

	@Test
	fun extraKeysSplitTheFormatParameterOnSemicolons() {
		val request = AdUnitRequest(app, REWARDED, "unit")
		request.setParameter("reward_extra_keys_true", "a;b")
		assertEquals(listOf("a", "b"), request.parseExtraKeysTrue())
		assertNull(request.parseExtraKeysFalse())
	}

	@Test
	fun mediationSettingsGoToTheSdkWithFallbackOnesOnlyBeforeSetUp() {
		AppLovinSettingsApplier.applyMediationSettings() // no SDK: nothing to do
		val sdk = AppLovinSdk.getInstance(app)
		AppLovinSdkHolder.instance.apply { this.sdk = sdk; isSetUp = true }
		@Suppress("UNCHECKED_CAST")
		fun values() = listOf("mra_af", "mra", "teouauiidb", "susaode", "auto_init_mediation_debugger", "saf", "saui")
			.map { sdk.settings[t3.a(it) as z4<Any?>] }
		AppLovinSettingsApplier.applyMediationSettings()
		assertEquals(listOf("", -1, false, false, false, null, null), values())
		AppLovinSdkHolder.instance.isSetUp = false
		AppLovinSettingsApplier.applyMediationSettings()
		assertEquals(listOf("", -1, false, false, false, "", ""), values())
		assertNull(AppLovinSettingsApplier.findProperty("nope"))
	}

	@Test
	fun appLovinBannerLoadsOnceRendersEachSizeAndReportsEvents() {
		val (request, ad) = load<AppLovinBannerAd>(BANNER, "zone") { AppLovinBannerAd().loadAdUI(it) }
		val late = RecordingCallback().also { request.addLoadCallback(it) }
		ad.adReceived(AppLovinAd("zone"))
		val listener = RecordingListener().also { ad.setListener(it) }
		val views = listOf(AdSize(320, 50), AdSize(728, 90), AdSize(300, 250))
			.map { ad.createView(AdUnitRequest(app, BANNER, "zone", it), listener) as AppLovinAdView }
		assertEquals(listOf("BANNER:zone", "LEADER:zone", "MREC:zone"), views.map { "${it.size}:${it.ad?.zoneId}" })
		val view = views[2]
		attach(view)
		view.performClick()
		ad.adOpenedFullscreen(view.ad!!, view)
		ad.adClosedFullscreen(view.ad!!, view)
		assertEquals(listOf("impression", "clicked", "showed", "dismissed"), listener.events + late.events)
		ad.destroy()
		ad.destroy()
		assertNull(view.ad)
	}
}
