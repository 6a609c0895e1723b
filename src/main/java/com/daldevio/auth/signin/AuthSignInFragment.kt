/*
 * Renders the sign-in screen in Compose and wires each of its buttons to one of three outcomes: a
 * view-model call, a social login from the base class, or a fragment swap. Email sign-in logs an
 * analytics event, hides the keyboard and passes the form data to the view model. Results come
 * back as LiveData events that are observed once the view exists. A Finished auth event hides
 * loading, and a verify-email event opens verification with the submitted email and password.
 * Forgot password and sign-up replace this fragment through the parent base fragment, while close
 * notifies the view model and pops the back stack.
 */
package com.daldevio.auth.signin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.daldevio.auth.common.AuthSocialLoginFragment
import com.daldevio.auth.forgotpassword.AuthForgotPasswordFragment
import com.daldevio.auth.signup.AuthSignUpFragment
import com.daldevio.base.analytics.AuthMethod
import com.daldevio.base.analytics.ForgotYourPasswordTapped
import com.daldevio.base.analytics.SignInScreenEvent
import com.daldevio.base.analytics.SignInWithServiceTapped
import com.daldevio.base.utility.hideKeyboard
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AnimationType
import unnamed.AuthEvent
import unnamed.AuthSignInScreen2
import unnamed.AuthSignInViewModel
import unnamed.UnhandledEventObserver

class AuthSignInFragment : AuthSocialLoginFragment<AuthSignInViewModel>() {

    override val viewModel: AuthSignInViewModel by viewModel()

    companion object {
        fun create() = AuthSignInFragment()
    }

    /**
     * Must run after the view is created, because viewLifecycleOwner only exists then. Binding to
     * it removes both observers when the view is destroyed, so returning to this fragment does not
     * stack duplicate subscriptions.
     */
    private fun observeViewModel3() {
        viewModel.authEvent.observe(
            viewLifecycleOwner, UnhandledEventObserver { authEvent -> handleAuthEvent(authEvent) }
        )
        viewModel.verifyEmailEvent.observe(
            viewLifecycleOwner, UnhandledEventObserver { signInData -> handleSignInData(signInData) }
        )
    }

    private fun handleAuthEvent(authEvent: AuthEvent) {
        // Only Finished is acted on here; every other AuthEvent type is ignored by this handler.
        if (authEvent is AuthEvent.Finished) {
            hideLoading()
        }
    }
    private fun handleSignInData(signInData: AuthEvent.VerifyEmail) {
        openVerifyEmail(signInData.email, signInData.password)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        // Disposes the composition when the view tree's lifecycle is destroyed, so it ends with
        // the fragment's view rather than with the fragment itself.
        setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        setContent {
            AuthSignInScreen2(
                onSignInClicked = { data: UserSignInData -> onSignInClick(data) },
                onGoogleClicked = {  signInWithGoogle(false) },
                onFacebookClicked = {  signInWithFacebook(false) },
                onForgotClicked = { onForgotPasswordClick() },
                onSignUpClicked = { onSignUpClick() },
                onCloseClicked = {
                    viewModel.onSignInScreenClosed()
                    parentFragmentManager.popBackStack()
                },
                viewModel = viewModel

            )
        }
    }
    fun onForgotPasswordClick() {
        viewModel.logAnalyticsEvent(ForgotYourPasswordTapped(SignInScreenEvent()))
        (getParentBaseFragment())?.replaceChildFragment(
             AuthForgotPasswordFragment.create(),
            showSlideAnim = true, isPopExiting = false, animationType = AnimationType.ANIM_SLIDE_HORIZONTAL)
    }
    /**
     * Analytics are logged first, then the keyboard is hidden, then sign-in starts; the outcome
     * arrives later through the observed events.
     */
    fun onSignInClick(signInData: UserSignInData) {
        viewModel.logAnalyticsEvent(SignInWithServiceTapped(SignInScreenEvent(), AuthMethod.FREE_FORM))
        hideKeyboard(view)
         viewModel.signIn(signInData)
    }

    /**
     * Unlike the other actions on this screen, this path logs no analytics event before swapping
     * fragments.
     */
    fun onSignUpClick() {
        (getParentBaseFragment())?.replaceChildFragment( AuthSignUpFragment.create(),
            showSlideAnim = true, isPopExiting = false, animationType =  AnimationType.ANIM_SLIDE_HORIZONTAL)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The base class setup runs first, and then the view-model events are observed.
        super.onViewCreated(view, savedInstanceState)
        observeViewModel3()
    }
}
