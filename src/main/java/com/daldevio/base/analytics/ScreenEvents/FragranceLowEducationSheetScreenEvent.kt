/*
 * Reports the low-fragrance education sheet under the caller's flow. The diffuser type is recorded
 * as diffuser_type using its serializedName.
 */
package com.daldevio.base.analytics.ScreenEvents

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserAnalyticsType

/**
 * The sheet name has no "Screen" suffix. The custom property map always holds exactly one entry.
 */
class FragranceLowEducationSheetScreenEvent(
    diffuserType: DiffuserAnalyticsType,
    flow: AnalyticsAppFlow
) : DefaultScreenViewedEvent(
    screenName = "Fragrance Low Education Sheet",
    flow = flow,
    customProperties = mapOf(
        "diffuser_type" to diffuserType.serializedName
    )
)
