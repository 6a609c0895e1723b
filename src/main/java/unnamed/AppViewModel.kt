package unnamed

import android.app.Application

/**
 * Adds nothing to BaseViewModel; it only passes the Application through.
 */
class AppViewModel(application: Application) :
    BaseViewModel(application)
