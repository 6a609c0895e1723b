package com.daldevio.awaymode.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

/**
 * Scans com.daldevio.awaymode, so annotated definitions outside that package are not registered.
 */
@Module
@ComponentScan("com.daldevio.awaymode")
class AwayModeKoinModule
