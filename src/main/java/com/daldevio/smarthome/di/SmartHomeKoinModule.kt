/*
 * Koin annotation module that scans the smarthome package for annotated components.
 */
package com.daldevio.smarthome.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@Module
@ComponentScan("com.daldevio.smarthome")
class SmartHomeKoinModule
