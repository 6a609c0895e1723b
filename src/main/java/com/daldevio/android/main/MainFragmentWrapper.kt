/*
 * Hosts one child fragment, either the Compose or the older main fragment, chosen by an observable
 * flag from the view model. Back presses, activity results and menu selections are forwarded to
 * whichever child is current. onCreateView reads the MainFragmentArgs from the arguments bundle,
 * falling back to defaults. onViewCreated then starts observing, so args is always set before any
 * child is built.
 */
package com.daldevio.android.main

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.daldevio.android.main.old.MainFragment
import com.daldevio.baseui.fragment.BaseParentFragment

import org.koin.androidx.viewmodel.ext.android.viewModel

import unnamed.FragmentMainWrapperBinding
import unnamed.MainFragmentArgs
import unnamed.MainNavigator
import unnamed.MainWrapperViewModel
import unnamed.R

class MainFragmentWrapper : BaseParentFragment<MainWrapperViewModel, MainNavigator>() {

    override val viewModel: MainWrapperViewModel by viewModel()

    /**
     * Assigned on every path through onCreateView.
     */
    private lateinit var args: MainFragmentArgs

    private fun observeFragmentSwitch() {
        // Tied to the view lifecycle, so the observer stops when the view is destroyed. Each
        // emission builds a fresh instance, but it is discarded unless the type changes. For
        // example, true emitted twice commits only once.
        viewModel.isComposeMainEnabled().observe(viewLifecycleOwner) { shouldShowV2 ->
            val fragment = when (shouldShowV2) {
                true -> MainFragmentCompose.newInstance(args)
                false -> MainFragment.newInstance(args)
            }
            // The first child is taken as the shown one. With no child it is null, so the first
            // emission always commits.
            val currentFragment =
                (childFragmentManager.fragments.firstOrNull() as? Fragment)
            // Only replace the child when the shown fragment type changes
            val shouldSwitchFragment = currentFragment?.javaClass != fragment.javaClass
            if (shouldSwitchFragment) {
                // Tagged with the child's simple class name.
                childFragmentManager.beginTransaction()
                    .replace(
                        R.id.fragmentContainer,
                        fragment,
                        fragment::class.java.simpleName,
                    )
                    .commit()
            }
        }
    }

    override fun onBackPressed(): Boolean {
        val fragment =
            (childFragmentManager.fragments.firstOrNull() as? Fragment)
        // Falls back to the base behaviour when there is no child or its type is unknown.
        return when (fragment) {
            is MainFragment -> fragment.onBackPressed()
            is MainFragmentCompose -> fragment.onBackPressed()
            else -> super.onBackPressed()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val fragment =
            (childFragmentManager.fragments.firstOrNull() as? Fragment)
        // When there is no matching child, the result is dropped.
        when (fragment) {
            is MainFragment -> fragment.onActivityResult(requestCode, resultCode, data)
            is MainFragmentCompose -> fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val argsBundle = arguments
        if (argsBundle != null) {
            // API 33+ uses the typed overload. Older versions cast safely, so a value of the wrong
            // type becomes null.
            val result =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    argsBundle.getParcelable(
                        "com.daldevio.android.key.bundle_args",
                        MainFragmentArgs::class.java,
                    )
                } else {
                    argsBundle.getParcelable("com.daldevio.android.key.bundle_args") as? MainFragmentArgs
                }
            if (result != null) {
                args = result
                return FragmentMainWrapperBinding.inflate(inflater).root
            }
        }
        // Reached when the arguments are missing or hold no MainFragmentArgs under the key.
        args = MainFragmentArgs()
        return FragmentMainWrapperBinding.inflate(inflater).root
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: android.view.MenuItem): Boolean {
        val currentFragment =
            (childFragmentManager.fragments.firstOrNull() as? Fragment)
        return when (currentFragment) {
            is MainFragment -> {
                currentFragment.onOptionsItemSelected(item)
            }

            is MainFragmentCompose -> {
                currentFragment.onOptionsItemSelected(item)
            }

            else -> {
                // Returning false leaves the item unhandled, so other handlers may still process
                // it.
                false
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing starts after super, once the view lifecycle owner exists.
        observeFragmentSwitch()
    }

    companion object {
        fun newInstance(
            args: MainFragmentArgs = MainFragmentArgs(),
        ): MainFragmentWrapper {
            return MainFragmentWrapper().apply {
                // The key must match the one onCreateView reads, or the defaults are used.
                arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
            }
        }
    }
}
