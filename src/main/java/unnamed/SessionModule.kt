/*
 * Koin module. A factory builds BatchEventUseCase from the BatchedEventLogger in the userSession
 * scope, bound as FlowUseCase, and the session scope holds one BatchEventLogger.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase

val SessionModule: Module =  module {
    factory {
        val userSession = getScope("userSession")
        BatchEventUseCase(userSession.get<BatchedEventLogger>())
    } bind FlowUseCase::class

    scope(named("session")) {

        scoped { BatchEventLogger() } bind BatchedEventLogger::class
    }
}

fun KoinModules.sessionModule(): Module = SessionModule
