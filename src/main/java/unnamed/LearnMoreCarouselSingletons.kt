/*
 * Each composable is stored as a val, built once when the object initializes. Callers therefore
 * pass the same lambda instance every time. The three button lambdas forward their
 * FilledButtonScope to the matching draw function. The carousel, indicator and divider lambdas
 * take no arguments.
 */
package unnamed

import androidx.compose.runtime.Composable

// Button contents and preview bodies used by the learn-more carousel screen
object LearnMoreCarouselSingletons {
    val skipButtonLambda: @Composable (FilledButtonScope) -> Unit = { scope: FilledButtonScope ->
        SkipButtonLambda.drawSkipButton(scope = scope)
    }

    val continueButtonLambda: @Composable (FilledButtonScope) -> Unit = { scope: FilledButtonScope ->
        ContinueButtonLambda.drawContinueButton(scope = scope)
    }

    val nextButtonLambda: @Composable (FilledButtonScope) -> Unit = { scope: FilledButtonScope ->
        NextButtonLambda.drawNextButton(scope = scope)
    }

    val carouselLambda: @Composable () -> Unit = {
        CarouselLambda.drawCarousel()
    }

    val carouselIndicatorLambda: @Composable () -> Unit = {
        CarouselIndicatorLambda.drawCarouselIndicator()
    }

    val dividerLambda: @Composable () -> Unit = {
        DividerLambda.drawDivider()
    }
}
