/*
 * Exposes fourteen sample screens as parameterless composable lambdas. Each lambda does nothing
 * but call one sample object's Content(), so callers can store or pass a sample as a plain value
 * and invoke it later inside a composition.
 */
package unnamed

import androidx.compose.runtime.Composable

// Main object holding all available samples
object BottomStatusInfoBannerSamples {

    /**
     * lambda1 and lambda2 render the same thing, a themed CircularProgressIndicator, because
     * PlainTextBannerSample and StyledTextBannerSample have identical bodies.
     */
    val lambda1: @Composable () -> Unit = { PlainTextBannerSample.Content() }

    val lambda2: @Composable () -> Unit = { StyledTextBannerSample.Content() }

    /**
     * lambda3 and lambda4 also render the same pair of banners, because IconTextBannerSample and
     * IconTextBannerSampleAlt pass identical arguments.
     */
    val lambda3: @Composable () -> Unit = { IconTextBannerSample.Content() }

    val lambda4: @Composable () -> Unit = { IconTextBannerSampleAlt.Content() }

    val lambda5: @Composable () -> Unit = { LineBreakBannerSample.Content() }

    val lambda6: @Composable () -> Unit = { TimeoutBannerSample.Content() }

    val lambda7: @Composable () -> Unit = { DividerBannerSample.Content() }

    val lambda8: @Composable () -> Unit = { SpacerBannerSample.Content() }

    val lambda9: @Composable () -> Unit = { ActionButtonsBannerSample.Content() }

    val lambda10: @Composable () -> Unit = { TwoActionBannerSample.Content() }

    val lambda11: @Composable () -> Unit = { FourActionBannerSample.Content() }

    val lambda12: @Composable () -> Unit = { TwoButtonBannerSample.Content() }

    val lambda13: @Composable () -> Unit = { BooleanArgsBannerSample.Content() }

    val lambda14: @Composable () -> Unit = { ActionPairBannerSample.Content() }

}
