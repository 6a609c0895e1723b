/*
 * Navigation destinations for the Alexa screen: the root route "Alexa" and a nested route built
 * under it, both typed by AlexaSkillArgs. The args are Parcelable so they can travel in a Bundle,
 * and they optionally carry an app-link Uri.
 */
package com.daldevio.smarthome.alexa

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import com.daldevio.baseui.utility.Destination
import com.daldevio.baseui.utility.RouteArgs

object AlexaDestination : Destination<AlexaDestination.AlexaSkillArgs>() {

    private const val BASE_ROUTE = "Alexa"

    override val route = BASE_ROUTE

    object SubDestinations {
        object AlexaSkillMain : Destination<AlexaSkillArgs>() {
            /**
             * Resolves to "Alexa/AlexaSkillMain"; changing BASE_ROUTE moves both routes.
             */
            override val route = "$BASE_ROUTE/AlexaSkillMain"
        }
    }

    @Parcelize
    data class AlexaSkillArgs(val appLinkUri: Uri? = null) : RouteArgs, Parcelable
}
