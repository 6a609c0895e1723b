/*
 * Shows the car-setup "no diffusers found" screen: a title, a description, a model-specific image,
 * a try-again button and a setup-help button, all inside a modal bottom sheet layout. The public
 * screen reads the diffuser model from the car setup flow local, builds the screen data from it,
 * and sends system back to the same callback as try-again. The private content composable owns the
 * sheet state and a saveable sheet type. The help button opens the tips sheet, and its
 * support-article link swaps that same sheet to a web view; closing either one hides the sheet and
 * then clears the type.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.utility.TroubleShootingBottomSheetType as SheetType
import com.daldevio.designsystem.components.ImageComponentGuidelinesPercentage
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.ScreensCommonTemplate
import com.daldevio.designsystem.components.TipsDetails
import com.daldevio.designsystem.components.TipsScreenTemplate
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.ButtonType
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import kotlinx.coroutines.launch

/**
 * Content of the bottom sheet: either the setup tips or the FAQ article page.
 */
@Composable
private fun NoDiffusersFoundCarBottomSheetContent(
    sheetType: SheetType,
    onCloseClicked: () -> Unit,
    onSupportArticleClicked: (SheetType) -> Unit,
    data: DiffuserSelectCarData.NoDiffusersFoundCarData,
) {
    // Only TIPS gets the tips template; every other sheet type, which here means SUPPORT_ARTICLE,
    // falls through to the web view.
    if (sheetType == SheetType.TIPS) {
        TipsScreenTemplate(
            TipsDetails(
                stringResource(R.string.global_diffuser_setup_tips),
                stringResource(R.string.car_pro_diffuser_setup_tips_description),
                data.getDiffuserTips(),
            ),
            PrimaryButtonDetails(
                buttonType = ButtonType.OUTLINED_BUTTON,
                buttonDetails = ButtonDetails(
                    text = stringResource(R.string.global_close),
                    action = onCloseClicked,
                    contentDescription = stringResource(R.string.cd_global_btn_close),
                ),
            ),
            ButtonDetails(
                text = stringResource(R.string.global_read_full_support_article),
                action = { onSupportArticleClicked(SheetType.SUPPORT_ARTICLE) },
                contentDescription = stringResource(R.string.cd_global_read_full_support_article),
            ),
        )
    } else {
        // The help URL is read from remote feature flags each time this branch composes, and its
        // close button shares the same hide path as the tips close button.
        InAppWebView(
            urlToLoad = FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.car.diffuserNotFound,
            onCloseButtonClicked = onCloseClicked,
            topBarTitle = stringResource(R.string.title_faq),
        )
    }
}

@Composable
private fun NoDiffusersFoundCarContent(
    onTryAgainClicked: () -> Unit,
    data: DiffuserSelectCarData.NoDiffusersFoundCarData,
) {
    // With skipHalfExpanded set to true, show() goes straight to fully expanded instead of
    // stopping at half height.
    val sheetVisibility = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
    val scope = rememberCoroutineScope()
    // rememberSaveable keeps the chosen sheet across configuration changes; null means the sheet
    // has nothing to render.
    var sheetType by rememberSaveable { mutableStateOf<SheetType?>(null) }

    // hide() suspends until the slide-out animation ends, so the type is cleared afterwards;
    // clearing it first would blank the sheet while it is still animating away.
    val hideSheet = {
        scope.launch {
            sheetVisibility.hide()
            sheetType = null
        }
    }

    // The type is set before show() so the sheet already has content when it animates in. When
    // this is called from the tips page with SUPPORT_ARTICLE, the content swaps inside the
    // already-open sheet.
    val launchSheet: (SheetType) -> Unit = { type ->
        scope.launch {
            sheetType = type
            sheetVisibility.show()
        }
    }

    ModalBottomSheetLayout(
        sheetContent = {
            Box(modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge), contentAlignment = Alignment.TopStart) {
                // While sheetType is null, the padded Box stays empty.
                sheetType?.let { type ->
                    NoDiffusersFoundCarBottomSheetContent(type, { hideSheet() }, launchSheet, data)
                }
            }
        },
        sheetState = sheetVisibility,
        content = {
            ScreensCommonTemplate(
                onBackButtonClicked = onTryAgainClicked,
                titleText = stringResource(R.string.no_diffusers_found),
                infoText = stringResource(R.string.car_pro_no_diffusers_found_error_description),
                imageComponent = {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // getImageComponent() returns a composable lambda, so it is invoked here
                        // to draw the image, centred horizontally.
                        data.getImageComponent().invoke()
                    }
                },
                primaryButtonInfo = PrimaryButtonDetails(
                    buttonDetails = ButtonDetails(
                        text = stringResource(R.string.car_diffuser_try_again_button),
                        action = onTryAgainClicked,
                        contentDescription = stringResource(R.string.cd_global_try_again_button),
                    ),
                ),
                secondaryButtonInfo = ButtonDetails(
                    text = stringResource(R.string.global_setup_help),
                    action = { launchSheet(SheetType.TIPS) },
                    contentDescription = stringResource(R.string.cd_global_setup_help_again_button),
                ),
                // The image sits from 12% to 67% (55% high) of the height, 7% in from each side.
                imageComponentGuidelinesPercentage = ImageComponentGuidelinesPercentage(.12f, .67f, .07f, .07f),
            )
        },
    )
}

@Composable
fun NoDiffusersFoundCarScreen(
    onTryAgainClicked: () -> Unit,
) {
    // An ancestor must provide CarSetupFlowLocal; its diffuserType decides which tips and which
    // image the data object supplies.
    val diffuserModel: DiffuserModel = CarSetupFlowLocal.current.diffuserType
    val data = DiffuserSelectCarData.NoDiffusersFoundCarData(diffuserModel)
    // System back is routed to the try-again callback, the same action as the top back button and
    // the primary button. So leaving this screen always goes through that callback.
    BackHandler { onTryAgainClicked() }
    Box(contentAlignment = Alignment.TopStart) {
        NoDiffusersFoundCarContent(
            onTryAgainClicked = onTryAgainClicked,
            data = data,
        )
    }
}
