/*
 * Child fragment that shows the marketplace page in a web view, using the MarketplaceViewModel
 * owned by its parent fragment. Setup runs in onViewCreated after the binding exists: web view
 * configuration, observers, refresh handling, then start, so the observers are in place before
 * start runs. Every marketplaceUrl event is loaded only when isWebViewReady returns true, while a
 * true shouldReload value can trigger loadUrls.
 */
package com.daldevio.android.marketplace.old

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.daldevio.baseui.fragment.BaseChildWebFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.EventObserver
import unnamed.FragmentShopBinding
import unnamed.MarketplaceViewModel
import unnamed.ParentViewModel
import unnamed.R

class ShopFragment : BaseChildWebFragment<MarketplaceViewModel, ParentViewModel>() {

    companion object {
        fun newInstance(): ShopFragment {
            return ShopFragment()
        }
    }

    // Scoped to the parent fragment so the view model is shared with it
    private val viewModel: MarketplaceViewModel by viewModel(ownerProducer = { baseParentFragment()!! })

    override fun provideViewModel(): MarketplaceViewModel = viewModel

    override fun onBackPressed(): Boolean = goBack(binding.contentWeb.webView)

    private lateinit var binding: FragmentShopBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentShopBinding.inflate(inflater)
        binding.setViewModel(viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The web view and both helper layouts come from the included contentWeb binding, while
        // the refresh layout comes from the outer binding.
        with(binding.contentWeb) { setupWebView(webView, helperBrowserLayout, helperBrowserStateLayout, binding.refresh, "SampleAndroidApp/v2/3.10.6 (0)") }
        observeViewModel()
        initRefreshLayout()
        viewModel.start()
    }

    private fun observeViewModel() {
        viewModel.shouldReload().j(viewLifecycleOwner) { onReloadSignal(it) }
        viewModel.marketplaceUrl().j(viewLifecycleOwner, EventObserver { marketplaceUrl: String ->
            if (isWebViewReady())
                binding.contentWeb.webView.loadUrl(marketplaceUrl)
        })
    }

    private fun initRefreshLayout() {
        binding.refresh.setOnRefreshListener {
            // Empty and offline states refetch through loadUrls, while other states switch to
            // progress and reload the current page.
            if (viewModel.state.get() != "empty" && viewModel.state.get() != "offline") {
                viewModel.state.set("progress")
                binding.contentWeb.webView.reload()
            } else {
                viewModel.loadUrls()
            }
            // The refresh indicator is cleared right away, whichever branch ran.
            binding.refresh.setRefreshing(false)
        }
        binding.refresh.setColorSchemeResources(
            R.color.global_text_primary_new
        )
    }

    private fun onReloadSignal(it: Boolean) = with(it) {
        // A false signal does nothing.
        if(this == true) {
            // Reload only when there is no pending, unhandled URL event
            if(viewModel.marketplaceUrl().f()?.isHandled() != false) {
                viewModel.loadUrls()
            }
        }
    }
}
