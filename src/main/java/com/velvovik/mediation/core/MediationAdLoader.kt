package com.velvovik.mediation.core

/**
 * Loads an ad for a request and reports it through the request.
 */
interface MediationAdLoader

interface MediationAdLoaderUI : MediationAdLoader {
    /**
     * The request is given here rather than at construction, so the loader can exist before its
     * request.
     */
    fun loadAdUI(request: MediationAdUnitRequest)
}
