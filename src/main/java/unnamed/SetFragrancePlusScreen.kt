/*
 * Builds the setup screen for the PURA_PLUS model as one ConstraintLayout, where every child is
 * placed against shared guidelines taken from getFragranceSetupGuidelinesDetails or against the
 * parent edges. The text, icons, cap data and button come from the FragranceScreenUiData argument.
 * The device image and its overlay share identical constraints, so they line up over each other.
 * The vial and cap helpers receive this layout's scope so they can add constrained children into
 * the same layout. The description and the action button are linked to each other, so their
 * vertical sizes depend on one another.
 */
package unnamed

import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

@Composable
fun SetFragrancePlusScreen(setFragranceScreenUIData: FragranceScreenUiData) {
    val modifier = Modifier.fillMaxSize()

    ConstraintLayout(modifier = modifier) {
        // createRefs returns a group of references that is destructured here, one per child that
        // is later tied down with constrainAs.
        var (
            topMenuBar,
            bottomText,
            frontDeviceImage,
            firstVialImage,
            titleText,
            descriptionText,
            actionButton
        ) = createRefs()

        // All guideline fractions below come from this one details object, so changing the device
        // model moves every anchored element together.
        val fragranceSetupGuidelines = getFragranceSetupGuidelinesDetails(DeviceModel.PURA_PLUS)

        // A start guideline sits at a fraction of the layout width, so a fraction of 0.1f on a
        // 400dp wide layout places it 40dp from the start edge.
        val startGuideLine = createGuidelineFromStart(fragranceSetupGuidelines.startGuideLinePercentage)
        val endGuideLine = createGuidelineFromEnd(fragranceSetupGuidelines.endGuideLinePercentage)
        val fragranceSetupHeadingTextTopGuideLinePercentage =
            createGuidelineFromTop(fragranceSetupGuidelines.fragranceSetupHeadingTextTopGuideLinePercentage)
        val fragranceBayShadeImageTopGuideLinePercentage =
            createGuidelineFromTop(fragranceSetupGuidelines.fragranceBayShadeImageTopGuideLinePercentage)
        // This guideline is offset from the top edge and is used as the bottom anchor for the
        // subtitle.
        val diffuserCoverImageBottomGuideLinePercentage =
            createGuidelineFromTop(fragranceSetupGuidelines.diffuserCoverBottomGuideLinePercentage)
        val diffuserFragranceBayImageTopGuideLinePercentage =
            createGuidelineFromTop(fragranceSetupGuidelines.diffuserFragranceBayImageTopGuideLinePercentage)
        // Measured from the bottom edge: a fraction of 0.2f on an 800dp tall layout puts it 640dp
        // down from the top.
        val diffuserFragranceBayImageBottomGuideLinePercentage =
            createGuidelineFromBottom(fragranceSetupGuidelines.diffuserFragranceBayImageBottomGuideLinePercentage)

        deviceImage(
            modifier = Modifier
                .constrainAs(frontDeviceImage) {
                    top.linkTo(diffuserFragranceBayImageTopGuideLinePercentage)
                    bottom.linkTo(diffuserFragranceBayImageBottomGuideLinePercentage)
                    start.linkTo(startGuideLine)
                    end.linkTo(endGuideLine)
                    // fillToConstraints sizes the image to the box between the four guidelines,
                    // then aspectRatio(1.2f) keeps width to height at 1.2, so 240dp of width gives
                    // 200dp of height.
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
                .aspectRatio(1.2f),
            deviceModel = DeviceModel.PURA_PLUS
        )

        deviceTitle(
            modifier = Modifier.constrainAs(titleText) {
                // The title spans from this guideline down to the parent bottom and across the
                // full width.
                top.linkTo(fragranceBayShadeImageTopGuideLinePercentage)
                bottom.linkTo(parent.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
                height = Dimension.fillToConstraints
            },
            deviceModel = DeviceModel.PURA_PLUS
        )

        deviceSubtitle(
            modifier = Modifier
                .constrainAs(bottomText) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // Only the bottom is pinned, so with wrapContent height the subtitle grows
                    // upward from this guideline.
                    bottom.linkTo(diffuserCoverImageBottomGuideLinePercentage)
                    width = Dimension.fillToConstraints
                    height = Dimension.wrapContent
                }
                .padding(
                    horizontal = dimensionResource(id = R.dimen.padding_xsmall)
                )
                .fillMaxWidth(),
            deviceModel = DeviceModel.PURA_PLUS
        )

        TopNavigationBar(
            modifier = Modifier.constrainAs(topMenuBar) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            title = setFragranceScreenUIData.title
        )

        // verticalScroll lets the description content scroll when it is taller than the space left
        // between the heading guideline and the button.
        ScreensInformationTemplate(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .constrainAs(descriptionText) {
                    top.linkTo(fragranceSetupHeadingTextTopGuideLinePercentage)
                    // Linking this bottom to the button top, while the button links its top back
                    // to this bottom, ties the two children together vertically.
                    bottom.linkTo(actionButton.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
                .padding(
                    horizontal = dimensionResource(id = R.dimen.padding_normal_horizontal)
                ),
            icon = setFragranceScreenUIData.screenInformation.icon,
            subTitleText = setFragranceScreenUIData.screenInformation.subTitleText,
        )

        // Groups the first vial's title, description and icon so the container helper gets them as
        // one value.
        val firstVialFragrance = FragranceContainerDetail(
            title = setFragranceScreenUIData.firstFragranceTitle,
            description = setFragranceScreenUIData.firstFragranceDescription,
            iconResource = setFragranceScreenUIData.firstFragranceIcon
        )
        val secondVialFragrance = FragranceContainerDetail(
            title = setFragranceScreenUIData.secondFragranceTitle,
            description = setFragranceScreenUIData.secondFragranceDescription,
            iconResource = setFragranceScreenUIData.secondFragranceIcon
        )

        val fragrancesContainerGuidelinesDetailsPercentage =
            fragranceSetupGuidelines.fragrancesContainerGuidelinesDetailsPercentage

        // Passing this layout scope lets the helper place the vial containers inside this same
        // ConstraintLayout using the given guideline fractions.
        renderFragrancesContainer(
            this,
            fragrancesContainerGuidelinesDetailsPercentage,
            firstVialFragrance,
            secondVialFragrance
        )

        // Uses exactly the constraints and aspect ratio of the device image. It is composed later,
        // so it is drawn above the device image and anything emitted before it.
        deviceOverlayImage(
            modifier = Modifier
                .constrainAs(firstVialImage) {
                    top.linkTo(diffuserFragranceBayImageTopGuideLinePercentage)
                    bottom.linkTo(diffuserFragranceBayImageBottomGuideLinePercentage)
                    start.linkTo(startGuideLine)
                    end.linkTo(endGuideLine)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
                .aspectRatio(1.2f),
            deviceModel = DeviceModel.PURA_PLUS
        )

        val fragranceCapContainerGuidelinesDetailsPercentage =
            fragranceSetupGuidelines.fragrancesCapContainerGuidelinesDetailsPercentage

        // Pairs each cap image with its name, one object per vial, for the cap container helper.
        val firstCapDetails =
            FragranceCapDetails(
                capImage = setFragranceScreenUIData.firstCapImage,
                capName = setFragranceScreenUIData.firstCapName,
            )
        val secondCapDetails =
            FragranceCapDetails(
                capImage = setFragranceScreenUIData.secondCapImage,
                capName = setFragranceScreenUIData.secondCapName,
            )

        // Like the vial helper, this adds its children into this layout through the passed scope.
        renderFragrancesCapContainer(
            constrainScope = this,
            fragranceCapContainerGuideline = fragranceCapContainerGuidelinesDetailsPercentage,
            firstFragranceCapDetails = firstCapDetails,
            secondFragranceCapDetails = secondCapDetails
        )

        ScreensButtonsTemplate(
            actionConfig = ActionConfig(buttonDetails = setFragranceScreenUIData.buttonDetails),
            modifier = Modifier.constrainAs(actionButton) {
                // A bias of 1f pushes the button to the bottom of the space between the
                // description bottom and the parent bottom.
                linkTo(top = descriptionText.bottom, bottom = parent.bottom, bias = 1f)
                linkTo(start = parent.start, end = parent.end)
                // fillToConstraints stretches the button between the parent start and end; its
                // height is left to its content.
                width = Dimension.fillToConstraints
            },
            forceUiRefresh = setFragranceScreenUIData.forceUiRefresh
        )
    }
}
