package unnamed

import com.daldevio.base.logging.Loggable

import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Koin module registering the services built by [ServiceFactory]
 * and the [ContextService] they are built from.
 */
val module: Module = module {
    // One factory instance is shared by all three service definitions.
    val factory = ServiceFactory()
    single<PrimaryService> { factory.providePrimaryService(get()) } bind PrimaryService::class
    single<SecondaryService> { factory.provideSecondaryService(get()) } bind SecondaryService::class
    single<TertiaryService> { factory.provideTertiaryService(get()) } bind TertiaryService::class
    // ContextService can also be resolved as Loggable.
    single<ContextService> { ContextService(get()) } bind Loggable::class
}

/**
 * Every call returns the same module instance.
 */
fun ServiceFactory.getModule(): Module {
    return module
}
