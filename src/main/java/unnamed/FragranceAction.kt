package unnamed

import com.daldevio.base.entities.DiffuserBayType

/**
 * What a fragrance screen does with a bay: insert a fragrance into an empty bay or replace the one in it.
 */
data class FragranceAction(val isReplacing: Boolean, val bay: DiffuserBayType) {
    companion object {
        fun create(isReplacing: Boolean, bay: DiffuserBayType): FragranceAction = FragranceAction(isReplacing, bay)
    }
}
