/*
 * Holds each referrals composable as a val on one object, so every use gets the same lambda
 * instance. Button contents take a FilledButtonScope receiver and pass it on to their renderer.
 * The two state contents take BoxWithConstraintsScope so the screen can read its constraints. The
 * rest take no receiver and just call their renderer.
 */
package unnamed

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable

/**
 * Composable lambdas of the referrals screen, created once and shared
 * instead of being recreated on every recomposition.
 */
internal object ReferralsSingletons {

    // Button content lambdas
    val sendButtonContent: @Composable FilledButtonScope.() -> Unit = { SendButtonLambda.renderSendButton(this) }

    val shareButtonContent: @Composable FilledButtonScope.() -> Unit = { ShareButtonLambda.renderShareButton(this) }

    val tryAgainButtonContent: @Composable FilledButtonScope.() -> Unit = { TryAgainButtonLambda.renderTryAgainButton(this) }

    val gotItButtonContent: @Composable FilledButtonScope.() -> Unit = { GotItButtonLambda.renderGotItButton(this) }

    val okButtonContent: @Composable FilledButtonScope.() -> Unit = { OkButtonLambda.renderOkButton(this) }

    // Icon singleton lambdas
    val removeIconContent: @Composable () -> Unit = { RemoveIconLambda.renderRemoveIcon() }

    // Content state singleton lambdas
    val contentStateContent: @Composable BoxWithConstraintsScope.() -> Unit = { ContentStateLambda.renderContentState(this) }

    val errorStateContent: @Composable BoxWithConstraintsScope.() -> Unit = { ErrorStateLambda.renderErrorState(this) }

    /**
     * Unlike the state contents above, these wrap their own BoxWithConstraints, so callers need no
     * scope receiver.
     */
    val contentPlaceholderContent: @Composable () -> Unit = { ContentPlaceholderLambda.renderContentPlaceholder() }

    val errorSurfaceContent: @Composable () -> Unit = { ErrorSurfaceLambda.renderErrorSurface() }

    // Chip and dialog lambdas
    val contactEmailContent: @Composable () -> Unit = { ContactEmailLambda.renderContactEmail() }

    /**
     * Renders a confirmation dialog whose submit callback does nothing.
     */
    val retryButtonContent: @Composable () -> Unit = { RetryButtonLambda.renderRetryButton() }

    val errorDialogContent: @Composable () -> Unit = { ErrorDialogLambda.renderErrorDialog() }
}
