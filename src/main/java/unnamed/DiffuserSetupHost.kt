package unnamed

import com.daldevio.devicesetup.DiffuserSetupNavigator

/**
 * Host of devicesetup's DiffuserSetupFragment (MainActivity): the set-up screens call it as a
 * DiffuserSetupNavigator, and so does the diffuser settings graph inside it.
 */
interface DiffuserSetupHost : SettingsNavigator, DiffuserSetupNavigator
