package com.daldevio.android.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.daldevio.android.discover.DiscoverViewModel
import com.daldevio.baseui.fragment.BaseParentFragment
import unnamed.ScreenNavigator
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppTheme

/**
 * Fragment that hosts the compose playground screens.
 */
class ComposePlaygroundFragment : BaseParentFragment<DiscoverViewModel, ScreenNavigator>() {

  override val viewModel: DiscoverViewModel by viewModel()

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View {
    // The view is built in code and returned directly, so no binding is inflated in this
    // fragment.
    return ComposeView(requireContext()).apply {
      // The strategy decides when the composition is disposed relative to the view and fragment
      // lifecycle.
      setViewCompositionStrategy(
        ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed,
      )
      setContent {
        AppTheme {
          PlaygroundNavGraph()
        }
      }
    }
  }

  companion object {
    fun create(): ComposePlaygroundFragment = ComposePlaygroundFragment()
  }
}
