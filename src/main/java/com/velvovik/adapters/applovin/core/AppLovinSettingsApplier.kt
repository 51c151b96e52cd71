/*
 * Writes fixed values for internal AppLovin SDK settings, looked up by string key, into the SDK
 * from AppLovinSdkHolder. Both entry points return silently when no SDK instance exists.
 * applyMediationSettings writes five keys, and when the holder is not set up it also writes the
 * two fallback keys. Each write is isolated: a missing key or any thrown error is logged and the
 * next key is still applied.
 */
package com.velvovik.adapters.applovin.core

import android.util.Log
import com.applovin.impl.t3
import com.applovin.impl.z4
import com.applovin.sdk.AppLovinSdk
import com.velvovik.adapters.applovin.AdNetworkResolver

object AppLovinSettingsApplier {

	fun applyFallbackSettings() {
		val sdk = AppLovinSdkHolder.instance.sdk ?: return // Nothing to initialize
		applySetting("saf", "", sdk)
		applySetting("saui", "", sdk)
	}

	fun applyMediationSettings() {
		val holder = AppLovinSdkHolder.instance
		val sdk = holder.sdk ?: return // Nothing to initialize
		applySetting("mra_af", "", sdk)
		applySetting("mra", -1, sdk)
		applySetting("teouauiidb", false, sdk)
		applySetting("susaode", false, sdk)
		applySetting("auto_init_mediation_debugger", false, sdk)

		if (!holder.isSetUp)
			applyFallbackSettings()
	}

	@Suppress("UNCHECKED_CAST")
	private fun applySetting(key: String, value: Any?, sdk: AppLovinSdk) {
		try {
			val internalProperty = findProperty(key) ?: return

			val settings = AdNetworkResolver.settingsOf(sdk)
			settings.a(internalProperty as z4<Any?>, value)
		} catch (e: Throwable) {
			Log.w("CAS.AI_C", "Internal settings failed", e)
		}
	}

	fun findProperty(key: String): z4<*>? {
		// Forces the properties class to be loaded and initialized before the lookup
		Class.forName(t3::class.java.name)

		val property = t3.a(key)
		// A null result is logged here and returned, which makes applySetting skip that key.
		if (property == null) {
			Log.w("CAS.AI_C", "Internal property '$key' not found")
		}
		return property
	}
}
