package com.daldevio.android.entry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.baseui.fragment.BaseFragment
import unnamed.AppViewModel
import unnamed.PlayServicesUnavailableBinding
import unnamed.PlayServicesUnavailableState
import unnamed.componentScope
import unnamed.obtainViewModel

class PlayServicesUnavailableFragment : BaseFragment<AppViewModel, PlayServicesUnavailableState>() {

    companion object Factory{
        fun create() = PlayServicesUnavailableFragment()
    }

    // Resolved on first access from this fragment's view model store and scope.
    override val viewModel: AppViewModel by lazy(LazyThreadSafetyMode.NONE) {
        obtainViewModel(
            AppViewModel::class,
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
    ): View? {
        // Inflated without the container, so the root's layout params are not generated against a
        // parent; the fragment manager attaches the returned view itself.
        return PlayServicesUnavailableBinding.inflate(inflater).root
    }

}
