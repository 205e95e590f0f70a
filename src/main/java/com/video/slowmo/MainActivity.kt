/*
 * Keeps one silent flag, Utils.isRemoveAudio, in step between the toolbar and the screens, and
 * passes results on to the screen on show. onCreate sets the layout before anything reads navHost,
 * because navHost looks up a fragment inside that layout. After that, two live data values on the
 * view model drive the update flow and the restart dialog. Permission and activity results arrive
 * at the activity. They go only to the primary navigation fragment, and only if it implements the
 * matching listener interface.
 */
package com.video.slowmo

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.video.slowmo.fragment.ToolbarPresenter
import com.video.slowmo.utilites.PermissionChecker
import com.video.slowmo.utilites.Utils
import com.video.slowmo.viewmodel.MainViewModel

/**
 * Hosts the screens in a NavHostFragment, gives the toolbar's silent option, runs the in-app
 * update flow, and hands permission and activity results to the screen on show.
 */
class MainActivity : AppCompatActivity(), ToolbarPresenter {

    private lateinit var viewModel: MainViewModel

    /**
     * The fragment is looked up again on each read rather than stored. The cast throws if
     * nav_host_fragment is not a NavHostFragment.
     */
    private val navHost
        get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /**
     * This is null when the nav host has no primary fragment, and the results below then reach no
     * one.
     */
    private val shownFragment
        get() = navHost.childFragmentManager.primaryNavigationFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))
        // A screen may reset Utils.isRemoveAudio, so the option's state is read again on each one.
        navHost.navController.addOnDestinationChangedListener { _, _, _ -> invalidateOptionsMenu() }

        // The view model is scoped to this activity, so ViewModelProvider(activity) elsewhere
        // returns the same instance, and so does the update test.
        viewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        viewModel.updateInformation.observe(this) {
            // The flow's result comes back through onActivityResult tagged with
            // UPDATE_REQUEST_CODE.
            viewModel.appUpdateManager.startUpdateFlowForResult(it.appUpdateInfo, it.updateType, this, UPDATE_REQUEST_CODE)
        }
        // completeUpdate installs the downloaded update and restarts the app.
        viewModel.showAppDownloaded.observe(this) {
            MaterialAlertDialogBuilder(this)
                .setMessage(R.string.update_downloaded)
                .setPositiveButton(R.string.restart) { _, _ -> viewModel.appUpdateManager.completeUpdate() }
                .show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // invalidateOptionsMenu triggers this method, so the check mark follows each change of the
        // flag.
        menu.findItem(R.id.action_silent).isChecked = Utils.isRemoveAudio
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_silent) return super.onOptionsItemSelected(item)
        onSilentClick()
        return true
    }

    /**
     * Screens can also call this through ToolbarPresenter. Flipping the flag and then invalidating
     * keeps the check mark matching the flag.
     */
    override fun onSilentClick() {
        Utils.isRemoveAudio = !Utils.isRemoveAudio
        invalidateOptionsMenu()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        (shownFragment as? PermissionChecker.PermissionResult)
            ?.onPermissionResultReceived(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data is dropped here, so listeners only ever get a non-null Intent.
        data?.let {
            (shownFragment as? PermissionChecker.ActivityResultListener)
                ?.onActivityResultReceived(requestCode, resultCode, it)
        }
    }

    companion object {
        private const val UPDATE_REQUEST_CODE = 501
    }
}
