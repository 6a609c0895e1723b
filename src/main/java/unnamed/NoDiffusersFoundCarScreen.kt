package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
    if (sheetType == SheetType.TIPS) {
        TipsBottomSheet(
            tipsContent = TipsContent(
                title = stringResource(R.string.global_diffuser_setup_tips),
                description = stringResource(CarProStrings.car_pro_diffuser_setup_tips_description),
                tips = data.getDiffuserTips(),
            ),
            closeButton = PrimaryButtonDetails(
                buttonStyle = ButtonStyle.OUTLINED_BUTTON,
                buttonDetails = ButtonConfig(
                    display = stringResource(R.string.global_close),
                    onClick = onCloseClicked,
                    contentDescription = stringResource(StringResources.cd_global_btn_close),
                ),
            ),
            readFullSupportArticleButton = ButtonConfig(
                display = stringResource(R.string.global_read_full_support_article),
                onClick = { onSupportArticleClicked(SheetType.SUPPORT_ARTICLE) },
                contentDescription = stringResource(StringResources.cd_global_read_full_support_article),
            ),
        )
    } else {
        // Every non-TIPS type shows the support article. Its back press closes the whole sheet
        // rather than going back to the tips.
        InAppWebView(
            onBackPress = onCloseClicked,
            title = stringResource(FaqStrings.title_faq),
            url = FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.car.diffuserNotFound
        )
    }
}

@Composable
private fun NoDiffusersFoundCarContent(
    onTryAgainClicked: () -> Unit,
    data: DiffuserSelectCarData.NoDiffusersFoundCarData,
) {
    val sheetVisibility = rememberModalBottomSheetStateWrapper(
        initialValue = ScreenVisibility.Hidden,
        skipHalfExpanded = true,
    )
    val scope = rememberCoroutineScope()
    // A null value means no sheet content is chosen. The value is saveable, so the chosen sheet
    // survives configuration changes.
    var sheetType by rememberSaveable { mutableStateOf<SheetType?>(null) }

    // Hide before clearing sheetType so the sheet keeps its content while it animates closed.
    // Clearing first would empty the sheet during the hide.
    val hideSheet = {
        scope.launch {
            sheetVisibility.hide()
            sheetType = null
        }
    }

    // The type is set before show() so the sheet already has content when it opens. The tips sheet
    // also calls this with SUPPORT_ARTICLE, which swaps the content of a sheet that is already
    // shown.
    val launchSheet: (SheetType) -> Unit = { type ->
        scope.launch {
            sheetType = type
            sheetVisibility.show()
        }
    }

    ModalBottomSheetLayout(
        sheetContent = {
            Box(modifier = Modifier.padding(horizontal = spacing(1)), contentAlignment = Alignment.TopStart) {
                // With no type chosen, the sheet body is left empty.
                sheetType?.let { type ->
                    NoDiffusersFoundCarBottomSheetContent(type, { hideSheet() }, launchSheet, data)
                }
            }
        },
        sheetVisibility = sheetVisibility,
        content = {
            ScreensCommonTemplate(
                onBackPress = onTryAgainClicked,
                title = stringResource(StringResources.no_diffusers_found),
                details = stringResource(CarProStrings.car_pro_no_diffusers_found_error_description),
                image = {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        // getImageComponent() returns a composable, which is invoked here inside
                        // the centred box.
                        data.getImageComponent().invoke()
                    }
                },
                primaryButton = PrimaryButtonDetails(
                    buttonDetails = ButtonConfig(
                        display = stringResource(CarDiffuserStrings.car_diffuser_try_again_button),
                        onClick = onTryAgainClicked,
                        contentDescription = stringResource(StringResources.cd_global_try_again_button),
                    ),
                ),
                secondaryButton = ButtonConfig(
                    display = stringResource(R.string.global_setup_help),
                    onClick = { launchSheet(SheetType.TIPS) },
                    contentDescription = stringResource(StringResources.cd_global_setup_help_again_button),
                ),
                edgePadding = EdgePadding(top = .12f, startEnd = .07f, bottom = .09f, imageHeight = .55f),
            )
        },
    )
}

@Composable
fun NoDiffusersFoundCarScreen(
    onTryAgainClicked: () -> Unit,
) {
    val diffuserModel: DiffuserModel = LocalSelectedDiffuser.current.diffuserModel
    val data = DiffuserSelectCarData.NoDiffusersFoundCarData(diffuserModel)
    // System back does the same as the top-bar back and the try-again button.
    BackHandler { onTryAgainClicked() }
    Box(contentAlignment = Alignment.TopStart) {
        NoDiffusersFoundCarContent(
            onTryAgainClicked = onTryAgainClicked,
            data = data,
        )
    }
}
