/*
 * Composes LearnMoreCarouselContent in the OtaUpdateState.Progress state with updateCount 60. Its
 * four event callbacks each forward the event to a matching private handler here.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.daldevio.base.analytics.LearnMoreCarouselScreenEvent

object CarouselLambda {
    @Composable
    fun drawCarousel() {
        // The callbacks are remembered without keys, so each keeps one lambda instance for as long
        // as this call site stays in the composition. They do not change when the content
        // recomposes.
        LearnMoreCarouselContent(
            interestManager = OtaUpdateState.Progress(updateCount = 60),
            onEventOne = remember {
                { event: LearnMoreCarouselScreenEvent ->
                    onCarouselEventOne(event)
                }
            },
            onEventTwo = remember {
                { event: LearnMoreCarouselScreenEvent ->
                    onCarouselEventTwo(event)
                }
            },
            onEventThree = remember {
                { event: LearnMoreCarouselScreenEvent ->
                    onCarouselEventThree(event)
                }
            },
            onEventFour = remember {
                { event: LearnMoreCarouselScreenEvent ->
                    onCarouselEventFour(event)
                }
            }
        )
    }
    private fun onCarouselEventOne(event: LearnMoreCarouselScreenEvent) {
    }

    private fun onCarouselEventTwo(event: LearnMoreCarouselScreenEvent) {
    }

    private fun onCarouselEventThree(event: LearnMoreCarouselScreenEvent) {
    }

    private fun onCarouselEventFour(event: LearnMoreCarouselScreenEvent) {
    }
}
