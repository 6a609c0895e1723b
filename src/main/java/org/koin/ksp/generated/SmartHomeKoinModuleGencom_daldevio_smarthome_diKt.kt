/*
 * Builds the Koin module for the Alexa account-linking use cases and the Alexa skill view model.
 * Each use case is a factory, so every lookup builds a new instance. All use cases except the URI
 * parser take their single constructor argument from the scope with id "userSessionId". That scope
 * must already be open when they are resolved, or Koin's getScope throws. Each factory also binds
 * its product to UseCase or FlowUseCase, while the view model resolves its argument through plain
 * get().
 */
package org.koin.ksp.generated

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.smarthome.alexa.AlexaSkillViewModel
import com.daldevio.smarthome.alexa.ClearAlexaLinkingDataUseCase
import com.daldevio.smarthome.alexa.GetAlexaAppUrlUseCase
import com.daldevio.smarthome.alexa.GetAlexaLinkingResourcesUseCase
import com.daldevio.smarthome.alexa.GetAlexaSkillStatusUseCase
import com.daldevio.smarthome.alexa.GetPuraAuthCodeUseCase
import com.daldevio.smarthome.alexa.GetPuraAuthUrlUseCase
import com.daldevio.smarthome.alexa.LinkAlexaAccountUseCase
import com.daldevio.smarthome.alexa.ParseAlexaAppLinkUriUseCase
import com.daldevio.smarthome.alexa.SaveAlexaResourcesUseCase
import com.daldevio.smarthome.alexa.SavePuraAuthCodeUseCase
import com.daldevio.smarthome.alexa.UnlinkAlexaAccountUseCase
import com.daldevio.smarthome.di.SmartHomeKoinModule
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Each call runs module{} again, so every call returns a new Module instance.
 */
fun SmartHomeKoinModule.getModule(): Module = getCom_daldevio_smarthome_di_SmartHomeKoinModule()

fun getCom_daldevio_smarthome_di_SmartHomeKoinModule() : Module = module(createdAtStart=false) {
	factory {
		// The scope is looked up on every creation, so each instance takes its dependency from
		// whichever session scope is open at that moment.
		val scope = getScope("userSessionId")
		ClearAlexaLinkingDataUseCase(scope.get())
	}.bind(UseCase::class)	
	factory {
		val scope = getScope("userSessionId")
		GetAlexaAppUrlUseCase(scope.get())
	}.bind(UseCase::class)	
	factory {
		val scope = getScope("userSessionId")
		GetAlexaLinkingResourcesUseCase(scope.get())
	}.bind(FlowUseCase::class)	
	factory {
		val scope = getScope("userSessionId")
		GetAlexaSkillStatusUseCase(scope.get())
	}.bind(FlowUseCase::class)	
	factory {
		val scope = getScope("userSessionId")
		GetPuraAuthCodeUseCase(scope.get())
	}.bind(UseCase::class)	
	factory {
		val scope = getScope("userSessionId")
		GetPuraAuthUrlUseCase(scope.get())
	}.bind(UseCase::class)	
	factory {
		val scope = getScope("userSessionId")
		LinkAlexaAccountUseCase(scope.get())
	}.bind(FlowUseCase::class)	
	factory {
		// This use case has no session dependency, so it is the only one here that can be built
		// while no "userSessionId" scope is open.
		ParseAlexaAppLinkUriUseCase()
	}.bind(UseCase::class)	
	factory {
		val scope = getScope("userSessionId")
		SaveAlexaResourcesUseCase(scope.get())
	}.bind(UseCase::class)	
	factory {
		val scope = getScope("userSessionId")
		SavePuraAuthCodeUseCase(scope.get())
	}.bind(UseCase::class)	
	factory {
		val scope = getScope("userSessionId")
		UnlinkAlexaAccountUseCase(scope.get())
	}.bind(FlowUseCase::class)	
	viewModel {
		// Unlike the use cases above, get() here resolves from the scope that requests the view
		// model, not from the session scope.
		AlexaSkillViewModel(get())
	}	
}
