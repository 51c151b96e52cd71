/*
 * Global switches: the context service, an ActivityContextService by default, and the dev-log
 * flag.
 */
package com.velvovik.mediation.api

import com.velvovik.mediation.ActivityContextService
import com.velvovik.mediation.ContextService

object MediationAdFactory {
    @JvmStatic
    var contextService: ContextService = ActivityContextService()

    @JvmStatic
    var isDevLogsEnabled = false
}
