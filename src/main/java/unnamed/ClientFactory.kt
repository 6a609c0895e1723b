@file:JvmName("ClientFactory")

package unnamed

import android.content.Context

/**
 * Creates a client for the given account and application, applying the optional [configuration] first.
 */
fun createClient(
    context: Context,
    accountId: String,
    applicationId: String,
    configuration: (AppConfig.() -> Unit)?,
): xy {
    val clientSdk = AppConfig(accountId, applicationId)
    // Runs before createScope, so the scope is built from the configured AppConfig; a null
    // configuration skips this step.
    configuration?.invoke(clientSdk)
    val clientSdkScope = ClientSdk.createScope(context = context, appConfig = clientSdk)
    return clientSdkScope.get(xy::class, ScopeParameters()) as xy
}
