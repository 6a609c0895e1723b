/*
 * Declares one suspending fetch of getting-started content, whose result may be null.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.gettingstartedwithpura.GettingStartedWithPuraContent

interface GettingStartedWithPuraRepository {
    suspend fun getGettingStartedWithPuraContents(): GettingStartedWithPuraContent?
}
