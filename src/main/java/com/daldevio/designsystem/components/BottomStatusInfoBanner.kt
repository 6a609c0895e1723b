/*
 * Renders status banners that sit at the bottom of a screen: a left-aligned banner with icon,
 * message and an action button or spinner, and a centered banner with an icon slot and a message.
 * Public overloads turn a StatusInfoBannerColors and StatusInfoBannerBaseDimensions into plain
 * colors and Dp values and pass them to private layouts. The left-aligned layout keeps the line
 * counts and pixel heights reported by text layout in remembered state. It uses them to choose the
 * banner height, the vertical alignment and a shared height for the message and button. Each named
 * banner below picks icon, strings, colors and action for one device or connection state, and the
 * previews render these cases at several font scales.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material.Text
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.pxToDp
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.scaledWithFontScale
import com.daldevio.designsystem.utility.MultipleScreenSizePreview

import com.daldevio.base.R

/**
 * Icons are drawn only while the system font scale is strictly below this value: a scale of 1.3
 * shows the icon, while 1.4 or 1.5 hides it so the text gets the width.
 */
const val FONT_SCALE_LIMIT_FOR_ICON = 1.4f

/**
 * Entry point for the icon, message and action banner; defaults give the standard colors and
 * main-screen dimensions.
 */
@Composable
fun BottomStatusAppInfoBanner(
	iconRes: Int,
	infoText: String,
	buttonText: String,
	buttonAction: () -> Unit,
	showProgress: Boolean,
	colors: StatusInfoBannerColors = PuraStatusInfoBannerDefaults.statusInfoBannerColors(),
	dimensions: StatusInfoBannerBaseDimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions()
) {
	// Reads the current content color from the colors object, which returns a State, and resolves
	// every dimension up front so the private layout works only with plain values.
	BottomStatusAppInfoBanner(
		iconRes = iconRes,
		infoText = infoText,
		buttonText = buttonText,
		buttonAction = buttonAction,
		showProgress = showProgress,
		contentColor = colors.contentColor(enabled = true).value,
		backgroundColor = colors.backgroundColor(),
		bannerHeight = dimensions.bannerHeight(),
		bannerHeightTwoLines = dimensions.bannerHeightTwoLines(),
		contentBottomPadding = dimensions.contentBottomPadding(),
		contentHorizontalPadding = dimensions.contentHorizontalPadding()
	)
}

/**
 * Lays out the banner in two passes driven by state: the first composition uses the starting
 * values, then onTextLayout of the message and button writes line counts and heights, which
 * recomposes the layout with sizes that match the text.
 */
