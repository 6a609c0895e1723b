/*
 * Fragment whose view is a ComposeView drawing, inside PuraTheme, a Material scaffold with a
 * titled top bar and a full-size content cards screen. The back arrow hands off to the activity's
 * back handling. NotificationsViewModel is resolved lazily through Koin to fill the base class's
 * view model, and nothing in the composition reads it.
 */
package com.daldevio.android.notifications.old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import androidx.compose.material.Scaffold as PagerScaffold
import com.daldevio.android.notifications.NotificationsViewModel
import com.daldevio.base.R
import com.daldevio.baseui.fragment.BaseChildFragment
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ContentCardsScreen
import unnamed.MainNavigator

class NotificationsFragment : BaseChildFragment<NotificationsViewModel, MainNavigator>() {

    companion object Factory{
        fun create() = NotificationsFragment()
    }

    override val viewModel: NotificationsViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requireContext succeeds here because onCreateView only runs while the fragment is
        // attached.
        return ComposeView(requireContext()).apply {
            setContent {
                // PuraTheme wraps the scaffold so that PuraTheme.colors below reads this theme's
                // palette.
                PuraTheme {
                    // PagerScaffold is the Material Scaffold under an import alias.
                    PagerScaffold(
                        topBar = {
                            TopNavigationBar(
                                title = stringResource(R.string.title_notifications),
                                onBackClick = { requireActivity().onBackPressed() }
                            )
                        },
                        backgroundColor = PuraTheme.colors.background,
                    ) {
                        ContentCardsScreen(
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
        }
    }

}
