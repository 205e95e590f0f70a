// Stand-in for Play Core's in-app update, whose library no registry serves here: it answers "no
// update available" unless a test's own call says otherwise, and records the flows asked for.
package com.google.android.play.core.appupdate

import android.app.Activity
import android.content.Context
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task

class AppUpdateInfo internal constructor(private val updateAvailability: Int) {
    fun updateAvailability() = updateAvailability

    /**
     * appUpdateType is ignored here; Play Core decides whether each update type is allowed.
     */
    fun isUpdateTypeAllowed(appUpdateType: Int) = updateAvailability != UpdateAvailability.UPDATE_NOT_AVAILABLE
}

class AppUpdateManager internal constructor() {

    private val listeners = mutableListOf<InstallStateUpdatedListener>()

    /** The update types of the flows started, in order. */
    val startedUpdateTypes = mutableListOf<Int>()

    var completeUpdateCalls = 0
        private set

    val appUpdateInfo: Task<AppUpdateInfo>
        get() = Task(AppUpdateInfo(updateAvailability))

    fun registerListener(listener: InstallStateUpdatedListener) {
        listeners += listener
    }

    fun unregisterListener(listener: InstallStateUpdatedListener) {
        listeners -= listener
    }

    fun startUpdateFlowForResult(appUpdateInfo: AppUpdateInfo, appUpdateType: Int, activity: Activity, requestCode: Int): Boolean {
        // No update screen is shown and the result is always true, where Play Core starts Play's
        // own update flow.
        startedUpdateTypes += appUpdateType
        return true
    }

    fun completeUpdate(): Task<Void> {
        completeUpdateCalls++
        return Task(null)
    }

    /** A test's own call: the install reaches this status. */
    fun setInstallStatus(installStatus: Int) {
        listeners.toList().forEach { it.onStateUpdate(InstallState(installStatus)) }
    }

    companion object {
        /** Only a test's own call changes it. */
        var updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE
    }
}

object AppUpdateManagerFactory {
    fun create(context: Context) = AppUpdateManager()
}
