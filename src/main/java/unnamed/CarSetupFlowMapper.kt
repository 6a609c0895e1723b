package unnamed

import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.cardiffuseronboarding.CarSetupFlow

/**
 * Maps the car setup flow the user is in to the values the analytics events carry.
 */
object CarSetupFlowMapper {
    /**
     * A setup started by hand is onboarding; one started from a detected diffuser is auto-pair.
     */
    fun map(carSetupFlow: CarSetupFlow): AnalyticsAppFlow = when (carSetupFlow) {
        is CarSetupFlow.Onboarding -> AnalyticsAppFlow.ONBOARDING
        is CarSetupFlow.AutoOnboarding -> AnalyticsAppFlow.AUTO_PAIR
    }
}
