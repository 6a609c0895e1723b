/*
 * Shows one swipeable detected-diffuser page for each scanned diffuser, with a page indicator
 * below when there is more than one. The pager state drives both what is shown and the screen
 * analytics: each time the current page changes, a detected-screen event is logged for that page's
 * diffuser model. Each page builds its own screen event and hands it to the add and help tap
 * handlers. Those taps are therefore logged against the page they came from before the caller's
 * callbacks run.
 */
package com.daldevio.autodetect.diffuserdetected

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.daldevio.autodetect.LocalAnalyticsFlow
import com.daldevio.autodetect.entity.ScannedBleDiffuserEntity
import com.daldevio.autodetect.utils.getDiffuserSetupHelpCenterUrl
import com.daldevio.base.analytics.AddDiffuserTapped
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.INeedHelpTapped
import com.daldevio.base.analytics.ScreenEvents.AutoPair
import com.daldevio.base.analytics.ScreenEvents.ScreenEvent
import com.daldevio.designsystem.components.HorizontalPagerIndicator
import com.daldevio.designsystem.theme.PuraTheme
import unnamed.DiffuserAnalyticsMapper
import unnamed.DiffuserDetectedSheetContent
import unnamed.getDiffuserDetectedSheetData

/**
 * An empty diffusers list gives a pager with zero pages, and no screen event is logged.
 */
@Composable
internal fun MultipleDiffusersDetectedSheet(
    onAddDiffuserClick: (ScannedBleDiffuserEntity) -> Unit,
    diffusers: List<ScannedBleDiffuserEntity>,
    initialIndex: Int = 0,
    logEvent: (AnalyticsEvent) -> Unit,
    logScreenEvent: (ScreenEvent) -> Unit,
    onNeedHelpClickAdditionalAction: () -> Unit,
) {
    // The count lambda reads diffusers.size each time it is called, so the pager follows a list
    // that changes size while keeping its remembered page.
    val pagerState = rememberPagerState(initialPage = initialIndex) { diffusers.size }

    // getOrNull is used because the list can be empty or shorter than the current page. For
    // example, an empty list gives null here.
    val currentDiffuser = diffusers.getOrNull(pagerState.currentPage)
    val analyticsFlow = LocalAnalyticsFlow.current
    // The pager starts at initialIndex, and jumps again whenever initialIndex changes.
    LaunchedEffect(initialIndex) { pagerState.scrollToPage(initialIndex) }
    // Log the detected screen each time the visible page changes
    LaunchedEffect(pagerState.currentPage) {
        // Nothing is logged when no diffuser exists at the current page.
        currentDiffuser?.diffuserModel?.let { model ->
            logScreenEvent(
                AutoPair.DiffuserDetectedScreenEvent(
                    DiffuserAnalyticsMapper.map(model),
                    analyticsFlow,
                )
            )
        }
    }
    Box(contentAlignment = Alignment.TopStart) {
        Column {
            // Pages are composed lazily, so each page's remembered values last only while that
            // page stays composed.
            HorizontalPager(state = pagerState) { page ->
                val diffuser = diffusers[page]
                // Keyed on the model, so the mapping is redone only when this page's diffuser
                // model changes.
                val setupVersion = remember(diffuser.diffuserModel) {
                    DiffuserAnalyticsMapper.map(diffuser.diffuserModel)
                }
                // One stable instance per page is shared by both tap handlers, so taps report the
                // same screen that this page logs.
                val screenEvent = remember(setupVersion, analyticsFlow) {
                    AutoPair.DiffuserDetectedScreenEvent(setupVersion, analyticsFlow)
                }
                DiffuserDetectedSheetContent(
                    model = diffuser.diffuserModel,
                    diffuserDetectedSheetData = getDiffuserDetectedSheetData(
                        diffuserModel = diffuser.diffuserModel,
                        diffuserName = diffuser.diffuserName,
                        onAddDiffuserClick = {
                            logEvent(AddDiffuserTapped(screenEvent))
                            onAddDiffuserClick(diffuser)
                        },
                        onNeedHelpTapped = { logEvent(INeedHelpTapped(screenEvent)) },
                        helpCenterUrl = getDiffuserSetupHelpCenterUrl(diffuser.diffuserModel),
                        onNeedHelpClickAdditionalAction = onNeedHelpClickAdditionalAction,
                    )
                )
            }
            // With a single diffuser, the indicator and both spacers are left out entirely.
            if (diffusers.size > 1) {
                Spacer(Modifier.height(PuraTheme.globalDimens.paddingXsmall))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // pageCount uses the same size as the pager's count lambda, so the indicator
                    // and the pager agree.
                    HorizontalPagerIndicator(
                        pagerState = pagerState,
                        pageCount = diffusers.size,
                        modifier = Modifier.padding(
                            bottom = PuraTheme.globalDimens.paddingNormal
                        )
                    )
                }
                Spacer(Modifier.height(PuraTheme.globalDimens.paddingXsmall))
            }
        }

    }
}
