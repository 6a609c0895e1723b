/*
 * Renders a full-height sheet that shows a fragrance's scent notes, or a fallback for a fragrance
 * that could not be identified. ScentNotesBottomSheet draws a header with a close button and two
 * strips that carry the swipe-dismiss modifier. It then reveals the body 250 ms later with a
 * slide-and-fade, choosing the content by whether the state is a Fragrance. Both body functions
 * are ColumnScope extensions, so a weighted spacer in each can push its buttons toward the bottom.
 * They also share one animated contentSpacing value that adds to every gap. Callbacks pass through
 * unchanged, except that the three buttons shown with showReplace first send a
 * DefaultButtonTappedEvent through logEvent.
 */
package unnamed

import androidx.annotation.StringRes
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ButtonDefaults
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
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageContent
import coil.decode.SvgDecoder
import coil.request.ImageRequest
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.ScentNotesScreen
import com.daldevio.base.entities.ScentNotes
import com.daldevio.base.entities.ScentType
import kotlinx.coroutines.delay
import com.daldevio.designsystem.components.ScentNotesBottomSheetData as FragranceState

/**
 * Draws one tier of notes as a bold heading followed by the notes joined with ", ". For example,
 * ["Bergamot", "Lemon"] gives "Bergamot, Lemon". An empty list draws nothing, so that tier has no
 * row, but the caller's spacers around it still take up space.
 */
@Composable
private fun ScentNotesListing(
    @StringRes titleRes: Int,
    notes: List<String>,
) {
    if (notes.isNotEmpty()) {
        Text(
            text = buildAnnotatedString {
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    // The title resource is formatted with a single empty-string argument. The
                    // notes are appended after the bold span instead of being placed inside it, so
                    // they keep the normal weight.
                    append(stringResource(titleRes, ""))
                }
                append(notes.joinToString(", "))
            },
            modifier = Modifier.heightIn(min = AppTheme.dimens.spacingMedium),
            color = Color.White,
            style = AppTheme.typography.body,
        )
    }
}

/**
 * Draws one column per scent type, with its icon loaded from iconUrl and its name centred under
 * it. The name also serves as the icon's content description.
 */
@Composable
fun ScentTypeItem(scentType: ScentType) {
    Column(
        modifier = Modifier.heightIn(min = AppTheme.dimens.scentTypeItemMinHeight),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The SVG decoder factory is set on the request, so the icon URL is decoded as SVG rather
        // than left to the default decoders.
        SubcomposeAsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(scentType.iconUrl)
                .decoderFactory(SvgDecoder.Factory())
                .build(),
            contentDescription = scentType.name,
            modifier = Modifier
                .size(AppTheme.dimens.scentTypeIconSize)
                .padding(AppTheme.dimens.spacingTiny),
        ) {
            // Only the loaded image content is drawn here, and this lambda supplies no separate
            // loading or error slot.
            SubcomposeAsyncImageContent()
        }
        Spacer(modifier = Modifier.height(AppTheme.dimens.spacingExtraSmall))
        Text(
            text = scentType.name,
            color = Color.White,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.label,
        )
    }
}

/**
 * Body shown when the state is not a Fragrance. It has the same small title as the fragrance
 * branch, a fixed unknown-fragrance title and explanation, then a scan-vial button and a
 * learn-more button. Neither button goes through logEvent, unlike the buttons in the showReplace
 * branch of FragranceScentNotesContent.
 */
