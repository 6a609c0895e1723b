package com.daldevio.android.notifications.old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.stringResource
import com.daldevio.baseui.fragment.BaseChildFragment
import unnamed.AppBarWithBack
import unnamed.AppTheme
import unnamed.ContentCardsScreen
import unnamed.IndicatorType
import unnamed.NotificationCenterViewModel
import unnamed.NotificationsState
import unnamed.PagerScaffold
import unnamed.PuraTheme
import unnamed.StringResources
import unnamed.componentScope
import unnamed.obtainViewModel

class NotificationsFragment : BaseChildFragment<NotificationCenterViewModel, NotificationsState>() {

    companion object Factory{
        fun create() = NotificationsFragment()
    }

    // Resolved on first access from this fragment's view model store and scope.
    override val viewModel: NotificationCenterViewModel by lazy(LazyThreadSafetyMode.NONE) {
        obtainViewModel(
            NotificationCenterViewModel::class,
            viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = componentScope(this),
            parameters = null
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requireContext is valid here because onCreateView only runs while the fragment is
        // attached.
        return ComposeView(requireContext()).apply {
            setContent {
                PuraTheme {
                    PagerScaffold(
                        topBar = {
                            AppBarWithBack(
                                title = stringResource(StringResources.title_notifications),
                                indicatorType = IndicatorType.INDICATOR_BACK,
                                onClick = { requireActivity().onBackPressed() }
                            )
                        },
                        backgroundColor = AppTheme.colors.backgroundA,
                    ) {
                        // fillMaxSize makes the card list take all the space the scaffold gives
                        // below the top bar.
                        ContentCardsScreen(
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
        }
    }

}
