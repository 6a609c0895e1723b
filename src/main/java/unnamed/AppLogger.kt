package unnamed

/**
 * The app logs through Timber; the logging extensions in com.daldevio.base.logging add the domain,
 * file and function to each line.
 */
typealias AppLogger = timber.log.Timber
