package unnamed

import com.daldevio.base.logging.AppLogger
import com.daldevio.base.logging.TimberTreeWithLoggers
import timber.log.Timber

/**
 * A Timber tree that hands every line to each of its loggers.
 */
class CompositeAppLogger(override val appLoggers: List<AppLogger>) : Timber.Tree(), TimberTreeWithLoggers {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        appLoggers.forEach { it.log(priority, tag, message, t) }
    }
}
