// Stand-in for the video timeline selection library, which no registry serves here.
package com.example.videotimelineselection.interfaces

import android.net.Uri

interface OnTrimVideoListener {
    fun onTrimStarted()

    fun onSlowMotionClick(startTime: Long, endTime: Long, videoDuration: Int)

    fun onFlashClick(startTime: Long, endTime: Long, videoDuration: Int)

    fun onTrimClick(startTime: Long, endTime: Long, videoDuration: Int)

    fun onError(message: String)

    fun cancelAction()

    fun getResult(uri: Uri)
}