@Composable
private fun ColumnScope.UnknownFragranceScentNotesContent(
    onScanUnknownVial: () -> Unit,
    onLearnMoreClick: () -> Unit,
    contentSpacing: Dp,
    buttonBackgroundColor: Color,
) {
    // Uses unknownSheetTopSpacing, whereas the fragrance branch uses sheetTopSpacing.
    Spacer(Modifier.height(AppTheme.dimens.unknownSheetTopSpacing))
    // The explicit fontSize and letterSpacing override the matching values from the caption style,
    // so only the rest of that style applies.
    Text(
        text = stringResource(R.string.scent_notes_sheet_small_title),
        color = Color.White,
        fontSize = fixedFontSize(AppTheme.typography.label.fontSize),
        letterSpacing = AppTheme.dimens.smallTitleLetterSpacing,
        style = AppTheme.typography.caption,
    )
    // Each gap is a fixed theme spacer plus a spacer of the animated contentSpacing. The two
    // heights add up, so this gap grows from spacingSmall + spacingMedium to spacingSmall +
    // spacingLarge as the content appears.
    Spacer(Modifier.height(AppTheme.dimens.spacingSmall))
    Spacer(Modifier.height(contentSpacing))
    Text(
        text = stringResource(R.string.unknown_fragrance),
        color = Color.White,
        fontSize = fixedFontSize(AppTheme.dimens.titleFontSize),
        fontWeight = FontWeight.Medium,
        fontFamily = titleFontFamily,
        lineHeight = AppTheme.dimens.titleLineHeight,
    )
    Spacer(Modifier.height(AppTheme.dimens.spacingMedium))
    Spacer(Modifier.height(contentSpacing))
    Text(
        text = stringResource(R.string.scent_notes_unknown_fragrance),
        color = Color.White,
        style = AppTheme.typography.body,
    )
    // pushes the buttons to the bottom of the sheet
    Spacer(Modifier.weight(1f).heightIn(min = AppTheme.dimens.buttonsTopSpacing))
    // The fill is the passed colour, which the sheet sets to its own background, so only the white
    // border and text stand out.
    OutlinedButton(
        onClick = onScanUnknownVial,
        elevation = 0.dp,
        border = BorderStroke(ButtonDefaults.OutlinedBorderSize, Color.White),
        colors = ButtonDefaults.outlinedButtonColors(
            backgroundColor = buttonBackgroundColor,
            contentColor = Color.White,
        ),
    ) {
        ButtonText(
            stringResource(R.string.scan_vial),
            AppTheme.typography.button.copy(color = colorResource(R.color.white)),
        )
    }
    // Fixed gap between the two buttons; unlike the gaps above, it takes no part in the
    // contentSpacing animation.
    Spacer(Modifier.height(AppTheme.dimens.buttonSpacing))
    TextButton(
        onClick = onLearnMoreClick,
        elevation = 0.dp,
        colors = ButtonDefaults.textButtonColors(contentColor = Color.White),
    ) {
        TextButtonText(
            text = stringResource(R.string.scent_notes_sheet_learn_more_button),
            style = AppTheme.typography.button.copy(color = colorResource(R.color.white)),
        )
    }
    // Small bottom margin under the last button, inside the scrolling column's padding.
    Spacer(Modifier.height(AppTheme.dimens.spacingExtraSmall))
}

/**
 * Body for an identified fragrance. From top to bottom it shows the small title, the title, a
 * horizontal row of scent types, the description, and the top, middle and bottom note tiers. The
 * button block at the end depends on showReplace. Every gap between sections also adds
 * contentSpacing, so the whole layout spreads out while the sheet animates in.
 */
