/*
 * Reads the fragrances node of the database, either once as a list of entities or as a stream of
 * child events, and subscribes both on the IO scheduler. The database reference is resolved once
 * per instance from the Koin root scope, and both methods use it.
 */
package com.daldevio.firebase.reference.impl

import com.google.firebase.database.GenericTypeIndicator
import com.daldevio.base.rx.Optional
import io.reactivex.rxjava3.schedulers.Schedulers
import com.daldevio.firebase.entity.FragranceEntity
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single
import org.koin.core.component.KoinComponent
import unnamed.FragrancesRepository
import unnamed.StoreEvent
import unnamed.observeChildEvents
import unnamed.observeGenericValue
import kotlin.collections.toList

class FragrancesReferenceImpl : FragrancesRepository, KoinComponent {

    /**
     * Resolved at construction, so a FirebaseDatabase must already be registered in the Koin root
     * scope when this class is created, or the get call fails.
     */
    val reference: DatabaseReference = getKoin().scopeRegistry.rootScope.get<FirebaseDatabase>()
        .getReference("fragrances")

    override fun getFragrancesSingle(): Single<Optional<List<FragranceEntity>>> {
        // Keeps this location synced locally, so later reads can be answered from the local copy.
        reference.keepSynced(true)
        // take(1) with singleOrError turns the first emission into the Single's value; a source
        // that completes without emitting fails with NoSuchElementException.
        return observeGenericValue(reference, object : GenericTypeIndicator<HashMap<String, FragranceEntity>>() {})
            .subscribeOn(Schedulers.io())
            .take(1)
            .singleOrError()
            .map {
                // An empty value becomes an Optional of null rather than an empty list; otherwise
                // the map's keys are dropped and only its values are kept.
                Optional(
                    if (it.isEmpty()) {
                        null
                    } else {
                        val map = it.get()
                        map.values.toList()
                    }
                )
            }
    }

    override fun observeFragrances(dataValid: ((Any?) -> Boolean)): Flowable<StoreEvent<FragranceEntity>> {
        return observeChildEvents(reference, FragranceEntity::class.java, true) { dataValid(it) }
            .subscribeOn(Schedulers.io())
    }
}
