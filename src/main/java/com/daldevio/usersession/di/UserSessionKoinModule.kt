package com.daldevio.usersession.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

/**
 * Only annotated classes under com.daldevio.usersession are picked up by this scan.
 */
@Module
@ComponentScan("com.daldevio.usersession")
class UserSessionKoinModule