@Composable
private fun ColumnScope.FragranceScentNotesContent(
    title: String,
    description: String,
    onLearnMoreClick: () -> Unit,
    notes: ScentNotes,
    scentTypes: List<ScentType>,
    contentSpacing: Dp,
    showReplace: Boolean,
    onReplaceClick: () -> Unit = {},
    onSeeUsageClick: () -> Unit = {},
    logEvent: (DefaultButtonTappedEvent) -> Unit,
) {
    // Uses sheetTopSpacing, whereas the unknown branch uses unknownSheetTopSpacing.
    Spacer(Modifier.height(AppTheme.dimens.sheetTopSpacing))
    Text(
        text = stringResource(R.string.scent_notes_sheet_small_title),
        color = Color.White,
        fontSize = fixedFontSize(AppTheme.typography.label.fontSize),
        letterSpacing = AppTheme.dimens.smallTitleLetterSpacing,
        style = AppTheme.typography.caption,
    )
    Spacer(Modifier.height(AppTheme.dimens.spacingSmall))
    // Adds the animated contentSpacing to the fixed spacingSmall gap, as is done after each
    // section below.
    Spacer(Modifier.height(contentSpacing))
    Text(
        text = title,
        color = Color.White,
        fontSize = fixedFontSize(AppTheme.dimens.titleFontSize),
        fontWeight = FontWeight.Medium,
        fontFamily = titleFontFamily,
        lineHeight = AppTheme.dimens.titleLineHeight,
    )
    Spacer(Modifier.height(AppTheme.dimens.spacingMedium))
    Spacer(Modifier.height(contentSpacing))
    // The row scrolls horizontally, so a long list of scent types stays on one line instead of
    // wrapping.
    LazyRow(modifier = Modifier.fillMaxWidth()) {
        items(items = scentTypes) { scentType ->
            ScentTypeItem(scentType = scentType)
            // The spacer is part of each item, so the last item also has a trailing gap of
            // spacingMedium at the end of the row.
            Spacer(Modifier.width(AppTheme.dimens.spacingMedium))
        }
    }
    // Sections are separated by sectionSpacing plus contentSpacing. The gaps between note tiers
    // use only notesSpacing and do not animate.
    Spacer(Modifier.height(AppTheme.dimens.sectionSpacing))
    Spacer(Modifier.height(contentSpacing))
    Text(
        text = description,
        color = Color.White,
        style = AppTheme.typography.body,
    )
    Spacer(Modifier.height(AppTheme.dimens.sectionSpacing))
    Spacer(Modifier.height(contentSpacing))
    // The three tiers use the same composable and differ only in heading resource and list. A tier
    // with no notes is skipped, but its following notesSpacing gap remains.
    ScentNotesListing(
        titleRes = R.string.scent_notes_top_notes,
        notes = notes.top,
    )
    Spacer(Modifier.height(AppTheme.dimens.notesSpacing))
    ScentNotesListing(
        titleRes = R.string.scent_notes_middle_notes,
        notes = notes.middle,
    )
    Spacer(Modifier.height(AppTheme.dimens.notesSpacing))
    ScentNotesListing(
        titleRes = R.string.scent_notes_bottom_notes,
        notes = notes.bottom,
    )
    // pushes the buttons to the bottom of the sheet
    Spacer(Modifier.weight(1f).heightIn(min = AppTheme.dimens.buttonsTopSpacing))
    // With showReplace there are three buttons: replace, see usage and learn more. Each sends a
    // DefaultButtonTappedEvent with the same screen and its own label as desc, then calls its
    // handler. Otherwise only a learn-more button is shown, which calls the handler directly
    // without logging.
    if (showReplace) {
        // The string is resolved once so that the visible label and the analytics desc are the
        // same localised text.
        val replaceText = stringResource(R.string.replace)
        // This top padding adds to the weighted spacer's minimum height above it, so the first
        // button sits at least buttonsTopSpacing twice below the notes.
        FilledButton(
            onClick = {
                logEvent.invoke(DefaultButtonTappedEvent(screen = ScentNotesScreen(), desc = replaceText))
                onReplaceClick.invoke()
            },
            modifier = Modifier.padding(top = AppTheme.dimens.buttonsTopSpacing),
            elevation = dimensionResource(R.dimen.padding_none),
            colors = ButtonDefaults.buttonColors(backgroundColor = colorResource(R.color.white_alpha_50)),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon fills the row's height, so its size follows the button's text line
                // rather than a fixed dimension.
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_vial_swap_thin),
                    contentDescription = stringResource(R.string.cd_swap_image),
                    modifier = Modifier.fillMaxHeight(),
                    tint = Color.White,
                )
                Spacer(Modifier.width(AppTheme.dimens.spacingTiny))
                ButtonText(
                    replaceText,
                    AppTheme.typography.button.copy(color = colorResource(R.color.white)),
                )
            }
        }
        Spacer(Modifier.height(AppTheme.dimens.spacingSmall))
        // As with replace, the label text is also used as the analytics desc.
        val seeUsageText = stringResource(R.string.see_usage)
        OutlinedButton(
            onClick = {
                logEvent.invoke(DefaultButtonTappedEvent(screen = ScentNotesScreen(), desc = seeUsageText))
                onSeeUsageClick.invoke()
            },
            elevation = dimensionResource(R.dimen.padding_none),
            border = BorderStroke(ButtonDefaults.OutlinedBorderSize, colorResource(R.color.white)),
            colors = AppButtonColors.outlined(),
        ) {
            ButtonText(
                seeUsageText,
                AppTheme.typography.button.copy(color = colorResource(R.color.white)),
            )
        }
        Spacer(Modifier.height(AppTheme.dimens.spacingSmall))
        // The learn-more tap is logged only in this branch. The else branch reaches the same
        // onLearnMoreClick without an event.
        val learnMoreText = stringResource(R.string.scent_notes_sheet_learn_more_button)
        TextButton(
            onClick = {
                logEvent.invoke(DefaultButtonTappedEvent(screen = ScentNotesScreen(), desc = learnMoreText))
                onLearnMoreClick.invoke()
            },
        ) {
            TextButtonText(
                text = learnMoreText,
                style = AppTheme.typography.button.copy(color = colorResource(R.color.white)),
            )
        }
    } else {
        // The only button when showReplace is false. It has spacingLarge padding on all sides and
        // a small top offset instead of the larger buttonsTopSpacing.
        TextButton(
            onClick = onLearnMoreClick,
            modifier = Modifier.padding(top = AppTheme.dimens.spacingSmall),
            elevation = 0.dp,
            contentPadding = PaddingValues(
                horizontal = AppTheme.dimens.spacingLarge,
                vertical = AppTheme.dimens.spacingLarge,
            ),
        ) {
            TextButtonText(
                text = stringResource(R.string.scent_notes_sheet_learn_more_button),
                style = AppTheme.typography.button.copy(color = colorResource(R.color.white)),
            )
        }
    }
    // Bottom margin after whichever button block was drawn.
    Spacer(Modifier.height(AppTheme.dimens.spacingMedium))
}

