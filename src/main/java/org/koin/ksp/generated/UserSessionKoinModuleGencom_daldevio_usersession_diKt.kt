/*
 * Registers a single UserSessionManagerImpl, which callers reach through the UserSessionManager
 * type.
 */
package org.koin.ksp.generated

import com.daldevio.usersession.UserSessionManager
import com.daldevio.usersession.UserSessionManagerImpl
import com.daldevio.usersession.di.UserSessionKoinModule
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

fun UserSessionKoinModule.getModule(): Module = getCom_daldevio_usersession_di_UserSessionKoinModule()

fun getCom_daldevio_usersession_di_UserSessionKoinModule() : Module = module(createdAtStart=false) {
	// createdAtStart=false delays construction until the first lookup, and get() fills its one
	// constructor argument.
	single(createdAtStart=false) { UserSessionManagerImpl(get()) }.bind(UserSessionManager::class)	
}
