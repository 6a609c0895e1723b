/*
 * Declares native getters that return the Base64 strings decoded in DaldeVioConfig. @Keep stops
 * shrinking from renaming them, since their native bindings depend on their names.
 */
package com.daldevio.base.utility

import androidx.annotation.Keep

object Secrets {
    /*
     * Native methods implemented by the 'Secrets' native library,
     * which is packaged with this application.
     */

    @Keep
    external fun getRestBaseUrlV4(): String

    @Keep
    external fun getYotpoApiKey(): String

    @Keep
    external fun getYotpoGuid(): String

    @Keep
    external fun getDatadogToken(): String

    @Keep
    external fun getSegmentWriteKey(): String

    @Keep
    external fun getLaunchDarklyKey(): String

    @Keep
    external fun getWebSocketUrl(): String

    @Keep
    external fun getFragranceAPIBaseUrl(): String

    @Keep
    external fun getCarDiffuserOTAAPIBaseUrl(): String

    @Keep
    external fun getBrazeSdkApiKey(): String

    @Keep
    external fun getFirebaseFCMsenderId(): String
  
    @Keep
    external fun getGoogleApiKey(): String

    /**
     * Loads the Secrets library before any external method can run. If the library is missing, the
     * first access throws UnsatisfiedLinkError.
     */
    init {
        System.loadLibrary("Secrets")
    }
}
