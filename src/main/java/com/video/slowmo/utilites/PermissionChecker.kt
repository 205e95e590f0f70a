/*
 * Requests Android runtime permissions for an activity and reads back the outcome. getPermissions
 * collects every listed permission not yet granted and either asks for them at once or first shows
 * a non-cancellable dialog naming their action labels. Both paths use the same request code, which
 * onRequestPermissionsResult matches before deciding whether every permission was granted.
 * showPermissionDeniedDialog is separate and sends the user to this app's system settings page.
 */
package com.video.slowmo.utilites

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.video.slowmo.R

import java.util.ArrayList
import java.util.HashMap

object PermissionChecker {

    /**
     * Shared by both request paths in getPermissions; onRequestPermissionsResult returns false for
     * any other code.
     */
    private val REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 123

    /**
     * Returns true only when every listed permission is already granted; otherwise it starts a
     * request, possibly after a dialog, and returns false, so the caller must wait for
     * onRequestPermissionsResult.
     */
    fun getPermissions(activity: Activity, requiredPermissions: List<Permissions>): Boolean {
        val permissionsNeeded = ArrayList<String>()
        val permissionsList = ArrayList<String>()

        for (i in requiredPermissions.indices) {
            // addPermission puts each ungranted name into permissionsList, and its false result
            // adds that permission's action label to permissionsNeeded.
            if (!addPermission(activity, permissionsList, requiredPermissions.get(i).permission_name)) {
                permissionsNeeded.add(requiredPermissions.get(i).permission_action)
            }
        }

        if (permissionsList.size > 0) {
            // Non-empty only when some ungranted permission reports that no rationale should be
            // shown.
            if (permissionsNeeded.size > 0) {
//                 Need Rationale
                var message = activity.getString(R.string.you_need_to_grant_access) + " " + permissionsNeeded.get(0)
                // With labels "Camera" and "Storage" the message becomes "<prefix> Camera,
                // Storage."; with a single label the loop does not run and no period is added.
                for (i in 1 until permissionsNeeded.size) {
                    message = message + ", " + permissionsNeeded.get(i)
                    if (i == permissionsNeeded.size - 1) message += "."
                }
                // The system request is made only when OK is pressed.
                showMessageOKCancel(activity, message,
                    DialogInterface.OnClickListener { dialog, which -> ActivityCompat.requestPermissions(activity, permissionsList.toTypedArray(), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) })
                return false
            }

            ActivityCompat.requestPermissions(activity, permissionsList.toTypedArray(), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS)
            return false
        }
        return true
    }

    /**
     * Returns false only for an ungranted permission whose rationale flag is false; granted ones
     * return true and are not added to the list.
     */
    private fun addPermission(activity: Activity, permissionsList: MutableList<String>, permission: String): Boolean {
        if (ContextCompat.checkSelfPermission(activity, permission)
            != PackageManager.PERMISSION_GRANTED
        ) {

            permissionsList.add(permission)
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) return false
        }

        return true
    }

    private fun showMessageOKCancel(
        activity: Activity,
        message: String,
        okListener: DialogInterface.OnClickListener
    ) {

        // With no negative button and cancelling turned off, OK is the only way to close this
        // dialog.
        val alertDialog = MaterialAlertDialogBuilder(activity).create()
        alertDialog.setMessage(message)
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok), okListener)
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * grantResults must be at least as long as permissions. For a duplicated name the later result
     * wins, and empty arrays give true because the check loop never runs.
     */
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray):Boolean {
        when (requestCode) {

            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS -> {
                val perms = HashMap<String, Int>()
                var i = 0
                while (i <= permissions.size - 1) {
                    perms.put(permissions[i], grantResults[i])
                    i++
                }
                // Every requested permission must have been granted
                for (element in permissions) {
                    if (perms[element] != PackageManager.PERMISSION_GRANTED)
                        return false
                }
                return true
            }
        }
        return false

    }

    interface PermissionResult{
        fun onPermissionResultReceived(requestCode:Int, permissions: Array<String>, grantResults: IntArray)
    }
    interface ActivityResultListener {
        fun onActivityResultReceived(requestCode:Int, resultCode: Int, data:Intent)
    }

    /**
     * The positive button opens this app's details page in system settings with the caller's
     * requestCode, so the return arrives in the activity's onActivityResult. The negative button
     * only dismisses.
     */
    fun showPermissionDeniedDialog(activity: Activity, message: String, requestCode: Int) {
        val builder = android.app.AlertDialog.Builder(activity)
        builder.setMessage(message)
            .setPositiveButton(activity.getString(R.string.turn_on)) { dialog, which ->
                dialog.dismiss()
            val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                // Builds a "package:<packageName>" URI so settings opens this app's page.
                intent.data = Uri.fromParts("package", activity.packageName, null)
                activity.startActivityForResult(intent, requestCode)
            }
            .setNegativeButton(activity.getString(R.string.cancel), DialogInterface.OnClickListener { dialog,
                                                                                                      which ->
                if (dialog != null) dialog
                    .dismiss()
            })
        builder.setCancelable(false)
        val alert = builder.create()
        alert.setCancelable(false)
        alert.setCanceledOnTouchOutside(false)
        alert.show()
        // getButton is called after show() because the dialog's buttons are not created before
        // that.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity,
            R.color.colorBlack))
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity,R.color.colorRed))
    }

}
