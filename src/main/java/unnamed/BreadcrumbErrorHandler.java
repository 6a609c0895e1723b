/*
 * Breadcrumb source that never stores the handler it is given; each registration only logs a
 * failure message.
 */
package unnamed;

public class BreadcrumbErrorHandler implements BreadcrumbSource {

    @Override
    public void registerHandler(BreadcrumbHandler handler) {
        CrashLogger.getLogger().log("Could not register handler for breadcrumbs events.");
    }
}
