/*
 * Koin module that scans com.daldevio.autodetect for annotated components.
 */
package com.daldevio.autodetect.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@ComponentScan("com.daldevio.autodetect")
@Module
class AutoDetectKoinModule
