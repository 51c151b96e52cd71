/*
 * Helpers shared by the Bigo adapters. One builds the extension string sent with each load
 * request. The other converts Bigo error codes into mediation errors.
 */
package com.velvovik.adapters.bigo

import com.velvovik.mediation.core.MediationAdUnitRequest
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.android.CAS
import org.json.JSONStringer

fun MediationAdUnitRequest.getMediationExt(): String {
	// A "mediation_ext" request parameter overrides the built JSON, passed through its toString.
	val paramExt = getParameter("mediation_ext")
	if (paramExt != null) {
		return paramExt.toString()
	}

	// The JSON is built on first use and cached in the file-level variable, so later requests
	// reuse the same string.
	if (cachedExt.isEmpty()) {
		val extJson = JSONStringer()
		extJson.`object`().apply {
			key("mediationName").value("cas")
			key("mediationVersion").value(CAS.getSDKVersion())
			key("adapterVersion").value("5.8.0.0")
		}.endObject()

		cachedExt = extJson.toString()
	}

	return cachedExt
}

private var cachedExt: String = ""

// Maps Bigo error codes to CAS errors
fun sg.bigo.ads.api.AdError.toCASError(): AdError {
	// Examples: 1004 gives NO_FILL, and 1013 gives code 10 keeping Bigo's message. An unlisted
	// code such as 9999 gives code 0 with "(Bigo code 9999)" appended to the message.
	when (code) {
		1003, 1011, 1025 -> {
			return AdError.NO_CONNECTION
		}
		1017 -> {
			return AdError.REACHED_CAP
		}
		1004 -> {
			return AdError.NO_FILL
		}
		2000 -> {
			return AdError.EXPIRED
		}
		1001, 1002, 1007, 1013, 1014, 1015, 1016, 1018, 1019, 1100 -> {
			return AdError(10, message)
		}
	}
	return AdError(0, "$message (Bigo code $code)")
}
