/*
 * Runs the device setup screen as a parent fragment that turns view-model events into navigation
 * to the matching fragrance screen. Observers attached in onViewCreated send each event to a show
 * method. The replace and insert paths choose between a SetFragranceHomeFragment swapped in
 * through the base activity and an embedded child fragment, based on remote diffuser-type flags
 * and the device model. View-model state is restored before the base onCreate and written back on
 * save, so the routing checks and screen arguments read device id, type and fragrance codes from
 * it.
 */
package com.daldevio.devicesetup.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DiffuserSettingsMainScreenEvent
import com.daldevio.base.entities.DiffuserType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.fragment.BaseParentFragment
import com.daldevio.devicesetup.args.DeviceSetupFragmentArgs as DeviceSetupArgs
import com.daldevio.devicesetup.entity.DeviceSetupStepEnum as NextStep
import com.daldevio.devicesetup.entity.DeviceSetupTypeEnum
import com.daldevio.devicesetup.entity.FragranceActionEnum as FragranceActionEntity
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceFragmentArgs
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceHomeFragment
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceScreenAction
import com.daldevio.devicesetup.utility.DeviceSetupNavigator
import com.daldevio.devicesetup.viewmodel.DeviceSetupViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.FragmentDeviceSetupBinding
import unnamed.UnhandledEventObserver as EventObserver

class DeviceSetupFragment : BaseParentFragment<DeviceSetupViewModel, DeviceSetupNavigator>() {
    /**
     * Set in onCreateView; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentDeviceSetupBinding

    override val viewModel: DeviceSetupViewModel by viewModel()

    /**
     * Bound to viewLifecycleOwner, so the observers are removed when the view is destroyed and
     * added again by the next onViewCreated, without stacking duplicates.
     */
    private fun observeViewModel() {
        viewModel.onShowOnboardingSetup.observe(
            viewLifecycleOwner,
            EventObserver { showSelectFragrance() },
        )
        viewModel.onReplaceFragrance.observe(
            viewLifecycleOwner,
            EventObserver { dataEntity -> showFragranceDestination(dataEntity) },
        )
        viewModel.onInsertFragrance.observe(
            viewLifecycleOwner,
            EventObserver { dataEntity -> showSetFragrance(dataEntity) },
        )
        viewModel.onUnknownFragrance.observe(
            viewLifecycleOwner,
            EventObserver { action -> showSetFragranceHome(action) },
        )
    }

    // Pura 3 devices go through the V4 onboarding when the remote flag asks for it
    val shouldUseV4Onboarding: Boolean
        get() =
            viewModel.deviceType == DiffuserModel.PURA_3 &&
                FeatureFlags.Remote.shouldUseV4OnboardingForV2V3

    /**
     * Because && binds tighter than ||, each flag counts only for its own model, and the WALL_V4
     * flag also covers Pura 3 when shouldUseV4Onboarding holds. For example, a Pura 3 with WALL_V4
     * enabled and the V4 onboarding flag on opens the home screen. If either flag is off, it falls
     * back to SelectFragranceFragment as a child.
     */
    fun showFragranceDestination(actionEntity: FragranceActionEntity) {
        val remote = FeatureFlags.Remote
        when {
            remote.getDiffuserTypesList.isEnabled(DiffuserType.PLUS) && viewModel.deviceType == DiffuserModel.PURA_PLUS ||
                remote.getDiffuserTypesList.isEnabled(DiffuserType.MINI) && viewModel.deviceType == DiffuserModel.PURA_MINI ||
                remote.getDiffuserTypesList.isEnabled(DiffuserType.WALL_V4) &&
                (viewModel.deviceType == DiffuserModel.PURA_4 || shouldUseV4Onboarding) -> {
                // Carries both bay codes from the setup entity. The launch is marked as coming
                // from schedules only when the setup type is SCHEDULES_INSERT_FRAGRANCE.
                val arguments =
                    SetFragranceFragmentArgs(
                        SetFragranceScreenAction.Replace(
                            viewModel.deviceId,
                            actionEntity.bay,
                        ),
                        viewModel.deviceSetupEntity.fragranceLeftCode,
                        viewModel.deviceSetupEntity.fragranceRightCode,
                        viewModel.deviceType,
                        isLaunchedFromSchedules = viewModel.deviceSetupType == DeviceSetupTypeEnum.SCHEDULES_INSERT_FRAGRANCE,
                    )
                val fragment = SetFragranceHomeFragment.newInstance(arguments)
                // Appending the bay index gives each bay its own tag, for example
                // "SetFragranceHomeFragment" plus index 1. If getBaseActivity() returns null, the
                // safe call skips the swap and nothing is shown.
                val tag = fragment::class.java.simpleName + actionEntity.bay.bayIndex
                getBaseActivity()?.replaceFragment(fragment, tagName = tag)
            }

            else ->
                showChildFragment(
                    SelectFragranceFragment.newInstance(
                        actionEntity = actionEntity,
                        nextStep = NextStep.FRAGRANCE_REPLACE,
                    ),
                )
        }
    }

