/*
 * Declares the ViewModels for device control, each built with the Application taken from the
 * container. Only the fragrance control ViewModel needs caller-supplied parameters.
 */
package org.koin.ksp.generated

import android.app.Application
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.devicecontrol.cart.CartViewModel
import com.daldevio.devicecontrol.di.DeviceControlKoinModule
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlViewModel
import com.daldevio.devicecontrol.fragranceruntime.FragranceRuntimeViewModel
import com.daldevio.devicecontrol.orderhistory.OrderHistoryViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

public val com_daldevio_devicecontrol_di_DeviceControlKoinModule: Module get() = module {
		viewModel { _ -> CartViewModel(get<Application>()) }
		// The parameters are destructured by position, so callers must pass a String, a
		// DiffuserModel and a DiffuserBayType in that order.
		viewModel { (s: String, model: DiffuserModel, type: DiffuserBayType) ->
			FragranceControlViewModel(get<Application>(), s, model, type)
		}
		viewModel { _ -> FragranceRuntimeViewModel(get<Application>()) }
		viewModel { _ -> OrderHistoryViewModel(get<Application>()) }
	}

public val DeviceControlKoinModule.module: Module get() = com_daldevio_devicecontrol_di_DeviceControlKoinModule
