/*
 * Deletes the files at up to two paths and skips any null path; File.delete's result is ignored,
 * so a missing file causes no error.
 */
package com.video.slowmo.viewmodel

import com.video.slowmo.baseClasses.BaseViewModel

import java.io.File

class VideoSelectionViewModel: BaseViewModel() {
     fun deleteFileIfExist(
        withAudioFilePath: String?,
        withoutAudioFilePath: String?
    ) {
        withAudioFilePath?.let { File(it).delete() }
        withoutAudioFilePath?.let { File(it).delete() }
    }
}
