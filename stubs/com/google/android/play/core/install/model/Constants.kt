// Stand-in for Play Core's in-app update, whose library no registry serves here.
package com.google.android.play.core.install.model

object AppUpdateType {
    const val FLEXIBLE = 0
    const val IMMEDIATE = 1
}

object InstallStatus {
    const val INSTALLED = 4
    const val DOWNLOADED = 11
}

object UpdateAvailability {
    const val UPDATE_NOT_AVAILABLE = 1
    const val UPDATE_AVAILABLE = 2
    const val DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS = 3
}
