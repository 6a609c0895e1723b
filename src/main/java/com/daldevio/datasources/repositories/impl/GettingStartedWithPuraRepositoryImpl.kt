/*
 * Fetches the Getting Started with Pura content from a URL held in a remote feature flag and maps
 * the response body into a content entity. One instance exists per user session scope, bound as
 * the repository interface. Every failure is logged and then rethrown unchanged, so callers handle
 * the original exception.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.datasources.entity.gettingstartedwithpura.GettingStartedWithPuraContent
import com.daldevio.datasources.repositories.GettingStartedWithPuraRepository
import com.daldevio.rest.apiprovider.ApiProvider
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import timber.log.Timber
import unnamed.GettingStartedWithPuraMapper

@Scope(name = "userSession")
@Scoped(binds = [GettingStartedWithPuraRepository::class])
class GettingStartedWithPuraRepositoryImpl(
    private val apiProvider: ApiProvider,
) : GettingStartedWithPuraRepository, Loggable {
    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "GettingStartedWithPuraRepository"

    override suspend fun getGettingStartedWithPuraContents(): GettingStartedWithPuraContent {
        return try {
            val service = apiProvider.gettingStartedWithPuraService
            // The flag is read on each call rather than stored, so the next fetch uses whatever
            // value the flag holds at that moment.
            val cdnUrl = FeatureFlags.Remote.gettingStartedWithPuraFeatureCdnUrl

            val response = service.fetch(cdnUrl)
            // A null body becomes an IllegalStateException from error(), so it takes the same
            // log-and-rethrow path as network or mapping failures.
            val responseEntity = response.body()
                ?: error("Response body is null")

            val content = GettingStartedWithPuraMapper.toContent(responseEntity)
            content
        } catch (e: Exception) {
            // Logs with a literal tag rather than fileName. Nothing is returned on failure.
            Timber.e(Domain.DATASOURCES, "GettingStartedWithPuraRepositoryImpl", "Failed to fetch Getting Started with Pura contents", e)
            throw e
        }
    }
}