@Composable
private fun BottomStatusAppInfoBanner(
	iconRes: Int,
	infoText: String,
	buttonText: String,
	buttonAction: () -> Unit,
	showProgress: Boolean,
	contentColor: Color,
	backgroundColor: Color,
	bannerHeight: Dp,
	bannerHeightTwoLines: Dp,
	contentBottomPadding: Dp,
	contentHorizontalPadding: Dp,
) {
	// Line counts of the message and the button label, written by their onTextLayout callbacks;
	// they start at 1 so the first pass uses the single-line height.
	var primaryTextLines by remember { mutableIntStateOf(1) }
	var buttonTextLines by remember { mutableIntStateOf(1) }
	// Height used once the message wraps past two lines, taken from the theme rather than from the
	// dimensions parameter.
	val tallThreeLinesHeight = PuraTheme.globalDimens.bottomStatusInfoBannerHeightTallThreeLines
	// The banner grows with the number of lines the texts wrap to
	val rowHeight = remember(primaryTextLines, buttonTextLines) {
		// Message line count outranks the button's: message 1 line and button 1 line gives
		// bannerHeight, message 2 and button 3 gives bannerHeightTwoLines, and message 3 with any
		// button gives tallThreeLinesHeight.
		if (primaryTextLines <= 1 && buttonTextLines <= 1) bannerHeight
		else if (primaryTextLines <= 2) bannerHeightTwoLines
		else tallThreeLinesHeight
	}
	// Pixel heights of the two measured texts, written alongside the line counts; they size the
	// message row and the button before the first layout result arrives.
	var primaryTextHeight by remember { mutableIntStateOf(350) }
	var buttonTextHeight by remember { mutableIntStateOf(350) }
	// The taller text sets one height shared by the message row and the button so both line up: a
	// 60 px message next to a 90 px button gives 90 px for both.
	val maxTextHeight = remember(primaryTextHeight, buttonTextHeight) { maxOf(primaryTextHeight, buttonTextHeight) }
	// A one-line message beside a wrapped button is pinned to the top of the shared height instead
	// of being centered in it.
	val rowVerticalArrangement = remember(primaryTextLines, buttonTextLines) {
		if (primaryTextLines == 1 && buttonTextLines > 1) Alignment.Top else Alignment.CenterVertically
	}
	// A wrapped message beside a one-line button pushes the button label to the bottom, so it sits
	// level with the last message line.
	val verticalMomBoy = remember(primaryTextLines, buttonTextLines) {
		if (primaryTextLines > 1 && buttonTextLines == 1) Alignment.Bottom else Alignment.CenterVertically
	}
	Surface {
		// heightIn sets only a minimum, so the banner can still grow taller than rowHeight if its
		// content needs more room.
		Row(
			modifier = Modifier
				.fillMaxWidth()
				.background(backgroundColor)
				.heightIn(min = rowHeight)
				.padding(vertical = PuraTheme.globalDimens.paddingSmall)
				.padding(horizontal = contentHorizontalPadding),
			verticalAlignment = Alignment.CenterVertically,
		) {
			Row(
				modifier = Modifier.fillMaxWidth().padding(bottom = contentBottomPadding),
				verticalAlignment = Alignment.CenterVertically,
			) {
				// Converts the shared pixel height to Dp through the current density and takes all
				// width left over after the button.
				Row(
					modifier = Modifier.height(with(LocalDensity.current) { maxTextHeight.toDp() }).weight(1f),
					verticalAlignment = rowVerticalArrangement
				) {
					// Drops the icon and its spacer at large font scales; the message then starts
					// at the left padding.
					if (LocalDensity.current.fontScale < FONT_SCALE_LIMIT_FOR_ICON) {
						Column(modifier = Modifier.height(maxTextHeight.dp),
							verticalArrangement = Arrangement.Center,
							horizontalAlignment = Alignment.Start) {
							Icon(
								ImageVector.vectorResource(iconRes),
								contentDescription = infoText + stringResource(R.string.cd_global_icon_suffix),
								modifier = Modifier
									.height(PuraTheme.globalDimens.paddingNormal.scaledWithFontScale)
									.width(PuraTheme.globalDimens.paddingNormal.scaledWithFontScale),
								tint = contentColor
							)
						}
						Spacer(Modifier.width(PuraTheme.globalDimens.paddingSmall))
					}
					// Each layout pass reports its line count and pixel height here, and these
					// feed rowHeight and maxTextHeight on the next recomposition.
					Text(
						infoText,
						Modifier.fillMaxWidth(),
						color = contentColor,
						style = PuraTheme.typography.bodySmall,
						onTextLayout = { textLayoutResult ->
							primaryTextLines = textLayoutResult.lineCount
							primaryTextHeight = textLayoutResult.size.height
						}
					)
				}
				Spacer(Modifier.width(PuraTheme.globalDimens.paddingSmallPlus))
				// Screen readers read the whole button box as one node; its description is the
				// label plus a localized suffix.
				val buttonContentDescription = buttonText + stringResource(R.string.cd_global_button_suffix)
				Box(modifier = Modifier
						.wrapContentWidth()
						.semantics(mergeDescendants = true) {
							contentDescription = buttonContentDescription
						},
					contentAlignment = Alignment.TopStart) {
					// With showProgress the button is replaced by a spinner, and buttonAction is
					// never attached.
					if (!showProgress) {
						// Width is held between the padding72 and padding156 theme sizes, so a
						// long label wraps instead of pushing the message aside.
						TextButton(
							onClick = buttonAction,
							modifier = Modifier
								.widthIn(PuraTheme.globalDimens.padding72, PuraTheme.globalDimens.padding156)
								.wrapContentWidth()
								.height(Dp(pxToDp(maxTextHeight).toFloat())),
							ButtonSize.Custom(true),
							PuraTheme.globalDimens.paddingNone,
							contentPadding = PaddingValues(
								horizontal = PuraTheme.globalDimens.paddingNone,
								vertical = PuraTheme.globalDimens.paddingNone
							)
						) {
							Row(
								modifier = Modifier.height(Dp(pxToDp(maxTextHeight).toFloat())),
								horizontalArrangement = Arrangement.End,
								verticalAlignment = verticalMomBoy
							) {
								// The button label reports its own layout back so that its lines
								// and height take part in the banner sizing.
								ButtonTextMultiline(
									buttonText,
									style = PuraTheme.typography.bodySmall.copy(
										color = contentColor,
										textDecoration = TextDecoration.Underline,
										textAlign = TextAlign.End,
									),
									onTextLayout = { textLayoutResult ->
										buttonTextLines = textLayoutResult.lineCount
										buttonTextHeight = textLayoutResult.size.height
									}
								)
							}
						}
					} else {
						// The spinner is placed at the right end of a box with the shared height,
						// so the banner keeps the same height as with a button.
						Box(modifier = Modifier.fillMaxWidth().height(Dp(pxToDp(maxTextHeight).toFloat())), contentAlignment = Alignment.CenterEnd) {
							// Resetting the button values makes the sizing depend only on the
							// message: a two-line message gives bannerHeightTwoLines, and
							// maxTextHeight equals the message height.
							buttonTextLines = 1
							buttonTextHeight = primaryTextHeight
							CircularProgressIndicator(
								modifier = Modifier.size(PuraTheme.globalDimens.progressBarSizeXxsmall).align(Alignment.CenterEnd),
								color = contentColor,
								strokeWidth = PuraTheme.globalDimens.progressBarThicknessMedium
							)
						}
					}
				}
			}
		}
	}
}

