/*
 * Holds the set-diffuser-room screen's composable lambdas as values of a single object, so each
 * lambda is built once and reused. Four of them are slot content: button labels, the text field
 * label and the dropdown icon. Three preview bodies render SetDiffuserRoomContentUpdate with a
 * non-loading state and no-op callbacks. Three providers each wrap one preview body and supply a
 * SetupFlow.Onboarding with a specific DiffuserModel through HomeSetupStateHolder.getState().
 * Object properties initialize in declaration order, so each preview body must stay declared above
 * the provider that passes it as content.
 */
package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.homeonboarding.homesetup.HomeSetupStateHolder
import com.daldevio.homeonboarding.homesetup.SetupFlow

// Composable lambdas of the set-diffuser-room screen and its previews.
object ComposableSingletons {

    /**
     * The RowScope receiver lets this lambda fill a button's content slot directly; the text comes
     * from the shared base module's string resources rather than this module's.
     */
    val FilledButtonContinue: @Composable RowScope.() -> Unit = {
        ButtonText(
            text = stringResource(com.daldevio.base.R.string.global_continue)
        )
    }

    /**
     * Shares the RowScope slot shape with the continue label, but renders underlined text for a
     * text-style button.
     */
    val TextButtonLearnMore: @Composable RowScope.() -> Unit = {
        UnderlinedButtonTextNew(
            text = stringResource(com.daldevio.base.R.string.global_learn_more_camelcase)
        )
    }

    /**
     * The bottom padding keeps the label from touching the text field it describes.
     */
    val TextFieldLabel: @Composable () -> Unit = {
        Text(
            modifier = Modifier.padding(bottom = dimensionResource(R.dimen.padding_small_plus)),
            text = stringResource(TextStringIds.diffuser_set_room_text_field_label)
        )
    }

    /**
     * The content description gives the expand icon an accessible name, since the icon carries no
     * visible text.
     */
    val RoomNameDropdownIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(DrawableRes.ic_expand_more),
            contentDescription = stringResource(TextStringIds.cd_room_name_dropdown_field)
        )
    }

    /**
     * Each no-op callback sits inside remember, so recomposition keeps the same lambda instance
     * instead of creating a new one. The state has isLoading set to false, so the preview shows
     * the loaded screen.
     */
    val SetupScreenPreview: @Composable () -> Unit = {
        SetDiffuserRoomContentUpdate(
            state = SetDiffuserRoomState(isLoading = false),
            onTextChanged = remember {
                { _ -> }
            },
            onValueChanged = remember {
                { _ -> }
            },
            onBackClick = remember {
                {}
            },
            onNextClick = remember {
                {}
            },
            onScreenEvent = remember {
                { _ -> }
            },
            onDismiss = remember {
                {}
            },
            onAnalyticsEvent = remember {
                { _ -> }
            },
        )
    }

    /**
     * Must stay below SetupScreenPreview: if it came first, content would read that property
     * before it is set and get null. The provider hands the content an onboarding flow for PURA_4,
     * so the preview differs only by this value.
     */
    val Pura4Preview: @Composable () -> Unit = {
        CompositionLocalProvider(
            value = HomeSetupStateHolder.getState() provides SetupFlow.Onboarding(diffuserModel = DiffuserModel.PURA_4),
            content = SetupScreenPreview
        )
    }

    /**
     * Same body as SetupScreenPreview, kept as a separate value so each model's preview has its
     * own content lambda.
     */
    val SetupScreenPreviewRoomOne: @Composable () -> Unit = {
        SetDiffuserRoomContentUpdate(
            state = SetDiffuserRoomState(isLoading = false),
            onTextChanged = remember {
                { _ -> }
            },
            onValueChanged = remember {
                { _ -> }
            },
            onBackClick = remember {
                {}
            },
            onNextClick = remember {
                {}
            },
            onScreenEvent = remember {
                { _ -> }
            },
            onDismiss = remember {
                {}
            },
            onAnalyticsEvent = remember {
                { _ -> }
            },
        )
    }

    /**
     * Pairs SetupScreenPreviewRoomOne with an onboarding flow for PURA_PLUS and must stay declared
     * after it.
     */
    val PuraPlusPreview: @Composable () -> Unit = {
        CompositionLocalProvider(
            value = HomeSetupStateHolder.getState() provides SetupFlow.Onboarding(diffuserModel = DiffuserModel.PURA_PLUS),
            content = SetupScreenPreviewRoomOne
        )
    }

    val SetupScreenPreviewRoomTwo: @Composable () -> Unit = {
        SetDiffuserRoomContentUpdate(
            state = SetDiffuserRoomState(isLoading = false),
            onTextChanged = remember {
                { _ -> }
            },
            onValueChanged = remember {
                { _ -> }
            },
            onBackClick = remember {
                {}
            },
            onNextClick = remember {
                {}
            },
            onScreenEvent = remember {
                { _ -> }
            },
            onDismiss = remember {
                {}
            },
            onAnalyticsEvent = remember {
                { _ -> }
            },
        )
    }

    /**
     * Pairs SetupScreenPreviewRoomTwo with PURA_MINI, the last of the three model previews.
     */
    val PuraMiniPreview: @Composable () -> Unit = {
        CompositionLocalProvider(
            value = HomeSetupStateHolder.getState() provides SetupFlow.Onboarding(diffuserModel = DiffuserModel.PURA_MINI),
            content = SetupScreenPreviewRoomTwo
        )
    }
}
