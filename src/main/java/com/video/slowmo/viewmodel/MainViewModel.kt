/*
 * Checks Play for an app update when created and chooses whether to offer the flexible or the
 * immediate flow. That choice is posted through updateInformation for the UI to start. It depends
 * on Play's availability and allowed types plus an update type read from Firebase Realtime
 * Database. The install listener registered in init posts showAppDownloaded when a download
 * finishes. It is unregistered once the update is installed or the ViewModel is cleared.
 */
package com.video.slowmo.viewmodel

import android.app.Application
import android.util.Log
import android.widget.Toast

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.video.slowmo.model.UpdateInfo

class MainViewModel(application: Application) : AndroidViewModel(application) {
    // Compared against the value stored under "in_app_update_type" in the database
    private var updateTypeImmediate = 0L
    private val updateTypeFlexible = 1L
    /**
     * Starts as flexible and is overwritten on each successful database read, so the value carries
     * over into later checkUpdate calls.
     */
    private var updateType = updateTypeFlexible

    var appUpdateManager: AppUpdateManager
    /**
     * Fetched once in init; each checkUpdate call adds a listener to this same task and therefore
     * reuses the info from that first fetch.
     */
    private var appUpdateInfoTask: Task<AppUpdateInfo>

    /**
     * Set to true once the update download finishes, so the UI can prompt to complete the install.
     */
    val showAppDownloaded: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    val updateInformation: MutableLiveData<UpdateInfo> = MutableLiveData<UpdateInfo>()

    /**
     * postValue lets this listener run off the main thread; any status other than DOWNLOADED or
     * INSTALLED is shown as a long toast with its numeric code.
     */
    private val installStateListener = InstallStateUpdatedListener { state ->
        when (state.installStatus()) {
            InstallStatus.DOWNLOADED -> showAppDownloaded.postValue(true)
            InstallStatus.INSTALLED -> removeInstallStateUpdateListener()
            else -> Toast.makeText(application,
                    "InstallStateUpdatedListener: state: " + state.installStatus(),
                    Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The manager must exist before the info task is requested and the listener registered, and
     * checkUpdate needs the task assigned first.
     */
    init {
        appUpdateManager = AppUpdateManagerFactory.create(application)

        appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateManager.registerListener(installStateListener)
        checkUpdate()
    }
     fun checkUpdate() {
        appUpdateInfoTask.addOnSuccessListener { info ->
            Log.d("firebase",
                    "checkUpdate: " + info.updateAvailability()
            )
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                // The database value picks the flow: 1 means flexible, 0 means immediate, and no
                // value keeps the current type. Flexible is tried first, and nothing is posted if
                // the chosen type is not allowed by Play.
                Firebase.database.reference.child("in_app_update_type")
                        .get().addOnSuccessListener { snapshot ->
                            updateType = (snapshot.value as Long? ?: updateType)
                            if(info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) && updateType == updateTypeFlexible){
                                updateInformation.postValue(UpdateInfo(info,AppUpdateType.FLEXIBLE))
                            }else if(info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && updateType == updateTypeImmediate){
                                updateInformation.postValue(UpdateInfo(info,AppUpdateType.IMMEDIATE))
                            }
                        }
                        .addOnFailureListener {
                            // On a failed read nothing is posted, so no update flow is offered.
                            Log.d("firebase", "checkUpdate: $it")
                        }

            } else if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // The database is not read here, so only an immediate type kept from an earlier
                // read resumes the update in progress; with the flexible default nothing is
                // posted.
                if(updateType == updateTypeImmediate)
                updateInformation.postValue(UpdateInfo(info,AppUpdateType.IMMEDIATE))
            }
        }
    }

     /**
      * Called when the ViewModel is cleared, and from the listener once the update reaches
      * INSTALLED.
      */
     fun removeInstallStateUpdateListener() {
        appUpdateManager.unregisterListener(installStateListener)
    }

    override fun onCleared() {
        removeInstallStateUpdateListener()
    }
}
