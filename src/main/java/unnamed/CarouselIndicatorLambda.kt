/*
 * Composes LearnMoreCarouselContent in the OtaUpdateState.Idle state. Each of its four event
 * callbacks forwards the event to a private handler in this object.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.daldevio.base.analytics.LearnMoreCarouselScreenEvent

object CarouselIndicatorLambda {
    @Composable
    fun drawCarouselIndicator() {
        // Each lambda is wrapped in remember with no keys, so the same instance is kept across
        // recompositions of this call site. Without it, every recomposition would pass
        // LearnMoreCarouselContent new callback objects.
        LearnMoreCarouselContent(
            interestManager = OtaUpdateState.Idle,
            onEventOne = remember { { event: LearnMoreCarouselScreenEvent -> onIndicatorEventOne(event) } },
            onEventTwo = remember { { event: LearnMoreCarouselScreenEvent -> onIndicatorEventTwo(event) } },
            onEventThree = remember { { event: LearnMoreCarouselScreenEvent -> onIndicatorEventThree(event) } },
            onEventFour = remember { { event: LearnMoreCarouselScreenEvent -> onIndicatorEventFour(event) } }
        )
    }

    private fun onIndicatorEventOne(event: LearnMoreCarouselScreenEvent) {

    }

    private fun onIndicatorEventTwo(event: LearnMoreCarouselScreenEvent) {

    }

    private fun onIndicatorEventThree(event: LearnMoreCarouselScreenEvent) {

    }

    private fun onIndicatorEventFour(event: LearnMoreCarouselScreenEvent) {

    }
}
