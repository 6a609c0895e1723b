package unnamed

import com.daldevio.base.entities.DiffuserBayType

class DiffuserBayConfig(
    isFirstBayActivated: Boolean = false,
    isSecondBayActivated: Boolean = false,
    vial1Url: String = "",
    vial2Url: String = "",
    scentSource: ScentSource? = null,
    isTimerActive: Boolean = false
) {
    /**
     * Each bay type gets one entry. The defaults leave both bays off, both vial URLs empty and the
     * timer off.
     */
    val bayFlags = BayMap<Boolean>().apply {
        put(DiffuserBayType.FIRST_BAY, isFirstBayActivated)
        put(DiffuserBayType.SECOND_BAY, isSecondBayActivated)
    }

    val bayVials = BayMap<String>().apply {
        put(DiffuserBayType.FIRST_BAY, vial1Url)
        put(DiffuserBayType.SECOND_BAY, vial2Url)
    }

    val scentSettings = MutableStringState(scentSource)

    val timerSettings = BooleanObservable(isTimerActive)

}
