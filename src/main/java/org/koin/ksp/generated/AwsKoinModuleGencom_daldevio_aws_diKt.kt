/*
 * Declares the Koin module for the AWS layer as three lazy singletons: two built by factory
 * methods on AwsKoinModule, and a client that can be resolved as either AwsClientImpl or
 * AwsClient.
 */
package org.koin.ksp.generated

import com.daldevio.aws.AwsClient
import com.daldevio.aws.AwsClientImpl
import com.daldevio.aws.auth.AwsAuthManager
import com.daldevio.aws.di.AwsKoinModule
import com.daldevio.aws.user.AwsUserManager
import org.koin.dsl.bind
import org.koin.dsl.module

public fun AwsKoinModule.getModule(): org.koin.core.module.Module = Com_daldevio_aws_di_AwsKoinModule

/**
 * A getter rather than a stored value, so each read builds a new Module and a new AwsKoinModule.
 */
public val Com_daldevio_aws_di_AwsKoinModule: org.koin.core.module.Module
    get() = module(createdAtStart = false) {
        val awsKoinModule = AwsKoinModule()
        single<AwsAuthManager> { awsKoinModule.awsAuthManager(get()) } bind AwsAuthManager::class
        single<AwsUserManager> { awsKoinModule.awsUserManager(get()) } bind AwsUserManager::class
        single<AwsClientImpl> { AwsClientImpl(get()) } bind AwsClient::class
    }
