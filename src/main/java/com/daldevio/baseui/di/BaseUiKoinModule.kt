/*
 * Koin module that picks up annotated components by scanning the com.daldevio.baseui package.
 */
package com.daldevio.baseui.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@ComponentScan("com.daldevio.baseui")
@Module
internal class BaseUiKoinModule