    /**
     * Uses a fixed "1" suffix on the tag, not a bay index as the other screens do.
     */
    fun showSelectFragrance() {
        val fragment =
            SelectFragranceFragment.newInstance()
        showChildFragment(
            fragment,
            tagName = fragment::class.java.simpleName + "1",
        )
    }

    /**
     * Uses the same flag and model pairing as showFragranceDestination, but Pura 3 never takes the
     * home-screen path here and no schedules marker is passed. The fallback SetFragranceFragment
     * runs outside guide mode and moves on to FRAGRANCE_REPLACE.
     */
    fun showSetFragrance(actionEntity: FragranceActionEntity) {
        val remote = FeatureFlags.Remote
        when {
            remote.getDiffuserTypesList.isEnabled(DiffuserType.PLUS) && viewModel.deviceType == DiffuserModel.PURA_PLUS ||
                remote.getDiffuserTypesList.isEnabled(DiffuserType.MINI) && viewModel.deviceType == DiffuserModel.PURA_MINI ||
                remote.getDiffuserTypesList.isEnabled(DiffuserType.WALL_V4) && viewModel.deviceType == DiffuserModel.PURA_4 -> {
                val arguments =
                    SetFragranceFragmentArgs(
                        SetFragranceScreenAction.Insert(viewModel.deviceId, actionEntity.bay),
                        viewModel.deviceSetupEntity.fragranceLeftCode,
                        viewModel.deviceSetupEntity.fragranceRightCode,
                        viewModel.deviceType,
                    )
                val fragment = SetFragranceHomeFragment.newInstance(arguments)
                val tag = fragment::class.java.simpleName + actionEntity.bay.bayIndex
                getBaseActivity()?.replaceFragment(fragment, tagName = tag)
            }

            else ->
                showChildFragment(
                    SetFragranceFragment.newInstance(
                        isGuideMode = false,
                        actionEntity = actionEntity,
                        nextStep = NextStep.FRAGRANCE_REPLACE,
                    ),
                )
        }
    }

    /**
     * Always opens the home screen whatever the flags, passing the action through unchanged. The
     * tag takes the action's own bayType index.
     */
    fun showSetFragranceHome(actionEntity: SetFragranceScreenAction) {
        val arguments =
            SetFragranceFragmentArgs(
                actionEntity,
                viewModel.deviceSetupEntity.fragranceLeftCode,
                viewModel.deviceSetupEntity.fragranceRightCode,
                viewModel.deviceType,
            )
        val fragment = SetFragranceHomeFragment.newInstance(arguments)
        val tag = fragment::class.java.simpleName + actionEntity.bayType.bayIndex
        getBaseActivity()?.replaceFragment(fragment, tagName = tag)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the view model already holds the restored state when the
        // base creation work runs.
        viewModel.handleSavedInstanceState(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val inflated = FragmentDeviceSetupBinding.inflate(inflater)
        binding = inflated
        // Lets the layout's data-binding expressions read the view model directly.
        binding.vm = viewModel
        // Logged on every view creation, so returning to this fragment after its view was
        // destroyed logs the screen again.
        viewModel.logScreenEvent(DiffuserSettingsMainScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST))
        return inflated.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The view model writes its own keys into outState, which handleSavedInstanceState reads
        // on the next onCreate.
        viewModel.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated so that viewLifecycleOwner is valid when the observers
        // attach.
        observeViewModel()
    }

    companion object {
        fun newInstance(args: DeviceSetupArgs): DeviceSetupFragment =
            DeviceSetupFragment().apply {
                // The args are stored under a fixed key that the reading side must match. bundleOf
                // throws IllegalArgumentException if the args type cannot be put in a Bundle.
                arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
            }
    }
}
