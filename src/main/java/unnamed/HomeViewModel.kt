package unnamed

import android.app.Application
import com.daldevio.baseui.viewmodel.BaseViewModel

/** The signed-in user's in-app data (Braze content cards), loaded once the user is signed in. */
class HomeViewModel(application: Application) : BaseViewModel(application) {

    fun loadData() {
        brazeManager.requestContentCardsRefresh()
    }
}
