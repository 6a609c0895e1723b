/*
 * Shows the auth screen as Compose content inside a child fragment that uses an empty view model.
 * It passes the screen's two outcomes on: a successful login goes to the host, and a close request
 * calls finish.
 */
package com.daldevio.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.daldevio.auth.navigation.AuthNavigator
import com.daldevio.baseui.fragment.BaseChildFragment
import com.daldevio.baseui.viewmodel.DefaultEmptyViewModel
import com.daldevio.designsystem.theme.PuraTheme
import org.koin.androidx.viewmodel.ext.android.viewModel

class AuthFragment : BaseChildFragment<DefaultEmptyViewModel, AuthNavigator>() {

    companion object {
        fun newInstance() = AuthFragment()
    }

    override val viewModel: DefaultEmptyViewModel by viewModel()

    private fun notifyLoginSuccessful() {
        // The safe call makes this do nothing when getHost2 returns null, so the login result is
        // dropped.
        getHost2()?.onLoginSuccessful()
    }

    /**
     * Builds a new ComposeView on each view creation and wraps the screen in PuraTheme so it gets
     * the design system styling.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = ComposeView(requireContext()).apply {
        setContent {
            PuraTheme {
                AuthScreen(
                    onLoginSuccessful = { notifyLoginSuccessful() },
                    onCloseApplication = { finish() }
                )
            }
        }
    }
}
