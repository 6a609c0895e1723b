/*
 * Shows a full-screen, swipeable carousel chosen by the current diffuser model, with a row of page
 * dots and one button at the bottom. The button moves to the next page, and on the last page it
 * calls onSkipButtonClicked instead. One remembered Boolean, dialogVisible, controls the exit
 * dialog. The pager callback and the system back press set it to true. The dialog's two actions
 * clear it, and the second also calls onExitSetupConfirmed.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun DiffuserUpToDateCarouselCarScreen(
    onExitSetupConfirmed: () -> Unit,
    onSkipButtonClicked: () -> Unit
) {
    // Kept outside the Box so both the Box content and the BackHandler read and write the same
    // flag.
    val dialogVisible = remember { mutableStateOf(false) }

    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        val diffuserModel = LocalDiffuserInfo.current.diffuserModel
        val carouselInformation =
            DiffuserCarousel.DiffuserCarouselCarData(diffuserModel).getCarouselInformation()
        // remember has no key, so the count is the image count at the first composition and stays
        // fixed while this screen stays composed.
        val pageCountState = remember { mutableIntStateOf(carouselInformation.getCarouselImages().size) }
        // The pager gets the count through a lambda, so it reads the state holder rather than a
        // copied number.
        val state = rememberPagerState { getPageCount(pageCountState) }
        val pagerScope = rememberCoroutineScope()

        // With 4 images, pages 0 to 2 show the next label and page 3 shows the continue label.
        val nextText =
            if (state.currentPage != pageCountState.intValue - 1) {
                stringResource(R.string.global_stepper_next)
            } else {
                stringResource(R.string.global_continue)
            }

        DiffuserCarouselPager(state, carouselInformation) { showExitDialog(dialogVisible) }

        // carousel page indicator
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .padding(AppTheme.spacing.carouselIndicatorPadding),
            horizontalArrangement = Arrangement.Center
        ) {
            // Draws one dot per page: white for the current page and gray for the others.
            for (page in 0 until pageCountState.intValue) {
                val pageColor =
                    if (state.currentPage == page) Color.White else Color.Gray
                // The dot size is also the end padding. Padding is applied before background, so
                // the gap between dots stays uncolored and equals one dot's width.
                val dotSize = dimensionResource(R.dimen.car_carousel_indicator_size)
                Box(
                    modifier = Modifier
                        .padding(end = dotSize)
                        .background(color = pageColor, shape = CircleShape)
                        .size(dotSize)
                )
            }
        }

        // Sits at the bottom center over the pager, filled with half-transparent white.
        FilledButton(
            modifier =
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = AppTheme.spacing.carouselButtonBottomPadding),
            colors = FilledButtonDefaults.colors(colorResource(R.color.white).copy(alpha = 0.5f)),
            onClick = {
                onNextClicked(state, pageCountState, pagerScope, onSkipButtonClicked)
            },
        ) {
            ButtonText(nextText)
        }

        // exit dialog
        if (isConfirmed(dialogVisible)) {
            ExitSetupDialog(
                { dismissDialog(dialogVisible) },
                { dismissAndExit(onExitSetupConfirmed, dialogVisible) },
            )
        }
    }

    // back press asks for exit confirmation
    BackHandler { showExitDialog(dialogVisible) }
}

private fun isConfirmed(dialogVisible: MutableState<Boolean>) = dialogVisible.value

/**
 * animateScrollToPage suspends, so it is launched in the composition's scope. The last-page test
 * uses the same count as the pager. For example, with a count of 3 on page 2, the skip callback
 * runs.
 */
private fun onNextClicked(
    state: PagerState,
    pageCountState: MutableIntState,
    pagerScope: CoroutineScope,
    onSkipButtonClicked: () -> Unit
) {
    if (state.currentPage != getPageCount(pageCountState) - 1) {
        pagerScope.launch { state.animateScrollToPage(state.currentPage + 1) }
    } else {
        onSkipButtonClicked()
    }
}

private fun dismissDialog(dialogVisible: MutableState<Boolean>) = setDialogVisible(dialogVisible, false)

private fun dismissAndExit(
    onExitSetupConfirmed: () -> Unit,
    dialogVisible: MutableState<Boolean>
) {
    // Hides the dialog before calling the exit callback, so the flag is already false when the
    // callback runs.
    setDialogVisible(dialogVisible, false)
    onExitSetupConfirmed()
}

private fun getPageCount(pageCountState: MutableIntState) = pageCountState.intValue

private fun showExitDialog(dialogVisible: MutableState<Boolean>) = setDialogVisible(dialogVisible, true)

/**
 * Every show and dismiss path goes through here, so this is the only place the flag is written.
 */
private fun setDialogVisible(dialogVisible: MutableState<Boolean>, isVisible: Boolean) {
    dialogVisible.value = isVisible
}
