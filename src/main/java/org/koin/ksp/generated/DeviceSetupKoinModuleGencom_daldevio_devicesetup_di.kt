/*
 * Registers the device setup feature's use cases and screen ViewModels with Koin and exposes them
 * as one Module. Use cases are factories, so every lookup builds a new instance over repositories
 * taken from the "userSessionId" scope; they are also registered under FlowUseCase. ViewModels get
 * the Application from the container plus any caller-supplied values. Nothing is built when the
 * module is loaded. Each lambda runs only when its type is requested, so the session scope must
 * already exist by then.
 */
package org.koin.ksp.generated

import android.app.Application
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import com.daldevio.datasources.repositories.DeviceSetupRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.FragranceRepository
import com.daldevio.datasources.usecase.DetectNewSmartVialsUseCase
import com.daldevio.devicesetup.di.DeviceSetupKoinModule
import com.daldevio.devicesetup.diffusername.EditDiffuserNameViewModel
import com.daldevio.devicesetup.diffuseroverview.DeviceOverviewViewModel
import com.daldevio.devicesetup.diffusersettings.DiffusionModeViewModel
import com.daldevio.devicesetup.diffusersettings.LightControlViewModel
import com.daldevio.devicesetup.experiment.DynamicExperimentViewModel
import com.daldevio.devicesetup.experiment.survey.DynamicExperimentSurveyViewModel
import com.daldevio.devicesetup.roomprofile.RoomProfileViewModel
import com.daldevio.devicesetup.roomprofile.diffusername.SetDiffuserNameViewModel
import com.daldevio.devicesetup.roomprofile.experiment.RoomProfileExperimentOptInViewModel
import com.daldevio.devicesetup.roomprofile.roomheight.SelectRoomHeightViewModel
import com.daldevio.devicesetup.roomprofile.roomsize.SelectRoomSizeViewModel
import com.daldevio.devicesetup.roomprofile.roomtype.SelectRoomTypeViewModel
import com.daldevio.devicesetup.selectfragrance.common.SetFragranceHomeViewModel
import com.daldevio.devicesetup.selectroom.SelectRoomV4ViewModel
import com.daldevio.devicesetup.unknownfragrance.UnknownFragranceViewModel
import com.daldevio.devicesetup.unknownfragrance.UpdateSmartVialFragranceUseCase
import com.daldevio.devicesetup.usecase.GetDeviceBaysUseCase
import com.daldevio.devicesetup.usecase.LoadFragrancesAndDeviceFromResultUseCase
import com.daldevio.devicesetup.usecase.LoadFragrancesUseCase
import com.daldevio.devicesetup.usecase.LoadTimezonesUseCase
import com.daldevio.devicesetup.usecase.ObserveBaysUseCase
import com.daldevio.devicesetup.usecase.ObserveDiffuserMainDataUseCase
import com.daldevio.devicesetup.usecase.SaveTimezoneUseCase
import com.daldevio.devicesetup.usecase.SetupDeviceUseCase
import com.daldevio.devicesetup.viewmodel.DeviceDetailsDialogViewModel
import com.daldevio.devicesetup.viewmodel.DeviceSetupViewModel
import com.daldevio.devicesetup.viewmodel.DiffuserSettingsViewModel
import com.daldevio.devicesetup.viewmodel.EnterRoomNameDialogViewModel
import com.daldevio.devicesetup.viewmodel.FragranceDetailDialogViewModel
import com.daldevio.devicesetup.viewmodel.SelectFragranceViewModel
import com.daldevio.devicesetup.viewmodel.SelectRoomViewModel
import com.daldevio.devicesetup.viewmodel.SelectTimezoneViewModel
import com.daldevio.devicesetup.viewmodel.SetFragranceViewModel
import unnamed.DynamicExperimentSurveyParams
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

