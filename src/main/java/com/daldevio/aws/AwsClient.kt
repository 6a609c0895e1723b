/*
 * Contract for setting up Amplify and building the auth and user managers that rely on it.
 */
package com.daldevio.aws

import com.daldevio.aws.auth.AwsAuthManager
import com.daldevio.aws.user.AwsUserManager

@Suppress("Unused")
interface AwsClient {
    fun initialize()
    fun buildAwsAuthManager(): AwsAuthManager
    fun buildAwsUserManager(): AwsUserManager
}
