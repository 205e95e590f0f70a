/*
 * Holds a converted video's path, an empty string until a caller assigns it.
 */
package com.video.slowmo.viewmodel

import com.video.slowmo.baseClasses.BaseViewModel

class SaveVideoViewModel : BaseViewModel() {
    var convertedVideoPath: String = ""

}
