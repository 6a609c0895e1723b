/*
 * Exposes one empty Koin module, returned for every FeatureComponent by getModule.
 */
package unnamed

import org.koin.core.module.Module
import org.koin.dsl.module

private val koinModule = module {
}

fun FeatureComponent.getModule(): Module = koinModule
