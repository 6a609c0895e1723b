/*
 * Shows the reset instructions for a diffuser during regular setup, and the title, analytics
 * screen event and step texts all depend on the ConnectionType passed to newInstance. Continue
 * follows one of two paths. For WIFI it logs a reset event and opens the device position screen at
 * once. For any other type it calls unclaimDevice, and the observer on result does the navigation
 * when the view model emits. The factory reset action opens a fresh copy of this screen as
 * FACTORY. Leaving through back or up sets the "abandoned" analytics attribute.
 */
package com.daldevio.homeonboarding.regularsetup.resetdevice

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.daldevio.base.analytics.ChangeWiFiScreenEvent
import com.daldevio.base.analytics.DeviceReset
import com.daldevio.base.analytics.DeviceResetType
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.FactoryResetDiffuserScreenEvent
import com.daldevio.base.analytics.FixMyDiffuserScreenEvent
import com.daldevio.homeonboarding.regularsetup.base.BaseRegularSetupFragment
import com.daldevio.homeonboarding.regularsetup.deviceposition.DevicePositionFragment
import unnamed.AnimationType
import unnamed.CustomTypefaceSpan
import unnamed.DeviceDetails
import unnamed.DiffuserSelection
import androidx.core.content.res.ResourcesCompat
import com.daldevio.base.R
import unnamed.FragmentResetDeviceBinding
import unnamed.IndicatorType
import unnamed.ConnectionType
import unnamed.ResetDeviceListener
import unnamed.ResetDeviceViewModel
import unnamed.UnhandledEventObserver
import org.koin.android.ext.android.getKoinScope
import org.koin.viewmodel.resolveViewModel

class ResetDeviceFragment : BaseRegularSetupFragment<ResetDeviceViewModel>(), ResetDeviceListener {
    companion object {
        /**
         * Packs the arguments bundle: the device id under an extra key, the details under the
         * simple class name of DeviceDetails, and the enum reset type as a Serializable.
         */
        fun newInstance(deviceId: String, deviceDetails: DeviceDetails, deviceResetType: ConnectionType): ResetDeviceFragment {
            val fragment = ResetDeviceFragment()

            val args = Bundle()
            args.putString("com.daldevio.android.extra.device_id", deviceId)
            args.putParcelable(DeviceDetails::class.java.simpleName, deviceDetails)
            args.putSerializable("com.daldevio.android.extra.device_reset_type", deviceResetType)
            fragment.arguments = args

            return fragment
        }
    }

    lateinit var binding: FragmentResetDeviceBinding
    /**
     * Resolved once, on first access, from this fragment's viewModelStore through Koin. NONE skips
     * synchronization, so only touch it from the main thread.
     */
    override val viewModel: ResetDeviceViewModel by lazy(LazyThreadSafetyMode.NONE) {
        resolveViewModel(
            ResetDeviceViewModel::class,
            viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = null,
            scope = getKoinScope(),
            parameters = null
        )
    }
    override val screenName = "reset_device"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An unclaimed device makes the screen pop the back stack, but the rest of this method
        // still runs on this call.
        if (viewModel.deviceUnclaimed) {
            getBaseActivity()?.supportFragmentManager?.popBackStack()
        }

        // Picks the title and logs exactly one screen event. For example, WIFI logs
        // ChangeWiFiScreenEvent with the Wi-Fi title, and any type other than FACTORY or WIFI
        // falls to the fix-my-diffuser event and title.
        val titleRes = when (viewModel.deviceResetType) {
            ConnectionType.FACTORY -> {
                viewModel.logScreenEvent(FactoryResetDiffuserScreenEvent(DiffuserSetupVersion.LEGACY))
                R.string.fragment_reset_device_title_factory_reset
            }
            ConnectionType.WIFI -> {
                viewModel.logScreenEvent(ChangeWiFiScreenEvent(DiffuserSetupVersion.LEGACY))
                R.string.fragment_reset_device_wifi_title
            }
            else -> {
                viewModel.logScreenEvent(FixMyDiffuserScreenEvent(DiffuserSetupVersion.LEGACY))
                R.string.fragment_reset_device_fix_my_diffuser_title
            }
        }
        setupActionBar(IndicatorType.INDICATOR_BACK, getString(titleRes))
        reportScreenAppeared(true)

        // The value is the enum name in lower case, so FACTORY is sent as "factory".
        setAnalyticsAttribute("reset_type", viewModel.deviceResetType.name.lowercase())

        setContentVisible(false)
        bindStepTexts()

