/*
 * Concrete view model that adds nothing to BaseViewModel and is registered with Koin.
 */
package com.daldevio.baseui.viewmodel

import android.app.Application

import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class DefaultEmptyViewModel(application: Application) : BaseViewModel(application)
