/*
 * Registers with Koin every annotated component found in the homesetup package.
 */
package com.daldevio.homeonboarding.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@Module
@ComponentScan("com.daldevio.homeonboarding.homesetup")
class HomeSetupKoinModule