        observeViewModel()
    }

    /**
     * Needs binding, so it must run after onCreateView. Steps 1 and 2 choose between factory and
     * default strings, and step 3 chooses among factory, Wi-Fi and soft reset strings.
     */
    fun bindStepTexts() {
        val isFactoryReset = viewModel.deviceResetType == ConnectionType.FACTORY

        // Step 1
        val step1Str = if (isFactoryReset) R.string.fragment_reset_device_step_1_factory_reset else R.string.fragment_reset_device_step_1
        binding.step1Text.text = getString(step1Str)

        // Step 2
        val step2Str = if (isFactoryReset) R.string.fragment_reset_device_step_2_factory_reset else R.string.fragment_reset_device_step_2
        binding.step2Text.text = getString(step2Str)

        // Step 3
        val step3Str = if (isFactoryReset) R.string.fragment_reset_device_step_3_factory_reset
        else if (viewModel.deviceResetType == ConnectionType.WIFI) R.string.fragment_reset_device_step_3_wifi
        else R.string.fragment_reset_device_step_3_soft_reset
        // Span offsets are character positions in the resolved string. Editing these string
        // resources changes which characters turn bold.
        val step3Text = SpannableString(getString(step3Str))

        // WIFI gets one bold range and other non-factory types get two. FACTORY matches neither
        // branch, so it gets no spans.
        when {
            viewModel.deviceResetType == ConnectionType.WIFI -> {
                step3Text.setSpan(
                    createBoldSpan(),
                    8,
                    16,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
            viewModel.deviceResetType != ConnectionType.FACTORY -> {
                // Bold fixed ranges of the soft reset text
                step3Text.setSpan(
                    createBoldSpan(),
                    47,
                    56,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )

                step3Text.setSpan(
                    createBoldSpan(),
                    123,
                    145,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }

        // Factory reset text is shown without spans
        binding.step3Text.text = if (isFactoryReset) getString(step3Str) else step3Text

        // Step 4
        binding.step4Text.text = getString(R.string.fragment_reset_device_step_4_factory_reset)

        // Step 5
        val step5Text = SpannableString(getString(R.string.fragment_reset_device_step_5_factory_reset))
        // Uses the same fixed offsets as the Wi-Fi step 3 span, applied to the step 5 string.
        step5Text.setSpan(createBoldSpan(), 8, 16, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        binding.step5Text.text = step5Text
    }

    /**
     * Each range needs its own span object, because calling setSpan again with the same object
     * moves it instead of adding a second range.
     */
    fun createBoldSpan(): CustomTypefaceSpan {
        val typeface = ResourcesCompat.getFont(requireContext(), R.font.hkgrotesk_bold)!!
        return CustomTypefaceSpan(typeface)
    }

    override fun onBackPressed(): Boolean {
        // Marks the flow as abandoned before the base class decides whether the back press is
        // consumed.
        setAnalyticsAttribute("abandoned", true)

        return super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the up (home) item counts as abandoning, and every item still goes to the base
        // handler.
        if (item.itemId == android.R.id.home) {
            setAnalyticsAttribute("abandoned", true)
        }
        return super.onOptionsItemSelected(item)
    }

    private fun observeViewModel() {
        // Each emission of result, observed for the view's lifetime, leads to device position. The
        // non-WiFi path of onContinue relies on this instead of navigating itself.
        viewModel.result.observe(viewLifecycleOwner, UnhandledEventObserver { navigateToDevicePosition() })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent container. The returned root becomes the fragment view.
        binding = FragmentResetDeviceBinding.inflate(inflater)

        binding.viewModel = viewModel
        // The layout gets this fragment as its ResetDeviceListener, which routes its actions to
        // onFactoryResetClicked and onContinue.
        binding.presenter = this

        // Bound to the view's lifecycle so observation ends when the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner

        return binding.root
    }

    override fun onFactoryResetClicked() {
        // Open this screen again as a factory reset
        val fragment = newInstance(viewModel.deviceId, viewModel.deviceDetailsEntity, ConnectionType.FACTORY)
        parentBaseFragment?.showChildFragment(
            fragment,
            true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }

    override fun onContinue() {
        // WIFI logs WIFI_RESET with the device id and navigates at once. Every other type only
        // asks the view model to unclaim, and navigation waits for result.
        if (viewModel.deviceResetType == ConnectionType.WIFI) {
            // Log WiFi reset.
            viewModel.analyticsRepository
                .logEvent(
                    DeviceReset(
                        DeviceResetType.WIFI_RESET,
                        viewModel.deviceId
                    )
                )
            // Navigate directly to next screen
            navigateToDevicePosition()
        } else {
            viewModel.unclaimDevice()
        }
    }

    fun navigateToDevicePosition() {
        // The selection carries only the current device details, and the reset type is forwarded
        // so the next screen knows which flow it is in.
        val diffuserSelection = DiffuserSelection()
        diffuserSelection.diffuser = viewModel.deviceDetailsEntity
        val deviceResetType = viewModel.deviceResetType

        val fragment = DevicePositionFragment.newInstance(diffuserSelection, deviceResetType)
        parentBaseFragment?.showChildFragment(
            fragment,
            true,
            animationType = AnimationType.ANIM_SLIDE_HORIZONTAL
        )
    }
}
