/*
 * Builds the car diffuser's insert-fragrance and remove-fragrance screens. Each one picks a
 * cartridge animation type from the current car control flow and hands its own animation and
 * strings to one shared layout. The shared layout routes system back to the given callback. It
 * spans an image template across the parent and places a scrolling title and description block
 * whose top edge sits at a guideline.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.base.entities.DiffuserType

@Composable
fun DiffuserInsertFragranceCarScreen(onBackButtonClicked: () -> Unit) {
    val carControlFlow = LocalCarControlFlow.current
    // Any model other than PURA_CAR falls back to CAR_PRO, so a new model value would show the pro
    // animation.
    val diffuserType =
        if (carControlFlow.diffuserType == DiffuserModel.PURA_CAR) DiffuserType.CAR else DiffuserType.CAR_PRO

    DiffuserReplaceFragranceCarScreen(
        onBackButtonClicked = onBackButtonClicked,
        image = {
            InsertFragranceCartridgeAnimation(
                diffuserType = diffuserType,
                diffuserTopWhiteLightRing = WifiIconDrawableIds.ic_diffuser_top_white_light_ring_pura_car_pro
            )
        },
        title = stringResource(R.string.car_diffuser_insert_fragrance_title),
        description = stringResource(R.string.car_diffuser_insert_fragrance_description)
    )
}

@Composable
fun DiffuserRemoveFragranceCarScreen(onBackButtonClicked: () -> Unit) {
    val carControlFlow = LocalCarControlFlow.current
    // Same selection as the insert screen: anything other than PURA_CAR becomes CAR_PRO.
    val diffuserType =
        if (carControlFlow.diffuserType == DiffuserModel.PURA_CAR) DiffuserType.CAR else DiffuserType.CAR_PRO

    DiffuserReplaceFragranceCarScreen(
        onBackButtonClicked = onBackButtonClicked,
        image = {
            RemoveFragranceCartridgeAnimation(
                diffuserType = diffuserType,
                diffuserTopWhiteLightRing = WifiIconDrawableIds.ic_diffuser_top_white_light_ring_pura_car_pro
            )
        },
        title = stringResource(R.string.car_diffuser_remove_fragrance_title),
        description = stringResource(R.string.car_diffuser_remove_fragrance_description)
    )
}

@Composable
fun DiffuserReplaceFragranceCarScreen(
    onBackButtonClicked: () -> Unit,
    image: @Composable () -> Unit,
    title: String,
    description: String,
) {
    // Keyed on the callback, so a new lambda from the caller rebuilds backAction instead of
    // leaving the handler calling a stale one.
    val backAction = remember(onBackButtonClicked) { { onBackButtonClicked() } }
    // System back is intercepted only while this screen is in composition.
    BackHandler(onBack = backAction)

    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
        val (topImage, content) = createRefs()

        // Return value is not used by any constraint.
        f(0.33f)

        // The content block's top is linked to this value with bias 0f.
        val topGuideline = k(0.78f)
        val guidelineTopDrawerOpen = g(0.06f)
        val guidelineBottomDrawerOpen = i(0.06f)

        ScreensCommonTemplate(
            onBackButtonClicked = onBackButtonClicked,
            image = { image() },
            modifier = Modifier.constrainAs(topImage) {
                linkTo(top = parent.e(), bottom = parent.a())
                linkTo(start = parent.d(), end = parent.b())
            },
            imageLayout = ImageLayoutFractions(0.12f, 0.6f, 0.15f, 0.15f)
        )

        // Content scrolls vertically, so a long description stays reachable inside its constrained
        // slot.
        ScreensInformationTemplate(
            title = title,
            description = description,
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .constrainAs(content) {
                    f().linkTo(guidelineBottomDrawerOpen)
                    c().linkTo(guidelineTopDrawerOpen)
                    // Bias 0f pins content to topGuideline instead of centering it between that
                    // guideline and the bottom anchor.
                    linkTo(top = topGuideline, bottom = parent.a(), bias = 0f)
                    n(o26.a())
                    m(o26.c())
                }
        )
    }
}
