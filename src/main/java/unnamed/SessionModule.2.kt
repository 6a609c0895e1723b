/*
 * Declares the Koin module for sessions. It registers a singleton SessionProvider taken from one
 * SessionServiceHolder and, inside each "session" scope, its own SessionManagerImpl.
 */
package unnamed

import com.daldevio.base.logging.Loggable
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

internal val sessionModule: Module = module {
    val serviceHolder = SessionServiceHolder()
    single { serviceHolder.sessionProvider() } bind SessionProvider::class
    scope(named("session")) {
        // Each scope instance builds its own manager from the SessionDataSource resolved from
        // Koin. That manager can be fetched as any of the three listed types.
        scoped { SessionManagerImpl(get<SessionDataSource>()) } binds
            arrayOf(SessionManager::class, SessionScopeComponent::class, Loggable::class)
    }
}

fun SessionServiceHolder.toModule(): Module = sessionModule
