// Stand-in for Firebase Analytics, which no registry serves here: it logs and records the events.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    val loggedEvents = mutableListOf<String>()

    fun logEvent(name: String, params: Bundle?) {
        Log.i("FirebaseAnalytics", "$name $params")
        loggedEvents += name
    }

    object Event {
        const val SCREEN_VIEW = "screen_view"
    }

    object Param {
        const val SCREEN_NAME = "screen_name"
    }

    companion object {
        private val instance = FirebaseAnalytics()

        fun getInstance(context: Context) = instance
    }
}
