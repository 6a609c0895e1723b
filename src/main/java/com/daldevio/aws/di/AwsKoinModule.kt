/*
 * Koin gets its auth and user managers from here: each is a single instance built by the injected
 * AwsClient, and component scanning picks up the other annotated classes under com.daldevio.aws.
 */
package com.daldevio.aws.di

import com.daldevio.aws.AwsClient
import com.daldevio.aws.auth.AwsAuthManager
import com.daldevio.aws.user.AwsUserManager
import org.koin.core.annotation.ComponentScan
import org.koin.core.annotation.Module
import org.koin.core.annotation.Single
import org.koin.core.component.KoinComponent

@Module
@ComponentScan("com.daldevio.aws")
class AwsKoinModule : KoinComponent {

    @Single
    fun awsAuthManager(awsClient: AwsClient): AwsAuthManager {
        return awsClient.buildAwsAuthManager()
    }

    @Single
    fun awsUserManager(awsClient: AwsClient): AwsUserManager {
        return awsClient.buildAwsUserManager()
    }
}
