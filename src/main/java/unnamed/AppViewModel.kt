/*
 * Subclasses BaseViewModel with no members of its own, passing the Application through.
 */
package unnamed

import android.app.Application
import com.daldevio.baseui.viewmodel.BaseViewModel

class AppViewModel(application: Application) :
    BaseViewModel(application)
