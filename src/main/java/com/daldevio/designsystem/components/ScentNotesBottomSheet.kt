/*
 * Draws the scent-notes screen for a fragrance in two forms: a bottom sheet and a full-screen
 * overlay. Each form logs a screen event, shows a close button, waits a short delay, then slides
 * and fades in a scrolling column. That column shows the shared fragrance body when the data is a
 * Fragrance. In the same delay, an animated spacing value shrinks from paddingLarge to zero, and
 * the body adds it below each section so the gaps close as the content arrives. The bottom sheet
 * offers a scan-vial and learn-more screen for other data, while the overlay adds a
 * caller-supplied recommended section below the body.
 */
package com.daldevio.designsystem.components

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil3.compose.SubcomposeAsyncImage
import coil3.compose.SubcomposeAsyncImageContent
import coil3.request.ImageRequest
import coil3.svg.SvgDecoder

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ScreenEvents.ScentNotesScreen
import com.daldevio.base.entities.ScentNotes
import com.daldevio.base.entities.ScentType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.shareFragrance
import com.daldevio.designsystem.R
import com.daldevio.designsystem.theme.ITCGaramondStdLtCond
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.theme.poppinsMedium
import com.daldevio.designsystem.utility.MultipleScreenSizePreview
import com.daldevio.designsystem.utility.detectSlideDownToClose
import com.daldevio.designsystem.utility.nonScaledSp
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.designsystem.utility.rememberClickDebouncer

import kotlinx.coroutines.delay

import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalyticsOwner

/**
 * Wait in milliseconds before ScentNotesContent reveals its content.
 */
private const val ANIMATION_DELAY = 700L
/**
 * Shorter wait in milliseconds used by ScentNotesBottomSheet before its content appears.
 */
private const val ANIMATION_DELAY_BS = 250L

/**
 * Length in milliseconds shared by the spacing tween, the slide-in and the fade-in, so all three
 * end together.
 */
private const val ANIMATION_DURATION = 800

@Composable
fun ScentNotesBottomSheet(
    scentNotesBottomSheetData: ScentNotesBottomSheetData,
    onCloseNotes: () -> Unit,
    onLearnMoreClick: () -> Unit,
    onScanUnknownVial: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
) {
    // Read once so the same colour fills the sheet and is passed as the container colour of the
    // unknown-fragrance outlined button, making that button blend into the sheet.
    val backgroundColor = colorResource(R.color.default_diffuser_control_bg_color)
    // Logs the scent-notes screen event against the lifecycle owner, imported here under an
    // analytics alias.
    AnalyticsScreenLog(screenEvent = ScentNotesScreen(), LocalAnalyticsOwner.current)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top strip 40 units tall that closes the sheet when a downward slide is detected on it,
        // giving a drag handle above the close button.
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(PuraTheme.globalDimens.padding40)
                .detectSlideDownToClose(onCloseDragDetected = onCloseNotes),
        )
        // The close-button row also detects the slide-down gesture, so dragging from either the
        // strip or this row calls onCloseNotes.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = PuraTheme.globalDimens.padding35)
                .detectSlideDownToClose(onCloseDragDetected = onCloseNotes),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            val contentDesc = stringResource(id = R.string.cd_global_btn_close)
            // Round, half-transparent white close button; the padding inside the background insets
            // the icon from the circle's edge.
            IconButton(
                onClick = onCloseNotes,
                modifier = Modifier
                    .size(PuraTheme.globalDimens.padding40)
                    .background(Color.White.copy(alpha = 0.5f), shape = CircleShape)
                    .padding(PuraTheme.globalDimens.paddingXsmall),
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_close_thin),
                    contentDescription = contentDesc,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
        // Starts false so the first frame shows nothing below the close row; the effect below
        // flips it once.
        var showContent by remember { mutableStateOf(false) }
        // Keyed on Unit, so the delay runs once per entry into composition and is not restarted by
        // recomposition.
        LaunchedEffect(Unit) {
            delay(ANIMATION_DELAY_BS)
            showContent = true
        }
        // Spacing added between sections: it starts at paddingLarge while hidden and animates to
        // paddingNone over 800 ms once showContent turns true, so the gaps close as the content
        // slides in.
        val space by animateDpAsState(
            targetValue = if (showContent) {
                PuraTheme.globalDimens.paddingNone
            } else {
                PuraTheme.globalDimens.paddingLarge
            },
            animationSpec = tween(ANIMATION_DURATION),
            label = "spaces between content items animation",
        )
        // Enter transition: the column starts offset by half its own height (a 600-unit-tall
        // column starts 300 units lower) and moves up with LinearOutSlowIn easing while fading in
        // over the same 800 ms.
        AnimatedVisibility(
            visible = showContent,
            enter = slideInVertically(
                animationSpec = tween(
                    durationMillis = ANIMATION_DURATION,
                    easing = LinearOutSlowInEasing,
                ),
                initialOffsetY = { it / 2 },
            ) + fadeIn(
                animationSpec = tween(ANIMATION_DURATION),
            ),
            label = "content enter animation",
        ) {
            // The inner column scrolls vertically, so long descriptions or note lists stay
            // reachable on short screens.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(PuraTheme.globalDimens.paddingLarge)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Fragrance data gets the full notes body with a learn-more link. Any other
                // subtype falls to the else branch and gets the unknown-fragrance layout with the
                // scan button.
                when (scentNotesBottomSheetData) {
                    is ScentNotesBottomSheetData.Fragrance -> FragranceScentNotesContent(
                        fragranceName = scentNotesBottomSheetData.fragranceName,
                        description = scentNotesBottomSheetData.description,
                        onLearnMore = onLearnMoreClick,
                        scentNotes = scentNotesBottomSheetData.scentNotes,
                        scentTypes = scentNotesBottomSheetData.scentTypes,
                        spacing = space,
                        logEvent = logEvent,
                        productHandle = scentNotesBottomSheetData.productHandle,
                        fragranceCode = scentNotesBottomSheetData.fragranceCode,
                    )

                    else -> UnknownFragranceScentNotesContent(
                        onScanUnknownVial = onScanUnknownVial,
                        onLearnMore = onLearnMoreClick,
                        spacing = space,
                        containerColor = backgroundColor,
                    )
                }
            }
        }
    }
}

