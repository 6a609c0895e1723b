/*
 * Declares the Koin bindings for the base UI layer and exposes them through an extension on
 * BaseUiKoinModule. Because the property is a getter with no backing field, each read builds a new
 * Module. The Application, Preferences and UserSessionManager it resolves must be provided by
 * other modules loaded into the same Koin context.
 */
@file:JvmName("BaseUiKoinModuleGencom_daldevio_baseui_diKt")

package org.koin.ksp.generated

import android.app.Application
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.Preferences
import com.daldevio.baseui.di.BaseUiKoinModule
import com.daldevio.baseui.pushnotifications.BrazeManager
import com.daldevio.baseui.pushnotifications.BrazeManagerImpl
import com.daldevio.baseui.viewmodel.ActivityResultViewModel
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.baseui.viewmodel.DefaultEmptyViewModel
import com.daldevio.baseui.viewmodel.FeedbackSectionViewModel
import com.daldevio.baseui.viewmodel.SimpleAnalyticsViewModel
import com.daldevio.baseui.viewmodel.SimpleWebViewModel
import com.daldevio.baseui.viewmodel.UnclaimedDiffuserInfoViewModel
import com.daldevio.baseui.viewmodel.VideoViewModel
import com.daldevio.usersession.UserSessionManager
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

internal fun BaseUiKoinModule.getModule(): Module {
    return com_daldevio_baseui_di_BaseUiKoinModule
}

public val com_daldevio_baseui_di_BaseUiKoinModule: Module get() = module {
	single { _ -> BrazeManagerImpl(get<Application>()) } bind BrazeManager::class
	// This single is the only view model here that is shared: the one instance is also returned
	// when BaseViewModel or Loggable is requested. The factories below create a new view model on
	// every get.
	single { _ -> UnclaimedDiffuserInfoViewModel(get<Application>()) } binds arrayOf(BaseViewModel::class, Loggable::class)
	factory { _ -> ActivityResultViewModel() }
	factory { _ -> DefaultEmptyViewModel(get<Application>()) }
	factory { _ -> FeedbackSectionViewModel(get<Preferences>(), get<UserSessionManager>()) }
	factory { _ -> SimpleAnalyticsViewModel(get<Application>()) }
	factory { _ -> SimpleWebViewModel(get<Application>()) }
	factory { _ -> VideoViewModel(get<Application>()) }
}
