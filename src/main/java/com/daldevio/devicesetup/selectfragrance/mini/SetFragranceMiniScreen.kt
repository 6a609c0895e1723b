/*
 * Builds one full-screen ConstraintLayout that pins device images, a scrollable instruction block
 * and a bottom button row to guidelines, using this package's constraint objects as the
 * constrainAs blocks. Every guideline position comes from getFragranceSetupGuidelinesDetails for a
 * single fixed device type, and all text, vial, cap and button content comes from the props. The
 * instruction block and the button row each reference the other's ref. createRefs makes all seven
 * refs before any child is constrained, so that mutual reference resolves.
 */
package com.daldevio.devicesetup.selectfragrance.mini

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.dimensionResource
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.designsystem.components.DiffuserBayOverlayImage
import com.daldevio.designsystem.components.DiffuserFragranceBayImage
import com.daldevio.designsystem.components.DiffuserFragranceBayShadeImage
import com.daldevio.designsystem.components.DiffuserFrontCoverImage
import com.daldevio.designsystem.components.FragrancesCapContainer
import com.daldevio.designsystem.components.FragrancesContainer
import com.daldevio.designsystem.components.ScreensButtonsTemplate
import com.daldevio.designsystem.components.ScreensInformationTemplate
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.utility.DeviceType
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.getFragranceSetupGuidelinesDetails
import com.daldevio.designsystem.utility.getStatusBarHeight
import unnamed.R
import unnamed.SetFragranceScreenProps

/**
 * Fragrance setup screen for DeviceType.PURA_MINI. Every position comes from that device type's
 * guideline percentages, and every text, vial and button comes from setFragranceScreenUIData. The
 * two FragrancesCapContainerDetails are the first and second bay's wick caps.
 */
