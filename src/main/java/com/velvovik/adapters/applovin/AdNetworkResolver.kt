package com.velvovik.adapters.applovin

import com.applovin.impl.InternalSettings
import com.applovin.mediation.MaxAd
import com.applovin.sdk.AppLovinSdk

/**
 * Reaches what the MAX API does not hand out itself: the adapter that loaded an ad and the SDK's
 * internal settings store.
 */
internal object AdNetworkResolver {

    /**
     * The mediation adapter object that loaded the ad, or null when the ad does not carry it.
     */
    fun resolveAdapter(ad: MaxAd): Any? = ad.adapter

    /**
     * The adapter's full class name, such as "com.x.GoogleMediationAdapter".
     */
    fun adapterClassName(adapter: Any): String = adapter.javaClass.name

    /**
     * Returns the store of the instance passed in. Pass the one held by AppLovinSdkHolder so the
     * settings reach the SDK MAX runs on.
     */
    fun settingsOf(sdk: AppLovinSdk): InternalSettings = sdk.settings
}
