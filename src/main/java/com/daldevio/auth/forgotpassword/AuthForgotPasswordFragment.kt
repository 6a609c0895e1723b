/*
 * Forgot-password step of the auth flow, shown as a child of the parent container fragment. Its UI
 * is a Compose screen bound to a Koin-injected view model. The screen's callbacks either pop back
 * out of this step or push the change-password step for the entered email onto the parent's back
 * stack.
 */
package com.daldevio.auth.forgotpassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.daldevio.auth.changepassword.AuthChangePasswordFragment
import com.daldevio.baseui.fragment.BaseChildFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AnimationType
import unnamed.AuthCallbacks
import com.daldevio.designsystem.theme.PuraTheme

class AuthForgotPasswordFragment : BaseChildFragment<AuthForgotPasswordViewModel, AuthCallbacks>() {

    override val viewModel: AuthForgotPasswordViewModel by viewModel()

    /**
     * Finishing pops this step from the parent's back stack instead of ending the activity.
     */
    override fun finish() {
        parentFragmentManager.popBackStack()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Disposes the composition when the fragment's view lifecycle is destroyed, so the
            // composition is not kept alive after the fragment's view goes away.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                PuraTheme {
                    AuthForgotPasswordScreen(
                        onEnterPasswordCode = ::showEnterPasswordCode,
                        onBackClick = parentFragmentManager::popBackStack,
                        model = viewModel
                    )
                }
            }
        }
    }

    private fun showEnterPasswordCode(email: String) {
        val fragment = AuthChangePasswordFragment.newInstance(email)
        // Adding to the back stack lets back from change-password return here; does nothing if no
        // parent base fragment exists.
        parentBaseFragment?.showChildFragment(
            fragment,
            addToBackStack = true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    companion object {

        fun create() = AuthForgotPasswordFragment()
    }

}