@Composable
fun SetFragranceMiniScreen(setFragranceScreenUIData: SetFragranceScreenProps) {
    // startGuideline is created from the end edge and endGuideLine from the start edge. Children
    // are drawn in the order they are composed, so the overlay covers FragrancesContainer and the
    // caps container covers the overlay; reordering the calls changes the stacking. scale(1.12f)
    // enlarges only the drawing of the front cover, not its measured size, so a 300 dp cover draws
    // at 336 dp around its centre and can spill past its guidelines. FragrancesContainer and
    // FragrancesCapContainer get no constrainAs here, only guideline details. The top bar is
    // padded by the status-bar height because the layout fills the whole screen.
    ConstraintLayout(modifier = Modifier.fillMaxSize(), content = {
        val deviceType = DeviceType.PURA_MINI
        //region Common declarations
        val setupGuidelinesDetails = getFragranceSetupGuidelinesDetails(type = deviceType)
        val (
            //region common refs
            topBarRef,
            frontCoverImageRef,
            bayImageRef,
            bayImageOverlayRef,
            bayShadeImageRef,
            setupInstructionsRef,
            setFragranceButtonsRef,
            //endregion
        ) = createRefs() //set refs
        //region common guidelines
        val startGuideline = createGuidelineFromEnd(setupGuidelinesDetails.startGuideLinePercentage)
        val endGuideLine = createGuidelineFromStart(setupGuidelinesDetails.endGuideLinePercentage)
        val informationTemplateTopGuideLine =
            createGuidelineFromTop(setupGuidelinesDetails.fragranceSetupHeadingTextTopGuideLinePercentage)
        val bayShadeImageTopGuideline =
            createGuidelineFromTop(setupGuidelinesDetails.fragranceBayShadeImageTopGuideLinePercentage)
        val frontCoverImageBottomGuideLine =
            createGuidelineFromTop(setupGuidelinesDetails.diffuserCoverBottomGuideLinePercentage)
        val imageSetTopGuideLine =
            createGuidelineFromTop(setupGuidelinesDetails.diffuserFragranceBayImageTopGuideLinePercentage)
        val imageSetBottomGuideLine =
            createGuidelineFromTop(setupGuidelinesDetails.diffuserFragranceBayImageBottomGuideLinePercentage)
        //endregion
        //endregion
        //region displays
        //region Common elements
        //region Images
        DiffuserFragranceBayImage(
            modifier = Modifier
                .constrainAs(bayImageRef, FragranceBayImageConstraints(
                    imageSetTopGuideLine,
                    imageSetBottomGuideLine,
                    endGuideLine,
                    startGuideline
                ))
                .scale(1f),
            deviceType = deviceType
        )
        DiffuserFragranceBayShadeImage(
            modifier = Modifier.constrainAs(bayShadeImageRef, BayShadeImageConstraints(
                bayShadeImageTopGuideline))
        )
        DiffuserFrontCoverImage(
            modifier = Modifier
                .constrainAs(
                    frontCoverImageRef,
                    FrontCoverImageConstraints(
                        startGuideline = startGuideline,
                        endGuidelines = endGuideLine,
                        bottomGuideline = frontCoverImageBottomGuideLine
                    )
                )
                .scale(1.12f)
                .padding(bottom = dimensionResource(id = R.dimen.padding_small_plus))
                .fillMaxWidth(),
            deviceType = deviceType
        )
        //endregion
        //region Top bar
        TopNavigationBar(
            modifier = Modifier.constrainAs(topBarRef, TopBarConstraints)
                .padding(top = getStatusBarHeight()),
            onBackClick = setFragranceScreenUIData.onBackClick
        )
        //endregion
        //region information template
        ScreensInformationTemplate(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .constrainAs(setupInstructionsRef, InformationTemplateConstraints(
                    informationTemplateTopGuideLine, setFragranceButtonsRef)
                )
                .padding(horizontal = dimensionResource(id = R.dimen.padding_normal_horizontal)),
            titleText = setFragranceScreenUIData.stepContent.title,
            infoText = setFragranceScreenUIData.stepContent.description
        )
        //endregion
        //endregion
        //region Fragrance container
        val fragrancesContainerGuidelinesDetails =
            setupGuidelinesDetails.fragrancesContainerGuidelinesDetailsPercentage
        val primaryFragranceDetails = setFragranceScreenUIData.fragranceOneContainer
        FragrancesContainer(
            fragrancesContainerComponentsGuidelines = fragrancesContainerGuidelinesDetails,
            fragranceContainerOneDetail = primaryFragranceDetails
        )
        //endregion
        //region Fragrance bay overlay image
        DiffuserBayOverlayImage(
            modifier = Modifier
                .constrainAs(bayImageOverlayRef, BayOverlayImageConstraints(
                    imageSetTopGuideLine,
                    imageSetBottomGuideLine,
                    endGuideLine,
                    startGuideline
                ))
                .scale(1f),
            deviceType = deviceType
        )
        //endregion
        //region Fragrance caps container
        val fragrancesCapContainerGuidelinesDetails =
            setupGuidelinesDetails.fragrancesCapContainerGuidelinesDetailsPercentage
        val fragranceCapDetails = setFragranceScreenUIData.fragranceOneCap
        val selectedFragranceDetails = setFragranceScreenUIData.fragranceTwoCap
        FragrancesCapContainer(
            fragrancesCapContainerComponentsGuidelines = fragrancesCapContainerGuidelinesDetails,
            fragranceCapOneContainerDetails = fragranceCapDetails,
            fragranceCapTwoContainerDetails = selectedFragranceDetails
        )
        //endregion
        //region buttons layout
        ScreensButtonsTemplate(
            modifier = Modifier.constrainAs(setFragranceButtonsRef, ButtonsTemplateConstraints(
                setupInstructionsRef)
            ),
            primaryButtonInfo = PrimaryButtonDetails(
                buttonDetails = setFragranceScreenUIData.primaryButtonDetails
            ),
            secondaryButtonInfo = setFragranceScreenUIData.secondaryButtonDetails
        )
        //endregion
        //endregion
    })
}