/**
 * Centered banner whose icon is any composable, such as a spinner; callers supply it through the
 * icon slot.
 */
@Composable
fun CenteredBottomStatusAppInfoBanner(
	infoText: String,
	colors: StatusInfoBannerColors = PuraStatusInfoBannerDefaults.statusInfoBannerColors(),
	dimensions: StatusInfoBannerBaseDimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions(),
	icon: @Composable () -> Unit
) {
	CenteredBottomStatusAppInfoBanner(
		infoText = infoText,
		contentColor = colors.contentColor(enabled = true).value,
		backgroundColor = colors.backgroundColor(),
		bannerHeight = dimensions.bannerHeight(),
		contentBottomPadding = dimensions.contentBottomPadding(),
		contentHorizontalPadding = dimensions.contentHorizontalPadding(),
		icon = icon
	)
}

/**
 * Unlike the left-aligned banner, this layout uses a fixed height and records no text
 * measurements, so wrapped text does not make it taller.
 */
@Composable
private fun CenteredBottomStatusAppInfoBanner(
	infoText: String,
	contentColor: Color,
	backgroundColor: Color,
	bannerHeight: Dp,
	contentBottomPadding: Dp,
	contentHorizontalPadding: Dp,
	icon: @Composable () -> Unit
) {
	Surface {
		Row(
			Modifier
				.fillMaxWidth()
				.background(backgroundColor)
				.height(bannerHeight)
				.padding(bottom = contentBottomPadding)
				.padding(horizontal = contentHorizontalPadding),
			horizontalArrangement = Arrangement.Center,
			verticalAlignment = Alignment.CenterVertically,
		) {
			// The icon slot sits in a box scaled with the font and is left out at large font
			// scales, as in the left-aligned banner.
			if (LocalDensity.current.fontScale < FONT_SCALE_LIMIT_FOR_ICON) {
				Column(
					modifier = Modifier.size(PuraTheme.globalDimens.paddingNormal.scaledWithFontScale),
					verticalArrangement = Arrangement.Top,
					horizontalAlignment = Alignment.Start
				) {
					icon()
				}
			}

			// The start padding keeps the message apart from the icon and still applies when the
			// icon is hidden.
			Text(
				infoText,
				modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingSmall),
				color = contentColor,
				style = PuraTheme.typography.bodySmall,
			)
		}
	}
}


/**
 * Banner for a timed-out connection; it uses the default colors and calls action when the button
 * is tapped.
 */
@Composable
fun ConnectionTimedOutAppInfoBanner(
	action: () -> Unit,
	dimensions: StatusInfoBannerBaseDimensions
) {
	BottomStatusAppInfoBanner(
		iconRes = R.drawable.ic_status_update,
		infoText = stringResource(R.string.connection_timed_out_info_bar_description),
		buttonText = stringResource(R.string.connection_timed_out_info_bar_action),
		buttonAction = action,
		showProgress = false,
		dimensions = dimensions
	)
}

