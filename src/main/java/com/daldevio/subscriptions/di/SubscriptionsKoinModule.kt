package com.daldevio.subscriptions.di

import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module

/**
 * Koin annotation module. The component scan registers annotated classes under
 * com.daldevio.subscriptions, such as EditAddressViewModel.
 */
@Module
@ComponentScan("com.daldevio.subscriptions")
class SubscriptionsKoinModule
