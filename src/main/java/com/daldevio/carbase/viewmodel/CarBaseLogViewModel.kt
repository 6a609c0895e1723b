/*
 * Declares a view model that takes all its behavior from BaseViewModel unchanged.
 */
package com.daldevio.carbase.viewmodel

import android.app.Application

import com.daldevio.baseui.viewmodel.BaseViewModel

import org.koin.android.annotation.KoinViewModel

/**
 * Registers the class with Koin so it can be injected as a view model.
 */
@KoinViewModel
class CarBaseLogViewModel(application: Application) : BaseViewModel(application)
