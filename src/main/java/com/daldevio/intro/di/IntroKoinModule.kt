package com.daldevio.intro.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

/**
 * Koin picks up annotated components under com.daldevio.intro through this module.
 */
@Module
@ComponentScan("com.daldevio.intro")
class IntroKoinModule
