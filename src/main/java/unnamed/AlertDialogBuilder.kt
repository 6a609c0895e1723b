package unnamed

/** The alert dialog builder the screens use (AppCompat's). */
typealias AlertDialogBuilder = androidx.appcompat.app.AlertDialog.Builder
