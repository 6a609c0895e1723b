/*
 * Holds ready-made composable lambdas that draw fixed sample content for the design system's
 * components, so callers can pass them around as values instead of declaring composable functions.
 * Button label lambdas are typed as RowScope extensions, which lets buttonsPreviewContent hand
 * them straight to the button composables' content slots. The nested objects group the sample
 * lambdas for cards, dialogs, sheets and fragrance screens. Every lambda is a val of a Kotlin
 * object, so it is built once when its object is first touched and the same instance is reused on
 * each call. None of them keep state, and every click handler is empty.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.daldevio.base.R.dimen as DimenRes
import androidx.compose.foundation.Image
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.stringResource
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.base.R.string as GlobalStrings
import com.daldevio.base.R.string as StringIds
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.graphics.Color

// Sample contents showing every button variant of the design system.
object ComposableSingletons {
    /**
     * Typed as a RowScope extension so it matches the content slot of the button composables
     * below; the label is a hard-coded literal, not a string resource.
     */
    val filledButtonContent: (@Composable RowScope.() -> Unit) = {
        ButtonText(text = "Filled Button")
    }
    /**
     * The two Start Timer lambdas differ only in showProgressIndicator, so the column below shows
     * the same label with and without the progress indicator.
     */
    val startTimerLoadingContent: (@Composable (RowScope.() -> Unit)) = {
        ButtonTextWithProgressIndicator(text = "Start Timer", showProgressIndicator = true)
    }
    val startTimerContent: (@Composable (RowScope.() -> Unit)) = {
        ButtonTextWithProgressIndicator(text = "Start Timer", showProgressIndicator = false)
    }
    val outlinedButtonContent: (@Composable (RowScope.() -> Unit)) = {
        ButtonText(text = "Outlined Button")
    }
    val roundedButtonContent: (@Composable (RowScope.() -> Unit)) = {
        ButtonText(text = "Rounded")
    }
    val outlineButtonContent: (@Composable (RowScope.() -> Unit)) = {
        ButtonText(text = "Outline")
    }
    val textButtonContent: (@Composable (RowScope.() -> Unit)) = {
        ButtonText(text = "Text Button")
    }
    /**
     * Uses the default start padding of UnderlinedButtonTextNew, to be compared with the next
     * lambda, which overrides it.
     */
    val underlinedButtonNewContent: (@Composable (RowScope.() -> Unit)) = {
        UnderlinedButtonTextNew(text = "Underlined Button New")
    }
    /**
     * Same text as the previous lambda but with startPadding set to the no-gap value from the
     * button defaults, so the two stacked buttons show the effect of that padding.
     */
    val underlinedButtonNewNoGapContent: (@Composable (RowScope.() -> Unit)) = {
        UnderlinedButtonTextNew(
            text = "Underlined Button New",
            startPadding = PuraButtonDefaults.underlinedButtonNoGap
        )
    }
    val uppercaseUnderlinedButtonContent: (@Composable (RowScope.() -> Unit)) = {
        UppercaseUnderlinedButtonText(text = "Underlined uppercased Button")
    }
    /**
     * The raw triple-quoted string keeps its literal newline, so the label renders on two lines;
     * the second line starts at column zero because any spaces placed before it would become part
     * of the label.
     */
    val uppercaseUnderlinedMultilineButtonContent: (@Composable (RowScope.() -> Unit)) = {
        UppercaseUnderlinedButtonText(
            text = """Underlined uppercased
multiline Button"""
        )
    }
    /**
     * Stacks every button variant in one centered column, with a padding_normal Spacer between
     * each entry; the two rounded buttons share a Row. The content lambdas are referenced from
     * this object rather than written inline, so each button receives the same lambda instance on
     * every recomposition.
     */
    val buttonsPreviewContent: (@Composable () -> Unit) = {
        Column(
            modifier = Modifier.padding(vertical = dimensionResource(DimenRes.padding_large)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            FilledButton(
                onClick = { },
                content = filledButtonContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            FilledButton(
                onClick = { },
                content = startTimerLoadingContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            FilledButton(
                onClick = { },
                content = startTimerContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            OutlinedButton(
                onClick = { },
                content = outlinedButtonContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            // Start-arranged and top-aligned with no Spacer inside, so the filled and outline
            // rounded buttons sit directly next to each other.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                FilledRoundedButton(
                    onClick = { },
                    content = roundedButtonContent
                )
                OutlineRoundedButton(
                    onClick = { },
                    content = outlineButtonContent
                )
            }
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            TextButton(
                onClick = { },
                content = textButtonContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            // The underlined and uppercase variants all pass ButtonSize.Large(), while the plain
            // TextButton above keeps the default size.
            TextButton(
                onClick = { },
                size = ButtonSize.Large(),
                content = underlinedButtonNewContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            TextButton(
                onClick = { },
                size = ButtonSize.Large(),
                content = underlinedButtonNewNoGapContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            TextButton(
                onClick = { },
                size = ButtonSize.Large(),
                content = uppercaseUnderlinedButtonContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            TextButton(
                onClick = { },
                size = ButtonSize.Large(),
                content = uppercaseUnderlinedMultilineButtonContent
            )
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            // The bare Modifier is the empty modifier, so it adds no size, padding or other layout
            // change to the close and back buttons.
            CloseButton(onClick = { }, modifier = Modifier)
            Spacer(modifier = Modifier.height(dimensionResource(DimenRes.padding_normal)))
            BackButton(onClick = { }, modifier = Modifier)
        }
    }


    /**
     * Each nested object groups the lambdas for one component, so they are reached as
     * ComposableSingletons.ExpandableCardKt and so on.
     */
    object ExpandableCardKt {
        // Preview content is intentionally empty.
        val expandableCardContentLambda: @Composable (() -> Unit) -> Unit =
            { }

        /**
         * Passes the empty content lambda, so the card renders only its title; that lambda
         * receives a function argument but never calls it.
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
        /**
         * Supplies a fixed error code string and a no-op callback for each of the dialog's three
         * actions.
         */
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

    object ErrorSheetsKt {
        /**
         * The two sheet lambdas are identical except that the second also passes errorCode, so
         * together they show the sheet with and without a code.
         */
        val generalErrorSheetPreviewLambda: @Composable () -> Unit =
            {
                GeneralErrorSheetContent(
                    title = "An error has occured",
                    description = "We are currently unable to link this diffuser to your account. Please try again.",
                    primaryButtonDetails =
                        PrimaryButtonDetails(
                            buttonDetails =
                                ButtonDetails(
                                    text = "Please try again",
                                    action = {},
                                ),
                        ),
                    secondaryButtonDetails = ButtonDetails("Contact support", {}),
                )
            }

        val primaryErrorSheetPreviewLambda: @Composable () -> Unit =
            {
                GeneralErrorSheetContent(
                    title = "An error has occured",
                    description = "We are currently unable to link this diffuser to your account. Please try again.",
                    primaryButtonDetails =
                        PrimaryButtonDetails(
                            buttonDetails =
                                ButtonDetails(
                                    text = "Please try again",
                                    action = {},
                                ),
                        ),
                    secondaryButtonDetails = ButtonDetails("Contact support", {}),
                    errorCode = "407",
                )
            }
    }

    object FragranceLowEducationBottomSheetTemplateKt {
        /**
         * Builds the data object inline; the expected life of the first fragrance bay is passed as
         * the string "30", not as a number.
         */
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

    object FragranceRuntimeKeyDialogImmersiveKt {
        /**
         * Only onDismiss is supplied, as a no-op, alongside a home diffuser type and a fixed
         * model.
         */
        val immersiveRuntimeKeyDialogPreviewLambda: @Composable () -> Unit =
            {
                FragranceRuntimeKeyDialogImmersive(
                    diffuserType = DiffuserType.HOME,
                    diffuserModel = DiffuserModel.PURA_4,
                    onDismiss = {},
                )
            }

        /**
         * stringResource needs an active composition, so the close label is resolved each time the
         * lambda runs rather than when the object is built.
         */
        val immersiveDialogCloseButtonLambda: @Composable RowScope.() -> Unit =
            {
                ButtonText(
                    text = stringResource(id = GlobalStrings.global_close),
                )
            }
    }

    object FragranceRuntimeKeyDialogKt {
        /**
         * Unlike the immersive dialog, this one takes a remaining fragrance balance of 100 instead
         * of a diffuser model.
         */
        val runtimeKeyDialogPreviewLambda: @Composable () -> Unit =
            {
                FragranceRuntimeKeyDialog(
                    diffuserType = DiffuserType.HOME,
                    onDismiss = {},
                    remainingFragranceBalance = 100,
                )
            }

        /**
         * Same body as immersiveDialogCloseButtonLambda; both read the label from global_close.
         */
        val runtimeKeyDialogCloseButtonLambda: @Composable RowScope.() -> Unit =
            {
                ButtonText(
                    text = stringResource(id = GlobalStrings.global_close),
                )
            }
    }

    object FragranceUsageHeaderKt {
        /**
         * The Painter arrives as the lambda's single argument (it), so the caller chooses the
         * image, while the content description always comes from cd_fragrance_image; StringIds and
         * GlobalStrings are two import aliases for the same string resource class.
         */
        val fragranceUsageHeaderImageLambda: @Composable (Painter) -> Unit =
            {
                Image(
                    painter = it,
                    contentDescription = stringResource(id = StringIds.cd_fragrance_image),
                )
            }
    }

// Preview content for TipText and TipsScreenTemplate.

    val defaultTipTextPreview: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(dimensionResource(DimenRes.padding_large))) {
            // Leaves TipText's colors and vertical alignment at their defaults; the previews below
            // override them.
            TipText("1", "Test text", Modifier.fillMaxWidth())
        }
    }

    val tipTextPreview: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(dimensionResource(DimenRes.padding_large))) {
            // Same number and text as the default preview, with a light gray background and a
            // black number color passed by name.
            TipText(
                "1",
                "Test text",
                Modifier.fillMaxWidth(),
                backgroundColor = Color.LightGray,
                numberColor = Color.Black
            )
        }
    }

    val multilineTipTextPreview: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(dimensionResource(DimenRes.padding_large))) {
            // The embedded \n forces a second line, and CenterVertically replaces the vertical
            // alignment that the other previews leave at its default.
            TipText(
                "1",
                "Test text with\nmultiline text",
                Modifier.fillMaxWidth(),
                backgroundColor = Color.LightGray,
                numberColor = Color.Black,
                verticalAlignment = Alignment.CenterVertically
            )
        }
    }

    /**
     * Text with a clickable "help" substring and an empty click handler; it is passed to TipText's
     * content slot below in place of a plain string.
     */
    val helpTipContent: @Composable () -> Unit = {
        TextWithClickableSubstring("This is tip with help", "help") {}
    }

    val helpLinkTipTextPreview: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(dimensionResource(DimenRes.padding_large))) {
            // This TipText call takes the modifier first and a content lambda instead of a text
            // string, and leaves numberColor at its default.
            TipText(
                Modifier.fillMaxWidth(),
                "1",
                backgroundColor = Color.LightGray,
                content = helpTipContent
            )
        }
    }

    /**
     * Both paddings are read once at the top of the lambda; spacing serves as the start padding
     * and as the gap that spacedBy puts between tips, while the end uses the padding_xlarge value.
     */
    val multipleTipsPreview: @Composable () -> Unit = {
        val spacing = dimensionResource(DimenRes.padding_normal)
        val endPadding = dimensionResource(DimenRes.padding_xlarge)
        Column(
            modifier = Modifier.padding(start = spacing, end = endPadding),
            verticalArrangement = Arrangement.spacedBy(spacing)
        ) {
            // The three tips share colors and modifier, differing only in their number and text,
            // so the column shows the spacing between repeated entries.
            TipText(
                "1",
                "Test text",
                Modifier.fillMaxWidth(),
                backgroundColor = Color.LightGray,
                numberColor = Color.Black
            )
            TipText(
                "2",
                "Test tips",
                Modifier.fillMaxWidth(),
                backgroundColor = Color.LightGray,
                numberColor = Color.Black
            )
            TipText(
                "3",
                "Test tips",
                Modifier.fillMaxWidth(),
                backgroundColor = Color.LightGray,
                numberColor = Color.Black
            )
        }
    }

    /**
     * The title and the close label come from string resources, while the intro and the three
     * steps are literals; the close button's action is empty.
     */
    val tipsScreenPreview: @Composable () -> Unit = {
        TipsScreenTemplate(
            TipsDetails(
                stringResource(GlobalStrings.global_diffuser_setup_tips),
                "If you aren\u2019t able to connect to your diffuser, take the following steps:",
                listOf(
                    "Plug your diffuser into a power source. If the blue lights do not start breathing, continue to step 2",
                    "If these steps do not work, please contact support",
                    "If these steps do not work, please contact support"
                )
            ),
            PrimaryButtonDetails(
                buttonDetails = ButtonDetails(stringResource(GlobalStrings.global_close), {})
            )
        )
    }
}
