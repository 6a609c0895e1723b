package com.daldevio.firebase.reference.impl

import com.google.firebase.database.GenericTypeIndicator
import com.daldevio.base.rx.Optional
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.firebase.entity.FragranceEntity
import unnamed.FirebaseReference
import unnamed.FragrancesRepository
import unnamed.ReferenceProvider
import unnamed.RxFirebaseDatabase
import unnamed.RxStream
import unnamed.Single
import unnamed.KoinComponent
import kotlin.collections.toList

/**
 * Builds the fragrance list and change stream from the "fragrances" node, which is resolved once
 * per instance.
 */
class FragrancesReferenceImpl : FragrancesRepository, KoinComponent {

    val reference: FirebaseReference = getKoin().scopeRegistry.rootScope.get<ReferenceProvider>()
        .getReference("fragrances")

    override fun getFragrancesSingle(): Single<Optional<List<FragranceEntity>?>> {
        // Asks the node to stay synced, on every call.
        reference.keepSynced(true)
        // Only the first emitted value is used, and the Single fails if the stream ends without
        // one.
        return RxFirebaseDatabase.observeGenericValue(reference, object : GenericTypeIndicator<HashMap<String, FragranceEntity>>() {})
            .subscribeOn(RxSchedulers.io)
            .take(1)
            .singleOrError()
            .map {
                // An empty result becomes an Optional holding null, not an empty list. Otherwise
                // the map keys are dropped and the values keep no defined order.
                Optional(
                    if (it.isEmpty) {
                        null
                    } else {
                        val map = it.get()
                        map.values.toList()
                    }
                )
            }
    }

    /**
     * dataValid is passed through unchanged, and the subscription work runs on the io scheduler.
     */
    override fun observeFragrances(dataValid: ((Any?) -> Boolean)): RxStream<FragranceEntity> {
        return RxFirebaseDatabase.observeChildEvents(reference, FragranceEntity::class.java, true, dataValid)
            .subscribeOn(RxSchedulers.io)
    }
}
