package com.daldevio.auth.navigation

import com.daldevio.baseui.navigation.Navigator

/**
 * Used to navigate within the auth module
 */
interface AuthNavigator : Navigator {

    /**
     * This interface fixes only the calls. Where each one leads is up to the implementation.
     */
    fun openPrivacyPolicy()

    fun openTermsOfService()

    fun onLoginSuccessful()
}
