/*
 * Composes a templated screen inside a constraint layout scope: an optional image, a top
 * navigation bar, a scrollable block with title and info text, and a buttons block when button
 * details exist. Each child is positioned through s() with one of the references read from u()
 * plus a remembered constraint object, and the text and buttons share one alpha. Before composing,
 * it writes the content tracker and promotes an Unknown composition source to Content. After
 * composition, a SideEffect snapshots o() as ScreensButtonsTemplateSideEffect does, seeding start
 * and end once and then sending later snapshots on the channel.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.IButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.SecondaryPrimaryButtonDetails
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot

internal class ScreensCommonTemplateContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val imageComponentGuidelinesPercentage: ImageComponentGuidelinesPercentage,
    private val imageComponentBottomPadding: Dp,
    private val onCloseButtonClicked: () -> Unit,
    private val onBackButtonClicked: () -> Unit,
    private val iconsTintColor: Color,
    private val textAndButtonsAlpha: Float,
    private val primaryButtonInfo: PrimaryButtonDetails?,
    private val secondaryButtonInfo: IButtonDetails?,
    private val titleText: String,
    private val infoText: String,
    private val secondaryPrimaryButtonInfo: SecondaryPrimaryButtonDetails?,
    private val imageComponent: (@Composable () -> Unit)?,
    private val screensInformationContainerBottomPadding: Dp?,
) {

    @Composable
    operator fun invoke() {
        with(scope) {
            contentTracker.value = Unit
            // Only an Unknown source is replaced, so a source already set to something else is
            // left as it is.
            if (compositionSource.value == CompositionSource.Unknown) {
                compositionSource.value = CompositionSource.Content
            }

            q()
            // Each of the four references read here is the first argument to s() for exactly one
            // child below: the top bar, the image box (scrollable container), the info block and
            // the buttons.
            val references = u()
            val topBarGuideline = references.a()
            val scrollableContainerGuideline = references.i()
            val buttonGuideline = references.j()
            val infoContainerGuideline = references.k()

            // The same 0.06 fraction goes to both f() and h(), and the results are passed as end
            // and start to the info block's constraints.
            val end06 = f(0.06f)
            val start06 = h(0.06f)

            // Conditional Guidelines
            // img guidelines
            val imageBottomGuideline =
                imageComponentGuidelinesPercentage.imageComponentBottomGuidelinePercentage?.let { bottomPercentage ->
                    i(
                        bottomPercentage
                    )
                } ?: infoContainerGuideline.f()
            // A null top or bottom percentage switches that image edge from i(percentage) to a
            // reference-derived value: c() on the top bar reference for the top, f() on the info
            // container reference for the bottom.
            val imageTopGuideline =
                imageComponentGuidelinesPercentage.imageComponentTopGuidelinePercentage?.let { topPercentage ->
                    i(
                        topPercentage
                    )
                } ?: topBarGuideline.c()

            val imageStartGuideline = h(
                imageComponentGuidelinesPercentage.imageComponentStartGuidelinePercentage
            )
            val imageEndGuideline = f(
                imageComponentGuidelinesPercentage.imageComponentEndGuidelinePercentage
            )


            // Image
            val imageConstraints = remember(
                imageStartGuideline,
                imageEndGuideline,
                imageBottomGuideline,
                imageTopGuideline
            ) {
                // Keyed on all four edges, so a new object is built only when one of them changes;
                // the argument order is start, end, bottom, top.
                FourSidedConstraints(imageStartGuideline, imageEndGuideline, imageBottomGuideline, imageTopGuideline)
            }
            Box(
                modifier = Modifier
                    .s(
                        scrollableContainerGuideline,
                        imageConstraints
                    )
                    .padding(bottom = imageComponentBottomPadding)
            ) {
                // With a null imageComponent the box is still composed and constrained, just
                // empty.
                imageComponent?.invoke()
            }
            // Top App Bar
            TopNavigationBar(
                modifier = Modifier.s(topBarGuideline, remember { EndTopBottomConstraints }).zIndex(1f),
                onClose = onCloseButtonClicked,
                onBack = onBackButtonClicked,
                iconsTintColor = iconsTintColor
            )

            /** Info container */
            // Without buttons the info container keeps a larger bottom padding
            val bottomPadding: Dp = screensInformationContainerBottomPadding
                ?: if (primaryButtonInfo == null && secondaryButtonInfo == null) {
                    // A non-null screensInformationContainerBottomPadding always wins; with it
                    // null, no primary and no secondary button gives padding80, while only a
                    // secondary button gives paddingNone.
                    PuraTheme.globalDimens.padding80
                } else {
                    PuraTheme.globalDimens.paddingNone
                }
            // Alpha comes first in the chain, so the whole block fades together with the buttons;
            // the scroll state is remembered, keeping the scroll position across recompositions.
            ScreensInformationTemplate(
                modifier = Modifier
                    .alpha(textAndButtonsAlpha)
                    .verticalScroll(rememberScrollState())
                    .s(
                        infoContainerGuideline,
                        remember(
                            start06,
                            end06,
                            primaryButtonInfo,
                            secondaryButtonInfo,
                            scrollableContainerGuideline,
                            buttonGuideline
                        ) {
                            // Both button infos are remember keys, so showing or hiding a button
                            // rebuilds these constraints; the two references are passed
                            // positionally as the last arguments.
                            ConditionalButtonConstraints(
                                start = start06,
                                end = end06,
                                primaryButtonInfo = primaryButtonInfo,
                                secondaryButtonInfo = secondaryButtonInfo,
                                scrollableContainerGuideline,
                                buttonGuideline
                            )
                        }
                    )
                    .padding(
                        bottom = bottomPadding
                    ),
                titleText = titleText,
                infoText = infoText
            )

            /** Buttons container */
            if (primaryButtonInfo != null || secondaryButtonInfo != null) {
                // Shown only when a primary or secondary detail exists; secondaryPrimaryButtonInfo
                // on its own does not bring the block in.
                ScreensButtonsTemplate(
                    modifier = Modifier
                        .alpha(textAndButtonsAlpha)
                        .s(
                            buttonGuideline,
                            remember(infoContainerGuideline) { CenteredButtonConstraints(infoContainerGuideline) }
                        ),
                    primaryButtonInfo = primaryButtonInfo,
                    secondaryButtonInfo = secondaryButtonInfo,
                    secondaryPrimaryButtonInfo = secondaryPrimaryButtonInfo
                )
            } // end if for button check

            // The first composition seeds both states, later ones send the current constraint set
            SideEffect {
                // SideEffect runs after each successful composition, so o() is read once the
                // children above have been composed.
                val currentSet = ConstraintSetSnapshot(
                    constraintSet = o().clone()
                )
                if (start.value != null && end.value != null) {
                    // trySend does not suspend; if the channel cannot take the snapshot, the
                    // returned failure is ignored and that snapshot is lost.
                    channel.trySend(currentSet)
                } else {
                    start.value = currentSet
                    // After seeding, start and end hold the same snapshot and this block no longer
                    // writes them.
                    end.value = start.value
                }
            }
        }
    }
}
