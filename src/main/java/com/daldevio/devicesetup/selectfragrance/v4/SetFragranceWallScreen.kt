/*
 * Lays out one fragrance setup step for the PURA_4 device type as a single full-screen
 * ConstraintLayout, layering diffuser artwork, a top bar, scrollable title and description text,
 * two fragrance containers with caps, and footer buttons. Vertical positions come from fractional
 * guidelines fetched once from getFragranceSetupGuidelinesDetails, so artwork and text shift
 * together as screen height changes. All text, fragrance details, button details and the back
 * handler come from the SetFragranceScreenProps argument. Children draw in the order they are
 * emitted, so later ones paint over earlier ones wherever they overlap.
 */
package com.daldevio.devicesetup.selectfragrance.v4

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

import unnamed.R
import unnamed.SetFragranceScreenProps

@Composable
fun SetFragranceWallScreen(
	setFragranceScreenUIData: SetFragranceScreenProps
) {
	ConstraintLayout(
		modifier = Modifier
			.fillMaxSize()
	) {
		// Each ref ties one child to its constraints; FragrancesContainer and
		// FragrancesCapContainer take no ref and get their guideline percentages passed in
		// instead.
		val (
			topBarRef,
			diffuserFrontCoverRef,
			diffuserFragranceBayImageRef,
			diffuserBayOverlayRef,
			diffuserFragranceBayShadeRef,
			bodyContentRef,
			footerButtonsRef
		) = createRefs()
		val screenGuideLine = getFragranceSetupGuidelinesDetails(
			DeviceType.PURA_4
		)
		// Fractions are measured from the layout's top edge, so on a layout 2000 px tall a
		// fraction of 0.4 puts the guideline 800 px down.
		val fragranceSetupHeadingTextTopGuideLine = createGuidelineFromTop(
			fraction = screenGuideLine.fragranceSetupHeadingTextTopGuideLinePercentage
		)
		val diffuserFragranceShadeImageTopGuideLine = createGuidelineFromTop(
			fraction = screenGuideLine.fragranceBayShadeImageTopGuideLinePercentage
		)
		val diffuserCoverBottomGuideline = createGuidelineFromTop(
			fraction = screenGuideLine.diffuserCoverBottomGuideLinePercentage
		)
		val diffuserImageTopGuideline = createGuidelineFromTop(
			fraction = screenGuideLine.diffuserFragranceBayImageTopGuideLinePercentage
		)
		val diffuserImageBottomGuideline = createGuidelineFromTop(
			fraction = screenGuideLine.diffuserFragranceBayImageBottomGuideLinePercentage
		)

		// The image fills the band between the two image guidelines, then scale(1.234f) enlarges
		// only its drawing around the centre, without changing its layout bounds; a 500 px band is
		// drawn 617 px tall, spilling 58.5 px past each guideline.
		DiffuserFragranceBayImage(
			modifier = Modifier
				.constrainAs(ref = diffuserFragranceBayImageRef) {
					top.linkTo(anchor = diffuserImageTopGuideline)
					bottom.linkTo(anchor = diffuserImageBottomGuideline)
					start.linkTo(anchor = parent.start)
					end.linkTo(anchor = parent.end)
					width = Dimension.fillToConstraints
					height = Dimension.fillToConstraints
				}
				.scale(1.234f),
			deviceType = DeviceType.PURA_4
		)

		// Only the top edge is anchored, and the height wraps the content, so the shade's bottom
		// edge depends on the image's own size.
		DiffuserFragranceBayShadeImage(
			modifier = Modifier
				.constrainAs(ref = diffuserFragranceBayShadeRef) {
					top.linkTo(anchor = diffuserFragranceShadeImageTopGuideLine)
					start.linkTo(anchor = parent.start)
					end.linkTo(anchor = parent.end)
					width = Dimension.fillToConstraints
					height = Dimension.wrapContent
				}
		)

		// The bottom edge rests on the cover guideline and the height wraps the content, so the
		// cover grows upward; the 1.26 scale then lets it spread past the parent's width.
		DiffuserFrontCoverImage(
			modifier = Modifier
				.constrainAs(ref = diffuserFrontCoverRef) {
					start.linkTo(anchor = parent.start)
					end.linkTo(anchor = parent.end)
					bottom.linkTo(anchor = diffuserCoverBottomGuideline)
					width = Dimension.fillToConstraints
					height = Dimension.wrapContent
				}
				.scale(1.260f)
				.fillMaxWidth()
				.padding(bottom = dimensionResource(id = R.dimen.padding_small_plus)),
			deviceType = DeviceType.PURA_4
		)

		// The layout fills the whole screen, so padding by the status bar height keeps the bar's
		// controls below the system status bar.
		TopNavigationBar(
			modifier = Modifier
				.constrainAs(ref = topBarRef) {
					start.linkTo(anchor = parent.start)
					end.linkTo(anchor = parent.end)
					top.linkTo(anchor = parent.top)
				}
				.padding(
					top = getStatusBarHeight()
				),
			onBackClick = setFragranceScreenUIData.onBackClick
		)

		// The scroll modifier comes before constrainAs, so the body text scrolls inside the band
		// between the heading guideline and the footer instead of pushing the footer down.
		ScreensInformationTemplate(
			modifier = Modifier
				.verticalScroll(state = rememberScrollState())
				.constrainAs(ref = bodyContentRef) {
					top.linkTo(anchor = fragranceSetupHeadingTextTopGuideLine)
					// The body and footer anchor to each other; the body gets whatever height is
					// left above the footer's top edge.
					bottom.linkTo(anchor = footerButtonsRef.top)
					start.linkTo(anchor = parent.start)
					end.linkTo(anchor = parent.end)
					width = Dimension.fillToConstraints
					height = Dimension.fillToConstraints
				}
				.padding(
					horizontal = dimensionResource(id = R.dimen.padding_normal_horizontal)
				),
			titleText = setFragranceScreenUIData.stepContent.title,
			infoText = setFragranceScreenUIData.stepContent.description
		)

		FragrancesContainer(
			fragrancesContainerComponentsGuidelines = screenGuideLine.fragrancesContainerGuidelinesDetailsPercentage,
			fragranceContainerOneDetail = setFragranceScreenUIData.fragranceOneContainer,
			fragranceContainerTwoDetail = setFragranceScreenUIData.fragranceTwoContainer
		)

		// Uses the same guidelines and scale as the bay image, so the two line up exactly; it is
		// emitted after FragrancesContainer, so the overlay draws over the fragrances.
		DiffuserBayOverlayImage(
			modifier = Modifier
				.constrainAs(ref = diffuserBayOverlayRef) {
					top.linkTo(anchor = diffuserImageTopGuideline)
					bottom.linkTo(anchor = diffuserImageBottomGuideline)
					start.linkTo(anchor = parent.start)
					end.linkTo(anchor = parent.end)
					width = Dimension.fillToConstraints
					height = Dimension.fillToConstraints
				}
				.scale(1.234f),
			deviceType = DeviceType.PURA_4
		)

		// Emitted after the overlay, so the caps draw above it.
		FragrancesCapContainer(
			fragrancesCapContainerComponentsGuidelines = screenGuideLine.fragrancesCapContainerGuidelinesDetailsPercentage,
			fragranceCapOneContainerDetails = setFragranceScreenUIData.fragranceOneCap,
			fragranceCapTwoContainerDetails = setFragranceScreenUIData.fragranceTwoCap,
		)

		// Emitted last, so the buttons draw above all the artwork.
		ScreensButtonsTemplate(
			modifier = Modifier
				.constrainAs(ref = footerButtonsRef) {
					// Sits at the bottom of the space below the information content
					linkTo(top = bodyContentRef.bottom, bottom = parent.bottom, bias = 1f)
					// Linking both horizontal edges to the parent, together with
					// fillToConstraints, makes the footer span the full width.
					linkTo(start = parent.start, end = parent.end)
					width = Dimension.fillToConstraints
				},
			primaryButtonInfo = PrimaryButtonDetails(
				buttonDetails = setFragranceScreenUIData.primaryButtonDetails
			),
			secondaryButtonInfo = setFragranceScreenUIData.secondaryButtonDetails
		)
	}
}
