/*
 * Models which bottom sheet to show as a closed set of two variants, so a `when` over it can cover
 * every case.
 */
package com.daldevio.auth.common

import com.daldevio.base.analytics.ScreenEvents.AnalyticsInfoSheetType

import com.daldevio.designsystem.utility.ButtonDetails

sealed interface InfoBottomSheetType {
    /**
     * The secondary button is nullable, so this sheet may show only one button.
     */
    data class InfoSheet(
        val title: String,
        val body: String,
        val primaryButtonDetails: ButtonDetails,
        val secondaryButtonDetails: ButtonDetails?,
        val analyticsSheetType: AnalyticsInfoSheetType = AnalyticsInfoSheetType.UNKNOWN,
    ) : InfoBottomSheetType

    data class ContactSupportSheet(
        val onCloseClick: () -> Unit,
    ) : InfoBottomSheetType
}
