/*
 * Koin module that gathers annotated components found under the onboarding package.
 */
package com.daldevio.cardiffuseronboarding.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@ComponentScan("com.daldevio.cardiffuseronboarding")
@Module
class CarDiffuserOnboardingKoinModule
