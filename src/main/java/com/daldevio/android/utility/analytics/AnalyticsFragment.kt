/*
 * Hosts the Compose analytics dashboard inside a fragment. onCreateView returns a ComposeView
 * whose composition is disposed when the fragment's view lifecycle is destroyed, so it is released
 * together with that view.
 */
package com.daldevio.android.utility.analytics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy

class AnalyticsFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return ComposeView(requireContext()).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                AnalyticsDashboard()
            }
        }
    }

    companion object {
        fun create() = AnalyticsFragment()
    }
}
