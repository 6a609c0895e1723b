package unnamed

val lock: LockObject = LockObject()

// Returns the scope stored on the view model, creating and registering it on first use.
fun ViewModel.getViewModelJob(): CoroutineScope = synchronized(lock) {
    // The shared lock makes lookup and registration atomic, so concurrent callers get one scope.
    var existing = getCloseable("androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY") as CloseableCoroutineScope?
    if (existing == null) {
        existing = createViewModelScope()
        addCloseable("androidx.lifecycle.viewmodel.internal.ViewModelCoroutineScope.JOB_KEY", existing)
    }
    existing
}
