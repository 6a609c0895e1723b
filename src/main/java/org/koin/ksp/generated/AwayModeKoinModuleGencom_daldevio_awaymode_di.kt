/*
 * Builds a Koin module for away mode as factories only, so every request creates a new instance.
 * Three location use cases are each also bound to FlowUseCase, and they share the LocationManager.
 * Three view models each receive only the Application.
 */
package org.koin.ksp.generated

import android.app.Application

import com.daldevio.awaymode.AwayModeSnackbarViewModel
import com.daldevio.awaymode.di.AwayModeKoinModule
import com.daldevio.awaymode.locationsetup.AwayModeLocationSetupViewModel
import com.daldevio.awaymode.settings.AwayModeSettingsViewModel
import com.daldevio.datasources.location.LocationManager
import com.daldevio.datasources.repositories.DeviceStateRepository

import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Individual Module generated for com.daldevio.awaymode.di.AwayModeKoinModule
 */
public val com_daldevio_awaymode_di_AwayModeKoinModule: Module get() = module {
	factory {
		// The device-state repository is taken from the scope whose id is userSessionId. That
		// scope must already exist when this factory runs, or resolution fails.
		com.daldevio.awaymode.GetAwayModeSettingsUseCase(getScope("userSessionId").get(DeviceStateRepository::class), get(LocationManager::class))
	} bind com.daldevio.base.utility.FlowUseCase::class
	factory {
		com.daldevio.awaymode.GetCurrentLocationUseCase(get(LocationManager::class))
	} bind com.daldevio.base.utility.FlowUseCase::class
	factory {
		com.daldevio.awaymode.GetLocationDetailsFromCoordinatesUseCase(get(LocationManager::class))
	} bind com.daldevio.base.utility.FlowUseCase::class
	factory {
		AwayModeSnackbarViewModel(get(Application::class))
	}
	factory {
		AwayModeLocationSetupViewModel(get(Application::class))
	}
	factory {
		AwayModeSettingsViewModel(get(Application::class))
	}
}

/**
 * As with the backing getter, each read of this property builds a new Module.
 */
public val AwayModeKoinModule.module: Module get() = com_daldevio_awaymode_di_AwayModeKoinModule
