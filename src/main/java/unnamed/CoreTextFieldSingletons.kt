/*
 * Shares one composable lambda that runs the child content it is given, or skips it when the
 * change flags and the composer allow. CoreTextFieldLambda works out the flags and wraps the call
 * in trace events when tracing is on. lambda1 wraps that object once through
 * ComposableLambdas.lambdaInstance, using the same key that is passed to traceEventStart.
 */
package unnamed

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object CoreTextFieldSingletons {
    object CoreTextFieldLambda : Function3<Function2<Composer, Int, Unit>, Composer, Int, Unit> {
        override fun invoke(
            children: Function2<Composer, Int, Unit>,
            it: Composer,
            tracked: Int
        ) {
            var dirty = tracked
            if ((dirty and 6) == 0) {
                // When mask 6 is clear, the flags for children are filled in from it.F. For
                // example, tracked 16 with F false gives 18, which matches the skip test. Tracked
                // 0 with F true gives 4, so the content runs.
                dirty = dirty or if (it.F(children)) 4 else 2
            }
            // Skip when no inputs changed and the composer allows skipping
            if ((dirty and 0x13) == 18 && it.skipping) {
                it.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        671295101,
                        dirty,
                        -1,
                        "androidx.compose.foundation.text.ComposableSingletons\$CoreTextFieldKt.lambda-1.<anonymous> (CoreTextField.kt:219)"
                    )
                }
                // Only the bits under mask 14 that describe children are passed on.
                children(it, dirty and 14)
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        }
    }

    val lambda1: Function3<Function2<Composer, Int, Unit>, Composer, Int, Unit> =
        ComposableLambdas.lambdaInstance(
            671295101,
            false,
            CoreTextFieldLambda
        )
}
