/*
 * Declares one dependency module with thirteen root-scope definitions: a device configuration use
 * case and twelve view models, each built by one of the Scope extension provider functions below.
 * Every definition goes through the same three steps: wrap a BeanDefinition in a
 * FactoryInstanceFactory, register it on the Module, then create a DefinitionHandle for it. The
 * use case draws its collaborators from the current scope and from a scope with id "userSession",
 * while each view model receives only the Application.
 */
package unnamed

import android.app.Application
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.RxUseCase
import com.daldevio.homeonboarding.regularsetup.api.RegularDeviceConfigUseCase
import com.daldevio.homeonboarding.regularsetup.connectdevice.ConnectBleDeviceViewModel

/**
 * The lambda given to createModule calls declaredAppModule, so all thirteen definitions land in
 * this single Module instance, built once when the top-level property is initialized.
 */
val AppModule: Module = createModule { declaredAppModule() }

/**
 * Returns the same AppModule instance on every call rather than building a new module.
 */
fun ModuleRegistry.appModule(): Module = AppModule

/**
 * Each block below repeats one shape and differs only in the resolved type and the provider
 * reference; adding a definition means copying a whole block, including its register call.
 */
fun Module.declaredAppModule() {
    // BeanDefinition arguments in order: the root scope qualifier, the type to resolve, a null
    // qualifier, the provider function reference, the factory kind and an empty list of extra
    // types.
    val regularSetupApiFactory = FactoryInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            RegularDeviceConfigUseCase::class,
            null,
            Scope::provideRegularSetupApi,
            Kind.Factory,
            emptyList()
        )
    )
    // Registering comes before the handle is made, so the binding on the next line refers to a
    // definition already in the module.
    register(regularSetupApiFactory)
    // Attaches RxUseCase and Loggable as further types of this one definition; none of the view
    // model blocks below bind any extra types.
    bindTypes(DefinitionHandle(this, regularSetupApiFactory), arrayOf(RxUseCase::class, Loggable::class))

    // DeviceResetViewModel here and ResetDeviceViewModel further down are separate types with
    // separate provider functions.
    val deviceResetFactory = FactoryInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            DeviceResetViewModel::class,
            null,
            Scope::provideDeviceResetViewModel,
            Kind.Factory,
            emptyList()
        )
    )
    register(deviceResetFactory)
    // Only the handle is created; no extra types are attached, and every later view model block
    // does the same.
    DefinitionHandle(this, deviceResetFactory)

    val connectDeviceFactory = FactoryInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            ConnectBleDeviceViewModel::class,
            null,
            Scope::provideConnectDeviceViewModel,
            Kind.Factory,
            emptyList()
        )
    )
    register(connectDeviceFactory)
    DefinitionHandle(this, connectDeviceFactory)

    val regularSetupFactory = FactoryInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            RegularSetupViewModel::class,
            null,
            Scope::provideRegularSetupViewModel,
            Kind.Factory,
            emptyList()
        )
    )
    register(regularSetupFactory)
    DefinitionHandle(this, regularSetupFactory)

    val deviceConfigFactory = FactoryInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            DeviceConfigViewModel::class,
            null,
            Scope::provideDeviceConfigViewModel,
            Kind.Factory,
            emptyList()
        )
    )
    register(deviceConfigFactory)
    DefinitionHandle(this, deviceConfigFactory)

    val finishOnboardingFactory = FactoryInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            FinishOnboardingViewModel::class,
            null,
            Scope::provideFinishOnboardingViewModel,
            Kind.Factory,
            emptyList()
        )
    )
    register(finishOnboardingFactory)
    DefinitionHandle(this, finishOnboardingFactory)

    val setupFlowFactory = FactoryInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            SetupFlowViewModel::class,
            null,
            Scope::provideSetupFlowViewModel,
            Kind.Factory,
            emptyList()
        )
    )
    register(setupFlowFactory)
    DefinitionHandle(this, setupFlowFactory)

    val onboardingFactory = FactoryInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            OnboardingViewModel::class,
            null,
            Scope::provideOnboardingViewModel,
            Kind.Factory,
            emptyList()
        )
    )
    register(onboardingFactory)
    DefinitionHandle(this, onboardingFactory)

    val resetDeviceFactory = FactoryInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            ResetDeviceViewModel::class,
            null,
            Scope::provideResetDeviceViewModel,
            Kind.Factory,
            emptyList()
        )
    )
    register(resetDeviceFactory)
    DefinitionHandle(this, resetDeviceFactory)

    val setupEntryFactory = FactoryInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            SetupEntryViewModel::class,
            null,
            Scope::provideSetupEntryViewModel,
            Kind.Factory,
            emptyList()
        )
    )
    register(setupEntryFactory)
    DefinitionHandle(this, setupEntryFactory)

    val setupStepFactory = FactoryInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            SetupStepViewModel::class,
            null,
            Scope::provideSetupStepViewModel,
            Kind.Factory,
            emptyList()
        )
    )
    register(setupStepFactory)
    DefinitionHandle(this, setupStepFactory)

    val setupPasswordFactory = FactoryInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            SetupPasswordViewModel::class,
            null,
            Scope::provideSetupPasswordViewModel,
            Kind.Factory,
            emptyList()
        )
    )
    register(setupPasswordFactory)
    DefinitionHandle(this, setupPasswordFactory)

    val selectNetworkBleFactory = FactoryInstanceFactory(
        BeanDefinition(
            ScopeRegistry.rootScopeQualifier,
            SelectNetworkBleViewModel::class,
            null,
            Scope::provideSelectNetworkBleViewModel,
            Kind.Factory,
            emptyList()
        )
    )
    register(selectNetworkBleFactory)
    DefinitionHandle(this, selectNetworkBleFactory)
}

