/*
 * Migration source resolving its "migration" reference from Koin's n37 instance at construction.
 */
package unnamed

import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class MigrationProvider : MigrationSource, KoinComponent {

    val migrationReference: w84 = get<n37>().getReference("migration")
}
