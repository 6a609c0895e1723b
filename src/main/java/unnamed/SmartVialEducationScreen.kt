/*
 * Shows the smart vial education step of home setup: a stretched background, a top bar, a centred
 * vial illustration and an info section with two actions. One screen event is built from the
 * current setup flow state. It is logged for the screen and wrapped into each tap event. Each tap
 * hands its event to the view model's K, then calls its navigation callback, inside one shared
 * debouncer.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldevio.base.R
import com.daldevio.base.analytics.IdontSeeChipTapped
import com.daldevio.base.analytics.SmartVialsEducationScreenEvent
import com.daldevio.base.analytics.SoundsGoodTapped
import com.daldevio.homeonboarding.homesetup.HomeSetupStateHolder
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion

@Composable
fun SmartVialEducationScreen(
    onBackButtonClick: () -> Unit,
    onContinueClick: () -> Unit,
    onDoNotSeeChipClick: () -> Unit,
    viewModel: DeviceUprightViewModel = viewModel(),
) {
    // Created with 2500 ms and shared by both button handlers below, so both go through the same
    // instance.
    val debouncer = rememberClickDebouncer(debounceTimeMillis = 2500L)

    // Read from the holder during composition; both analytics fields of the event come from this
    // snapshot.
    val setupFlowData = HomeSetupStateHolder.state.current

    val event = SmartVialsEducationScreenEvent(
        setupFlowData.toAnalyticsFlow(),
        setupFlowData.toSetupVersion()
    )
    // Logs the same event object that the two tap events below wrap.
    AnalyticsScreenLog(
        event = event,
        lifecycleOwner = LocalLifecycleOwner.current
    )

    // These are passed on as raw resource ids, not resolved strings.
    val smartVialEducationTitle= R.string.education_smart_vial_title
    val smartVialEducationMessage= R.string.education_smart_vial_message
    val sounds_good_str = R.string.global_sounds_good
    val smartVialEducationUnderlineButtonText= R.string.education_smart_vial_underline_button

    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // Decorative background with an empty content description; FillBounds stretches it to the
        // screen's aspect ratio.
        Image(
            painter = painterResource(id = DrawableIds2.education_smart_vial_bg),
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillBounds
        )
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            TopNavigationBar(onBackButtonClick = onBackButtonClick)
            // weight(1f) gives the illustration all the height left over after the top bar and the
            // info section.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(id = DrawableIds2.education_smart_scent_vial),
                    contentDescription = stringResource(id = R.string.education_smart_vial_message),
                    modifier = Modifier.fillMaxSize(0.75f),
                    alignment = Alignment.TopCenter,
                    contentScale = ContentScale.Fit
                )
            }
            EducationScreenInfoSection(
                smartVialEducationTitle,
                smartVialEducationMessage,
                sounds_good_str,
                smartVialEducationUnderlineButtonText,
                onSoundsGoodClick = {
                    debouncer {
                        // Runs before onContinueClick, so the event is handed over before
                        // navigation starts.
                        viewModel.K(SoundsGoodTapped(event))
                        onContinueClick()
                    }
                },
                onIdontSeeChipClick = {
                    debouncer {
                        viewModel.K(IdontSeeChipTapped(event))
                        onDoNotSeeChipClick()
                    }
                }
            )
        }
    }
}
