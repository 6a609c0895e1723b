package unnamed

import com.daldevio.cardiffuseronboarding.utility.CarDiffuserOnBoardingNavigator

/**
 * Navigation requests of car diffuser onboarding.
 */
interface CarOnboardingNavigator : ScreenNavigator, CarDiffuserOnBoardingNavigator {
    fun closeCurrentScreen()
}