// Repositories are resolved from the scope with id "userSessionId"; injected parameters are read by position.
public val com_daldevio_devicesetup_di_DeviceSetupKoinModule: Module
    get() = module {
        // A factory runs its lambda on every lookup, so two screens never share a use case
        // instance. getScope throws when no scope with that id is open, so resolving this before
        // the session scope is created fails at lookup time rather than at module load.
        factory { UpdateSmartVialFragranceUseCase(getScope("userSessionId").get<DeviceSetupRepository>()) } bind FlowUseCase::class
        // Both repositories come from the same session scope, so they belong to the same session
        // as each other.
        factory { GetDeviceBaysUseCase(getScope("userSessionId").get<DeviceStateRepository>(), getScope("userSessionId").get<FragranceRepository>()) } bind FlowUseCase::class
        factory { LoadFragrancesAndDeviceFromResultUseCase(getScope("userSessionId").get<DeviceStateRepository>(), getScope("userSessionId").get<FragranceRepository>()) } bind FlowUseCase::class
        factory { LoadFragrancesUseCase(getScope("userSessionId").get<FragranceRepository>()) } bind FlowUseCase::class
        factory { LoadTimezonesUseCase(getScope("userSessionId").get<DeviceStateRepository>()) } bind FlowUseCase::class
        factory { ObserveBaysUseCase(getScope("userSessionId").get<DeviceStateRepository>()) } bind FlowUseCase::class
        // This one mixes sources: NetworkStateObserver and DetectNewSmartVialsUseCase are resolved
        // from the scope this definition runs in, and only the repository comes from the session
        // scope. It is registered under both FlowUseCase and Loggable, so a lookup by either type
        // can return it.
        factory { ObserveDiffuserMainDataUseCase(get<NetworkStateObserver>(), getScope("userSessionId").get<DeviceStateRepository>(), get<DetectNewSmartVialsUseCase>()) } binds arrayOf(FlowUseCase::class, Loggable::class)
        factory { SaveTimezoneUseCase(getScope("userSessionId").get<DeviceSetupRepository>()) } bind FlowUseCase::class
        factory { SetupDeviceUseCase(getScope("userSessionId").get<DeviceOnboardingRepository>()) } bind FlowUseCase::class
        // componentN returns the caller's parameter at position N-1, cast to the given type. A
        // lookup without parametersOf(...), or with a value of another type in that slot, throws
        // when the ViewModel is created.
        viewModel { params ->
            EditDiffuserNameViewModel(get<Application>(), params.component1<String>())}
        // ViewModels without a params lambda take nothing from the caller, so any values passed to
        // parametersOf are ignored.
        viewModel {
            DeviceOverviewViewModel(get<Application>())}
        viewModel {
            DiffusionModeViewModel(get<Application>())}
        viewModel {
            LightControlViewModel(get<Application>())}
        viewModel { params ->
            DynamicExperimentViewModel(get<Application>(), params.component1<String>())}
        viewModel { params ->
            DynamicExperimentSurveyViewModel(get<Application>(), params.component1<DynamicExperimentSurveyParams>())}
        // All four slots are String, so the compiler cannot catch swapped arguments.
        // parametersOf(a, b, c, d) simply fills the constructor in that order.
        viewModel { params ->
            RoomProfileViewModel(get<Application>(), params.component1<String>(), params.component2<String>(), params.component3<String>(), params.component4<String>())}
        // The last two slots are cast to Long. Passing parametersOf("x", "y", 5, 7) puts boxed
        // Integers there, and the cast fails. The caller must pass 5L and 7L.
        viewModel { params ->
            SetDiffuserNameViewModel(get<Application>(), params.component1<String>(), params.component2<String>(), params.component3<Long>(), params.component4<Long>())}
        viewModel { params ->
            RoomProfileExperimentOptInViewModel(get<Application>(), params.component1<String>())}
        // Five positional values in this order: AnalyticsAppFlow, three Strings, then a Long. The
        // flow value comes first here and in the two definitions below, but not in
        // RoomProfileViewModel above.
        viewModel { params ->
            SelectRoomHeightViewModel(get<Application>(), params.component1<AnalyticsAppFlow>(), params.component2<String>(), params.component3<String>(), params.component4<String>(), params.component5<Long>())}
        viewModel { params ->
            SelectRoomSizeViewModel(get<Application>(), params.component1<AnalyticsAppFlow>(), params.component2<String>())}
        viewModel { params ->
            SelectRoomTypeViewModel(get<Application>(), params.component1<AnalyticsAppFlow>(), params.component2<String>())}
        viewModel {
            SetFragranceHomeViewModel(get<Application>())}
        viewModel {
            SelectRoomV4ViewModel(get<Application>())}
        viewModel {
            UnknownFragranceViewModel(get<Application>())}
        viewModel {
            DeviceDetailsDialogViewModel(get<Application>())}
        viewModel {
            DeviceSetupViewModel(get<Application>())}
        viewModel {
            DiffuserSettingsViewModel(get<Application>())}
        viewModel {
            // Referenced by its full package name because it is not imported, so moving that class
            // means editing this line.
            unnamed.DiffuserSetupViewModel(get<Application>())}
        viewModel {
            EnterRoomNameDialogViewModel(get<Application>())}
        viewModel {
            FragranceDetailDialogViewModel(get<Application>())}
        viewModel {
            SelectFragranceViewModel(get<Application>())}
        viewModel {
            SelectRoomViewModel(get<Application>())}
        viewModel {
            SelectTimezoneViewModel(get<Application>())}
        viewModel {
            SetFragranceViewModel(get<Application>())}
    }

/**
 * The property has a getter and no backing field, so each call runs module { } again and returns a
 * new Module holding the same definitions.
 */
public fun DeviceSetupKoinModule.getModule(): Module = com_daldevio_devicesetup_di_DeviceSetupKoinModule
