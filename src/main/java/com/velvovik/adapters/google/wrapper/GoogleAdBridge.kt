/*
 * Adapts a mediation ad to Google's banner, interstitial, rewarded and app-open mediation
 * interfaces, and listens to that ad's events itself. Events from the wrapped ad arrive through
 * the MediationAdListener methods and are passed on to the Google `callback` inside
 * CASHandler.main, while expiry and show failures also go to the optional weak `listenerRef`.
 * `showAd` stores the activity, registers the bridge as the ad's listener and then calls
 * showScreen. `requireUIContext` resolves the activity the ad needs. `callback` must be set before
 * events arrive for Google to see them, and `setView` must run before `getView`.
 */
package com.velvovik.adapters.google.wrapper

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.View
import com.velvovik.mediation.ContextService
import com.velvovik.mediation.api.MediationAdFactory
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAd
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.debug
import com.velvovik.mediation.isDebugLogEnabled
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAppOpenAd
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import java.lang.ref.WeakReference

class GoogleAdBridge(
    override val format: AdFormat,
    val ad: MediationAd
) : MediationAdListener, MediationBannerAd, MediationInterstitialAd, MediationRewardedAd,
    MediationAppOpenAd {

    /**
     * Held weakly, so the bridge does not keep the outer listener alive; only expiry and
     * show-failure events are relayed to it.
     */
    var listenerRef: WeakReference<MediationAdListener>? = null
    /**
     * While this is null, click, impression, open, close and reward events are dropped.
     */
    var callback: MediationAdCallback? = null
    private var view: View? = null
    /**
     * Captured in showAd; requireUIContext prefers it to the context service's activity.
     */
    private var activity: Activity? = null

    override val logTag: String
        get() = format.label + " > Bridge"

    override val contextService: ContextService
        get() = MediationAdFactory.contextService

    /**
     * Throws NullPointerException unless setView has stored a non-null view first.
     */
    override fun getView(): View {
        return view!!
    }

    override fun onAdClicked(ad: MediationAd) {
        CASHandler.main {
            callback?.reportAdClicked()
        }
    }

    override fun onAdDismissed(ad: MediationAd) {
        CASHandler.main {
            callback?.onAdClosed()
        }
    }

    override fun onAdExpired(ad: MediationAd) {
        listenerRef?.get()?.onAdExpired(ad)
    }

    override fun onAdFailedToShow(ad: MediationAd, error: AdError) {
        // Converted once, so every full-screen callback type below receives the same Google error
        // carrying the original code and message.
        val googleAdError = com.google.android.gms.ads.AdError(error.code, error.message, "com.velvovik")
        listenerRef?.get()?.onAdFailedToShow(ad, error)
        // Banner bridges skip this block, because only the three full-screen formats report show
        // failures to Google.
        if (format == AdFormat.REWARDED || format == AdFormat.APP_OPEN
            || format == AdFormat.INTERSTITIAL
        ) {
            callback?.let { callback ->
                CASHandler.main {
                    // MediationAdCallback has no failure method, so the callback is narrowed to
                    // each full-screen subtype; a callback of none of these types gets nothing.
                    if (callback is MediationAppOpenAdCallback) {
                        callback.onAdFailedToShow(googleAdError)
                    } else if (callback is MediationInterstitialAdCallback) {
                        callback.onAdFailedToShow(googleAdError)
                    } else if (callback is MediationRewardedAdCallback) {
                        callback.onAdFailedToShow(googleAdError)
                    }
                }
            }
        }
    }

    override fun onAdImpression(ad: MediationAd) {
        CASHandler.main {
            callback?.reportAdImpression()
        }
    }

    override fun onAdShowed(ad: MediationAd) {
        callback?.let { callback ->
            CASHandler.main {
                // Rewarded callbacks get onVideoStart just before onAdOpened; every other format
                // gets only onAdOpened.
                if (format == AdFormat.REWARDED && callback is MediationRewardedAdCallback) {
                    callback.onVideoStart()
                }
                callback.onAdOpened()
            }
        }
    }

    override fun onUserEarnedReward(ad: MediationAd) {
        if (format != AdFormat.REWARDED) return
        // The local copy lets the type check smart-cast and pins the callback that is current when
        // the event arrives.
        val callback = callback
        if (callback == null || callback !is MediationRewardedAdCallback) return
        CASHandler.main {
            callback.onVideoComplete()
            callback.onUserEarnedReward()
        }
    }

    /**
     * Resolution order is the activity from showAd, then contextService.activityOrNull; if both
     * are null it reports a show failure with code 13 and returns null.
     */
    override fun requireUIContext(ad: MediationAd): Activity? {
        val activity = activity
        if (activity == null) {
            val topActivity = contextService.activityOrNull
            if (topActivity != null) {
                return topActivity
            }
        } else {
            return activity
        }
        onAdFailedToShow(ad, AdError(13))
        return null
    }

    /**
     * A non-screen ad fails at once with NOT_READY; a context that is not an Activity leaves
     * `activity` null, so requireUIContext falls back.
     */
    override fun showAd(context: Context) {
        val screenAd = ad as? MediationScreenAd
        if (screenAd == null) {
            onAdFailedToShow(ad, AdError.NOT_READY)
            return
        }
        activity = context as? Activity
        try {
            // The listener is registered before showScreen so that events raised during showing
            // reach the bridge.
            screenAd.setListener(this)
            screenAd.showScreen(this)
        } catch (e: Throwable) {
            if (isDebugLogEnabled(Log.ERROR)) {
                debug(screenAd.sourceName + ": Show screen failed " + Log.getStackTraceString(e), Log.ERROR)
            }
            onAdFailedToShow(ad, AdError(0, e.message))
        }
    }

    fun setView(view: View?) {
        this.view = view
    }

    fun destroy() {
        ad.destroy()
    }
}
