/*
 * A fullscreen ad shows itself, reporting to the given listener.
 */
package com.velvovik.mediation.core

import com.velvovik.mediation.api.MediationAdListener

interface MediationScreenAd : MediationAd {
    fun showScreen(listener: MediationAdListener)
}