/**
 * Takes DeviceSetupService from the current scope but the three session stores from the scope with
 * id "userSession", so resolving this use case relies on that scope being reachable through
 * getScope; each store lookup calls getScope again.
 */
fun Scope.provideRegularSetupApi(params: ParametersHolder): RegularDeviceConfigUseCase =
    RegularDeviceConfigUseCase(
        get(DeviceSetupService::class, null, null),
        getScope("userSession").get(SessionDeviceStore::class, null, null),
        getScope("userSession").get(SessionAccountStore::class, null, null),
        getScope("userSession").get(SessionHomeStore::class, null, null)
    )

/**
 * This and every later view model provider build the instance from the Application resolved in the
 * current scope with no qualifier; the parameters holder is not consulted.
 */
fun Scope.provideDeviceResetViewModel(params: ParametersHolder): DeviceResetViewModel =
    DeviceResetViewModel(application = get(Application::class, null, null))

fun Scope.provideResetDeviceViewModel(params: ParametersHolder): ResetDeviceViewModel =
    ResetDeviceViewModel(application = get(Application::class, null, null))

fun Scope.provideSetupEntryViewModel(params: ParametersHolder): SetupEntryViewModel =
    SetupEntryViewModel(application = get(Application::class, null, null))

fun Scope.provideSetupStepViewModel(params: ParametersHolder): SetupStepViewModel =
    SetupStepViewModel(application = get(Application::class, null, null))

fun Scope.provideSetupPasswordViewModel(params: ParametersHolder): SetupPasswordViewModel =
    SetupPasswordViewModel(application = get(Application::class, null, null))

fun Scope.provideSelectNetworkBleViewModel(params: ParametersHolder): SelectNetworkBleViewModel =
    SelectNetworkBleViewModel(application = get(Application::class, null, null))

fun Scope.provideConnectDeviceViewModel(params: ParametersHolder): ConnectBleDeviceViewModel =
    ConnectBleDeviceViewModel(application = get(Application::class, null, null))

fun Scope.provideRegularSetupViewModel(params: ParametersHolder): RegularSetupViewModel =
    RegularSetupViewModel(application = get(Application::class, null, null))

fun Scope.provideDeviceConfigViewModel(params: ParametersHolder): DeviceConfigViewModel =
    DeviceConfigViewModel(application = get(Application::class, null, null))

fun Scope.provideFinishOnboardingViewModel(params: ParametersHolder): FinishOnboardingViewModel =
    FinishOnboardingViewModel(application = get(Application::class, null, null))

fun Scope.provideSetupFlowViewModel(params: ParametersHolder): SetupFlowViewModel =
    SetupFlowViewModel(application = get(Application::class, null, null))

fun Scope.provideOnboardingViewModel(params: ParametersHolder): OnboardingViewModel =
    OnboardingViewModel(application = get(Application::class, null, null))
