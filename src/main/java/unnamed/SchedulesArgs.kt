package unnamed

// The schedules screen's arguments, declared beside SchedulesMainFragment.
typealias SchedulesArgs = com.daldevio.scheduling.intuitiveschedules.SchedulesMainFragmentArgs
