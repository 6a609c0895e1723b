package com.daldevio.designsystem.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import unnamed.GlobalStrings
import unnamed.StringIds

/**
 * Each lambda is held in an object property, so it is created once and the same instance is reused
 * on every recomposition instead of being allocated again.
 */
object ComposableSingletons {
    object ExpandableCardKt {
        // Preview content is intentionally empty.
        val expandableCardContentLambda: @Composable (() -> Unit) -> Unit =
            { }

        /**
         * Uses the empty content lambda, so this preview shows only the title and the expanded
         * area stays blank.
         */
        val expandableCardPreviewLambda: @Composable () -> Unit =
            {
                ExpandableCard(
                    title = "Getting started with Aromelle",
                    content = expandableCardContentLambda,
                )
            }
    }

    object ErrorDialogsKt {
        val errorDialogPreviewLambda: @Composable () -> Unit =
            {
                GenericErrorCodeDialog(
                    errorCode = "400",
                    onContactCustomerService = {},
                    onTurnOnWifi = {},
                    onEnablePairingMode = {},
                )
            }
    }

    /**
     * This sheet leaves out errorCode, so it relies on that parameter's default.
     */
    object ErrorSheetsKt {
        val generalErrorSheetPreviewLambda: @Composable () -> Unit =
            {
                GeneralErrorSheetContent(
                    title = "An error has occured",
                    description = "We are currently unable to link this diffuser to your account. Please try again.",
                    primaryButtonDetails =
                        PrimaryButtonDetails(
                            buttonDetails =
                                ButtonDetails(
                                    buttonText = "Please try again",
                                    onClick = {},
                                ),
                        ),
                    secondaryButtonDetails = ButtonDetails("Contact support", {}),
                )
            }

        /**
         * Identical to the general sheet except for errorCode, so comparing the two previews shows
         * only the effect of passing an error code.
         */
        val primaryErrorSheetPreviewLambda: @Composable () -> Unit =
            {
                GeneralErrorSheetContent(
                    title = "An error has occured",
                    description = "We are currently unable to link this diffuser to your account. Please try again.",
                    primaryButtonDetails =
                        PrimaryButtonDetails(
                            buttonDetails =
                                ButtonDetails(
                                    buttonText = "Please try again",
                                    onClick = {},
                                ),
                        ),
                    secondaryButtonDetails = ButtonDetails("Contact support", {}),
                    errorCode = "407",
                )
            }
    }

    /**
     * The expected-life value is passed as the text "30" because the data field takes a String,
     * not a number.
     */
    object FragranceLowEducationBottomSheetTemplateKt {
        val fragranceLowEducationSheetPreviewLambda: @Composable () -> Unit =
            {
                FragranceLowEducationBottomSheetTemplate(
                    FragranceLowEducationBottomSheetData(
                        diffuserModel = DiffuserModel.PURA_CAR_PRO,
                        diffuserName = "Aromelle Car Pro",
                        primaryFragranceName = "Chamomile Lavender",
                        fragranceBayOneExpectedLifeHours = "30",
                    ),
                )
            }
    }

    /**
     * Unlike the plain runtime key dialog, the immersive one takes a diffuserModel and no
     * fragrance balance.
     */
    object FragranceRuntimeKeyDialogImmersiveKt {
        val immersiveRuntimeKeyDialogPreviewLambda: @Composable () -> Unit =
            {
                FragranceRuntimeKeyDialogImmersive(
                    diffuserType = DiffuserType.HOME,
                    diffuserModel = DiffuserModel.PURA_4,
                    onDismiss = {},
                )
            }

        /**
         * The RowScope receiver means this can only be called inside a row scope, such as a
         * button's content slot.
         */
        val immersiveDialogCloseButtonLambda: @Composable RowScope.() -> Unit =
            {
                ButtonText(
                    buttonText = stringResource(id = GlobalStrings.global_close),
                )
            }
    }

    object FragranceRuntimeKeyDialogKt {
        val runtimeKeyDialogPreviewLambda: @Composable () -> Unit =
            {
                FragranceRuntimeKeyDialog(
                    diffuserType = DiffuserType.HOME,
                    onDismiss = {},
                    remainingFragranceBalance = 100,
                )
            }

        val runtimeKeyDialogCloseButtonLambda: @Composable RowScope.() -> Unit =
            {
                ButtonText(
                    buttonText = stringResource(id = GlobalStrings.global_close),
                )
            }
    }

    /**
     * The painter comes in as a parameter, so one lambda instance serves any image; the
     * description is read from resources during composition.
     */
    object FragranceUsageHeaderKt {
        val fragranceUsageHeaderImageLambda: @Composable (Painter) -> Unit =
            {
                Image(
                    painter = it,
                    contentDescription = stringResource(id = StringIds.cd_fragrance_image),
                )
            }
    }
}
