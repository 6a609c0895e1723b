package unnamed

import android.app.Application
import com.daldevio.baseui.viewmodel.BaseViewModel
import org.koin.android.annotation.KoinViewModel

/**
 * View model of devicesetup's DiffuserSetupFragment (the diffuser settings host); its screens
 * bring their own view models, so it adds nothing to BaseViewModel.
 */
@KoinViewModel
class DiffuserSetupViewModel(application: Application) : BaseViewModel(application)
