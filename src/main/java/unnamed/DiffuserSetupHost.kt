package unnamed

import com.daldevio.devicesetup.DiffuserSetupNavigator

/**
 * Host of devicesetup's DiffuserSetupFragment (MainActivity): the set-up screens call it as a
 * DiffuserSetupNavigator, and the diffuser settings graph inside it reaches it as a SettingsNavigator.
 */
interface DiffuserSetupHost : SettingsNavigator, DiffuserSetupNavigator
