/*
 * Each test opens the selection screen on a clip made by ffmpeg, sets the range from 2 s to 4 s,
 * presses one button and waits for the ffmpeg thread to finish. convert then checks two things: no
 * progress errors were logged and no dialog is left open. It returns the save screen's output
 * file, or null if the selection screen is still shown.
 */
package com.video.slowmo

import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.google.android.material.slider.RangeSlider
import com.video.slowmo.fragment.SaveVideoFragment
import com.video.slowmo.fragment.VideoSelectionFragment
import com.video.slowmo.utilites.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * Slow motion, flash, trim and the silent pass: the selection screen's buttons run ffmpeg on the
 * chosen range and open the save screen with the result. The input's folder has a space in its
 * name.
 */
@RunWith(RobolectricTestRunner::class)
class ConversionTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val activity by lazy { launchMain() }

    private fun convert(button: String, input: File = makeClip(File(folder.root, "my videos/in.mp4")), silent: Boolean = false): File? {
        val selection = activity.open(R.id.videoSelectionFragment, input.path) as VideoSelectionFragment
        val timeLine = selection.binding.timeLine
        timeLine.prepareVideos()
        // The values are milliseconds, so 2000 to 4000 picks a 2 s span of the 6 s clip.
        timeLine.all(RangeSlider::class.java).single().values = listOf(2000f, 4000f)
        // Flips the shared flag before the button press, just as the toolbar option would.
        if (silent) activity.onSilentClick()
        timeLine.all(Button::class.java).single { it.text == button }.performClick()
        // Conversion is finished once no thread named ffmpeg is alive.
        waitUntil { Thread.getAllStackTraces().keys.none { it.name == "ffmpeg" } }
        assertEquals("progress callback failures", listOf<Any>(), ShadowLog.getLogsForTag("ffmpeg-kit"))
        assertTrue(selection.childFragmentManager.fragments.none { it is DialogFragment })
        // A failed conversion leaves the selection screen shown, and convert returns null.
        val save = activity.shownFragment as? SaveVideoFragment ?: return null
        return File(save.viewModel.convertedVideoPath)
    }

    @Test
    fun slowMotionAddsTheChosenSpanOnce() {
        // The 2 s span slowed to half speed lasts 4 s, so the total is 6 - 2 + 4 = 8 s.
        assertEquals(8.0, durationOf(convert("Slow motion")!!), 0.5)
    }

    @Test
    fun flashTakesHalfTheChosenSpanAway() {
        // The 2 s span at double speed lasts 1 s, so the total is 6 - 2 + 1 = 5 s.
        assertEquals(5.0, durationOf(convert("Flash")!!), 0.5)
    }

    @Test
    fun trimKeepsTheChosenSpan() {
        // Only the 2 s between 2000 and 4000 ms is kept.
        assertEquals(2.0, durationOf(convert("Trim")!!), 0.5)
        // 3723005 ms is 1 h, 2 min, 3 s and 5 ms.
        assertEquals("01:02:03.005", Utils.convertMillisToHMmSs(3723005))
    }

    @Test
    fun silentWritesAndShowsAVideoWithoutSound() {
        val output = convert("Slow motion", silent = true)!!
        assertEquals("SlowMotionWithoutAudio.mp4", output.name)
        assertEquals(8.0, durationOf(output), 0.5)
        // An empty listing means ffprobe found no audio stream.
        assertEquals("", audioStreamsOf(output))
    }

    @Test
    fun aRejectedCommandClosesTheDialogAndStaysOnTheSelection() {
        // A text file with a .mp4 name, which ffmpeg rejects.
        val input = File(folder.root, "bad.mp4").apply { writeText("not a video") }
        assertEquals(null, convert("Slow motion", input))
        assertTrue(activity.shownFragment is VideoSelectionFragment)
        // No output file is left in filesDir after the rejected command.
        assertFalse(File(activity.filesDir, "SlowMotion.mp4").exists())
    }
}
