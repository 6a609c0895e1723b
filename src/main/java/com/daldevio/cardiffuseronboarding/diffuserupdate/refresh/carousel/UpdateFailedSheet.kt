/*
 * Shows a bottom sheet telling the user that a diffuser update failed, with a title, a body text,
 * numbered tips and two buttons, laid out top to bottom. On composition it logs a failed-update
 * screen event built from the car setup flow, which is read from the CarSetupFlowLocal composition
 * local. The sheet holds no state: both button clicks are handed straight to the caller's lambdas,
 * and the caller decides what retrying or skipping means. A private preview renders the sheet
 * inside PuraTheme with callbacks that do nothing.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate.refresh.carousel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.daldevio.base.analytics.ScreenEvents.CarOnboarding
import unnamed.CarSetupFlowMapper
import unnamed.DiffuserAnalyticsMapper
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.utility.contentDescription
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.R
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.TipText
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.theme.PuraTheme

/**
 * Update failed sheet.
 *
 * It shows an "Update failed" message along with a numbered list of tips and two actions:
 * 1. A [FilledButton] to try updating again.
 * 2. A [TextButton] to skip the update.
 */
@Composable
fun UpdateFailedSheet(
    onTryUpdateAgainClicked: () -> Unit,
    onSkipUpdateClicked: () -> Unit
) {
    // This flow value feeds both analytics mappers below, so the screen event reflects the setup
    // flow and diffuser type provided by an enclosing composable.
    val flow = CarSetupFlowLocal.current

    // The mapped diffuser version must be a DiffuserSetupVersion.CarDiffuserSetup, because the
    // `as` cast throws ClassCastException during composition for any other subtype.
    AnalyticsScreenLog(
        CarOnboarding.DiffuserUpdateFailedScreen(
            CarSetupFlowMapper.map(flow),
            DiffuserAnalyticsMapper.map(flow.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup
        ),
        LocalLifecycleOwner.current
    )

    BottomSheetWithDragIndicator {
        // The outer column adds only bottom padding. The text column adds horizontal padding, and
        // the button column adds none of its own.
        Column (
            modifier = Modifier.padding(
                bottom = PuraTheme.globalDimens.padding32
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier.padding(
                    horizontal = PuraTheme.globalDimens.paddingLarge
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                //Update failed text
                Text(
                    text = stringResource(R.string.car_pro_diffuser_update_failed_title),
                    style = PuraTheme.typography.bodyXLarge
                )

                // This small gap sits between the title and the body.
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

                //Body text
                Text(
                    text = stringResource(R.string.car_diffuser_update_failed_sheet_body),
                    style = PuraTheme.typography.body
                )


                // Each tip label below is its zero-based index plus one, so a three-item array
                // shows 1, 2 and 3. An empty array shows no tips and leaves this spacer right next
                // to the one after the list.
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

                // Tips are numbered starting at 1
                stringArrayResource(R.array.car_diffuser_update_failed_check_tips).forEachIndexed { index, text ->
                    TipText(
                        (index + 1).toString(),
                        text,
                        Modifier.padding(bottom = PuraTheme.globalDimens.paddingSmallPlus),
                        PuraTheme.colors.background,
                        PuraTheme.colors.textPrimary,
                        PuraTheme.colors.textPrimary,
                        Alignment.CenterVertically,
                        PuraTheme.typography.bodySmall,
                        PuraTheme.typography.bodySmall
                    )
                }

                // This spacer separates the last tip from the action buttons.
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

            }

            //Action buttons
            Column (
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ){
                // The retry button fills the column width. Its content description comes from its
                // own string resource rather than from the visible label.
                FilledButton(
                    onClick = onTryUpdateAgainClicked,
                    modifier = Modifier.contentDescription(stringResource(R.string.cd_car_try_updating_again_button)).fillMaxWidth(),
                    content = {
                        Text(text = stringResource(R.string.car_try_updating_again))
                    }
                )

                // This small gap sits between the two buttons.
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

                // The skip button has zero content padding and does not fill the width, so it
                // takes only its text's size and sits at the start edge because of the column's
                // Alignment.Start.
                TextButton(
                    onClick = onSkipUpdateClicked,
                    modifier = Modifier.contentDescription(stringResource(R.string.cd_car_skip_button)),
                    contentPadding = PaddingValues(PuraTheme.globalDimens.paddingNone),
                    content = {
                        Text(text = stringResource(R.string.car_skip))
                    }
                )
            }


        }

    }
}

/**
 * Only the preview tooling calls this function, so the unused private member warning is
 * suppressed.
 */
@Suppress("UnusedPrivateMember")
@Preview(showBackground = true)
@Composable
private fun UpdateFailedSheetPreview() =
    PuraTheme {
        // The no-op lambdas let the layout render in the preview without any navigation behind it.
        UpdateFailedSheet(
            onTryUpdateAgainClicked = {},
            onSkipUpdateClicked = {}
        )
    }
