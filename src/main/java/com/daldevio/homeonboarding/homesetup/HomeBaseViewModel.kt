/*
 * Koin-provided view model that adds nothing to BaseViewModel.
 */
package com.daldevio.homeonboarding.homesetup

import android.app.Application

import com.daldevio.baseui.viewmodel.BaseViewModel

import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class HomeBaseViewModel(application: Application) : BaseViewModel(application)
