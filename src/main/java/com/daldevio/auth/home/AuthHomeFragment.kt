/*
 * Shows the auth entry screen as Compose content and turns its sign-up and sign-in taps into
 * logged analytics events plus a pushed child screen. onCreateView builds a NavHost whose graph
 * holds only the home destination. That destination gets the two click handlers as function
 * references, along with the binding. Each handler logs first, then asks the parent fragment to
 * add the next fragment to its back stack with a horizontal slide.
 */
package com.daldevio.auth.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.navigation.compose.NavHost

import com.daldevio.auth.signin.AuthSignInFragment
import com.daldevio.auth.signup.AuthSignUpFragment
import com.daldevio.base.analytics.LogInHomeScreenEvent
import com.daldevio.base.analytics.SignInTapped
import com.daldevio.base.analytics.SignUpTapped
import com.daldevio.baseui.fragment.BaseChildFragment

import org.koin.android.ext.android.get

import unnamed.AppTheme
import unnamed.AuthHomeBinding
import unnamed.AuthHomeDestination
import unnamed.AuthHomeViewModel
import unnamed.TransitionAnimation
import unnamed.authHomeScreen
import unnamed.rememberNavController

class AuthHomeFragment : BaseChildFragment<AuthHomeViewModel, AuthHomeBinding>() {

    /**
     * Resolved from Koin on first access, then reused for the fragment's lifetime.
     */
    override val viewModel: AuthHomeViewModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get()
    }

    companion object {
        fun newInstance(): AuthHomeFragment {
            return AuthHomeFragment()
        }
    }

    /**
     * One instance per fragment, wrapped by both tap events so they report the same screen.
     */
    private val logInHomeScreenEvent: LogInHomeScreenEvent = LogInHomeScreenEvent()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A ComposeView takes the place of an inflated layout, so the whole UI is built inside
        // setContent.
        return ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    NavHost(
                        navController = rememberNavController(),
                        startDestination = AuthHomeDestination.route()
                    ) {
                        authHomeScreen(::onSignUpClick, ::onSignInClick, binding)
                    }
                }
            }
        }
    }

    private fun onSignUpClick() {
        viewModel.logEvent(SignUpTapped(logInHomeScreenEvent))
        // With no parent fragment the safe call skips navigation, but the tap has already been
        // logged.
        findParentFragment()?.addFragment(
            fragment = AuthSignUpFragment.newInstance(),
            addToBackStack = true,
            shouldDisableGesture = false,
            animation = TransitionAnimation.ANIM_SLIDE_HORIZONTAL
        )
    }

    private fun onSignInClick() {
        viewModel.logEvent(SignInTapped(logInHomeScreenEvent))
        findParentFragment()?.addFragment(
            fragment = AuthSignInFragment.newInstance(),
            addToBackStack = true,
            shouldDisableGesture = false,
            animation = TransitionAnimation.ANIM_SLIDE_HORIZONTAL
        )
    }

}