/**
 * Overlay variant of the screen: it differs from the bottom sheet in its translucent background,
 * status-bar inset, longer reveal delay and missing slide-to-close, and it appends
 * recommendedSection under the body.
 */
@Composable
fun ScentNotesContent(
    scentNoteData: ScentNotesBottomSheetData,
    onCloseNotes: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    recommendedSection: @Composable () -> Unit,
) {
    // Black at 75% opacity, so whatever is behind the overlay stays faintly visible.
    val backgroundColor = Color.Black.copy(alpha = 0.75f)
    AnalyticsScreenLog(screenEvent = ScentNotesScreen(), LocalAnalyticsOwner.current)
    // Top padding equal to the status-bar height keeps the close button below the system bar.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor)
            .padding(top = getStatusBarHeight()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .height(PuraTheme.globalDimens.paddingNormal),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            val contentDesc = stringResource(id = R.string.cd_global_btn_close)
            // Close button on a 25%-black rounded square with a white icon, unlike the round white
            // button of the bottom sheet.
            IconButton(
                onClick = onCloseNotes,
                modifier = Modifier
                    .size(PuraTheme.globalDimens.padding40)
                    .background(
                        color = colorResource(id = R.color.black_alpha_25),
                        shape = RoundedCornerShape(PuraTheme.globalDimens.paddingSmall),
                    )
                    .padding(PuraTheme.globalDimens.paddingXsmall),
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_close_thin),
                    contentDescription = contentDesc,
                    modifier = Modifier.fillMaxSize(),
                    tint = Color.White,
                )
            }
        }
        // Same reveal sequence as the bottom sheet, but with the 700 ms delay instead of 250 ms.
        var showContent by remember { mutableStateOf(false) }
        LaunchedEffect(Unit) {
            delay(ANIMATION_DELAY)
            showContent = true
        }
        val space by animateDpAsState(
            targetValue = if (showContent) {
                PuraTheme.globalDimens.paddingNone
            } else {
                PuraTheme.globalDimens.paddingLarge
            },
            animationSpec = tween(ANIMATION_DURATION),
            label = "spaces between content items animation",
        )
        AnimatedVisibility(
            visible = showContent,
            enter = slideInVertically(
                animationSpec = tween(
                    durationMillis = ANIMATION_DURATION,
                    easing = LinearOutSlowInEasing,
                ),
                initialOffsetY = { it / 2 },
            ) + fadeIn(
                animationSpec = tween(ANIMATION_DURATION),
            ),
            label = "content enter animation",
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(PuraTheme.globalDimens.paddingLarge)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Only Fragrance data renders the notes body; for any other subtype the column
                // holds just the recommended section.
                if (scentNoteData is ScentNotesBottomSheetData.Fragrance) {
                    // onLearnMore is null here, so FragranceScentNotesContent leaves out its
                    // learn-more button in this overlay.
                    FragranceScentNotesContent(
                        fragranceName = scentNoteData.fragranceName,
                        description = scentNoteData.description,
                        scentNotes = scentNoteData.scentNotes,
                        scentTypes = scentNoteData.scentTypes,
                        onLearnMore = null,
                        spacing = space,
                        logEvent = logEvent,
                        productHandle = scentNoteData.productHandle,
                        fragranceCode = scentNoteData.fragranceCode,
                    )
                }
                // Rendered for every data type, after the body when there is one, inside the same
                // scrolling, animated column.
                recommendedSection()
            }
        }
    }
}

