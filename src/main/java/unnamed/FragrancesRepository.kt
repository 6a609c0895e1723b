/*
 * Gives the stored fragrance list once, wrapped in Optional, or as a stream of store events whose
 * raw data a caller-supplied predicate judges.
 */
package unnamed

import com.daldevio.base.rx.Optional
import com.daldevio.firebase.entity.FragranceEntity
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.Single

/**
 * The fragrances stored in the realtime database.
 */
interface FragrancesRepository {
    fun getFragrancesSingle(): Single<Optional<List<FragranceEntity>>>

    fun observeFragrances(dataValid: ((Any?) -> Boolean)): Flowable<StoreEvent<FragranceEntity>>
}
