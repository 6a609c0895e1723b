/*
 * Builds the dialog card shown for an unrecognized fragrance: a placeholder vial image, a
 * scrollable text block, a scan button and a close button in the corner. The outer Box stacks the
 * CloseButton over the card Column. The text section formats a diffuser identifier from the given
 * string and bay type and shows it as a subtitle only when formatting returns a value. The text
 * block fades its top and bottom edges from its own scroll position.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EmojiString
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.fadingVerticalEdge
import com.daldevio.devicesetup.utility.formatDiffuserIdentifier

/**
 * The callbacks go straight to the two buttons, while string and bayType are only passed on to the
 * text section.
 */
@Composable
fun UnknownFragranceDialogContent(
    string: EmojiString?,
    bayType: DiffuserBayType,
    onScanFragranceCodeClick: () -> Unit,
    onCloseClick: () -> Unit,
) {
    val closeButtonPadding = PuraTheme.globalDimens.paddingSmall
    val contentSidePadding = PuraTheme.globalDimens.paddingNormal
    val cornerRadius = PuraTheme.globalDimens.cornerRadiusSmall
    // Resolved here because stringResource is composable and cannot be called inside the semantics
    // lambda below.
    val scanFragranceCodeContentDescription =
        stringResource(R.string.cd_scan_fragrance_code_btn)
    Box(
        contentAlignment = Alignment.TopStart,
    ) {
        // Weights with fill = false split the space left after the unweighted Spacer in a 0.35 :
        // 0.25 : 0.15 ratio, but only as upper bounds, so each child may stay smaller than its
        // share.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .background(PuraTheme.colors.backgroundSecondary, RoundedCornerShape(cornerRadius))
                .padding(bottom = contentSidePadding),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Image(
                painter = painterResource(id = R.drawable.ic_vial_placeholder_v4),
                contentDescription = stringResource(R.string.cd_unknown_fragrance_placeholder),
                modifier = Modifier
                    .offset(y = -closeButtonPadding)
                    .weight(0.35f, fill = false)
            )
            UnknownFragrancePopupTextSection(
                modifier = Modifier
                    .heightIn(max = PuraTheme.globalDimens.padding160).weight(0.25f, fill = false),
                string = string,
                bayType = bayType,
            )


            Spacer(modifier = Modifier.height(contentSidePadding))
            Column(
                modifier = Modifier
                    .heightIn(max = PuraTheme.globalDimens.size250).weight(0.15f, fill = false),
                horizontalAlignment = Alignment.Start,
            ) {

                FilledButton(
                    onClick = onScanFragranceCodeClick,
                    modifier = Modifier
                        .padding(horizontal = contentSidePadding)
                        .semantics {
                            // Replaces the button's spoken description with the dedicated
                            // accessibility string rather than the visible label.
                            contentDescription = scanFragranceCodeContentDescription
                        }
                ) {
                    Text(
                        stringResource(id = R.string.scan_fragrance_code_btn),
                        textAlign = TextAlign.Center,
                        style = PuraTheme.typography.button,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }


        }

        // Declared after the Column, so it is drawn above the card, and align(TopEnd) overrides
        // the Box's TopStart alignment for this child only.
        CloseButton(
            onClick = onCloseClick,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(closeButtonPadding)
        )
    }
}

/**
 * Stacks the header, an optional identifier subtitle and the body text in a scrolling column whose
 * fades follow its scroll state.
 */
@Composable
private fun UnknownFragrancePopupTextSection(
    modifier: Modifier,
    string: EmojiString?,
    bayType: DiffuserBayType
) {
    val verticalPaddingHeader = PuraTheme.globalDimens.paddingLarge
    val verticalPadding = PuraTheme.globalDimens.paddingNormal

    // Fade the top edge once scrolled, the bottom edge while more content follows
    val scrollState = rememberScrollState()
    // Wrapping derivedStateOf in remember means readers recompose only when the boolean flips, not
    // on every scrolled pixel.
    val showTopFade by remember { derivedStateOf { scrollState.value > 0 } }

    val showBottomFade by remember {
        derivedStateOf {
            // When the text fits, maxValue is 0, both checks are false and no bottom fade is
            // drawn. Mid-scroll, for example value 40 of maxValue 120, both checks are true.
            scrollState.canScrollForward && scrollState.value < scrollState.maxValue
        }
    }

    // A null result leaves out the subtitle line below. The dialog is not told the model, so no
    // model-specific rule (Mini) applies.
    val qrType: String? = formatDiffuserIdentifier(string, bayType, DiffuserModel.UNKNOWN)
    Column(
        modifier = modifier
            .padding(horizontal = verticalPadding)
            .wrapContentHeight()
            .fadingVerticalEdge(
                topFraction = if (showTopFade) 0.05f else 0f,
                bottomFraction = if (showBottomFade) 0.95f else 1f
            ),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The scroll is on this inner Column, so the fade applied to the outer Column stays fixed
        // while the text moves beneath it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.unknown_fragrance_dialog_header),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = verticalPaddingHeader),
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.headerSmall,
            )
            // An identity check against null works like !=, so any non-null identifier adds the
            // subtitle line.
            if(qrType !== null) {
                Text(
                    text = qrType,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = PuraTheme.globalDimens.paddingSmall),
                    textAlign = TextAlign.Center,
                    style = PuraTheme.typography.bodyLarge,
                )
            }
            // The body text always follows, with the same small top gap whether or not the
            // subtitle is present.
            Text(
                text = stringResource(R.string.unknown_fragrance_dialog_body),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = PuraTheme.globalDimens.paddingSmall),
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.body,
            )
        }
    }
}
