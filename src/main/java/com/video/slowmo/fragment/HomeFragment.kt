/*
 * A tap on the button checks the permission. If it is already granted, the picker opens at once.
 * Otherwise the answer comes back through MainActivity to onPermissionResultReceived, which either
 * opens the picker or shows the denial dialog. The picker's result also comes back through
 * MainActivity. onActivityResultReceived then copies the content into the cache and navigates,
 * passing the copy's path as selected_file_path.
 */
package com.video.slowmo.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.view.View
import androidx.navigation.fragment.findNavController
import com.video.slowmo.R
import com.video.slowmo.baseClasses.BaseFragmentWithViewModel
import com.video.slowmo.databinding.FragmentHomeBinding
import com.video.slowmo.utilites.PermissionChecker
import com.video.slowmo.utilites.Permissions
import com.video.slowmo.viewmodel.HomeViewModel
import java.io.File

/**
 * Asks for the permission to read videos, opens the system picker, and hands a copy of the picked
 * video to the selection screen.
 */
class HomeFragment : BaseFragmentWithViewModel<FragmentHomeBinding, HomeViewModel>(),
    PermissionChecker.PermissionResult, PermissionChecker.ActivityResultListener {

    override val fragmentId: Int
        get() = R.layout.fragment_home

    override val viewModelClass: Class<HomeViewModel>
        get() = HomeViewModel::class.java

    /**
     * From API 33 on, the video media permission is requested; before that, the storage
     * permission. The second value is appended to the denial message. For example, on API 33 the
     * message ends in " videos".
     */
    private val permission = if (Build.VERSION.SDK_INT >= 33) Permissions(Manifest.permission.READ_MEDIA_VIDEO, "videos")
    else Permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, "storage")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnSelectVideo.setOnClickListener {
            // When getPermissions returns false, the picker instead waits for
            // onPermissionResultReceived.
            if (PermissionChecker.getPermissions(mActivity, listOf(permission))) pickVideo()
        }
    }

    private fun pickVideo() {
        // Started from the activity, so the result arrives at MainActivity.onActivityResult, which
        // forwards it here because this is the shown fragment.
        mActivity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), PICK_VIDEO_REQUEST_CODE)
    }

    override fun onPermissionResultReceived(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // After a denial, the settings screen's result also arrives at onActivityResultReceived,
        // where the request-code check ignores it.
        if (PermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults)) pickVideo()
        else PermissionChecker.showPermissionDeniedDialog(mActivity,
            getString(R.string.you_need_to_grant_access) + " " + permission.permission_action, SETTINGS_REQUEST_CODE)
    }

    override fun onActivityResultReceived(requestCode: Int, resultCode: Int, data: Intent) {
        val uri = data.data
        // Other request codes, cancelled picks and results without a uri all end here with no
        // navigation.
        if (requestCode != PICK_VIDEO_REQUEST_CODE || resultCode != Activity.RESULT_OK || uri == null) return
        // The selection screen takes the copy's path from the selected_file_path argument.
        findNavController().navigate(R.id.videoSelectionFragment,
            Bundle().apply { putString("selected_file_path", copyToAppStorage(uri).path) })
    }

    /**
     * Copies the picked content into the cache folder under its own name, so it keeps its extension.
     */
    private fun copyToAppStorage(uri: Uri): File {
        val resolver = mActivity.contentResolver
        // Uses the provider's display name. If the query returns no cursor or no row, it falls
        // back to the uri's last path segment. In the home test, a picked "my clip.mp4" keeps that
        // name.
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment
        // An earlier cached file with the same name is overwritten, because outputStream truncates
        // it.
        val file = File(mActivity.cacheDir, name!!)
        // use closes both streams even if the copy throws.
        resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    companion object {
        private const val PICK_VIDEO_REQUEST_CODE = 301
        private const val SETTINGS_REQUEST_CODE = 302
    }
}
