/*
 * Fragment that only inflates a fixed layout binding and returns its root, with no data or
 * listeners; AppViewModel is resolved lazily through Koin for the base class.
 */
package com.daldevio.android.entry

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.baseui.fragment.BaseFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AppViewModel
import unnamed.PlayServicesUnavailableBinding
import unnamed.PlayServicesUnavailableState

class PlayServicesUnavailableFragment : BaseFragment<AppViewModel, PlayServicesUnavailableState>() {

    companion object Factory{
        fun create() = PlayServicesUnavailableFragment()
    }

    override val viewModel: AppViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without the container, so the root is not attached here; the fragment host adds
        // the returned view.
        return PlayServicesUnavailableBinding.inflate(inflater).root
    }

}
