/*
 * Supplies IntroKoinModule with an empty Koin module through its getModule extension.
 */
package org.koin.ksp.generated

import com.daldevio.intro.di.IntroKoinModule
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The module block is empty, so loading it registers no definitions.
 */
fun getCom_daldevio_intro_di_IntroKoinModule(): Module = module { }

/**
 * Get generated module: com.daldevio.intro.di.IntroKoinModule
 */
fun IntroKoinModule.getModule(): Module = getCom_daldevio_intro_di_IntroKoinModule()