/**
 * Fragrance body laid out in a ColumnScope so its spacers can use weight. Every gap between
 * sections is a fixed spacer followed by one of height spacing, so at the start of the reveal each
 * gap is paddingLarge taller and it shrinks to the fixed size as spacing reaches zero.
 */
@Composable
private fun ColumnScope.FragranceScentNotesContent(
    fragranceName: String,
    description: String,
    onLearnMore: (() -> Unit)?,
    scentNotes: ScentNotes,
    scentTypes: List<ScentType>,
    spacing: Dp,
    logEvent: (AnalyticsEvent) -> Unit,
    productHandle: String?,
    fragranceCode: String?,
) {
    // Larger top gap than the unknown-fragrance layout (padding60 against padding32).
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding60))
    Text(
        text = stringResource(id = R.string.scent_notes_sheet_small_title),
        color = Color.White,
        fontSize = PuraTheme.typography.caption.fontSize.nonScaledSp,
        letterSpacing = PuraTheme.globalDimens.scentNotesSmallTitleLetterSpacing,
        style = PuraTheme.typography.bodySemiBold,
    )
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
    Spacer(modifier = Modifier.height(spacing))
    // The end padding keeps the share icon away from the column edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(end = PuraTheme.globalDimens.paddingSmallPlus),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 makes the name take the remaining width and ellipsize, so a long name cannot
        // push the share icon out of the row.
        Text(
            modifier = Modifier.weight(1f),
            text = fragranceName,
            color = Color.White,
            fontSize = PuraTheme.globalDimens.fontSizeDisplayTitleV3.nonScaledSp,
            fontWeight = FontWeight.Light,
            fontFamily = ITCGaramondStdLtCond,
            lineHeight = PuraTheme.globalDimens.lineHeightHeaderLarge,
            overflow = TextOverflow.Ellipsis,
        )
        // The share icon appears only when a code exists and does not contain "UKN". A null code,
        // or any code with that substring, leaves the name alone in the row.
        if (fragranceCode != null && fragranceCode.contains("UKN").not()) {
            ShareIcon(
                productHandle = productHandle,
                fragranceCode = fragranceCode,
                logEvent = logEvent,
            )
        }
    }
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
    Spacer(modifier = Modifier.height(spacing))
    // One item per scent type laid out horizontally. An empty list gives a row with no items, but
    // the spacers around it still take space.
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
    ) {
        items(scentTypes) { scentType ->
            ScentTypeItem(scentType)
        }
    }
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXlarge))
    Spacer(modifier = Modifier.height(spacing))
    Text(
        text = description,
        color = Color.White,
        style = PuraTheme.typography.body,
    )
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXlarge))
    Spacer(modifier = Modifier.height(spacing))
    // Top, middle and bottom notes come in that fixed order, each separated by paddingSmall. A
    // listing with an empty list draws nothing, but its following spacer still adds its height.
    ScentNotesListing(
        titleRes = R.string.scent_notes_top_notes,
        notes = scentNotes.top,
    )
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
    ScentNotesListing(
        titleRes = R.string.scent_notes_middle_notes,
        notes = scentNotes.middle,
    )
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
    ScentNotesListing(
        titleRes = R.string.scent_notes_bottom_notes,
        notes = scentNotes.bottom,
    )
    // Flexible gap before the learn-more link; heightIn keeps at least paddingXxlarge between the
    // last listing and the button.
    Spacer(
        modifier = Modifier
            .weight(1f)
            .heightIn(min = PuraTheme.globalDimens.paddingXxlarge),
    )
    // Present only when a callback is given: ScentNotesBottomSheet passes one and
    // ScentNotesContent passes null.
    if (onLearnMore != null) {
        // The two positional arguments after the modifier go to this package's TextButton as
        // written. All content padding is removed so the link text lines up with the column's left
        // edge.
        TextButton(
            onClick = onLearnMore,
            modifier = Modifier.padding(top = PuraTheme.globalDimens.paddingNormal),
            ButtonSize.Custom(),
            PuraTheme.globalDimens.paddingNone,
            contentPadding = PaddingValues(
                horizontal = PuraTheme.globalDimens.paddingNone,
                vertical = PuraTheme.globalDimens.paddingNone,
            ),
            content = {
                Text(
                    text = stringResource(id = R.string.learn_more),
                    color = Color.White,
                    fontSize = PuraTheme.typography.body.fontSize.nonScaledSp,
                    fontFamily = poppinsMedium,
                    textAlign = TextAlign.Center,
                )
                Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingXsmall))
                Icon(
                    imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_right),
                    contentDescription = null,
                    modifier = Modifier.size(PuraTheme.globalDimens.paddingMediumPlus),
                    tint = Color.White,
                )
            },
        )
    }
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
}

