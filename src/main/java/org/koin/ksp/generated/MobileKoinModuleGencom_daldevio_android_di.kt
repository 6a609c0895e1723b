/*
 * Assembles a Koin module that registers analytics singletons, use-case factories, view models and
 * one session-scoped definition. Some definitions come from provider methods on one
 * MobileKoinModule instance and others from direct constructor calls, with constructor arguments
 * resolved by type through get(). Several use cases resolve their repository from a scope with the
 * ID "userSessionId", so that scope must already be open before any of them is requested.
 */
package org.koin.ksp.generated

import com.daldevio.android.apprating.AppRatingViewModel
import com.daldevio.android.core.AppActionsViewModel
import com.daldevio.android.core.AuthStateViewModel
import com.daldevio.android.di.MobileKoinModule
import com.daldevio.android.diffuserlist.CarDiffuserDataProcessorImpl
import com.daldevio.android.diffuserlist.DiffuserListViewModel
import com.daldevio.android.diffuserlist.common.ObserveDiffuserListDataUseCase
import com.daldevio.android.diffuserlist.common.SetDevicePositionUseCase
import com.daldevio.android.discover.DiscoverViewModel
import com.daldevio.android.gettingstartedwithpura.GettingStartedWithPuraViewModel
import com.daldevio.android.main.MainScreenAnalyticsCoordinator
import com.daldevio.android.main.common.MainViewModel
import com.daldevio.android.main.navigation.NavigationViewModel
import com.daldevio.android.marketplace.common.MarketplaceViewModel
import com.daldevio.android.minidiffusercompanion.MiniDiffuserCompanionViewModel
import com.daldevio.android.notifications.GetNotificationsUseCase
import com.daldevio.android.notifications.NotificationsViewModel
import com.daldevio.android.settings.account.AccountSettingsViewModel
import com.daldevio.android.settings.account.DeleteAccountUseCase
import com.daldevio.android.settings.developer.DevelopersViewModel
import com.daldevio.android.settings.main.SettingsViewModel
import com.daldevio.android.utility.analytics.AnalyticsHelperImpl
import com.daldevio.base.analytics.AnalyticsHelper
import com.daldevio.base.analytics.SegmentAnalyticsRepository
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.FlowUseCase
import com.segment.analytics.kotlin.core.Analytics

import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.core.qualifier.StringQualifier
import org.koin.dsl.bind
import org.koin.dsl.binds
import org.koin.dsl.module

import unnamed.AnalyticsManager
import unnamed.CarDiffuserDataProcessor
import unnamed.GetUserReferralDataUseCase
import unnamed.NotificationUseCase
import unnamed.PermissionViewModel
import unnamed.ReferFriendViewModel

/**
 * Koin module built from the definitions of [MobileKoinModule].
 */
@Suppress(
    "RedundantVisibilityModifier",
    "RedundantUnitReturnType",
    "RemoveRedundantSpreadOperator",
    "LocalVariableName",
    "PackageDirectoryMismatch",
    "ClassName",
    "UNCHECKED_CAST",
    "RemoveExplicitTypeArguments",
    "RemoveExplicitSuperQualifier",
)
/**
 * Each read runs this getter, so it builds a new Module and a new MobileKoinModule instance; two
 * reads yield two distinct modules with the same definitions.
 */
public val com_daldevio_android_di_MobileKoinModule: Module
    get() = module {
        val moduleInstance = MobileKoinModule()
        // The "appId" qualifier sets this String apart from any other String in the container, so
        // callers must ask for it by that qualifier.
        single(qualifier = StringQualifier("appId")) {
            moduleInstance.appId()
        } bind(String::class)
        // The Analytics instance is registered under the "analyticsName" qualifier, so requests
        // for it need that qualifier.
        single(qualifier = StringQualifier("analyticsName")) {
            moduleInstance.segmentAnalytics()
        } bind(Analytics::class)
        single { moduleInstance.segmentAnalyticsRepository() } bind(SegmentAnalyticsRepository::class)
        // Like the other singles, this one is created on its first request and reused afterwards;
        // its argument is resolved by type from the container.
        single { moduleInstance.analyticsManager(get()) } bind(AnalyticsManager::class)
        viewModel { moduleInstance.appViewModel(get()) }
        viewModel { moduleInstance.splashViewModel(get()) }
        // As a factory, this gives a new session use case on every resolution.
        factory { moduleInstance.sessionUseCase() }
        single {
            MainScreenAnalyticsCoordinator(get())
        }
        // Registered under the "analyticsHelperName" qualifier and also bound to AnalyticsHelper,
        // so it is requested through that interface together with the qualifier.
        single(qualifier = StringQualifier("analyticsHelperName")) {
            AnalyticsHelperImpl(get())
        } bind(AnalyticsHelper::class)
        // Repositories below are resolved from the user session scope
        factory {
            // The first argument comes from the root container; the second comes from the scope
            // with the ID "userSessionId", and getScope throws if no scope with that ID has been
            // created.
            ObserveDiffuserListDataUseCase(get(), getScope("userSessionId").get())
        } binds(arrayOf(FlowUseCase::class, Loggable::class))
        factory {
            SetDevicePositionUseCase(getScope("userSessionId").get())
        } bind(FlowUseCase::class)
        factory {
            GetNotificationsUseCase(getScope("userSessionId").get())
        } bind(FlowUseCase::class)
        factory {
            DeleteAccountUseCase(getScope("userSessionId").get())
        } bind(FlowUseCase::class)
        factory {
            GetUserReferralDataUseCase(getScope("userSessionId").get())
        } bind(FlowUseCase::class)
        factory {
            NotificationUseCase(getScope("userSessionId").get())
        } bind(FlowUseCase::class)
        viewModel {
            AppRatingViewModel(get())
        }
        viewModel {
            PermissionViewModel(get())
        }
        // Callers pass parametersOf(email, firstName, lastName), and the values are matched by
        // position, so that order must hold; firstName and lastName may be null.
        viewModel { (email: String, firstName: String?, lastName: String?) ->
            ReferFriendViewModel(get(), email, firstName, lastName)
        }
        viewModel {
            AppActionsViewModel(get())
        }
        viewModel {
            AuthStateViewModel(get())
        }
        viewModel {
            DiffuserListViewModel(get())
        }
        viewModel {
            DiscoverViewModel(get())
        }
        viewModel {
            GettingStartedWithPuraViewModel(get())
        }
        viewModel {
            // Both constructor arguments are resolved by type, in the order the constructor
            // declares them.
            MainViewModel(get(), get())
        }
        // This view model takes no dependencies from the container.
        viewModel { NavigationViewModel() }
        viewModel {
            MarketplaceViewModel(get())
        }
        viewModel {
            MiniDiffuserCompanionViewModel(get())
        }
        viewModel {
            NotificationsViewModel(get())
        }
        viewModel {
            AccountSettingsViewModel(get(), get())
        }
        viewModel {
            DevelopersViewModel(get())
        }
        viewModel {
            SettingsViewModel(get())
        }
        // Each scope instance that carries the "userSession" qualifier holds its own
        // CarDiffuserDataProcessorImpl, which can be resolved as CarDiffuserDataProcessor only
        // within such a scope.
        scope(StringQualifier("userSession")) {
            scoped { CarDiffuserDataProcessorImpl() } bind(CarDiffuserDataProcessor::class)
        }
    }

/**
 * This reads the property above, so each access also builds a fresh module; the receiver instance
 * is not used.
 */
public val MobileKoinModule.module: Module
    get() = com_daldevio_android_di_MobileKoinModule
