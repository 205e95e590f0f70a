// Stand-in for Play Core's in-app review, whose library no registry serves here: the review flow
// completes without showing anything.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.play.core.tasks.Task

class ReviewInfo internal constructor()

class ReviewManager internal constructor() {
    fun requestReviewFlow(): Task<ReviewInfo> = Task(ReviewInfo())

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void> = Task(null)
}

object ReviewManagerFactory {
    fun create(context: Context) = ReviewManager()
}
