/*
 * Defers PermissionResolver.ignorePermission until invoke() runs. It then forwards the stored type
 * and fallback, with null as the first argument, and returns the resolver's result to the caller.
 */
package unnamed;

import com.daldevio.base.entities.PermissionType;

import kotlin.jvm.functions.Function0;

/**
 * Passes the permission type and fallback to [PermissionResolver] when invoked.
 */
public final class PermissionCheckInvoker implements Function0 {

    public final PermissionType permissionType;

    public final Function0 fallback;

    public PermissionCheckInvoker(ModuleRef moduleRef, PermissionType permissionType, Function0 fallback) {
        this.permissionType = permissionType;
        this.fallback = fallback;
    }

    @Override
    public final Object invoke() {
        return PermissionResolver.ignorePermission(null, permissionType, fallback);
    }
}
