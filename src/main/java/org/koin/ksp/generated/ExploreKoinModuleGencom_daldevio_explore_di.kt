/*
 * Provides the explore feature's Koin definitions: a sections use case tied to the user session
 * and a video player ViewModel.
 */
package org.koin.ksp.generated

import android.app.Application
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.datasources.repositories.DiscoverRepository
import com.daldevio.explore.di.ExploreKoinModule
import com.daldevio.explore.inspire.VideoPlayerViewModel
import com.daldevio.explore.inspire.sections.GetDiscoverSectionsUseCase
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The getter builds a fresh Module on every access, including each access through the extension
 * below.
 */
public val com_daldevio_explore_di_ExploreKoinModule: Module get() = module {
		// The repository lives in the user session scope
		factory { _ -> GetDiscoverSectionsUseCase(getScope("userSessionId").get<DiscoverRepository>()) } bind FlowUseCase::class
		viewModel { _ -> VideoPlayerViewModel(get<Application>()) }
	}

/**
 * Lets callers load this module through ExploreKoinModule.module.
 */
public val ExploreKoinModule.module: Module get() = com_daldevio_explore_di_ExploreKoinModule
