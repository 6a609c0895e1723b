/*
 * Builds the fragrance setup screen for the Pura Plus diffuser as a single ConstraintLayout,
 * stacking diffuser artwork, a top bar, scrollable step text, two fragrance containers with their
 * caps, and the action buttons. Image positions come from fractional guidelines looked up once for
 * PURA_PLUS, so they scale with the screen size. Text, fragrance details, button details and the
 * back callback all come from SetFragranceScreenProps. Children are drawn in the order they are
 * called, so each later image paints over the earlier ones.
 */
package com.daldevio.devicesetup.selectfragrance.plus

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.dimensionResource
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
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
import com.daldevio.base.R
import unnamed.SetFragranceScreenProps

@Composable
fun SetFragrancePlusScreen(
	setFragranceScreenUIData: SetFragranceScreenProps
) {
	ConstraintLayout(
		modifier = Modifier.fillMaxSize()
	) {
		// All seven references are created up front, which lets the text block link to refButton
		// before the button itself is declared.
		val (
			refTopBar, refDiffuserFrontCoverImage, refDiffuserFragranceBayImage, refDiffuserBayOverleadImage,
			refDiffuserFragranceBayShadeImage, refText, refButton
		) = createRefs()

		// The same fixed device type drives both the guideline lookup and every image, so the
		// artwork matches the positions computed for it.
		val deviceType = DeviceType.PURA_PLUS
		val fragranceSetupGuidelinesDetails = getFragranceSetupGuidelinesDetails(deviceType)
		
		// The bay image and its overlay both sit between these two vertical guidelines, each
		// measured as a fraction of width from its own edge.
		val startGuideLine = createGuidelineFromStart(fraction = fragranceSetupGuidelinesDetails.startGuideLinePercentage)
		val endGuideLine = createGuidelineFromEnd(fraction = fragranceSetupGuidelinesDetails.endGuideLinePercentage)
		
		val fragranceSetupHeadingTextTopGuideLine = createGuidelineFromTop(fraction = fragranceSetupGuidelinesDetails.fragranceSetupHeadingTextTopGuideLinePercentage)
		val fragranceBayShadeImageTopGuideLine = createGuidelineFromTop(fraction = fragranceSetupGuidelinesDetails.fragranceBayShadeImageTopGuideLinePercentage)
		val diffuserCoverBottomGuideLine = createGuidelineFromTop(fraction = fragranceSetupGuidelinesDetails.diffuserCoverBottomGuideLinePercentage)
		val diffuserFragranceBayImageTopGuideLine = createGuidelineFromTop(fraction = fragranceSetupGuidelinesDetails.diffuserFragranceBayImageTopGuideLinePercentage)
		val diffuserFragranceBayImageBottomGuideLine = createGuidelineFromBottom(fraction = fragranceSetupGuidelinesDetails.diffuserFragranceBayImageBottomGuideLinePercentage)
		
		// The bay image fills the box between the four guidelines, then scale(1.2f) enlarges only
		// its drawing by 20% around the centre, so it can spill past the guidelines without moving
		// any other child.
		DiffuserFragranceBayImage(
			modifier = Modifier
				.constrainAs(refDiffuserFragranceBayImage) {
					top.linkTo(diffuserFragranceBayImageTopGuideLine)
					bottom.linkTo(diffuserFragranceBayImageBottomGuideLine)
					start.linkTo(startGuideLine)
					end.linkTo(endGuideLine)
					width = Dimension.fillToConstraints
					height = Dimension.fillToConstraints
				}
				.scale(1.2f),
			deviceType = deviceType
		)
		
		// The shade spans the full width from its guideline down to the bottom of the screen.
		DiffuserFragranceBayShadeImage(
			modifier = Modifier
				.constrainAs(refDiffuserFragranceBayShadeImage) {
					top.linkTo(fragranceBayShadeImageTopGuideLine)
					bottom.linkTo(parent.bottom)
					start.linkTo(parent.start)
					end.linkTo(parent.end)
					width = Dimension.fillToConstraints
					height = Dimension.fillToConstraints
				},
			type = deviceType
		)
		
		// Only the bottom edge is anchored, and the height wraps the content, so the cover grows
		// upward from diffuserCoverBottomGuideLine.
		DiffuserFrontCoverImage(
			modifier = Modifier
				.constrainAs(refDiffuserFrontCoverImage) {
					start.linkTo(parent.start)
					end.linkTo(parent.end)
					bottom.linkTo(diffuserCoverBottomGuideLine)
					width = Dimension.fillToConstraints
					height = Dimension.wrapContent
				}
				.padding(horizontal = dimensionResource(R.dimen.padding_xsmall))
				.fillMaxWidth(),
			deviceType = deviceType
		)
		
		// The top padding comes from getStatusBarHeight, which pushes the bar's content below the
		// status bar area.
		TopNavigationBar(
			modifier = Modifier
				.constrainAs(refTopBar) {
					top.linkTo(parent.top)
					start.linkTo(parent.start)
					end.linkTo(parent.end)
				}
				.padding(top = getStatusBarHeight()),
			onBackClick = setFragranceScreenUIData.onBackClick,
		)
		
		// Because the height fills the space between the heading guideline and the button, long
		// title or description text scrolls inside that space instead of pushing the button down.
		ScreensInformationTemplate(
			modifier = Modifier
				.verticalScroll(rememberScrollState())
				.constrainAs(refText) {
					top.linkTo(fragranceSetupHeadingTextTopGuideLine)
					// This forms a two-way link with the button's top constraint; the button's
					// bias, not this link, decides where the button ends up.
					bottom.linkTo(refButton.top)
					start.linkTo(parent.start)
					end.linkTo(parent.end)
					width = Dimension.fillToConstraints
					height = Dimension.fillToConstraints
				}
				.padding(horizontal = dimensionResource(R.dimen.padding_normal_horizontal)),
			titleText = setFragranceScreenUIData.stepContent.title,
			infoText = setFragranceScreenUIData.stepContent.description
		)
		// Add fragrances container.
		val fragranceContainerDetails = setFragranceScreenUIData.fragranceOneContainer
		val fragranceColorContainerDetails = setFragranceScreenUIData.fragranceTwoContainer
		val fragrancesContainerGuidelines = fragranceSetupGuidelinesDetails.fragrancesContainerGuidelinesDetailsPercentage
		
		// It is called after the text block and before the overlay, so the overlay image paints on
		// top of the fragrance containers.
		FragrancesContainer(fragrancesContainerGuidelines, fragranceContainerDetails, fragranceColorContainerDetails)
		
		// It uses exactly the same constraints and 1.2 scale as the bay image, so the two images
		// line up.
		DiffuserBayOverlayImage(
			modifier = Modifier
				.constrainAs(refDiffuserBayOverleadImage) {
					top.linkTo(diffuserFragranceBayImageTopGuideLine)
					bottom.linkTo(diffuserFragranceBayImageBottomGuideLine)
					start.linkTo(startGuideLine)
					end.linkTo(endGuideLine)
					width = Dimension.fillToConstraints
					height = Dimension.fillToConstraints
				}
				.scale(1.2f),
			deviceType = deviceType
		)
		
		val fragrancesCapContainerGuidelines = fragranceSetupGuidelinesDetails.fragrancesCapContainerGuidelinesDetailsPercentage
		val fragrancesCapContainerLeft = setFragranceScreenUIData.fragranceOneCap
		val fragrancesCapContainerRight = setFragranceScreenUIData.fragranceTwoCap
		// It is called after the overlay, so the caps paint above every diffuser image.
		FragrancesCapContainer(fragrancesCapContainerGuidelines, fragrancesCapContainerLeft, fragrancesCapContainerRight)
		
		ScreensButtonsTemplate(
			modifier = Modifier
				.constrainAs(refButton) {
					// A bias of 1 pushes the button to the bottom of the space between the text
					// and the parent, so it rests at the bottom of the screen while the text takes
					// the space above it.
					linkTo(top = refText.bottom, bottom = parent.bottom, bias = 1f)
					linkTo(start = parent.start, end = parent.end)
					width = Dimension.fillToConstraints
				},
			primaryButtonInfo = PrimaryButtonDetails(buttonDetails = setFragranceScreenUIData.primaryButtonDetails),
			secondaryButtonInfo = setFragranceScreenUIData.secondaryButtonDetails
		)
	}
	
}
