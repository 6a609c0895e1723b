/*
 * Builds one module value describing how seven away-mode classes are constructed: three use cases
 * that take LocationManager2 and four view models that take Application. Every entry follows the
 * same sequence: a j21 definition built with gk9.Factory, wrapped by cx6, passed to modlet.f, then
 * wrapped in a wk9 registration. Only the use-case registrations are also handed to pn4.a with
 * FlowUseCase. getModule on ModuleHolder returns this same value.
 */
package unnamed

import android.app.Application
import com.daldevio.base.utility.FlowUseCase

val AppModule2: r4b = t4b.b(false, { modlet: r4b ->
    val getAwayModeSettingsUseCase = j21(iye.e.a(), GetAwayModeSettingsUseCase::class, null, { scope: bye, params: zbc ->
        GetAwayModeSettingsUseCase(scope.j("userSession").e(DeviceStateRepository::class, null, null), scope.e(LocationManager2::class, null, null));
    }, gk9.Factory, lf2.n());
    val it = cx6(getAwayModeSettingsUseCase);
    modlet.f(it);
    wk9(modlet, it).also { registration: wk9 -> pn4.a(registration, FlowUseCase::class); };
    val lastLocationUseCase = j21(iye.e.a(), LastLocationUseCase::class, null, { scope: bye, params: zbc ->
        LastLocationUseCase(scope.e(LocationManager2::class, null, null));
    }, gk9.Factory, lf2.n());
    val it2 = cx6(lastLocationUseCase);
    modlet.f(it2);
    wk9(modlet, it2).also { registration: wk9 -> pn4.a(registration, FlowUseCase::class); };
    val getLocationDetailsUseCase = j21(iye.e.a(), GetLocationDetailsUseCase::class, null, { scope: bye, params: zbc ->
        GetLocationDetailsUseCase(scope.e(LocationManager2::class, null, null));
    }, gk9.Factory, lf2.n());
    val it3 = cx6(getLocationDetailsUseCase);
    modlet.f(it3);
    wk9(modlet, it3).also { registration: wk9 -> pn4.a(registration, FlowUseCase::class); };
    // View-model entries get a wk9 registration but no pn4.a call, so they are not bound to
    // FlowUseCase as the use cases are.
    val awayModeViewModel = j21(iye.e.a(), AwayModeViewModel::class, null, { scope: bye, params: zbc ->
        AwayModeViewModel(scope.e(Application::class, null, null));
    }, gk9.Factory, lf2.n());
    val it4 = cx6(awayModeViewModel);
    modlet.f(it4);
    wk9(modlet, it4);
    val awayModeLocationSetupViewModel = j21(iye.e.a(), AwayModeLocationSetupViewModel::class, null, { scope: bye, params: zbc ->
        AwayModeLocationSetupViewModel(scope.e(Application::class, null, null));
    }, gk9.Factory, lf2.n());
    val it5 = cx6(awayModeLocationSetupViewModel);
    modlet.f(it5);
    wk9(modlet, it5);
    val setupAwayModeViewModel = j21(iye.e.a(), SetupAwayModeViewModel::class, null, { scope: bye, params: zbc ->
        SetupAwayModeViewModel(scope.e(String::class, null, null), scope.e(Application::class, null, null));
    }, gk9.Factory, lf2.n());
    val it6 = cx6(setupAwayModeViewModel);
    modlet.f(it6);
    wk9(modlet, it6);
    val awayModeSettingsViewModel = j21(iye.e.a(), AwayModeSettingsViewModel::class, null, { scope: bye, params: zbc ->
        AwayModeSettingsViewModel(scope.e(Application::class, null, null));
    }, gk9.Factory, lf2.n());
    val it7 = cx6(awayModeSettingsViewModel);
    modlet.f(it7);
    wk9(modlet, it7);
}, 1, null);

fun ModuleHolder.getModule(): r4b {
    return AppModule2;
};
