// Stand-in for the LaunchDarkly flag service (part of standin.server.StandInServer): the evaluated flags the LDClient stand-in fetches.
package standin.server

/** The flag route: every context is served the values [State.flags] holds (no targeting rules). */
internal object Flags {
    val routes = routes {
        // The evaluated flags of the context whose key is in the path, as one JSON object by flag key.
        get("flags/{context}") { jsonOf(*State.flags.toList().toTypedArray()) }
    }
}
