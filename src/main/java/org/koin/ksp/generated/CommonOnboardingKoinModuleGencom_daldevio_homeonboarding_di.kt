/*
 * Builds the Koin module for device onboarding: one shared onboarding controller, plus use cases
 * that are created anew on each request. Most of the use cases take the BleManager from the
 * container, and the connection check also needs a NetworkStateObserver, so modules that provide
 * these must be loaded with this one. The bay observer reads its repository from the
 * "userSessionId" scope, so that scope must already exist when it is resolved.
 */
package org.koin.ksp.generated

import com.daldevio.base.logging.Loggable
import com.daldevio.base.network.NetworkStateObserver
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.RxUseCase
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.homeonboarding.common.DeviceOnboardingController
import com.daldevio.homeonboarding.common.DeviceOnboardingControllerImpl
import com.daldevio.homeonboarding.common.usecase.ConnectionCheckUseCase
import com.daldevio.homeonboarding.common.usecase.GetBleDeviceDetailsUseCase
import com.daldevio.homeonboarding.common.usecase.ObserveDeviceBaysUseCase
import com.daldevio.homeonboarding.common.usecase.ScanBleDevicesUseCase
import com.daldevio.homeonboarding.common.usecase.ScanWifiApsViaBleUseCase
import com.daldevio.homeonboarding.di.CommonOnboardingKoinModule
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

public val com_daldevio_homeonboarding_di_CommonOnboardingKoinModule: Module get() = module {
		// One instance per Koin container, also reachable through the DeviceOnboardingController
		// type.
		single { _ -> DeviceOnboardingControllerImpl() } bind DeviceOnboardingController::class
		// Each get builds a new instance. Several definitions here bind RxUseCase, so asking by
		// the concrete type is the clear way to resolve one.
		factory { _ -> ConnectionCheckUseCase(get<BleManager>(), get<NetworkStateObserver>()) } bind RxUseCase::class
		factory { _ -> GetBleDeviceDetailsUseCase(get<BleManager>()) } bind RxUseCase::class
		// The repository lives in the user session scope
		factory { _ -> ObserveDeviceBaysUseCase(getScope("userSessionId").get<DeviceStateRepository>()) } bind FlowUseCase::class
		// binds registers this factory under both RxUseCase and Loggable as well as its own type.
		factory { _ -> ScanBleDevicesUseCase(get<BleManager>()) } binds arrayOf(RxUseCase::class, Loggable::class)
		factory { _ -> ScanWifiApsViaBleUseCase(get<BleManager>()) } bind RxUseCase::class
	}

/**
 * Each read runs the getter above, which builds a new Module object.
 */
public val CommonOnboardingKoinModule.module: Module get() = com_daldevio_homeonboarding_di_CommonOnboardingKoinModule
