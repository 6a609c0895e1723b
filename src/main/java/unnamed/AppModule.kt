/*
 * Registers the schedule feature's Koin bindings: use cases are factories built anew on each
 * request, each taking its ScheduleDataSource or DeviceStateRepository from the scope with id
 * "userSession", so that scope must exist before any of them is resolved; view models get the
 * Application plus caller-supplied parameters.
 */
package unnamed

import android.app.Application

import com.daldevio.base.utility.FlowUseCase

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

val appModule = module {
    factory { FetchDeviceScheduleUseCase(getScope("userSession").get<ScheduleDataSource>()) } bind FlowUseCase::class
    factory { ScheduleUseCase(getScope("userSession").get<DeviceStateRepository>()) } bind FlowUseCase::class
    factory { FetchSetupDataUseCase(getScope("userSession").get<DeviceStateRepository>()) } bind FlowUseCase::class

    factory { SaveScheduleSetupUseCase(getScope("userSession").get<ScheduleDataSource>()) } bind BaseScheduleSetupUseCase::class
    factory { ScheduleSetupUseCase(getScope("userSession").get<ScheduleDataSource>()) } bind BaseScheduleSetupUseCase::class

    factory { ScheduleDataUseCase(getScope("userSession").get<ScheduleDataSource>()) } bind FlowUseCase::class

    viewModel<SchedulesOverviewViewModel> { SchedulesOverviewViewModel(get<Application>()) }
    // Callers must pass a String and a ScheduleEntry as parameters when obtaining this view model.
    viewModel<ScheduleSetupViewModel> { params -> ScheduleSetupViewModel(get<Application>(), params.get<String>(), params.get<ScheduleEntry>()) }
    viewModel<SchedulesTemplatesViewModel> { params -> SchedulesTemplatesViewModel(get<Application>(), params.get<String>()) } bind BaseSchedulesTemplatesViewModel::class
}

/**
 * Returns the same shared module whatever the receiver.
 */
fun ScheduleFeature.koinModule(): Module = appModule
