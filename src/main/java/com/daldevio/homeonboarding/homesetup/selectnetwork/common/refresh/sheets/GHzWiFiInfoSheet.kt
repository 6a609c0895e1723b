/*
 * Wraps the default GHz Wi-Fi info content in a drag-indicator bottom sheet and logs a home-setup
 * analytics screen event built from WifiGhzFrequencyInfoScreenEvent.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh.sheets

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.base.analytics.ScreenEvents.Onboarding.WifiGhzFrequencyInfoScreenEvent
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.theme.PuraTheme
import unnamed.GHzWiFiInfoSheetContent
import unnamed.HomeSetupAnalyticsScreenLog
import unnamed.getHomeSetupScreenEvent

@Composable
fun GHzWiFiInfoSheet() {
    HomeSetupAnalyticsScreenLog(getHomeSetupScreenEvent(::WifiGhzFrequencyInfoScreenEvent))
    BottomSheetWithDragIndicator(content = GHzWiFiInfoSheetContent.Default)
}

@Preview(showBackground = true)
@Composable
fun GHzWiFiInfoSheetPreview() {
    PuraTheme {
        // The preview draws only the content inside the theme, so neither the bottom sheet nor the
        // analytics logging runs here.
        GHzWiFiInfoSheetContent.previewContent()
    }
}
