/*
 * Renders the screen telling the user the car diffuser is up to date, in two variants chosen by
 * isPostDiffuserUpdate. DiffuserUpToDateCarScreen gets the onboarding view model from Koin,
 * collects its screen state, builds the device's up-to-date data and passes callbacks to
 * DiffuserUpToDateCarMainContent, which fills an OnboardingInfoLayout. Before an update, both the
 * secondary action and the back button call setExitDialogVisible(true). The exit dialog is
 * composed on every pass, and a full-size progress placeholder covers everything while the state
 * is Progress.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.R
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import org.koin.androidx.compose.koinViewModel

@Composable
fun DiffuserUpToDateCarMainContent(
    onUpToDateClick: () -> Unit,
    onContinueClick: () -> Unit,
    isPostDiffuserUpdate: Boolean,
    diffuserUpToDateCarData: DiffuserUpdateCarData.DiffuserUpToDateCarData
) {
    val title = stringResource(
        if (isPostDiffuserUpdate) CarStrings.car_pro_diffuser_up_to_date_after_update_title
        else CarStrings.car_pro_diffuser_up_to_date_title
    )
    val description = stringResource(
        if (isPostDiffuserUpdate) CarStrings.car_pro_diffuser_up_to_date_description_after_update
        else CarStrings.car_pro_diffuser_up_to_date_description
    )
    // Only the pre-update variant gets a secondary action; after an update, null is passed
    // instead.
    val secondaryActionDetails = if (!isPostDiffuserUpdate) {
        onUpToDateClick
    } else {
        null
    }
    // Stacks a check mark scaled to 1.25 times its size above the device-specific image from
    // diffuserUpToDateCarData.
    val imageContent = @Composable {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = o10.g(),
            horizontalAlignment = Alignment.g()
        ) {
            Image(
                painter = painterResource(CarDrawables.ic_check_mark),
                contentDescription = stringResource(id = CarStrings.cd_car_pro_check_mark_image),
                modifier = Modifier.wrapContentSize().scale(1.25f),
                contentScale = mr3.e()
            )
            // getImageComponent returns a composable, and the second pair of parentheses invokes
            // it here.
            diffuserUpToDateCarData.getImageComponent()()
        }
    }
    val primaryButtonDetails = PrimaryButtonDetails(
        buttonStyling = ButtonConfig(
            text = stringResource(R.string.global_continue),
            onClick = onContinueClick,
            contentDescription = stringResource(BaseStrings.cd_global_btn_continue)
        )
    )
    OnboardingInfoLayout(
        title = title,
        description = description,
        imageContent = imageContent,
        primaryButtonDetails = primaryButtonDetails,
        edgePadding = EdgePadding(
            topPercent = 0.1f,
            imageTopPercent = 0.6f,
            imageHeightPercent = 0.15f,
            descriptionTopPercent = 0.15f
        ),
        secondaryActionDetails = secondaryActionDetails
    )
}

@Composable
fun DiffuserUpToDateCarScreen(
    isPostDiffuserUpdate: Boolean,
    onExitCarOnboarding: () -> Unit,
    onContinueButtonClicked: () -> Unit
) {
    val carVM = koinViewModel<CarOnboardingViewModel>()
    // Makes the exit dialog visible and does not leave onboarding itself; leaving goes through
    // onExitCarOnboarding on the dialog.
    val notifyUpToDate = {
        carVM.setExitDialogVisible(true)
    }
    // Collection pauses while the lifecycle is below STARTED, and each new state triggers
    // recomposition.
    val globalDiffuserState by carVM.getScreenStateFlow().collectAsStateWithLifecycle()
    val device = LocalDeviceProvider.current.device
    // Not remembered, so it is rebuilt on every recomposition from the device in
    // LocalDeviceProvider.
    val upToDateCarData = DiffuserUpdateCarData.DiffuserUpToDateCarData(device)
    // After an update, back presses are consumed and do nothing; before one, they open the exit
    // dialog like the secondary action.
    BackHandler {
        if (!isPostDiffuserUpdate) {
            notifyUpToDate()
        }
    }
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.o()
    ) {
        DiffuserUpToDateCarMainContent(
            onUpToDateClick = notifyUpToDate,
            onContinueClick = onContinueButtonClicked,
            isPostDiffuserUpdate = isPostDiffuserUpdate,
            diffuserUpToDateCarData = upToDateCarData
        )
        // Composed after the main content and without a visibility condition here, so it draws
        // above the content when shown.
        ExitCarOnboardingDialog(onExit = onExitCarOnboarding)
        // Placed last in the Box so the placeholder covers both the content and the dialog while
        // the diffuser state is Progress.
        if (globalDiffuserState is BLECarDiffuserScreenState.Progress) {
            ProgressPlaceholder(modifier = Modifier.fillMaxSize())
        }
    }
}
