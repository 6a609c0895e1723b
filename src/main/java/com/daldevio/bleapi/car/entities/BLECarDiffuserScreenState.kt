/*
 * Defines the closed set of states a car diffuser screen can take, so a when over it needs no else
 * branch. States without data are data objects. Error, BLEError and Response are plain classes, so
 * two instances are equal only when they are the same object.
 */
package com.daldevio.bleapi.car.entities

import com.daldevio.base.entities.BLEConnectivityErrorState

import java.net.URL

sealed interface BLECarDiffuserScreenState {


    data object Initial : BLECarDiffuserScreenState

    data object Progress : BLECarDiffuserScreenState

    class Error(val message: String) : BLECarDiffuserScreenState

    class BLEError(val bleConnectivityErrorState: BLEConnectivityErrorState) : BLECarDiffuserScreenState

    data object OnBoardingPartiallyComplete : BLECarDiffuserScreenState
    data object OnBoardingComplete : BLECarDiffuserScreenState

    data object UnClaimPartiallyComplete : BLECarDiffuserScreenState
    data object UnClaimComplete : BLECarDiffuserScreenState


    data object OTAUpdateSuccessful : BLECarDiffuserScreenState

    data object OTAError : BLECarDiffuserScreenState

    /**
     * As a data class it compares by firmware state and URL, and the URL defaults to null.
     */
    data class OTA(
        val bleCarFirmwareState: BLECarFirmwareState,
        val firmwareBinaryFileURL: URL? = null,
    ) : BLECarDiffuserScreenState

    /**
     * T is unconstrained, so the payload may be any type, including a nullable one.
     */
    class Response<T>(
        val response: T,
    ) : BLECarDiffuserScreenState
}
