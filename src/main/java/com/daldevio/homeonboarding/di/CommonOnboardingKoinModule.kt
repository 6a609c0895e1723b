package com.daldevio.homeonboarding.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

/**
 *  Commonboarding Koin Modules for DI setup and management
 */

@Module
@ComponentScan("com.daldevio.homeonboarding.common")
class CommonOnboardingKoinModule
