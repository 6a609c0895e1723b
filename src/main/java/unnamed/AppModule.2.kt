/*
 * Koin module wiring the diffuser services: one shared UnclaimedDiffuserInfoViewModel, and a new
 * CarDiffuserController built on each request. Connection manager and auto-connect view model live
 * per "session" scope. The appModule extension property exposes it through ModuleProvider.
 */
package unnamed

import android.app.Application
import com.daldevio.base.logging.Loggable
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

val module = module {

    single { UnclaimedDiffuserInfoViewModel(get<Application>()) } binds arrayOf(
        ApplicationService::class,
        Loggable::class
    )

    // CarDiffuserController resolves a String from the graph by type alone, with no qualifier.
    factory {
        CarDiffuserController(
            get<Application>(),
            get<String>()
        )
    } binds arrayOf(DiffuserController::class, Loggable::class)

    // Instances here exist only inside a scope opened with the "session" qualifier, one per open
    // scope.
    scope(named("session")) {
        scoped {
            CarConnectionsManager()
        } bind ConnectionsManager::class
        scoped {
            CarAutoConnectViewModel(get<Application>())
        } bind ApplicationService::class
    }
}

val ModuleProvider.appModule: Module
    get() = module
