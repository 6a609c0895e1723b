/*
 * Takes the video URL from the arguments bundle. A null bundle leaves videoUrl uninitialized, and
 * a missing key throws at the assertion.
 */
package com.daldevio.baseui.viewmodel

import android.app.Application
import android.os.Bundle
import org.koin.android.annotation.KoinViewModel

@KoinViewModel
class VideoViewModel(application: Application) : BaseViewModel(application) {
    override fun handleArguments(arguments: Bundle?) {
        arguments?.let {
            videoUrl = it.getString("com.daldevio.android.extra.video_url")!!
        }
    }

    lateinit var videoUrl: String
}
