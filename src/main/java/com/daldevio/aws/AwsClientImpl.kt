/*
 * Adds the Cognito auth plugin and configures Amplify from a bundled raw resource, then builds
 * manager objects that wrap the Amplify.Auth facade. Koin binds it as a singleton for AwsClient.
 * Amplify has to be configured before the managers make auth calls, so initialize must run before
 * they are used.
 */
package com.daldevio.aws

import android.content.Context
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.core.configuration.AmplifyOutputs
import com.amplifyframework.kotlin.core.Amplify
import com.daldevio.R
import com.daldevio.aws.auth.AmplifyAuthManagerImpl
import com.daldevio.aws.auth.AwsAuthManager
import com.daldevio.aws.user.AmplifyUserManagerImpl
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import org.koin.core.annotation.Single
import timber.log.Timber

@Single(binds = [AwsClient::class])
class AwsClientImpl(context: Context) : AwsClient, Loggable {
    override val domain = Domain.AWS
    override val fileName = "AwsClientImpl"

    /**
     * Holds the application context rather than the one passed in, so this singleton does not keep
     * an Activity alive.
     */
    private val appContext = context.applicationContext

    /**
     * Each call builds a new auth manager with its own new user manager, and nothing is cached
     * between calls.
     */
    override fun buildAwsAuthManager(): AwsAuthManager {
        return AmplifyAuthManagerImpl(
            Amplify.Auth,
            buildAwsUserManager()
        )
    }

    override fun buildAwsUserManager(): AwsUserManager {
        return AmplifyUserManagerImpl(Amplify.Auth)
    }

    override fun initialize() {
        // Failures are logged and swallowed, so initialize returns normally even when Amplify was
        // not configured, and callers cannot tell the difference from the call.
        try {
            // Plugins must be added before configure, which applies the outputs resource to the
            // registered plugins.
            Amplify.addPlugin(AWSCognitoAuthPlugin())
            Amplify.configure(
                AmplifyOutputs(R.raw.amplify_outputs),
                appContext
            )

            Timber.d(this, "AWS Amplify initialized", null, "initialize")
        } catch (e: Exception) {
            Timber.e(
                this,
                "AWS Amplify initialization error",
                e,
                "initialize"
            )
        }
    }
}
