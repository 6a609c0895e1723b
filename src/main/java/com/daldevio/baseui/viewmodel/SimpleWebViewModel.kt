/*
 * Reads a SimpleWebFragmentArgs parcel from the arguments bundle and keeps its url, title and
 * indicator type for a web screen. Until handleArguments runs, title is null and the indicator is
 * the back indicator.
 */
package com.daldevio.baseui.viewmodel

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import com.daldevio.baseui.args.SimpleWebFragmentArgs
import com.daldevio.designsystem.components.IndicatorType
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class SimpleWebViewModel(
    application: Application
) : BaseViewModel(application) {

    var title: String? = null
        private set

    lateinit var url: String
        private set

    var indicatorType: IndicatorType = IndicatorType.INDICATOR_BACK
        private set

    override fun handleArguments(arguments: Bundle?) {
        arguments?.let {
            // API 33 and newer use the typed getParcelable. Older versions read an untyped
            // Parcelable and cast it, giving null when the type does not match.
            val args = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelable("com.daldevio.android.key.bundle_args", SimpleWebFragmentArgs::class.java)
            } else {
                it.getParcelable<Parcelable>("com.daldevio.android.key.bundle_args") as? SimpleWebFragmentArgs
            }
            // A missing or mistyped parcel throws here. A null bundle skips every assignment
            // instead, so url stays uninitialized and reading it throws.
            args!!
            url = args.url
            title = args.title
            indicatorType = args.indicatorType
        }
    }
}
