/*
 * Drives MainActivity through Robolectric. askForVideos walks the permission path from the button
 * tap to the answer of the request. The tests then follow four paths: the picker's result, the
 * settings offer after a denial, the toolbar's silent option, and the update flow chosen by a
 * value stored in the Firebase database. The AppUpdateManager used here has a settable
 * availability and records the flows it starts and its completions. The update test restores no
 * availability in finally, so later tests see no update.
 */
package com.video.slowmo

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.database.ktx.database
import com.google.firebase.ktx.Firebase
import com.video.slowmo.fragment.HomeFragment
import com.video.slowmo.fragment.VideoSelectionFragment
import com.video.slowmo.utilites.Utils
import com.video.slowmo.viewmodel.MainViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import android.app.AlertDialog as FrameworkAlertDialog
import androidx.appcompat.app.AlertDialog

/**
 * Picking a video, the silent option and the in-app update, on the home screen and the main
 * activity.
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val activity by lazy { launchMain() }

    /** Taps "Select video", accepts the grant-access message and answers the permission request. */
    private fun askForVideos(answer: Int) {
        (activity.shownFragment as HomeFragment).binding.btnSelectVideo.performClick()
        // The explanation dialog comes first, and the system request only follows its positive
        // button.
        val message = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("You need to grant access to videos", message.findViewById<TextView>(android.R.id.message)!!.text)
        message.getButton(DialogInterface.BUTTON_POSITIVE).tap()
        // Robolectric records the request instead of prompting. The test answers it by calling
        // onRequestPermissionsResult with the same code and permissions.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
        // Lets the picker start or the denial dialog appear.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aPickedVideoReachesTheSelectionAsACopiedFile() {
        val picked = File(folder.root, "my clip.mp4").apply { writeText("picked video") }
        askForVideos(PackageManager.PERMISSION_GRANTED)
        // The picker was started for a result, so the shadow returns it as the next such activity.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(listOf(Intent.ACTION_GET_CONTENT, "video/*"), listOf(picker.action, picker.type))
        // receiveResult goes through MainActivity.onActivityResult, which forwards the result to
        // HomeFragment.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        ShadowLooper.idleMainLooper()

        val selection = activity.shownFragment as VideoSelectionFragment
        val copy = File(selection.requireArguments().getString("selected_file_path")!!)
        // The copy keeps the picked name, space included, and lies inside the cache directory.
        assertEquals(listOf(picked.name, true), listOf(copy.name, copy.startsWith(activity.cacheDir)))
        assertArrayEquals(picked.readBytes(), copy.readBytes())
    }

    @Test
    fun aDenialOffersTheAppSettings() {
        // The denial dialog is a framework AlertDialog, unlike the appcompat one shown before the
        // request.
        askForVideos(PackageManager.PERMISSION_DENIED)
        (ShadowDialog.getLatestDialog() as FrameworkAlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).tap()
        val settings = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings screen opens on this app's own details page.
        assertEquals("package:com.video.slowmo", settings.dataString)
    }

    @Test
    fun theSilentOptionTogglesAndTheSelectionScreenResetsIt() {
        // Starts from a known value of the shared flag.
        Utils.isRemoveAudio = false
        // Looks the item up again on each read instead of holding it.
        val silent = { activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_silent) }
        activity.onOptionsItemSelected(silent())
        ShadowLooper.idleMainLooper()
        assertTrue(Utils.isRemoveAudio && silent().isChecked)
        // Opening the selection screen is expected to clear the flag. The destination listener in
        // MainActivity then refreshes the check mark.
        activity.open(R.id.videoSelectionFragment, "/videos/in.mp4")
        assertFalse(Utils.isRemoveAudio || silent().isChecked)
    }

    @Test
    fun anUpdateStartsTheFlowTheDatabaseNamesAndADownloadIsOfferedForCompletion() {
        AppUpdateManager.updateAvailability = UpdateAvailability.UPDATE_AVAILABLE
        try {
            // A stored 1 gives a flexible flow, 0 an immediate one, and no stored value falls back
            // to flexible.
            for ((stored, type) in listOf(1L to AppUpdateType.FLEXIBLE, 0L to AppUpdateType.IMMEDIATE, null to AppUpdateType.FLEXIBLE)) {
                Firebase.database.reference.child("in_app_update_type").setValue(stored)
                // A fresh activity for each case, so each one reads the value just stored.
                val activity = launchMain()
                ShadowLooper.idleMainLooper()
                val manager = ViewModelProvider(activity).get(MainViewModel::class.java).appUpdateManager
                // Exactly one flow started, and it is of the expected type.
                assertEquals(listOf(type), manager.startedUpdateTypes)

                // A finished download is expected to make the view model show the restart dialog.
                manager.setInstallStatus(InstallStatus.DOWNLOADED)
                ShadowLooper.idleMainLooper()
                (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).tap()
                // The restart button called completeUpdate exactly once on this activity's
                // manager.
                assertEquals(1, manager.completeUpdateCalls)
            }
        } finally {
            AppUpdateManager.updateAvailability = UpdateAvailability.UPDATE_NOT_AVAILABLE
        }
    }
}
