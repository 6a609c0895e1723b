/*
 * Shows the deliveries page in a web view within a child fragment that shares a
 * MarketplaceViewModel with its parent fragment. onCreateView inflates the binding and gives it
 * the view model. onViewCreated then sets up the web view, registers observers, wires
 * pull-to-refresh and calls start last, so the observers exist before start runs. Each
 * deliveriesUrl event is loaded only while isWebViewReady is true, and a true reload signal calls
 * loadUrls. binding is assigned in onCreateView, so onBackPressed and the listeners rely on the
 * view having been created.
 */
package com.daldevio.android.marketplace.old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.baseui.fragment.BaseChildWebFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.EventObserver
import unnamed.FragmentDeliveriesBinding
import unnamed.MarketplaceViewModel
import unnamed.ParentViewModel
import unnamed.R

class DeliveriesFragment : BaseChildWebFragment<MarketplaceViewModel, ParentViewModel>() {

    companion object {
        fun newInstance(): DeliveriesFragment {
            return DeliveriesFragment()
        }
    }

    // Scoped to the parent fragment so the view model is shared with it
    private val viewModel: MarketplaceViewModel by viewModel(ownerProducer = { baseParentFragment()!! })

    override fun provideViewModel(): MarketplaceViewModel = viewModel

    override fun onBackPressed(): Boolean = goBack(binding.contentWeb.webView)

    private lateinit var binding: FragmentDeliveriesBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentDeliveriesBinding.inflate(inflater)
        binding.setViewModel(viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding.contentWeb) { setupWebView(webView, helperBrowserLayout, helperBrowserStateLayout, binding.refresh, "SampleAndroidApp/v2/3.10.6 (0)") }

        observeViewModel()
        initRefreshLayout()

        viewModel.start()
    }

    private fun observeViewModel() {
        viewModel.shouldReload().j(viewLifecycleOwner) { onReloadSignal(it) }
        viewModel.deliveriesUrl().j(viewLifecycleOwner, EventObserver { deliveriesUrl: String ->
            if (isWebViewReady())
                binding.contentWeb.webView.loadUrl(deliveriesUrl)
        })
    }

    private fun onReloadSignal(it: Boolean) = with(it) {
        if(this == true) {
            // Reload only when there is no pending, unhandled URL event
            if(viewModel.deliveriesUrl().f()?.isHandled() != false) {
                viewModel.loadUrls()
            }
        }
    }

    fun initRefreshLayout() {
        binding.refresh.setOnRefreshListener {
            // In the empty and offline states, loadUrls fetches the URLs anew. Any other state is
            // set to progress and the current page is reloaded.
            if (viewModel.state.get() != "empty" && viewModel.state.get() != "offline") {
                viewModel.state.set("progress")
                binding.contentWeb.webView.reload()
            } else {
                viewModel.loadUrls()
            }
            binding.refresh.setRefreshing(false)
        }
        binding.refresh.setColorSchemeResources(
            R.color.global_text_primary_new
        )
    }
}
