// Stand-in for the Amplify core-kotlin facade (com.amplifyframework.kotlin.core.Amplify): auth runs on the in-memory stand-in AccountStore, no network.
package com.amplifyframework.kotlin.core

import android.content.Context
import com.amplifyframework.core.configuration.AmplifyOutputs
import com.amplifyframework.core.plugin.Plugin
import com.amplifyframework.kotlin.auth.KotlinAuthFacade
import com.amplifyframework.kotlin.hub.KotlinHubFacade

object Amplify {
    val Hub = KotlinHubFacade()
    val Auth = KotlinAuthFacade(Hub)

    /** The plugin is not used: sign-in runs on the stand-in account store. */
    fun addPlugin(plugin: Plugin<*>) {}

    /** Nothing to read: the stand-in has no back end to point at. */
    fun configure(outputs: AmplifyOutputs, context: Context) {}
}
