/*
 * Hosts the sign-up Compose screen in a fragment and connects the screen's actions to the view
 * model, the inherited social sign-in helpers and fragment navigation. Auth results come back
 * through the view model's liveEvents, which are observed once the view exists. A success event
 * hides the loading state, and a confirmation event passes the entered email and password onward.
 */
package com.daldevio.auth.signup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.daldevio.auth.common.AuthSocialLoginFragment
import com.daldevio.auth.signin.AuthSignInFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AnimationType
import unnamed.LoginResult
import unnamed.SignUpScreen
import unnamed.SignUpViewModel
import unnamed.UnhandledEventObserver

/**
 * Sign-up screen.
 *
 * When a sign-up needs the email to be confirmed, the Verify Email screen is opened.
 */
class AuthSignUpFragment : AuthSocialLoginFragment<SignUpViewModel>() {

    companion object {
        /**
         * Factory with no arguments, so the new fragment gets no arguments bundle.
         */
        fun create() = AuthSignUpFragment()
    }

    override val viewModel: SignUpViewModel by viewModel()

    private fun observeAuthEvents() {
        // Using viewLifecycleOwner ties the observer to the view, so it is removed when the view
        // is destroyed and a recreated view registers a fresh one.
        viewModel.liveEvents.observe(viewLifecycleOwner, UnhandledEventObserver { authEvent ->
            when (authEvent) {
                LoginResult.LoginSuccessful -> hideLoading()
                is LoginResult.ConfirmationNeeded -> openVerifyEmail(
                    authEvent.email,
                    authEvent.password
                )
            }
        })
    }


    //region Buttons' actions
    private fun onSignInClick() {
        // The safe call makes this a no-op when there is no parent base fragment; adding to the
        // back stack lets Back return to sign-up.
        parentBaseFragment?.replaceChildFragment(
            AuthSignInFragment.create(),
            addToBackStack = true,
            animated = false,
            animation = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }
    //endregion

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        // The composition is disposed when the view's lifecycle owner is destroyed, which matches
        // the fragment's view lifecycle rather than the window's.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)

        setContent {
            // The screen receives the whole view model for its state, while user actions reach the
            // fragment only through these callbacks.
            SignUpScreen(
                onSignUpButtonClick = viewModel::signUp,
                onFacebookSignIn = { signInWithFacebook(true) },
                onGoogleSignIn = { signInWithGoogle(true) },
                onAlreadyHaveAccount = ::onSignInClick,
                onDismissRequested = { callbacks?.onSignUpDismissed() },
                onNavigateUp = {
                    viewModel.resetState()
                    parentFragmentManager.popBackStack()
                },
                viewModel = viewModel
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observation starts here because the view and its lifecycle owner exist by this point.
        observeAuthEvents()
    }
}
