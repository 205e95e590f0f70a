/*
 * A single wrapper around FirebaseAnalytics, created on first use. getInstance builds it from the
 * application context the first time and returns the same object afterwards.
 */
package com.video.slowmo.utilites

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs the app's analytics events and screen views.
 */
class FirebaseEvent private constructor(context: Context) {

    private val analytics = FirebaseAnalytics.getInstance(context)

    fun setScreenEvent(name: String, bundle: Bundle) {
        analytics.logEvent(name, bundle)
    }

    /**
     * Logs the standard screen_view event, with the given name as its screen_name parameter.
     */
    fun setScreenName(name: String) {
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, Bundle().apply {
            putString(FirebaseAnalytics.Param.SCREEN_NAME, name)
        })
    }

    companion object {
        private var instance: FirebaseEvent? = null

        /**
         * Synchronized, so two threads calling at the same time cannot build two instances. Using
         * the application context means no activity is held.
         */
        @Synchronized
        fun getInstance(context: Context) =
            instance ?: FirebaseEvent(context.applicationContext).also { instance = it }
    }
}
