/*
 * Koin module that registers the annotated components found under com.daldevio.auth.
 */
package com.daldevio.auth.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

@Module
@ComponentScan("com.daldevio.auth")
class AuthKoinModule
