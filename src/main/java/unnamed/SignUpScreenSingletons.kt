/*
 * Holds fixed composable lambdas for the sign-up screen: the progress placeholder content and the
 * field and button labels. Because they live in an object, each lambda is created once and callers
 * receive the same instance on every recomposition.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

internal object SignUpScreenSingletons {

	/**
	 * Receiver is AnimatedVisibilityScope, so it fits as AnimatedVisibility content; size comes
	 * from progress_bar_size_xxsmall.
	 */
	val animatedVisibilityContent: @Composable AnimatedVisibilityScope.() -> Unit =
		{
			ProgressPlaceholder(
				thickness = R.dimen.progress_bar_thickness_medium,
				size = R.dimen.progress_bar_size_xxsmall)
		}

	val firstNameLabel: @Composable () -> Unit =
		{
			TextComposable(stringResource(StringRes.form_first_name))
		}

	val lastNameLabel: @Composable () -> Unit =
		{
			TextComposable(stringResource(StringRes.form_last_name))
		}

	val emailLabel: @Composable () -> Unit =
		{
			TextComposable(stringResource(StringRes.form_email))
		}

	/**
	 * Needs a FilledButtonScope receiver, so it can only be invoked as that button's content.
	 */
	val createAccountButton: @Composable FilledButtonScope.() -> Unit =
		{
			TextComposable(stringResource(StringRes.sign_up_create_account))
		}

}
