/*
 * Shows the auth landing screen as a Compose navigation graph inside a fragment and sends its two
 * actions to the sign-up and sign-in fragments. onCreateView hosts a NavHost that starts at
 * AuthHomeDestination. addAuthHomeNavigation receives one callback per action plus the fragment's
 * host. Each callback logs a tap event tagged with the shared screen event, then asks the parent
 * base fragment to swap in the target fragment with a horizontal slide.
 */
package com.daldevio.auth.home.old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.daldevio.auth.signin.AuthSignInFragment
import com.daldevio.auth.signup.AuthSignUpFragment
import com.daldevio.base.analytics.LogInHomeScreenEvent
import com.daldevio.base.analytics.SignInTapped
import com.daldevio.base.analytics.SignUpTapped
import com.daldevio.baseui.fragment.BaseChildFragment
import org.koin.android.ext.android.inject
import unnamed.AnimationType
import unnamed.AppTheme
import unnamed.AuthHomeDestination
import unnamed.AuthHomeHost
import unnamed.AuthHomeViewModel
import unnamed.addAuthHomeNavigation

class AuthHomeFragment : BaseChildFragment<AuthHomeViewModel, AuthHomeHost>() {

    companion object {
        fun create() = AuthHomeFragment()
    }

    override val viewModel: AuthHomeViewModel by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            AppTheme {
                // The controller is remembered, so the graph keeps its back stack across
                // recompositions while this view lives.
                val navController = rememberNavController()
                NavHost(
                    navController = navController,
                    startDestination = AuthHomeDestination.route
                ) {
                    addAuthHomeNavigation(
                        navigateToSignUp = { onSignUpClick() },
                        navigateToSignIn = { onSignInClick() },
                        binding = host
                    )
                }
            }
        }
    }

    /**
     * One instance serves both tap events, so sign-in and sign-up taps report the same screen
     * event.
     */
    private val screenEvent = LogInHomeScreenEvent()
    private fun onSignInClick() {
        // Logging comes before the null-safe parent call, so the tap is recorded even when there
        // is no parent base fragment and no navigation happens.
        viewModel.logAnalyticsEvent(SignInTapped(screenEvent))
        (getParentBaseFragment())?.replaceChildFragment( AuthSignInFragment.create(),
            showSlideAnim = true, isPopExiting = false, animationType = AnimationType.ANIM_SLIDE_HORIZONTAL)


    }
    private fun onSignUpClick() {
        viewModel.logAnalyticsEvent(SignUpTapped(screenEvent))
        (getParentBaseFragment())?.replaceChildFragment( AuthSignUpFragment.create(),
            showSlideAnim = true, isPopExiting = false, animationType = AnimationType.ANIM_SLIDE_HORIZONTAL)
    }

}
