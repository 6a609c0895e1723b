package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MultiMeasureLayout
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.graphics.Color
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSetForInlineDsl
import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.theme.PuraTheme
import unnamed.Dimens
import unnamed.LayoutMeasurer
import unnamed.MeasurerSemantics

// Top bar with an optional back button, a centred title row and an end action button,
// laid out with constraints.
@Composable
fun TopNavigationBarWithComposable(
    modifier: Modifier = Modifier,
    rightActionButtonIcon: Int? = null,
    onRightActionButtonClicked: (() -> Unit)? = null,
    onBackButtonClicked: (() -> Unit)? = null,
    onSurfaceColor: Color = PuraTheme.colors.onSurface,
    titlePart: (@Composable RowScope.() -> Unit)? = null,
) {
    val density = LocalDensity.current
    val invalidationStrategy = remember {
        LayoutMeasurer(density)
    }
    val baseContext = remember { ConstraintLayoutScope() }
    val constraintInvalidator = remember { mutableStateOf(false) }
    val constraintBlock = remember { ConstraintSetForInlineDsl(baseContext) }
    // The never-equal policy makes every write count as a change, even a write of Unit. Content
    // writes it on each composition and the measure policy reads it, so every recomposition forces
    // a new measure.
    val workingPass = remember {
        mutableStateOf(Unit, neverEqualPolicy())
    }
    // 257 is the optimization level handed to the measurer
    val measurePlan = remember(invalidationStrategy, 257) {
        // Keyed on the measurer and a constant, so one policy is kept for as long as the measurer
        // lives. It sees changes only through the state it reads.
        MeasurePolicy { measurables, constraints ->
            val measuredWidgets = mutableMapOf<Measurable, Placeable>()
            // measure pass
            workingPass.value
            // Fills measuredWidgets, which the placement step reads, so measuring must finish
            // before layout() places anything.
            val layoutSize = with(invalidationStrategy) {
                performMeasure(
                    constraints,
                    layoutDirection,
                    constraintBlock,
                    measurables,
                    measuredWidgets,
                    257,
                )
            }
            // Read only to subscribe: flipping this state from refreshComposable triggers a fresh
            // measure and layout.
            constraintInvalidator.value
            // Layout pass
            layout(layoutSize.width, layoutSize.height) {
                with(invalidationStrategy) {
                    layout(measurables, measuredWidgets)
                }
            }
        }
    }
    val refreshComposable = remember {
        {
            // Toggling always changes the value, so every call invalidates, even two calls in a
            // row.
            constraintInvalidator.value = !constraintInvalidator.value
            constraintBlock.h(true)
        }
    }
    val barBackground = Modifier.semantics {
        with(invalidationStrategy) {
            MeasurerSemantics.attachMeasurer(this@semantics, this)
        }
    }
    // MultiMeasureLayout lets the measurer measure a child more than once in a single pass.
    MultiMeasureLayout(
        content = {
            workingPass.value = Unit
            val constraintLayoutId = baseContext.p()
            baseContext.q()
            with(baseContext) {
                // References for the back button, the title and the end button
                val backButtonAnchors = baseContext.u()
                val startGuide = baseContext.f(MainTopBarStartGuideValue)
                val endGuide = baseContext.h(MainTopBarEndGuideValue)
                val topBarCenterGuide = baseContext.i(MainTopBarGuideValue)
                val spacingXLarge = dimensionResource(id = Dimens.padding_xlarge)
                // The back button is composed only when a click handler is given.
                onBackButtonClicked?.let {
                    BackButton(
                        onClick = it,
                        modifier = Modifier.s(
                            backButtonAnchors.a(),
                            BackButtonConstraint(endGuide, topBarCenterGuide),
                        ),
                        navigationIconTint = onSurfaceColor,
                    )
                }

                if (titlePart != null) {
                    // The vertical padding sits outside the fixed height, so the row's total
                    // height is paddingXxlarge plus twice paddingXsmall.
                    Row(
                        modifier = Modifier
                            .s(
                                backButtonAnchors.i(),
                                CenteredTitleConstraint(spacingXLarge, topBarCenterGuide),
                            )
                            .padding(vertical = PuraTheme.globalDimens.paddingXsmall)
                            .padding(horizontal = PuraTheme.globalDimens.paddingXxlarge)
                            .height(PuraTheme.globalDimens.paddingXxlarge),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                        content = titlePart,
                    )
                }

                // The end button needs both an icon and a handler; if either is null it is left
                // out.
                if (rightActionButtonIcon != null && onRightActionButtonClicked != null) {
                    IconButton(
                        modifier = Modifier.s(
                            backButtonAnchors.j(),
                            EndButtonConstraint(
                                startGuide,
                                topBarCenterGuide,
                            ),
                        ),
                        onClick = onRightActionButtonClicked,
                    ) {
                        ComposableIcon(
                            modifier = Modifier,
                            icon = rightActionButtonIcon,
                            contentDescription = "",
                            tint = onSurfaceColor,
                        )
                    }
                }
            }

            if (baseContext.p() != constraintLayoutId) {
                // SideEffect holds the state write until the composition is applied, so the write
                // never happens during composition. It runs only when p() no longer matches the
                // value read at the start of content.
                SideEffect(refreshComposable)
            }
        },
        modifier = modifier
            .fillMaxWidth()
            .then(barBackground),
        measurePolicy = measurePlan,
    )
}

private val MainTopBarStartGuideValue = 0.02f

private val MainTopBarEndGuideValue = 0.02f

private val MainTopBarGuideValue = 0.03f