/**
 * Entry point for the sheet. It owns the reveal state and the spacing animation, draws the fixed
 * header, and routes the state into one of the two bodies, passing each callback through to it.
 */
@Composable
fun ScentNotesBottomSheet(
    scentNotesBottomSheetData: FragranceState,
    onCloseNotes: () -> Unit,
    onLearnMoreClick: () -> Unit,
    onScanUnknownVial: () -> Unit,
    onReplaceClick: () -> Unit,
    onSeeUsageClick: () -> Unit,
    logEvent: (DefaultButtonTappedEvent) -> Unit,
) {
    val backgroundColor = colorResource(R.color.default_diffuser_control_bg_color)
    TrackScreenView(ScentNotesScreen(), LocalLifecycleOwner.current)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
    ) {
        // An empty strip the height of the close button above the header. It carries the same
        // dismissOnSwipe(onCloseNotes) modifier as the header row, while the scrolling body below
        // does not.
        Spacer(
            Modifier
                .fillMaxWidth()
                .height(AppTheme.dimens.closeButtonSize)
                .dismissOnSwipe(onCloseNotes)
        )
        // Arrangement.End places the close button at the end edge of the row, which follows layout
        // direction.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = AppTheme.dimens.headerHorizontalPadding)
                .dismissOnSwipe(onCloseNotes),
            horizontalArrangement = Arrangement.End,
        ) {
            val closeDescription = stringResource(R.string.cd_global_btn_close)
            // The background is applied before the padding, so the translucent circle fills the
            // whole button size and the icon is inset by spacingTiny.
            IconButton(
                onClick = onCloseNotes,
                modifier = Modifier
                    .size(AppTheme.dimens.closeButtonSize)
                    .background(Color.White.copy(alpha = 0.5f), CircleShape)
                    .padding(AppTheme.dimens.spacingTiny),
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.ic_close_thin),
                    contentDescription = closeDescription,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }

        // The flag is remembered without keys and starts false. The effect below sets it to true
        // once, and the effect runs again only if the sheet leaves and re-enters composition,
        // which repeats the delay.
        var showContent by remember { mutableStateOf(false) }
        LaunchedEffect(Unit) {
            // load the content shortly after the sheet is shown
            delay(250)
            showContent = true
        }

        // Starts at spacingMedium because showContent is false on first composition. It then
        // animates to spacingLarge over 800 ms, the same duration as the enter animation, so the
        // gaps widen while the body slides in.
        val contentSpacing by animateDpAsState(
            targetValue = if (showContent) AppTheme.dimens.spacingLarge else AppTheme.dimens.spacingMedium,
            animationSpec = tween(800),
            label = "spaces between content items animation",
        )

        // The body starts half its own height lower, and integer division rounds down. A body 900
        // px tall starts 450 px down, and one 901 px tall starts at 1802 / 4 = 450 px.
        AnimatedVisibility(
            visible = showContent,
            enter = slideInVertically(
                animationSpec = tween(800, easing = FastOutSlowInEasing),
                initialOffsetY = { it * 2 / 4 },
            ) + fadeIn(tween(800)),
            label = "content enter animation",
        ) {
            // The body scrolls vertically when it is taller than the sheet. The padding is applied
            // before the scroll modifier, so it stays fixed around the scrolling area.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(AppTheme.dimens.spacingMedium)
                    .verticalScroll(rememberScrollState()),
            ) {
                // The type check smart-casts the state so its fields can be read. Any state that
                // is not a Fragrance gets the unknown-fragrance content.
                if (scentNotesBottomSheetData is FragranceState.Fragrance) {
                    FragranceScentNotesContent(
                        title = scentNotesBottomSheetData.title,
                        description = scentNotesBottomSheetData.notesDisclaimer,
                        onLearnMoreClick = onLearnMoreClick,
                        notes = scentNotesBottomSheetData.scentNotes,
                        scentTypes = scentNotesBottomSheetData.scentTypes,
                        contentSpacing = contentSpacing,
                        showReplace = scentNotesBottomSheetData.showReplace,
                        onReplaceClick = onReplaceClick,
                        onSeeUsageClick = onSeeUsageClick,
                        logEvent = logEvent,
                    )
                } else {
                    // Passing the sheet's own background colour makes the outlined scan button's
                    // fill match the sheet.
                    UnknownFragranceScentNotesContent(
                        onScanUnknownVial = onScanUnknownVial,
                        onLearnMoreClick = onLearnMoreClick,
                        contentSpacing = contentSpacing,
                        buttonBackgroundColor = backgroundColor,
                    )
                }
            }
        }
    }
}
