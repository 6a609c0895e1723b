/*
 * A base for device setup child screens. Each child has its own view model T and also reaches
 * DeviceSetupViewModel2 through the parent fragment's store, so children under one parent can
 * share it. The shared model's flow id serves as the analytics start timestamp, and analytics is
 * enabled only when that id is nonzero. The setup type chooses the analytics flow.
 */
package com.daldevio.devicesetup.fragment

import android.os.Bundle
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.baseui.fragment.BaseAnalyticsChildFragment
import kotlin.LazyThreadSafetyMode
import unnamed.DeviceSetupChildContract
import unnamed.DeviceSetupViewModel2
import unnamed.FlowTrackingViewModel
import unnamed.FragmentScopeProvider
import unnamed.SetupFlow
import unnamed.ViewModelResolver

internal abstract class BaseDeviceSetupFragment<T : FlowTrackingViewModel> : BaseAnalyticsChildFragment<T, DeviceSetupChildContract>() {
  // Resolved from the parent fragment's view model store
  val viewModel2: DeviceSetupViewModel2 by lazy(LazyThreadSafetyMode.NONE) {
    // The !! throws if there is no parent base fragment, so viewModel2 may only be touched while
    // the fragment is attached under one.
    val owner: ViewModelStoreOwner = parentBaseFragment!!
    val viewModelStore = owner.viewModelStore
    // The parent's creation extras are used when it provides them; otherwise this fragment's own
    // extras are the fallback.
    val extras = (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
      ?: defaultViewModelCreationExtras
    ViewModelResolver.resolveViewModel(
      DeviceSetupViewModel2::class,
      viewModelStore,
      extras = extras,
      qualifier = null,
      scope = FragmentScopeProvider.getScope(this),
      parameters = null,
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    viewModel.setStepName(getScreenName())
  }

  /**
   * This value is not cached; it is read from the shared model on every access.
   */
  override val startTimestamp: Long
    get() = viewModel2.getFlowId()

  /**
   * A flow id of 0 turns analytics off; any other value, negatives included, turns it on.
   */
  override fun isAnalyticsEnabled(): Boolean = startTimestamp != 0L

  /**
   * Every setup type other than ONBOARDING_SETUP maps to SETUP_UPDATE.
   */
  fun getAnalyticsFlow() =
    if (viewModel2.getDeviceSetupType() == SetupFlow.ONBOARDING_SETUP) {
      AnalyticsAppFlow.ONBOARDING
    } else {
      AnalyticsAppFlow.SETUP_UPDATE
    }
}
