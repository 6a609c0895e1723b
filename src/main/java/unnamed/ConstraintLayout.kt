/*
 * Builds a Compose MeasurePolicy that hands all measuring and child placement to a
 * ConstraintLayoutMeasurer. The policy object is cached with remember. Start and end constraint
 * sets are pushed into the measurer whenever a key changes. Each measure pass passes the incoming
 * constraints and the current progress to the measurer, then sizes the layout from what it
 * returns.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import java.util.EnumSet

private val DEBUG = false

/**
 * Always returns false, because DEBUG is a fixed private constant.
 */
internal fun isDebug() = DEBUG

@Composable
internal fun rememberConstraintLayoutPolicy(
    optimizationLevel: Int,
    debug: EnumSet<Debug>,
    updateKey: Long,
    constraintSetStart: ConstraintSetForInlineDsl,
    constraintSetEnd: ConstraintSetForInlineDsl,
    overrides: ConstraintOverrides?,
    progress: State<Float>,
    measurer: ConstraintLayoutMeasurer
): MeasurePolicy =
    remember(
        optimizationLevel,
        debug,
        updateKey,
        constraintSetStart,
        constraintSetEnd,
        overrides
    ) {
        // Runs only when one of the remember keys changes. Progress is not a key, so this reads
        // its value at that moment only.
        measurer.setConstraintSets(constraintSetStart, constraintSetEnd, overrides, progress.value)
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints
            ): MeasureResult {

                var myConstraintStart = constraintSetStart
                var myConstraintEnd = constraintSetEnd
                // Reading progress.value inside measure makes Compose re-run measurement when the
                // progress state changes, without rebuilding the policy.
                var myProgress = progress.value
                val totalSize = measurer.measure(
                    constraints,
                    layoutDirection,
                    myConstraintStart,
                    myConstraintEnd,
                    null,
                    measurables,
                    optimizationLevel,
                    myProgress,
                    this,
                )
                // The layout takes exactly the measurer's computed size. Placement is delegated
                // back to the same measurer, which must already have measured these measurables.
                return layout(totalSize.width, totalSize.height) {
                    measurer.layoutChildren(this, measurables)
                }
            }
        }
    }
