package com.daldevio.datasources.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module
import org.koin.core.component.KoinComponent

/**
 * Koin registers annotated components from this package and all its subpackages.
 */
@ComponentScan("com.daldevio.datasources")
@Module
class DataSourcesKoinModule : KoinComponent
