/*
 * Reaches the save screen through the selection screen, as after a real conversion. A file named
 * SlowMotion.mp4 is written into filesDir before the save screen opens. The lazy properties fix
 * the order: first the activity, then the selection screen, then the file, then the save screen.
 * Touching save is therefore enough to set everything up.
 */
package com.video.slowmo

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import com.google.firebase.analytics.FirebaseAnalytics
import com.video.slowmo.fragment.SaveVideoFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Playing, saving, sharing and starting a new video on the save screen, reached through the
 * selection screen as after a conversion.
 */
@RunWith(RobolectricTestRunner::class)
class SaveVideoTest {

    private val activity by lazy { launchMain() }

    private val converted by lazy { File(activity.filesDir, "SlowMotion.mp4").apply { writeText("converted video") } }

    /**
     * Reading converted between the two navigations writes the file after the selection screen
     * opens and before the save screen starts.
     */
    private val save by lazy {
        activity.open(R.id.videoSelectionFragment, "/videos/in.mp4")
        converted
        activity.open(R.id.saveVideoFragment) as SaveVideoFragment
    }

    /**
     * Taps a view of the save screen by id, then idles the main looper so the click's effects run.
     */
    private fun click(id: Int) = save.requireView().findViewById<View>(id).tap()

    @Test
    fun aTapPlaysAndTheNextPauses() {
        val video = save.binding.videoEdited
        // The video view opens nothing here, so the prepared callback is sent by hand. After it,
        // the play icon is expected to be visible.
        save.requireView().prepareVideos()
        assertEquals(View.VISIBLE, save.binding.ivPlay.visibility)
        // The first tap starts playback and hides the icon. The second pauses and shows the icon
        // again.
        click(R.id.videoEdited)
        assertTrue(video.isPlaying)
        assertEquals(View.GONE, save.binding.ivPlay.visibility)
        click(R.id.videoEdited)
        assertFalse(video.isPlaying)
        assertEquals(View.VISIBLE, save.binding.ivPlay.visibility)
    }

    @Test
    fun thePreparedVideoFitsItsBox() {
        // One wide video of 1000x10 and one tall video of 10x1000, each on a fresh activity.
        for ((width, height) in listOf(1000 to 10, 10 to 1000)) {
            val save = launchMain().run {
                open(R.id.videoSelectionFragment, "/videos/in.mp4")
                open(R.id.saveVideoFragment) as SaveVideoFragment
            }
            save.requireView().prepareVideos(width, height)
            val box = save.binding.constraintVideo
            val fitted = save.binding.videoEdited.layoutParams
            // Wide case: the width fills the box and the height is a hundredth of it, so a 1000 px
            // box gives 10 px. Tall case: the height fills the box and the width is a hundredth of
            // it.
            if (width > height) assertEquals(listOf(box.width, box.width / 100), listOf(fitted.width, fitted.height))
            else assertEquals(listOf(box.height / 100, box.height), listOf(fitted.width, fitted.height))
        }
    }

    @Test
    fun saveCopiesTheVideoToMoviesAndAsksForAReview() {
        click(R.id.btnSave)
        // The copy goes into a folder named "SlowMo Video" under the public Movies directory.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "SlowMo Video")
            .listFiles()!!.single()
        // The name is digits only, followed by .mp4.
        assertTrue(saved.name.matches(Regex("\\d+\\.mp4")))
        assertArrayEquals(converted.readBytes(), saved.readBytes())
        // The media scanner was told about exactly the saved file.
        assertEquals(setOf(saved.absolutePath), ShadowMediaScannerConnection.getSavedPaths())
        assertEquals("Video Saved successfully", ShadowToast.getTextOfLatestToast())
        // The review event is the last one logged after a save.
        assertEquals("SlowMoReview", FirebaseAnalytics.getInstance(activity).loggedEvents.last())
    }

    @Test
    fun shareSendsTheVideoToTheChosenAppOrAChooser() {
        click(R.id.btnWhatsapp)
        val sent = shadowOf(activity).nextStartedActivity
        // Sharing to one chosen app sends ACTION_SEND aimed at that app's package.
        assertEquals(listOf(Intent.ACTION_SEND, "com.whatsapp"), listOf(sent.action, sent.`package`))
        val uri = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The file is shared as a content uri under the app's provider authority, not as a file
        // uri.
        assertEquals("content://com.video.slowmo.provider/converted_videos/SlowMotion.mp4", uri.toString())

        // The more button wraps the same share intent, carrying the same uri, in a chooser.
        click(R.id.btnMore)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(uri, share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // From here on, starting an intent that no activity handles throws. The screen is expected
        // to catch that and show the no_app_found toast.
        shadowOf(activity.application).checkActivities(true)
        click(R.id.btnInstagram)
        assertEquals(activity.getString(R.string.no_app_found), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newVideoGoesBackToHome() {
        click(R.id.btnNewVideo)
        // Only the current destination is checked, not the back stack.
        assertEquals(R.id.homeFragment, activity.navHost.navController.currentDestination?.id)
    }
}
