package com.daldevio.base.utility

import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.network.NetworkUtility

/**
 * While the phone is offline any failure is reported as a NoInternetConnectionException,
 * otherwise the throwable itself.
 */
fun Throwable.orNetworkException(): Throwable =
    if (!NetworkUtility.isOnline()) NoInternetConnectionException() else this
