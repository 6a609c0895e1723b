/*
 * Gathers a label, arguments, deep links and actions for a destination. Build asks the navigator
 * for a new destination and copies them onto it. The route and id are applied last.
 */
package unnamed

/**
 * Builder for a new destination (corresponding with the navigator)
 */
abstract class NavDestinationBuilder(
    public val navigator: NavigatorBase,
    public val id: Int,
    public val route: String?,
) {
    public var label: CharSequence? = null

    /**
     * Constructs a nav destination builder for the given [route]
     */
    public constructor(
        provider: NavigatorBase, route: String?
    ) : this(provider, -1, route)

    internal var arguments: MutableMap<String, NavArgument> = mutableMapOf()
    internal val deepLinks: MutableList<NavDeepLink> = mutableListOf()
    private var actions: MutableMap<Int, Any> = mutableMapOf()

    /**
     * Constructs a new [NavDestination]
     */
    @Suppress("DEPRECATION")
    public open fun build(): NavDestination = navigator.createDestination().also{
            destination ->
        destination.label = label
        for ((key, value) in arguments) {
            destination.addArgument(key, value)
        }
        for (deepLink in deepLinks) {
            destination.addDeepLink(deepLink)
        }
        // Each action value goes through NavActionCheck first. putAction receives null, so the
        // value itself is not stored on the destination.
        for ((actionId, value) in actions) {
            NavActionCheck.check(value)
            destination.putAction(actionId, null)
        }

        // A null route leaves the destination's route untouched.
        route?.let{ destination.route = it }
        // -1 is what the route-only constructor passes, so the id is set only when one was given.
        if (id != -1) { destination.setId(id) }
    }
}