@Composable
@Preview(showBackground = true)
fun ConnectionTimedOutInfoBannerPreview() {
	PuraTheme {
		ConnectionTimedOutAppInfoBanner({}, PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
	}
}

/**
 * Offline device banner in the red warning colors, with a troubleshoot button.
 */
@Composable
fun DiffuserOfflineAppInfoBanner(
	action: () -> Unit,
	dimensions: StatusInfoBannerBaseDimensions
) {
	BottomStatusAppInfoBanner(
		iconRes = R.drawable.ic_status_disconnected,
		infoText = stringResource(R.string.diffuser_offline_info_bar_description),
		buttonText = stringResource(R.string.troubleshoot),
		buttonAction = action,
		showProgress = false,
		colors = PuraStatusInfoBannerDefaults.redWarningColors(),
		dimensions = dimensions
	)
}

@MultipleScreenSizePreview
@Composable
@Preview(showBackground = true)
fun DiffuserOfflineInfoBannerPreview() {
	PuraTheme {
		DiffuserOfflineAppInfoBanner({ }, PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
	}
}

/**
 * Firmware progress banner: showProgress swaps the button for a spinner, so the empty label and
 * the no-op action are never shown or called; finishing picks which message appears.
 */
@Composable
fun FirmwareUpdateInProgressAppInfoBanner(
	finishing: Boolean,
	dimensions: StatusInfoBannerBaseDimensions
) {
	BottomStatusAppInfoBanner(
		iconRes = R.drawable.ic_status_update,
		infoText = if (finishing) stringResource(R.string.firmware_update_finishing) else stringResource(R.string.firmware_update_in_progress),
		buttonText = stringResource(R.string.empty_string),
		buttonAction = { /* Show nothing, this is a no-op */ },
		showProgress = true,
		colors = PuraStatusInfoBannerDefaults.orangeWarningColors(),
		dimensions = dimensions
	)
}

@MultipleScreenSizePreview
@Composable
@Preview(showBackground = true)
fun FirmwareUpdateInProgressAppInfoBannerPreview() {
	PuraTheme {
		FirmwareUpdateInProgressAppInfoBanner(false, PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
	}
}

@Composable
fun FragranceErrorAppInfoBanner(
	action: () -> Unit,
	dimensions: StatusInfoBannerBaseDimensions
) {
	BottomStatusAppInfoBanner(
		iconRes = R.drawable.ic_status_warning,
		infoText = stringResource(R.string.diffuser_status_fragrance_error),
		buttonText = stringResource(R.string.diffuser_status_fragrance_error_refresh),
		buttonAction = action,
		showProgress = false,
		colors = PuraStatusInfoBannerDefaults.statusInfoBannerColors(),
		dimensions = dimensions
	)
}


@Composable
@Preview(showBackground = true)
fun FragranceErrorAppInfoBannerPreview() {
	PuraTheme {
		BottomStatusAppInfoBanner(
			iconRes = R.drawable.ic_status_warning_thin,
			infoText = stringResource(R.string.diffuser_status_fragrance_error),
			buttonText = stringResource(R.string.diffuser_status_fragrance_error_refresh),
			buttonAction = { /* Show nothing, this is a no-op */ },
			showProgress = false,
			colors = PuraStatusInfoBannerDefaults.statusInfoBannerColors(),
			dimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions()
		)
	}
}

@Composable
fun LowFragranceAppInfoBanner(swapFragranceAction: () -> Unit,
	dimensions: StatusInfoBannerBaseDimensions,
	replaceAvailable: Boolean = true
) {

	val buttonText: String
	val warningColors: StatusInfoBannerColors

	// A remote feature flag picks the button label: Replace when replaceAvailable is true, an
	// empty label when it is false, and Swap when the flag is off. Both branches use the yellow
	// warning colors.
	if (FeatureFlags.Remote.isPercentageRemainingRudimentaryEnabled()) {
		buttonText = if (replaceAvailable) stringResource(R.string.replace) else ""
		warningColors = PuraStatusInfoBannerDefaults.yellowWarningColors()
	} else {
		buttonText = stringResource(R.string.swap)
		warningColors = PuraStatusInfoBannerDefaults.yellowWarningColors()
	}

	BottomStatusAppInfoBanner(
		iconRes = R.drawable.ic_vial_low_thin,
		infoText = stringResource(R.string.fragrance_low_info_bar_description),
		buttonText = buttonText,
		buttonAction = swapFragranceAction,
		showProgress = false,
		colors = warningColors,
		dimensions = dimensions
	)
}

@Composable
@Preview(showBackground = true)
fun LowFragranceInfoBannerPreview() {
	PuraTheme {
		BottomStatusAppInfoBanner(
			iconRes = R.drawable.ic_fragrance_low,
			infoText = stringResource(R.string.fragrance_low_info_bar_description),
			buttonText = stringResource(R.string.swap),
			buttonAction = { /* Show nothing, this is a no-op */ },
			showProgress = false,
			colors = PuraStatusInfoBannerDefaults.yellowWarningColors(),
			dimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions()
		)
	}
}

/**
 * Offline banner built on the overload that takes an icon resource, so it is centered and has no
 * button.
 */
@Composable
fun NoInternetConnectionAppInfoBanner(
	dimensions: StatusInfoBannerBaseDimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions()
) {
	CenteredBottomStatusAppInfoBanner(infoText = stringResource(R.string.placeholder_offline),
		iconRes = R.drawable.ic_status_disconnected,
		dimensions = dimensions)
}

@Composable
@Preview(showBackground = true)
fun NoInternetConnectionInfoBannerPreview() {
	PuraTheme {
		NoInternetConnectionAppInfoBanner(PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
	}
}

/**
 * fragranceName is formatted into the message string, and the button calls action.
 */
@Composable
fun OutFragranceAppInfoBanner(
	fragranceName: String,
	action: () -> Unit,
	dimensions: StatusInfoBannerBaseDimensions
) {
	BottomStatusAppInfoBanner(
		iconRes = R.drawable.ic_vial_swap_thin,
		infoText = stringResource(R.string.fragrance_out_info_bar_description, fragranceName),
		buttonText = stringResource(R.string.replenish),
		buttonAction = action,
		showProgress = false,
		colors = PuraStatusInfoBannerDefaults.yellowWarningColors(),
		dimensions = dimensions
	)
}

/**
 * Preview inside a ConstraintLayout at font scale 1, which keeps the icon visible.
 */
@Composable
@Preview(fontScale = 1f, showBackground = true)
fun PreviTwo() {
	PuraTheme {
		ConstraintLayout {
			BottomStatusAppInfoBanner(
				iconRes = R.drawable.ic_status_warning_thin,
				infoText = "Error connecting to your Aroma_",
				buttonText = "Refresh",
				buttonAction = { /* Show nothing, this is a no-op */ },
				showProgress = false,
				colors = PuraStatusInfoBannerDefaults.statusInfoBannerColors(),
				dimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions()
			)
		}
	}
}



/**
 * Preview of the spinner case with a long button label; the label is not drawn because
 * showProgress is true.
 */
@Composable
@Preview(showBackground = true)
fun Previewww() {
	PuraTheme {
		ConstraintLayout {
			BottomStatusAppInfoBanner(
				iconRes = R.drawable.ic_status_in_progress,
				infoText = "Connecting to your Aroma_",
				buttonText = "Connecting to your Aroma",
				buttonAction = { /* Show nothing, this is a no-op */ },
				showProgress = true,
				colors = PuraStatusInfoBannerDefaults.statusInfoBannerColors(),
				dimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions()
			)
		}
	}
}

/**
 * Preview at font scale 1.5, above the icon limit, so the icon is hidden and the message takes the
 * freed width.
 */
@Composable
@Preview(fontScale = 1.5f, showBackground = true)
fun PreviewwwScaled() {
	PuraTheme {
		ConstraintLayout {
			BottomStatusAppInfoBanner(
				iconRes = R.drawable.ic_status_in_progress,
				infoText = "Connecting to your Aroma_",
				buttonText = "Connecting to your Aroma_",
				buttonAction = { /* Show nothing, this is a no-op */ },
				showProgress = true,
				colors = PuraStatusInfoBannerDefaults.statusInfoBannerColors(),
				dimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions()
			)
		}
	}
}

/**
 * Font scale 1.4 equals the limit, and because the check is strictly less-than, this preview also
 * hides the icon.
 */
@Composable
@Preview(device = "id:Nexus 5", fontScale = 1.4f, showBackground = true)
fun PreviewwwScaledReconnect() {
	PuraTheme {
		ConstraintLayout {
			BottomStatusAppInfoBanner(
				iconRes = R.drawable.ic_status_in_progress,
				infoText = "Reconnecting to Aroma Den_",
				buttonText = "",
				buttonAction = { /* Show nothing, this is a no-op */ },
				showProgress = true,
				colors = PuraStatusInfoBannerDefaults.statusInfoBannerColors(),
				dimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions()
			)
		}
	}
}

/**
 * Uses a 14 dp spinner as the icon; it gets no color from the banner, so it draws in the
 * indicator's default color.
 */
@Composable
fun ReconnectingAppInfoBanner(dimensions: StatusInfoBannerBaseDimensions) {
	CenteredBottomStatusAppInfoBanner(infoText = stringResource(R.string.reconnecting_info_bar_description),
		dimensions = dimensions,
		icon = {
			CircularProgressIndicator(
				modifier = Modifier.size(14.dp),
				strokeWidth = PuraTheme.globalDimens.progressBarThicknessExtraSmall
			)
		})
}

@Composable
@Preview(showBackground = true)
fun ReconnectingInfoBannerPreview() {
	PuraTheme {
		ReconnectingAppInfoBanner(PuraStatusInfoBannerDefaults.mainScreenBannerDimensions())
	}
}

/**
 * Same layout as ReconnectingAppInfoBanner, with a message specific to the device.
 */
@Composable
fun ReconnectingToDiffuserAppInfoBanner(dimensions: StatusInfoBannerBaseDimensions) {
	CenteredBottomStatusAppInfoBanner(infoText = stringResource(R.string.reconnecting_to_diffuser_info_bar_description),
		dimensions = dimensions,
		icon = {
			CircularProgressIndicator(
			modifier = Modifier.size(14.dp),
			strokeWidth = PuraTheme.globalDimens.progressBarThicknessExtraSmall
			)
		})
}

/**
 * Unknown-fragrance banner in the default colors, calling action when its button is tapped.
 */
@Composable
fun UnknownFragranceAppInfoBanner(
	action: () -> Unit,
	dimensions: StatusInfoBannerBaseDimensions
) {
	BottomStatusAppInfoBanner(iconRes = R.drawable.ic_low_fragrance_thin,
		infoText = stringResource(R.string.unknown_fragrance),
		buttonText = stringResource(R.string.unknown_fragrance_info_bar_action),
		buttonAction = action,
		showProgress = false,
		dimensions = dimensions)
}

@Composable
@Preview(showBackground = true)
fun UnknownFragranceInfoBannerPreview() {
	PuraTheme { UnknownFragranceAppInfoBanner(
		{},
		PuraStatusInfoBannerDefaults.mainScreenBannerDimensions()
	) }
}

/**
 * Overload that builds the icon from a vector resource. Its size is padding normal without font
 * scaling, while the slot around it is scaled. The tint is read from the same content color as the
 * message.
 */
@Composable
fun CenteredBottomStatusAppInfoBanner(
	infoText: String,
	iconRes: Int,
	colors: StatusInfoBannerColors = PuraStatusInfoBannerDefaults.statusInfoBannerColors(),
	dimensions: StatusInfoBannerBaseDimensions = PuraStatusInfoBannerDefaults.mainScreenBannerDimensions()
) {
	CenteredBottomStatusAppInfoBanner(
		infoText = infoText,
		contentColor = colors.contentColor(enabled = true).value,
		backgroundColor = colors.backgroundColor(),
		bannerHeight = dimensions.bannerHeight(),
		contentBottomPadding = dimensions.contentBottomPadding(),
		contentHorizontalPadding = dimensions.contentHorizontalPadding(),
		icon = {
			Icon(
				ImageVector.vectorResource(iconRes),
				contentDescription = infoText + stringResource(R.string.cd_global_icon_suffix),
				modifier = Modifier
					.height(PuraTheme.globalDimens.paddingNormal)
					.width(PuraTheme.globalDimens.paddingNormal),
				tint = colors.contentColor(enabled = true).value
			)
		}
	)
}
