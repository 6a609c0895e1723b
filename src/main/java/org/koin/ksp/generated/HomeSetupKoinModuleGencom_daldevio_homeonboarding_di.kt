/*
 * Registers the home-onboarding dependencies with Koin: the use cases and a diffuser config
 * controller as factories, FirstDiffusionViewModel as a single, and the other screens as view
 * models built from the Application plus, for three of them, caller-supplied parameters.
 * Repository data flows from the scope with id "userSessionId" into the controller and use cases.
 * HomeSetupDiffuserConfigUseCase takes its HomeSetupDiffuserConfigController from the factory
 * defined after it, so each use case gets its own controller. That scope must already exist before
 * any definition that reads it is resolved.
 */
package org.koin.ksp.generated

import android.app.Application
import android.content.Intent

import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.RxUseCase
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import com.daldevio.datasources.repositories.DeviceSetupRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.homeonboarding.common.BlufiDeviceConfigController
import com.daldevio.homeonboarding.di.HomeSetupKoinModule
import com.daldevio.homeonboarding.homesetup.HomeBaseViewModel
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.api.HomeSetupDiffuserConfigController
import com.daldevio.homeonboarding.homesetup.api.HomeSetupDiffuserConfigUseCase
import com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing.ConnectDeviceViewModel
import com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing.DeviceSetupUseCase
import com.daldevio.homeonboarding.homesetup.firstdiffusion.FirstDiffusionViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.resetdiffuser.common.ResetDiffuserViewModel
import com.daldevio.homeonboarding.homesetup.scanfragrance.ScanFragranceViewModel
import com.daldevio.homeonboarding.homesetup.schedules.common.OnboardingSchedulesIntroViewModel
import com.daldevio.homeonboarding.homesetup.selectnetwork.common.SelectWiFiNetworkViewModel
import com.daldevio.homeonboarding.homesetup.updateinfo.common.DiffuserOtaUpdateViewModel
import com.daldevio.homeonboarding.homesetup.updateinfo.common.GetOtaTargetStatusUseCase
import com.daldevio.homeonboarding.homesetup.updateinfo.common.ObserveDiffuserOtaUseCase
import com.daldevio.homeonboarding.homesetup.wificonfiguration.common.ConnectingToWifiViewModel
import com.daldevio.homeonboarding.homesetup.wificonfiguration.navigation.WifiConfigurationDestination

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

/**
 * Lets callers load the module as HomeSetupKoinModule.module, for example inside modules(...),
 * without naming the top-level property.
 */
public val HomeSetupKoinModule.module: Module
    get() = com_daldevio_homeonboarding_di_HomeSetupKoinModule

/**
 * Because this is a getter and not an initializer, each access runs module { } again and returns a
 * new Module instance with its own set of definitions.
 */
