/*
 * Builds a fragrance usage panel as the content lambda of a constraint layout. It creates all
 * sixteen layout references first, then emits the header, an FAQ link, a fill gauge, two dividers,
 * a background card with replace-in and intensity readouts, a replace-fragrance button and two
 * optional tooltips, each tied to its reference through a remembered constrain block. Runtime data
 * may be null, and every read of it falls back to an empty string or to 100 percent. The two
 * tooltip flags are shared MutableState objects: both info icon handlers receive both flags, each
 * tooltip's click action receives only its own flag, and the tooltips appear or vanish as those
 * flags change and the content recomposes. After each composition a remembered side effect
 * receives the scope, the start and end states and the channel.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.FragranceRuntimeData
import com.daldevio.designsystem.components.FragranceUsageHeader
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.gauge.LabeledGauge
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R.color as ColorRes2
import com.daldevio.base.R.dimen as DimenRes
import com.daldevio.base.R.drawable as DrawableRes3
import unnamed.FragranceUsageComposables
import com.daldevio.base.R.string as StringIds

/**
 * Holds every input as a constructor field, so invoke takes no parameters. Because it implements
 * the composable function type, an instance can be passed wherever a composable lambda is
 * expected. Each padding Dp both feeds the constrain blocks and serves as one of their remember
 * keys, so a change in one padding rebuilds only the blocks that use it.
 */
class FragranceUsageConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: kotlinx.coroutines.channels.Channel<Unit>,
    private val start: MutableState<Any>,
    private val end: MutableState<Any>,
    private val paddingSmall: Dp,
    private val fragranceRuntimeData: FragranceRuntimeData?,
    private val paddingNormal: Dp,
    private val paddingXSmall: Dp,
    private val onFAQClick: () -> Unit,
    private val logEvent: (AnalyticsEvent) -> Unit,
    private val paddingLarge: Dp,
    private val showLowFragranceExploreOptions: Boolean,
    private val paddingXLarge: Dp,
    private val openFragranceSwapFlow: () -> Unit,
    private val paddingXXLarge: Dp,
    private val tooltipAnimation: State<Float>,
    private val showIntensityToolTip: MutableState<Boolean>,
    private val showReplaceInToolTip: MutableState<Boolean>,
    private val diffuserModel: String,
) : @Composable () -> Unit {
    /**
     * Emits every child in a fixed order, and that order decides drawing order among siblings with
     * equal zIndex. This is why several early children carry zIndex 1 to stay above the card Box
     * emitted after them.
     */
    @Composable
    override fun invoke() {
        // Writes the shared tracker state each time this content composes, before any child is
        // emitted.
        contentTracker.value = Unit
        // Only an Unknown source is replaced, so the first composition records Content and any
        // other value already set is left untouched.
        if (compositionSource.value == androidx.constraintlayout.compose.CompositionSource.Unknown) {
            compositionSource.value = androidx.constraintlayout.compose.CompositionSource.Content
        }
        // Reset runs before createRefs so that, on every composition, the references are created
        // from a cleared scope.
        scope.reset()
        // All sixteen references exist before any child is constrained. This lets a block point at
        // an element emitted later, as the header text does with the progress container and the
        // card.
        val (
            fragranceExperimentHeaderRef,
            fragranceUsageHeaderRef,
            faqsRef,
            fragranceProgressContainerRef,
            horizontalDividerRef,
            verticalDividerRef,
            cardContainerRef,
            replaceInRef,
            replaceInIconRef,
            replaceInValueRef,
            replaceInTooltipRef,
            intensityRef,
            intensityIconRef,
            intensityValueRef,
            intensityTooltipRef,
            replaceFragranceRef,
        ) = scope.createRefs()
        // Each constrain block below is wrapped in remember, keyed by exactly the refs and
        // paddings it receives. The same block instance is therefore kept across recompositions
        // until one of those inputs changes.
        val headerModifier = with(scope) {
            androidx.compose.ui.Modifier.constrainAs(
                ref = fragranceExperimentHeaderRef,
                constrainBlock = remember(paddingSmall) {
                    StartMarginConstraint(paddingSmall)
                },
            )
        }
        // With no runtime data, both the fragrance name and the image URL arrive as empty strings.
        FragranceUsageHeader(
            modifier = headerModifier,
            fragranceName = fragranceRuntimeData?.fragranceName ?: "",
            fragranceImageUrl = fragranceRuntimeData?.fragranceImageUrl ?: "",
        )
        // The zIndex of 1 keeps this text above the card Box, which is emitted later and would
        // otherwise draw over it. The gauge and both dividers use zIndex 1 for the same reason.
        val headerTextModifier = with(scope) {
            androidx.compose.ui.Modifier.constrainAs(
                ref = fragranceUsageHeaderRef,
                constrainBlock = remember(
                    fragranceProgressContainerRef,
                    cardContainerRef,
                    paddingNormal,
                ) {
                    ChainedSiblingConstraint(
                        anchor = fragranceProgressContainerRef,
                        target = cardContainerRef,
                        gap = paddingNormal,
                    )
                },
            )
        }.zIndex(1f)
        Text(
            text = stringResource(StringIds.dialog_fragrance_runtime_header_experiment_new),
            modifier = headerTextModifier,
            style = PuraTheme.typography.body,
        )
        val faqsText = stringResource(StringIds.faqs)
        // Top padding is applied after constrainAs, so it adds space inside the constrained bounds
        // rather than changing the block's margins.
        val faqsModifier = with(scope) {
            androidx.compose.ui.Modifier.constrainAs(
                ref = faqsRef,
                constrainBlock = remember(fragranceExperimentHeaderRef) {
                    ParentEndConstraint(fragranceExperimentHeaderRef)
                },
            )
        }.padding(top = paddingXSmall)
        // The tap handler is remembered on both callbacks, so it is rebuilt whenever either the
        // FAQ action or the logger changes.
        val faqsClickModifier = faqsModifier.clickable(
            onClick = remember(onFAQClick, logEvent) { FaqTapHandler(onFAQClick, logEvent) },
        )
        UnderlinedButtonTextNew(
            text = faqsText,
            modifier = faqsClickModifier,
            style = PuraTheme.typography.bodySmallButton,
            gap = PuraButtonDefaults.underlinedButtonGapSmall,
        )
        // The height is fixed to the extra-small progress bar size before constrainAs. The block
        // receives the header text and card refs along with the small and normal gaps.
        val progressModifier = with(scope) {
            androidx.compose.ui.Modifier.height(
                height = PuraTheme.globalDimens.progressBarSizeXsmall,
            ).constrainAs(
                ref = fragranceProgressContainerRef,
                constrainBlock = remember(
                    fragranceUsageHeaderRef,
                    paddingSmall,
                    cardContainerRef,
                    paddingNormal,
                ) {
                    ChainSpacingConstraint(
                        anchor = fragranceUsageHeaderRef,
                        fromGap = paddingSmall,
                        toAnchor = cardContainerRef,
                        toGap = paddingNormal,
                    )
                },
            )
        }.zIndex(1f)
        // When runtime data is null the gauge shows a full reading, because the percentage falls
        // back to 100.
        LabeledGauge(
            percentage = fragranceRuntimeData?.fragrancePercentage ?: 100,
            modifier = progressModifier,
        )
        // The divider's block takes the progress container ref and paddingNormal, so its placement
        // follows wherever the gauge lands.
        HorizontalDivider(
            modifier = with(scope) {
                androidx.compose.ui.Modifier.constrainAs(
                    ref = horizontalDividerRef,
                    constrainBlock = remember(fragranceProgressContainerRef, paddingNormal) {
                        ConstrainAnchorBlock(fragranceProgressContainerRef, paddingNormal)
                    },
                )
            }.zIndex(1f),
            color = colorResource(ColorRes2.grey_pebble),
        )
        // The vertical divider's block takes both the horizontal divider and the card refs, so its
        // placement depends on both of them.
        VerticalDivider(
            modifier = with(scope) {
                androidx.compose.ui.Modifier.constrainAs(
                    ref = verticalDividerRef,
                    constrainBlock = remember(horizontalDividerRef, cardContainerRef) {
                        ConstrainBetweenAnchorsBlock(horizontalDividerRef, cardContainerRef)
                    },
                )
            }.zIndex(1f),
            color = colorResource(ColorRes2.grey_pebble),
        )
        // The keys include showLowFragranceExploreOptions, so toggling that flag rebuilds the
        // block with a new configCondition. The block also receives replaceFragranceRef, which
        // ties the card's constraints to the button emitted near the end.
        val cardModifier = with(scope) {
            androidx.compose.ui.Modifier.constrainAs(
                ref = cardContainerRef,
                constrainBlock = remember(
                    fragranceExperimentHeaderRef,
                    replaceFragranceRef,
                    paddingLarge,
                    showLowFragranceExploreOptions,
                    paddingXLarge,
                ) {
                    ConstrainWithMarginsBlock(
                        headerRef = fragranceExperimentHeaderRef,
                        replaceFragranceRef = replaceFragranceRef,
                        paddingBottom = paddingLarge,
                        configCondition = showLowFragranceExploreOptions,
                        topMargin = paddingXLarge,
                    )
                },
            )
        }
        // The Box has a background but no children and acts only as the card surface. Texts and
        // icons emitted after it draw on top of it by order alone.
        Box(
            modifier = cardModifier.background(
                color = colorResource(ColorRes2.primary_linen),
                shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge),
            ),
        )
        // The label's block takes paddingNormal and the horizontal divider ref, so the replace-in
        // column is positioned relative to that divider.
        Text(
            text = stringResource(StringIds.replace_in),
            modifier = with(scope) {
                androidx.compose.ui.Modifier.constrainAs(
                    ref = replaceInRef,
                    constrainBlock = remember(paddingNormal, horizontalDividerRef) {
                        ConstrainDimensionBlock(paddingNormal, horizontalDividerRef)
                    },
                )
            },
            style = PuraTheme.typography.body,
        )
        // The icon is constrained against the replace-in label with the extra-small gap and sized
        // to the shared small icon dimension.
        val replaceInIconModifier = with(scope) {
            androidx.compose.ui.Modifier.constrainAs(
                ref = replaceInIconRef,
                constrainBlock = remember(replaceInRef, paddingXSmall) {
                    AnchorToSiblingConstraint(replaceInRef, paddingXSmall)
                },
            )
        }.size(
            dimensionResource(DimenRes.x_small_icon),
        )
        // Keyed on logEvent only, so the handler keeps the two state objects it captured the first
        // time. It receives the intensity flag before the replace-in flag, which is the reverse of
        // the order the intensity handler uses below.
        val replaceInIconClick = remember(logEvent) {
            ReplaceInTapHandler(logEvent, showIntensityToolTip, showReplaceInToolTip)
        }
        IconButton(
            onClick = replaceInIconClick,
            modifier = replaceInIconModifier,
            content = FragranceUsageComposables.replaceInInfoIcon(),
        )
        // The text and its color both come from the same percentage fallback of 100. The expected
        // duration falls back to an empty string.
        Text(
            text = getReplaceInText(
                fragranceRuntimeData?.fragrancePercentage ?: 100,
                fragranceRuntimeData?.fragranceExpectedDuration ?: "",
            ),
            modifier = with(scope) {
                androidx.compose.ui.Modifier.constrainAs(
                    ref = replaceInValueRef,
                    constrainBlock = remember(
                        paddingNormal,
                        replaceInRef,
                        paddingSmall,
                        cardContainerRef,
                    ) {
                        // The argument labels do not match the types they carry: topAnchor
                        // receives a padding and bottomPadding receives the card ref. The values
                        // are passed positionally as listed.
                        CenteredBetweenSiblings(
                            topAnchor = paddingNormal,
                            bottomAnchor = replaceInRef,
                            topPadding = paddingSmall,
                            bottomPadding = cardContainerRef,
                        )
                    },
                )
            },
            color = getReplaceInTextColor(
                fragranceRuntimeData?.fragrancePercentage ?: 100,
            ),
            style = PuraTheme.typography.bodyLarge.copy(
                fontWeight = FontWeight.Normal,
            ),
        )
        // The label's block takes the vertical divider ref, paddingNormal and the horizontal
        // divider ref, placing the intensity column against both dividers.
        Text(
            text = stringResource(StringIds.intensity),
            modifier = with(scope) {
                androidx.compose.ui.Modifier.constrainAs(
                    ref = intensityRef,
                    constrainBlock = remember(verticalDividerRef, paddingNormal, horizontalDividerRef) {
                        EndAlignedToSibling(verticalDividerRef, paddingNormal, horizontalDividerRef)
                    },
                )
            },
            style = PuraTheme.typography.body,
        )
        // Built the same way as the replace-in icon modifier, but anchored to the intensity label.
        val intensityIconModifier = with(scope) {
            androidx.compose.ui.Modifier.constrainAs(
                ref = intensityIconRef,
                constrainBlock = remember(intensityRef, paddingXSmall) {
                    SiblingAnchorConstraint(intensityRef, paddingXSmall)
                },
            )
        }.size(
            dimensionResource(DimenRes.x_small_icon),
        )
        // Also keyed on logEvent only. It receives the replace-in flag first and the intensity
        // flag second.
        val intensityIconClick = remember(logEvent) {
            IntensityTapHandler(logEvent, showReplaceInToolTip, showIntensityToolTip)
        }
        IconButton(
            onClick = intensityIconClick,
            modifier = intensityIconModifier,
            content = FragranceUsageComposables.intensityInfoIcon(),
        )
        // With no runtime data the intensity value renders as an empty string.
        Text(
            text = fragranceRuntimeData?.currentIntensityName ?: "",
            modifier = with(scope) {
                androidx.compose.ui.Modifier.constrainAs(
                    ref = intensityValueRef,
                    constrainBlock = remember(
                        verticalDividerRef,
                        paddingNormal,
                        intensityRef,
                        paddingSmall,
                    ) {
                        AnchorWithOffsets(
                            startAnchor = verticalDividerRef,
                            startPadding = paddingNormal,
                            topAnchor = intensityRef,
                            bottomPadding = paddingSmall,
                        )
                    },
                )
            },
            style = PuraTheme.typography.bodyLarge.copy(
                fontWeight = FontWeight.Normal,
            ),
        )
        // A single remembered handler serves both button branches, so switching between the
        // outlined and filled button keeps the same instance.
        val replaceFragranceClick = remember(openFragranceSwapFlow, logEvent) {
            ReplaceFragranceClickHandler(openFragranceSwapFlow, logEvent)
        }
        // With explore options shown, the pair is (paddingNone, paddingSmall); otherwise it is
        // (paddingXXLarge, paddingNone). The first value keys and feeds the button's constrain
        // block. The second goes to the button's own spacing parameter.
        val (primaryButtonPadding, secondaryButtonPadding) =
            if (showLowFragranceExploreOptions) {
                Pair(PuraTheme.globalDimens.paddingNone, PuraTheme.globalDimens.paddingSmall)
            } else {
                Pair(paddingXXLarge, PuraTheme.globalDimens.paddingNone)
            }
        // Both button branches share zero inner padding.
        val replaceFragrancePadding = PaddingValues(PuraTheme.globalDimens.paddingNone)
        // A percentage above 10 picks the outlined button: 11, or the null fallback of 100, gives
        // OutlinedButton, while exactly 10 or anything below gives FilledButton. Only one branch
        // runs per composition, so replaceFragranceRef is constrained exactly once.
        if ((fragranceRuntimeData?.fragrancePercentage ?: 100) > 10) {
            // The secondary value is passed through the parameter named primaryButtonPadding here,
            // while the first value of the pair goes to the constrain block.
            OutlinedButton(
                onClick = replaceFragranceClick,
                modifier = with(scope) {
                    androidx.compose.ui.Modifier.constrainAs(
                        ref = replaceFragranceRef,
                        constrainBlock = remember(primaryButtonPadding) {
                            ParentTopConstraint(primaryButtonPadding)
                        },
                    )
                },
                primaryButtonPadding = secondaryButtonPadding,
                buttonPadding = replaceFragrancePadding,
                content = FragranceUsageComposables.outlinedButtonContent(),
            )
        } else {
            // This branch passes the secondary value as topMargin and uses a different top
            // constraint block, again keyed on the first value of the pair.
            FilledButton(
                onClick = replaceFragranceClick,
                modifier = with(scope) {
                    androidx.compose.ui.Modifier.constrainAs(
                        ref = replaceFragranceRef,
                        constrainBlock = remember(primaryButtonPadding) {
                            FilledButtonTopConstraint(primaryButtonPadding)
                        },
                    )
                },
                topMargin = secondaryButtonPadding,
                buttonPadding = replaceFragrancePadding,
                content = FragranceUsageComposables.filledButtonContent(),
            )
        }
        // The tooltip is composed only while its flag is true. When the flag turns false, the
        // remembered dismiss action leaves composition and is created anew the next time the
        // tooltip shows.
        if (showReplaceInToolTip.value) {
            val replaceInTooltipClick = remember {
                DismissStateAction(showReplaceInToolTip)
            }
            // Reading tooltipAnimation.value during composition means each new animated value
            // recomposes this content, and the tooltip's opacity follows it. The whole tooltip is
            // clickable and runs the dismiss action with the replace-in flag.
            val replaceInTooltipModifier = with(scope) {
                androidx.compose.ui.Modifier
                    .width(dimensionResource(DimenRes.fragrance_usage_tooltip_width))
                    .alpha(tooltipAnimation.value)
                    .clickable(onClick = replaceInTooltipClick)
                    .constrainAs(
                        ref = replaceInTooltipRef,
                        constrainBlock = remember(replaceInIconRef) {
                            // Remembered on the icon ref only, so the tooltip stays attached to
                            // the replace-in icon.
                            SiblingEdgesConstraint(replaceInIconRef)
                        },
                    )
            }.zIndex(1f)
            // The arrow comes first in the Row, so it sits at the start side of the bubble and is
            // centered vertically.
            Row(
                modifier = replaceInTooltipModifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(DrawableRes3.ic_tooltip_arrow_side),
                    contentDescription = stringResource(StringIds.cd_more_info_btn),
                    modifier = androidx.compose.ui.Modifier
                        .align(Alignment.CenterVertically)
                        .padding(start = paddingXSmall),
                    tint = colorResource(ColorRes2.primary_black),
                )
                // The diffuser model string is formatted into the message resource as its
                // argument.
                Text(
                    text = stringResource(
                        StringIds.fragrance_usage_replace_in_tooltip_message,
                        diffuserModel,
                    ),
                    modifier = androidx.compose.ui.Modifier
                        .background(
                            color = colorResource(ColorRes2.primary_black),
                            shape = RoundedCornerShape(dimensionResource(DimenRes.corner_radius_extra_small)),
                        )
                        .padding(
                            horizontal = paddingNormal,
                            vertical = paddingSmall,
                        ),
                    color = Color.White,
                )
            }
        }
        // Follows the same show-while-true pattern as the replace-in tooltip, using the intensity
        // flag and its own hide action.
        if (showIntensityToolTip.value) {
            val intensityTooltipClick = remember {
                HideStateAction(showIntensityToolTip)
            }
            // Uses the same width, opacity and click chain as the replace-in tooltip. Its block
            // also receives paddingNormal along with the intensity icon ref.
            val intensityTooltipModifier = with(scope) {
                androidx.compose.ui.Modifier
                    .width(dimensionResource(DimenRes.fragrance_usage_tooltip_width))
                    .alpha(tooltipAnimation.value)
                    .clickable(onClick = intensityTooltipClick)
                    .constrainAs(
                        ref = intensityTooltipRef,
                        constrainBlock = remember(intensityIconRef, paddingNormal) {
                            NegativeOffsetConstraint(intensityIconRef, paddingNormal)
                        },
                    )
            }.zIndex(1f)
            // In this Column the message sits above the arrow, and the arrow is pushed to the end
            // edge with paddingNormal from that edge.
            Column(
                modifier = intensityTooltipModifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(StringIds.fragrance_usage_intensity_tooltip_message),
                    modifier = androidx.compose.ui.Modifier
                        .background(
                            color = colorResource(ColorRes2.primary_black),
                            shape = RoundedCornerShape(dimensionResource(DimenRes.corner_radius_extra_small)),
                        )
                        .padding(
                            horizontal = paddingNormal,
                            vertical = paddingSmall,
                        ),
                    color = Color.White,
                )
                Icon(
                    imageVector = ImageVector.vectorResource(DrawableRes3.ic_tooltip_arrow),
                    contentDescription = stringResource(StringIds.cd_more_info_btn),
                    modifier = androidx.compose.ui.Modifier
                        .align(Alignment.End)
                        .padding(
                            end = paddingNormal,
                            bottom = paddingXSmall,
                        ),
                    tint = colorResource(ColorRes2.primary_black),
                )
            }
        }
        // SideEffect runs after every successful composition. The effect object is remembered on
        // scope and channel only, so new start or end state instances passed in later would not
        // rebuild it.
        SideEffect(
            remember(scope, channel) {
                ConstraintSyncEffect(scope, start, end, channel)
            },
        )
    }
}
