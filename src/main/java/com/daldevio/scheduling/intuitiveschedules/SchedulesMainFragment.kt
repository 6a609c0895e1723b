/*
 * Builds a Compose screen from the arguments bundle. It reads SchedulesArgs, decides which
 * SchedulingFlow applies, and hosts a NavHost whose start route depends on that flow. The flow is
 * published through LocalSchedulingFlow to all nested composables. One back callback is shared by
 * the onboarding and setup graphs to leave the schedules, and the create and edit routes report
 * changes through the injected view model. newInstance puts the arguments under the key
 * onCreateView reads.
 */
package com.daldevio.scheduling.intuitiveschedules

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.daldevio.baseui.fragment.BaseFragment
import org.koin.android.ext.android.inject
import com.daldevio.base.entities.DiffuserBayType
import unnamed.LocalSchedulingFlow
import unnamed.OnBackCallback
import com.daldevio.designsystem.theme.PuraTheme
import unnamed.SchedulesArgs
import unnamed.SchedulesNavigator
import com.daldevio.scheduling.intuitiveschedules.overview.SchedulesOverviewDestination
import unnamed.SchedulesOverviewViewModel
import unnamed.SchedulesTemplatesRoute
import unnamed.addCreateScheduleRoute
import unnamed.addEditScheduleRoute
import unnamed.addScheduleSetupGraph
import unnamed.addSchedulesTemplatesGraph
import unnamed.schedulesTemplatesOnboardingNav

/**
 * Fragment to host the scheduling setup compose screens
 */
class SchedulesMainFragment : BaseFragment<SchedulesOverviewViewModel, SchedulesNavigator>() {

    /**
     * Resolved lazily from Koin on first access. It is passed into the setup graph, and its update
     * function serves as the create and edit callback.
     */
    override val viewModel: SchedulesOverviewViewModel by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requireArguments throws if the fragment has no bundle. The !! below also throws when the
        // key is missing or holds another type, so the screen cannot start without SchedulesArgs.
        val bundle = requireArguments()
        // API 33 added the class-typed getParcelable; older versions use the deprecated untyped
        // call plus a safe cast.
        val args = if (Build.VERSION.SDK_INT >= 33) {
            bundle.getParcelable("com.daldevio.android.key.bundle_args", SchedulesArgs::class.java)
        } else {
            @Suppress("DEPRECATION")
            bundle.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? SchedulesArgs
        }!!
        // Schedule setup is chosen only when neither onboarding nor resetting; otherwise it is
        // diffuser setup. For example, isOnboarding false with isResettingDiffuser true gives
        // DiffuserSetup(deviceId, true), and skipScheduleOverview is then not carried.
        val schedulingFlow = if (!args.isOnboarding && !args.isResettingDiffuser) {
            SchedulingFlow.ScheduleSetup(args.deviceId, args.skipScheduleOverview)
        } else {
            SchedulingFlow.DiffuserSetup(args.deviceId, args.isResettingDiffuser)
        }

        // A missing bay type falls back to NONE, so the graphs always receive a value.
        val preselectedBayType = args.preselectedBayType ?: DiffuserBayType.NONE
        // Leaving the schedules: the diffuser set-up reports its schedules step as done, any other
        // flow closes the schedules.
        val sharedState = OnBackCallback {
            if (schedulingFlow is SchedulingFlow.DiffuserSetup) {
                getHost2()?.finishOnboardingSchedules()
            } else {
                getHost2()?.closeSchedules()
            }
        }

        // The view is created in code, and the flow local, theme and navigation all live inside
        // its content lambda.
        return ComposeView(requireContext()).also {
            it.setContent {
                ProvideSchedulingFlow(schedulingFlow) {
                    PuraTheme {
                        // remember keeps the same controller across recompositions, so the back
                        // stack is not rebuilt.
                        val navController = rememberNavController()
                        val startDestination = getFlowLabel(schedulingFlow)
                        // The start destination string must match a route registered by one of the
                        // graph builders below, or NavHost cannot start.
                        NavHost(navController, startDestination = startDestination) {
                            schedulesTemplatesOnboardingNav(preselectedBayType, navController, sharedState)
                            addScheduleSetupGraph(preselectedBayType, navController, sharedState, viewModel)
                            // The create and edit routes get the view model's update function as a
                            // reference, so both hand their changes to the one view model instance
                            // this fragment holds.
                            addCreateScheduleRoute(
                                navController,
                                viewModel::updateSchedulesDataHandledByApi,
                            )
                            addEditScheduleRoute(
                                navController,
                                viewModel::updateSchedulesDataHandledByApi,
                            )
                            addSchedulesTemplatesGraph(navController)
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes the current scheduling flow available to the nested composables.
     */
    @Composable
    private fun ProvideSchedulingFlow(schedulingFlow: SchedulingFlow, content: @Composable () -> Unit) {
        CompositionLocalProvider(LocalSchedulingFlow provides schedulingFlow, content)
    }

    /**
     * Schedule setup starts at the overview route unless skipScheduleOverview is set; then it
     * starts at templates. Diffuser setup always starts at the overview.
     */
    private fun getFlowLabel(schedulingFlow: SchedulingFlow): String {
        return when (schedulingFlow) {
            is SchedulingFlow.ScheduleSetup -> {
                if (!schedulingFlow.skipScheduleOverview) {
                    SchedulesOverviewDestination.route
                } else {
                    SchedulesTemplatesRoute.onboardingRoute()
                }
            }

            is SchedulingFlow.DiffuserSetup -> SchedulesOverviewDestination.route

            else -> TODO()
        }
    }

    companion object {
        /**
         * Stores the args under the exact key onCreateView reads; a fragment created without them
         * fails there.
         */
        fun newInstance(args: SchedulesArgs) = SchedulesMainFragment().apply {
            arguments = bundleOf("com.daldevio.android.key.bundle_args" to args)
        }
    }
}