/**
 * One scent type shown as an icon above its name. The minimum height keeps items of similar height
 * even when a name is short.
 */
@Composable
fun ScentTypeItem(scentType: ScentType) {
    Column(
        modifier = Modifier.heightIn(min = PuraTheme.globalDimens.padding80),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val context = LocalContext.current
        // Coil loads iconUrl through the SVG decoder factory, so the URL is expected to point at
        // an SVG. The name doubles as the image's content description.
        SubcomposeAsyncImage(
            model = ImageRequest.Builder(context)
                .data(scentType.iconUrl)
                .decoderFactory(SvgDecoder.Factory())
                .build(),
            contentDescription = scentType.name,
            modifier = Modifier
                .size(PuraTheme.globalDimens.padding56)
                .padding(PuraTheme.globalDimens.paddingXsmall),
        ) {
            // Draws the painter for the request's current state; no separate loading or error slot
            // is given.
            SubcomposeAsyncImageContent()
        }
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        Text(
            text = scentType.name,
            color = Color.White,
            style = PuraTheme.typography.caption,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Draws one note group as a bold title followed by the notes joined with commas, for example a top
 * list of Petitgrain and Patchouli gives the title and then "Petitgrain, Patchouli". An empty list
 * skips the whole Text.
 */
@Composable
private fun ScentNotesListing(
    @StringRes titleRes: Int,
    notes: List<String>,
) {
    if (notes.isNotEmpty()) {
        Text(
            modifier = Modifier.heightIn(min = PuraTheme.globalDimens.paddingLarge),
            text = buildAnnotatedString {
                withStyle(
                    style = SpanStyle(
                        fontWeight = FontWeight.SemiBold,
                    ),
                ) {
                    // Only the title part goes inside the SemiBold span; the joined notes appended
                    // after it use the base body style.
                    append(stringResource(titleRes, ""))
                }
                // The notes are appended straight after the title text, so any spacing between
                // them comes from the title resource.
                append(
                    notes.joinToString(separator = ", "),
                )
            },
            color = Color.White,
            style = PuraTheme.typography.body,
        )
    }
}

/**
 * Previews the bottom-sheet form with the sample fragrance data below under the app theme; every
 * callback is a no-op.
 */
@MultipleScreenSizePreview
@Preview(showBackground = true)
@Composable
fun ScentScreenPreview() {
    PuraTheme {
        ScentNotesBottomSheet(
            scentNotesBottomSheetData = previewScentNotesBottomSheet,
            onCloseNotes = { },
            onScanUnknownVial = { },
            onLearnMoreClick = { },
            logEvent = { },
        )
    }
}

@Suppress("ncloc")
val previewScentNotesBottomSheet = ScentNotesBottomSheetData.Fragrance(
    fragranceName = "Pure Alaska",
    description = "",
    scentNotes = ScentNotes(
        top = listOf("Petitgrain", "Patchouli"),
        middle = listOf("Eucalyptus", "Cedar"),
        bottom = listOf("Cinnamon", "Nutmeg"),
    ),
    productHandle = "PEBCE",
    fragranceCode = "PEBCE",
)

/**
 * Layout for data that is not a Fragrance: the same caption and animated spacing, then a fixed
 * unknown-fragrance title, an explanation, a scan-vial button and a learn-more link.
 */
@Suppress("ncloc")
@Composable
private fun ColumnScope.UnknownFragranceScentNotesContent(
    onScanUnknownVial: () -> Unit,
    onLearnMore: () -> Unit,
    spacing: Dp,
    containerColor: Color,
) {
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
    Text(
        text = stringResource(id = R.string.scent_notes_sheet_small_title),
        color = Color.White,
        fontSize = PuraTheme.typography.caption.fontSize.nonScaledSp,
        letterSpacing = PuraTheme.globalDimens.scentNotesSmallTitleLetterSpacing,
        style = PuraTheme.typography.bodySemiBold,
    )
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
    Spacer(modifier = Modifier.height(spacing))
    // Styled like the fragrance name in the other layout, but this text has no weight or ellipsis
    // since it stands alone.
    Text(
        text = stringResource(id = R.string.unknown_fragrance),
        color = Color.White,
        fontSize = PuraTheme.globalDimens.fontSizeDisplayTitleV3.nonScaledSp,
        fontWeight = FontWeight.Light,
        fontFamily = ITCGaramondStdLtCond,
        lineHeight = PuraTheme.globalDimens.lineHeightHeaderLarge,
    )
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
    Spacer(modifier = Modifier.height(spacing))
    Text(
        text = stringResource(R.string.scent_notes_unknown_fragrance),
        color = Color.White,
        style = PuraTheme.typography.body,
    )
    // Flexible gap with a minimum height of paddingXxlarge, keeping the two buttons below the
    // text.
    Spacer(
        modifier = Modifier
            .weight(1f)
            .heightIn(min = PuraTheme.globalDimens.paddingXxlarge),
    )
    // Outlined button with a white border at the default outlined width and the sheet's background
    // as container colour, so only the outline and white content stand out.
    OutlinedButton(
        onClick = onScanUnknownVial,
        border = BorderStroke(ButtonDefaults.outlinedButtonBorder().width, Color.White),
        colors = ButtonDefaults.outlinedButtonColors(containerColor = containerColor, contentColor = Color.White),
        content = {
            Text(
                text = stringResource(id = R.string.scan_vial_button),
                color = Color.White,
                fontSize = PuraTheme.typography.body.fontSize.nonScaledSp,
                fontFamily = poppinsMedium,
                textAlign = TextAlign.Center,
            )
            Spacer(modifier = Modifier.width(PuraTheme.globalDimens.dimens10))
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_scan_white),
                contentDescription = null,
                modifier = Modifier.size(PuraTheme.globalDimens.paddingLarge),
                tint = Color.White,
            )
        },
    )
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding12))
    // Learn-more link for the unknown case, using this file's package TextButton with white
    // content colours.
    TextButton(
        onClick = onLearnMore,
        colors = ButtonDefaults.textButtonColors(
            contentColor = Color.White,
        ),
        content = {
            Text(
                text = stringResource(R.string.learn_more_about_scents),
                color = Color.White,
                fontSize = PuraTheme.typography.body.fontSize.nonScaledSp,
                fontFamily = poppinsMedium,
                textAlign = TextAlign.Center,
            )
        },
    )
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
}

