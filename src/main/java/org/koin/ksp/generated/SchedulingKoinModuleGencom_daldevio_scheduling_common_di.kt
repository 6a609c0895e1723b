/*
 * Registers the scheduling feature's use cases and view models with Koin. Each use case is built
 * fresh on every request, from a repository looked up in the "userSessionId" scope. View models
 * get the Application from the root definitions, and two of them also need values the caller
 * passes at injection time, in the declared order. The extension property on SchedulingKoinModule
 * hands back this same Module so it can be loaded through that class.
 */
package org.koin.ksp.generated

import android.app.Application
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.datasources.repositories.DeviceSchedulesRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.scheduling.common.di.SchedulingKoinModule
import com.daldevio.scheduling.common.usecase.DeleteAllSchedulesUseCase
import com.daldevio.scheduling.common.usecase.DeleteScheduleUseCase
import com.daldevio.scheduling.intuitiveschedules.overview.ObserveSchedulesOverviewDataUseCase
import unnamed.SchedulesOverviewViewModel
import com.daldevio.scheduling.intuitiveschedules.setup.GetInitialScheduleSetupDataUseCase
import com.daldevio.scheduling.intuitiveschedules.setup.ISCreateScheduleUseCase
import com.daldevio.scheduling.intuitiveschedules.setup.ISCreateScheduleV3UseCase
import com.daldevio.scheduling.intuitiveschedules.setup.ISSaveScheduleBaseUseCase
import com.daldevio.scheduling.intuitiveschedules.setup.ISScheduleSetupViewModel
import com.daldevio.scheduling.intuitiveschedules.setup.ISUpdateScheduleUseCase
import com.daldevio.scheduling.intuitiveschedules.setup.ObserveScheduleDeltasUseCase
import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.scheduling.intuitiveschedules.templates.LoadSchedulesTemplatesUseCase
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModel
import com.daldevio.scheduling.intuitiveschedules.templates.SchedulesTemplatesViewModelImpl
import com.daldevio.scheduling.intuitiveschedulesversion2.overview.calandarview.SchedulesCalendarViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * getScope runs each time a factory is invoked, not when the module loads, so the "userSessionId"
 * scope must already exist whenever one of these use cases is requested, or Koin throws.
 */
public val com_daldevio_scheduling_common_di_SchedulingKoinModule: Module = module {
  // Repositories are resolved from the "userSessionId" scope
  factory<DeleteAllSchedulesUseCase>{ _-> DeleteAllSchedulesUseCase(getScope("userSessionId").get<DeviceSchedulesRepository>()) } bind FlowUseCase::class
  factory<DeleteScheduleUseCase>{ _-> DeleteScheduleUseCase(getScope("userSessionId").get<DeviceSchedulesRepository>()) } bind FlowUseCase::class
  factory<ObserveSchedulesOverviewDataUseCase>{ _-> ObserveSchedulesOverviewDataUseCase(getScope("userSessionId").get<DeviceStateRepository>()) } bind FlowUseCase::class
  factory<GetInitialScheduleSetupDataUseCase>{ _-> GetInitialScheduleSetupDataUseCase(getScope("userSessionId").get<DeviceStateRepository>()) } bind FlowUseCase::class
  // Create and update are both bound to ISSaveScheduleBaseUseCase instead of FlowUseCase, so each
  // one is reachable through that shared type as well as its own class.
  factory<ISCreateScheduleUseCase>{ _-> ISCreateScheduleUseCase(getScope("userSessionId").get<DeviceSchedulesRepository>()) } bind ISSaveScheduleBaseUseCase::class
  factory<ISCreateScheduleV3UseCase>{ _-> ISCreateScheduleV3UseCase(getScope("userSessionId").get<DeviceSchedulesRepository>()) } bind FlowUseCase::class
  factory<ISUpdateScheduleUseCase>{ _-> ISUpdateScheduleUseCase(getScope("userSessionId").get<DeviceSchedulesRepository>()) } bind ISSaveScheduleBaseUseCase::class
  factory<ObserveScheduleDeltasUseCase>{ _-> ObserveScheduleDeltasUseCase(getScope("userSessionId").get<DeviceStateRepository>()) } bind FlowUseCase::class
  factory<LoadSchedulesTemplatesUseCase>{ _-> LoadSchedulesTemplatesUseCase(getScope("userSessionId").get<DeviceSchedulesRepository>()) } bind FlowUseCase::class
  // Takes no parameters; only the Application is resolved.
  viewModel<SchedulesOverviewViewModel>{ _-> SchedulesOverviewViewModel(get<Application>()) }
  // Parameters are destructured by position, so the caller must pass a String and then a
  // ScheduleSetupEntity. A different order or type fails with a cast error at resolution.
  viewModel<ISScheduleSetupViewModel>{ (p0:String, p1:ScheduleSetupEntity) -> ISScheduleSetupViewModel(get<Application>(), p0, p1) }
  // Bound to the SchedulesTemplatesViewModel interface so callers can inject it by interface. It
  // expects a String followed by a Boolean as parameters.
  viewModel<SchedulesTemplatesViewModelImpl>{ (p0:String, p1:Boolean) -> SchedulesTemplatesViewModelImpl(get<Application>(), p0, p1) } bind SchedulesTemplatesViewModel::class
  viewModel<SchedulesCalendarViewModel>{ _-> SchedulesCalendarViewModel(get<Application>()) }
}

/**
 * The getter returns the single top-level Module value, so repeated reads give the same instance.
 */
public val SchedulingKoinModule.module: Module
  get() = com_daldevio_scheduling_common_di_SchedulingKoinModule
