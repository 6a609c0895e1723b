/*
 * Renders a collapsible section: a faint divider line, a tappable header row with the title and a
 * chevron, and the caller's content below it only while expanded. The expanded flag lives in
 * remembered state, and every recomposition reads it to choose the chevron, the spoken state and
 * whether the content appears. A tap launches a coroutine that flips the flag, pauses, and then
 * asks the whole section to scroll into view. The Column's animateContentSize smooths the height
 * change as the content enters or leaves.
 */
package com.daldevio.subscriptions.productdetail

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.daldevio.designsystem.theme.PuraTheme

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import com.daldevio.subscriptions.R

@Composable
internal fun ProductDetailExpandableSection(
    title: String,
    modifier: Modifier = Modifier,
    initiallyExpanded: Boolean = false,
    content: @Composable () -> Unit,
) {
    // Attached to the outer Column, so bringIntoView targets the full section (divider, header and
    // content) inside any scrollable parent.
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val coroutineScope = rememberCoroutineScope()
    // Remembered without keys, so initiallyExpanded is read only on first composition and later
    // changes to that argument are ignored.
    val isExpanded = remember { mutableStateOf(initiallyExpanded) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .bringIntoViewRequester(bringIntoViewRequester)
            .animateContentSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Divider drawn as a full-width box of border1 height, using primary_black at 20% alpha.
        Box(
            modifier =
                Modifier.background(colorResource(R.color.primary_black).copy(alpha = 0.2f))
                    .fillMaxWidth()
                    .height(PuraTheme.globalDimens.border1),
        )

        // Recomputed on each recomposition, so the spoken state always follows the current flag.
        val stateDescription = if (isExpanded.value) {
            stringResource(R.string.cd_product_detail_section_expanded)
        } else {
            stringResource(R.string.cd_product_detail_section_collapsed)
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .semantics(mergeDescendants = false) {
                    // Screen readers hear the title, a comma, then the localized expanded or
                    // collapsed text.
                    contentDescription = "$title, $stateDescription"
                }
                .clickable(
                    onClick = {
                        coroutineScope.launch {
                            // Flipping first lets the content compose and the size animation start
                            // before the scroll request, so bringIntoView sees the new bounds. The
                            // scope is tied to this composition, so leaving it during the delay
                            // cancels the scroll.
                            isExpanded.value = !isExpanded.value
                            // Wait briefly for the size change before bringing the section into view
                            delay(200)
                            bringIntoViewRequester.bringIntoView()
                        }
                    },
                )
                .padding(
                    vertical = PuraTheme.globalDimens.paddingNormal,
                    horizontal = 0.dp,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = 0.dp,
                        top = 0.dp,
                        end = PuraTheme.globalDimens.paddingNormal,
                        bottom = 0.dp,
                    ),
                style = PuraTheme.typography.body,
            )

            // The image has no description because the row's semantics already announce the state.
            Image(
                imageVector = ImageVector.vectorResource(
                    if (isExpanded.value) {
                        R.drawable.ic_chevron_up_thin
                    } else {
                        R.drawable.ic_chevron_down_thin
                    },
                ),
                contentDescription = null,
            )
        }

        // Collapsing removes the content from composition, so any state it remembers internally is
        // discarded and rebuilt on the next expand.
        if (isExpanded.value) {
            content()
        }
    }
}