/**
 * Share action for a known fragrance code. It draws nothing unless the remote sharing flag is on,
 * and that flag is read on each composition.
 */
@Composable
private fun ShareIcon(
    productHandle: String?,
    fragranceCode: String,
    logEvent: (AnalyticsEvent) -> Unit,
) {
    // With the flag off the function emits no UI, so the title row holds only the fragrance name.
    if (FeatureFlags.Remote.isEnableSharingFragrance()) {
        val context = LocalContext.current
        val debouncer = rememberClickDebouncer()
        Icon(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_share),
            contentDescription = stringResource(id = R.string.cd_share_icon),
            modifier = Modifier
                .width(PuraTheme.globalDimens.paddingLarge)
                .height(PuraTheme.globalDimens.paddingLarge)
                .clickable(
                    onClick = remember(
                        productHandle,
                        fragranceCode,
                        logEvent,
                        debouncer,
                        context,
                    ) {
                        {
                            // Runs the share through the debouncer returned by
                            // rememberClickDebouncer rather than directly on each tap.
                            debouncer.debounce {
                                // The trailing lambda receives an event generator from
                                // shareFragrance. It is called with the scent-notes screen event
                                // and null, and the event it returns is passed to logEvent.
                                shareFragrance(
                                    context = context,
                                    productHandle = productHandle,
                                    fragranceCode = fragranceCode,
                                ) { generator ->
                                    logEvent(generator(ScentNotesScreen(), null))
                                }
                            }
                        }
                    },
                ),
            tint = Color.White,
        )
    }
}
