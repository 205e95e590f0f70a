/*
 * Static helpers for video files: reading a video's extension, building output paths and
 * formatting durations. fileExtension is shared state: getExtensionOfVideo sets it, and
 * getOutputFilePath uses it in its default name, so the extension should be read before that
 * default is used.
 */
package com.video.slowmo.utilites

import android.content.Context
import android.os.Environment
import android.util.Log

import java.io.File

class Utils {
    companion object{
        var isRemoveAudio = false
        var fileExtension: String? = null

        fun getExtensionOfVideo(someFilepath: String): String {
            val videoFile = File(someFilepath)
            // The extension is stored with a leading dot, so "/a/clip.mov" gives ".mov" and a name
            // without an extension gives ".".
            fileExtension = "." + videoFile.extension
            return fileExtension!!
        }

        fun getSaveFile(): File {
            var file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString())
            // mkdirs also returns false when the folder already exists, so this log also appears
            // in that case.
            if (!file.mkdirs()) {
                Log.e("TAG", "Root directory not created")
            }
            file = File(file, "SlowMo Video")
            if (!file.mkdirs()) {
                Log.e("TAG", "Root directory not created")
            }
            val ts = System.currentTimeMillis()
            // The name is a millisecond timestamp and always ends in .mp4, whatever the input's
            // extension.
            val pathName = file.toString() + "/" + ts + ".mp4"
            Log.e("TAG", "getSaveFile: $pathName")
            return File(pathName)
        }

        fun getOutputFilePath(context:Context?, fileName: String? = null): String {
            return File(context?.filesDir, fileName ?: "SlowMotion$fileExtension").path
        }

        /**
         * For example, 3725042 ms gives second 3725 and millis 42, then sec 5, min 2, hour 1, so
         * the result is "01:02:05.042". Hours wrap at 24.
         */
        fun convertMillisToHMmSs(milliSecond: Long): String {
            val second = milliSecond / 1000
            val millis = milliSecond % 1000
            val sec = second % 60
            val min = second / 60 % 60
            val hour = second / (60 * 60) % 24
            val result = String.format("%02d:%02d:%02d.%03d", hour, min, sec,millis)
            Log.d("TAG", "convertMillisToHMmSs: $result")
            return result
        }
    }

}
