// Stand-in for Play Core's in-app update, whose library no registry serves here.
package com.google.android.play.core.install

class InstallState(private val installStatus: Int) {
    fun installStatus() = installStatus
}

fun interface InstallStateUpdatedListener {
    fun onStateUpdate(state: InstallState)
}
