package com.daldevio.explore.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module
import org.koin.core.component.KoinComponent

/**
 * Component scan registers annotated classes in com.daldevio.explore and its subpackages.
 */
@Module
@ComponentScan("com.daldevio.explore")
class ExploreKoinModule : KoinComponent
