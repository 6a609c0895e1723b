/*
 * Declares a Koin module whose annotated components are found by scanning the
 * com.daldevio.scheduling package.
 */
package com.daldevio.scheduling.common.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@ComponentScan("com.daldevio.scheduling")
@Module
class SchedulingKoinModule
