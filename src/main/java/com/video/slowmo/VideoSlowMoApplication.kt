/*
 * Keeps one ReviewManager, and the ReviewInfo it returns, on a process-wide instance that any
 * screen can reach through the companion.
 */
package com.video.slowmo

import android.app.Application
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

/**
 * Requests the in-app review info at start, so a save can launch the review flow.
 */
class VideoSlowMoApplication : Application() {

    var manager: ReviewManager? = null

    /**
     * This stays null until the request succeeds, and stays null for good if it fails, so readers
     * must handle null.
     */
    var reviewInfo: ReviewInfo? = null

    override fun onCreate() {
        super.onCreate()
        // Set first, so that instance is ready before the review request's listener can run.
        instance = this
        manager = ReviewManagerFactory.create(this).also { manager ->
            manager.requestReviewFlow().addOnSuccessListener { reviewInfo = it }
        }
    }

    companion object {
        lateinit var instance: VideoSlowMoApplication
    }
}