public val com_daldevio_homeonboarding_di_HomeSetupKoinModule: Module
    get() = module {
        // Declared with single, so the container creates FirstDiffusionViewModel once and returns
        // that same instance to every request. This holds whether the request asks for the class
        // itself, BaseViewModel or Loggable.
        single {
            val viewModel = FirstDiffusionViewModel(
                get<Application>(),
            )
            viewModel
        } binds arrayOf(BaseViewModel::class, Loggable::class)

        // A factory builds a new use case on each request, and each new use case triggers a new
        // controller from the factory below. Five definitions here bind Loggable, so resolving
        // Loggable by type alone does not name one of them.
        factory {
            val useCase = HomeSetupDiffuserConfigUseCase(
                get<HomeSetupDiffuserConfigController>(),
            )
            useCase
        } binds arrayOf(RxUseCase::class, Loggable::class)

        // Needs three dependencies: BleManager from the root container and two repositories from
        // the "userSessionId" scope. Koin's getScope fails when no scope with that id has been
        // created, so resolving this controller before a session scope is opened throws instead of
        // returning a controller.
        factory {
            val controller = HomeSetupDiffuserConfigController(
                get<BleManager>(),
                getScope("userSessionId").get<DeviceOnboardingRepository>(),
                getScope("userSessionId").get<DeviceSetupRepository>(),
            )
            controller
        } binds arrayOf(BlufiDeviceConfigController::class, Loggable::class)

        // DeviceSetupUseCase, GetOtaTargetStatusUseCase and ObserveDiffuserOtaUseCase all bind
        // FlowUseCase. Consumers should therefore request each one by its concrete class.
        factory {
            val useCase = DeviceSetupUseCase(
                getScope("userSessionId").get<DeviceOnboardingRepository>(),
            )
            useCase
        } binds arrayOf(FlowUseCase::class, Loggable::class)

        factory {
            val useCase = GetOtaTargetStatusUseCase(
                getScope("userSessionId").get<DeviceOnboardingRepository>(),
            )
            useCase
        } binds arrayOf(FlowUseCase::class, Loggable::class)

        // Unlike the factories above, this one binds only FlowUseCase and not Loggable. It reads
        // DeviceStateRepository, not DeviceOnboardingRepository.
        factory {
            val useCase = ObserveDiffuserOtaUseCase(
                getScope("userSessionId").get<DeviceStateRepository>(),
            )
            useCase
        } bind FlowUseCase::class

        // The parameterless view models below take only the Application from the container. The
        // viewModel DSL ties each instance to the ViewModelStore of the screen that requests it,
        // instead of sharing it the way the single above is shared.
        viewModel {
            val viewModel = HomeBaseViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = unnamed.OnboardingViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = unnamed.ResetDeviceViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = unnamed.DevicePositionViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = unnamed.GetReadyViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = com.daldevio.homeonboarding.regularsetup.connectdevice.ConnectBleDeviceViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = unnamed.SelectNetworkBleViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = unnamed.ConnectAutomaticallyViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = unnamed.FinishOnboardingViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = unnamed.AddNetworkManuallyViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = unnamed.DeviceResetViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = unnamed.SetupPasswordViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = unnamed.DeviceConfigViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = ConnectDeviceViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = FragranceSetupMainWallViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = ResetDiffuserViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = ScanFragranceViewModel(
                get<Application>(),
            )
            viewModel
        }

        viewModel {
            val viewModel = OnboardingSchedulesIntroViewModel(
                get<Application>(),
            )
            viewModel
        }

        // The parameters are read by position, so the caller's parametersOf must supply exactly
        // five values in this order: String, String, DiffuserVersion, DiffuserVersion,
        // HomeSetupFlow. A missing index or a wrong type fails at resolution. Swapping the two
        // Strings, or the two versions, still resolves but passes the wrong values.
        viewModel {
            val viewModel = SelectWiFiNetworkViewModel(
                get<Application>(),
                it.elementAt<String>(0, String::class),
                it.elementAt<String>(1, String::class),
                it.elementAt<DiffuserVersion>(2, DiffuserVersion::class),
                it.elementAt<DiffuserVersion>(3, DiffuserVersion::class),
                it.elementAt<HomeSetupFlow>(4, HomeSetupFlow::class),
            )
            viewModel
        }

        // Expects four positional parameters: String, AnalyticsAppFlow, String, DiffuserModel.
        // Indices 0 and 2 are both String, so only their order tells them apart.
        viewModel {
            val viewModel = DiffuserOtaUpdateViewModel(
                get<Application>(),
                it.elementAt<String>(0, String::class),
                it.elementAt<AnalyticsAppFlow>(1, AnalyticsAppFlow::class),
                it.elementAt<String>(2, String::class),
                it.elementAt<DiffuserModel>(3, DiffuserModel::class),
            )
            viewModel
        }

        // Expects three parameters: the WifiConfigurationArgs, an Intent and a HomeSetupFlow, at
        // indices 0, 1 and 2. Each has a distinct type, so passing them in the wrong order fails
        // the type check when the view model is resolved.
        viewModel {
            val viewModel = ConnectingToWifiViewModel(
                get<Application>(),
                it.elementAt<WifiConfigurationDestination.WifiConfigurationArgs>(0, WifiConfigurationDestination.WifiConfigurationArgs::class),
                it.elementAt<Intent>(1, Intent::class),
                it.elementAt<HomeSetupFlow>(2, HomeSetupFlow::class),
            )
            viewModel
        }
    }
