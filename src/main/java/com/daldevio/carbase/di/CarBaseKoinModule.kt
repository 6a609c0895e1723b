package com.daldevio.carbase.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

/**
 * Collects every Koin-annotated definition under com.daldevio.carbase and its subpackages.
 */
@Module
@ComponentScan("com.daldevio.carbase")
class CarBaseKoinModule
