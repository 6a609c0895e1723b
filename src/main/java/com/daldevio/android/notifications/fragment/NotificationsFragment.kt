/*
 * Shows the notifications screen as Compose content inside a child fragment. The view model is
 * created on first access and passed to NotificationsScreen, which is drawn inside ScreenWrapper.
 * Each onCreateView call builds a new ComposeView.
 */
package com.daldevio.android.notifications.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.daldevio.baseui.fragment.BaseChildFragment
import kotlin.LazyThreadSafetyMode
import unnamed.NotificationsScreen
import unnamed.NotificationsScreenArgs
import unnamed.NotificationsViewModel
import unnamed.ScreenWrapper
import unnamed.nt4
import unnamed.zg

class NotificationsFragment : BaseChildFragment<NotificationsViewModel, NotificationsScreenArgs>() {
    companion object Factory {
        /**
         * Takes no arguments, and each call returns a new instance with an empty arguments bundle.
         */
        fun create(): NotificationsFragment {
            return NotificationsFragment()
        }
    }

    // Resolved lazily from this fragment's view model store with its default creation extras.
    override val viewModel: NotificationsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // NONE skips locking, so the first access must happen on one thread and after the fragment
        // is attached, since viewModelStore throws otherwise.
        val store = viewModelStore
        val extras = defaultViewModelCreationExtras
        nt4.b(NotificationsViewModel::class, store, null, extras, null, zg.a(this), null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        val composeView = androidx.compose.ui.platform.ComposeView(context)
        composeView.setContent {
            ScreenWrapper {
                NotificationsScreen(
                    this@NotificationsFragment.viewModel
                )
            }
        }
        return composeView
    }
}
