package com.video.slowmo.model

import com.google.android.play.core.appupdate.AppUpdateInfo

/**
 * An available update and the flow (AppUpdateType) to start for it.
 */
data class UpdateInfo(val appUpdateInfo: AppUpdateInfo, val updateType: Int)
