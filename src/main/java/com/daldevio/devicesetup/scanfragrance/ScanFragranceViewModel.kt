/*
 * Concrete view model for the scan screen: it gives Loggable its logging domain and file name, and
 * runs the base class's initViewModel once when it is created.
 */
package com.daldevio.devicesetup.scanfragrance

import android.app.Application

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.devicesetup.scanfragrance.base.ScanFragranceCodeBaseViewModel

class ScanFragranceViewModel(application: Application) : ScanFragranceCodeBaseViewModel(application), Loggable {

    override val domain: Domain = Domain.DEVICESETUP
    override val fileName: String = "ScanFragranceViewModel"

    init {
        initViewModel()
    }
}
