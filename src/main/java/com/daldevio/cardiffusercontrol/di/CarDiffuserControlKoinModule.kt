/*
 * Koin annotation module whose component scan covers the com.daldevio.cardiffusercontrol package.
 */
package com.daldevio.cardiffusercontrol.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@Module
@ComponentScan("com.daldevio.cardiffusercontrol")
class CarDiffuserControlKoinModule
