/*
 * Registers the Alexa use cases with Koin as factories, so each injection builds a new instance,
 * and exposes them under UseCase or FlowUseCase as secondary types; AlexaSkillViewModel gets its
 * one constructor argument through get().
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.smarthome.alexa.AlexaAccountLinkUseCase
import com.daldevio.smarthome.alexa.AlexaAppUrlUseCase
import com.daldevio.smarthome.alexa.AlexaSkillViewModel
import com.daldevio.smarthome.alexa.AlexaStatusUseCase
import com.daldevio.smarthome.alexa.CheckAlexaSkillEnabledUseCase
import com.daldevio.smarthome.alexa.GetAlexaSkillResourcesUseCase
import com.daldevio.smarthome.alexa.GetPuraAuthCodeUseCase
import com.daldevio.smarthome.alexa.GetPuraAuthUrlUseCase
import com.daldevio.smarthome.alexa.ParseAlexaAuthResponseUseCase
import com.daldevio.smarthome.alexa.SaveAuthCodeUseCase
import com.daldevio.smarthome.alexa.SaveAuthorizationUseCase
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Dependency injection module for Alexa smart home integration
 */
val alexaModule =
    module {
        //Use Cases
        factory { SessionUseCase(getScope("userSession").get()) } bind UseCase::class
        // Each of these resolves its argument from the scope with id "userSession", so that scope
        // must already be open when the factory runs; Koin's getScope throws when no scope has
        // that id.
        factory { AlexaAppUrlUseCase(getScope("userSession").get()) } bind UseCase::class
        factory { CheckAlexaSkillEnabledUseCase(getScope("userSession").get()) } bind FlowUseCase::class
        factory { AlexaStatusUseCase(getScope("userSession").get()) } bind FlowUseCase::class
        factory { GetPuraAuthCodeUseCase(getScope("userSession").get()) } bind UseCase::class
        factory { AlexaAccountLinkUseCase(getScope("userSession").get()) } bind UseCase::class
        factory { GetPuraAuthUrlUseCase(getScope("userSession").get()) } bind FlowUseCase::class
        // Takes no argument, so unlike its neighbours it resolves without a session scope.
        factory { ParseAlexaAuthResponseUseCase() } bind UseCase::class
        factory { SaveAuthorizationUseCase(getScope("userSession").get()) } bind UseCase::class
        factory { SaveAuthCodeUseCase(getScope("userSession").get()) } bind UseCase::class
        factory { GetAlexaSkillResourcesUseCase(getScope("userSession").get()) } bind FlowUseCase::class

        //ViewModel
        viewModel { AlexaSkillViewModel(get()) }
    }

/**
 * Returns the one top-level module value, so every call yields the same Module instance.
 */
fun ModuleProvider.getAlexaModule(): Module = alexaModule
