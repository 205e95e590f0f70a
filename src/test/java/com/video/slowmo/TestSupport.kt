/*
 * Shared helpers for the Robolectric tests. They launch and navigate MainActivity, idling the main
 * looper after each step, and find views by type across a tree. They send video-prepared callbacks
 * by hand, and run the host's ffmpeg and ffprobe to make and measure real clips. ConversionTest
 * needs both tools on the PATH.
 */
package com.video.slowmo

import android.os.Bundle
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * setup runs create, start and resume, so the activity is on screen when it is returned.
 */
fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

val MainActivity.navHost get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

/**
 * Throws when no fragment is shown, unlike MainActivity's private version, which returns null.
 */
val MainActivity.shownFragment: Fragment get() = navHost.childFragmentManager.primaryNavigationFragment!!

fun MainActivity.open(destination: Int, path: String? = null): Fragment {
    // A null path is stored as a null string, so a screen that reads it gets null.
    navHost.navController.navigate(destination, Bundle().apply { putString("selected_file_path", path) })
    // Navigation commits the fragment on the main looper, so the looper is idled before the shown
    // fragment is read.
    ShadowLooper.idleMainLooper()
    return shownFragment
}

fun View.tap() {
    performClick()
    ShadowLooper.idleMainLooper()
}

/**
 * Depth first, with the view itself before its children, so single() can demand exactly one match
 * in a whole tree.
 */
fun <T : View> View.all(type: Class<T>): List<T> = (if (type.isInstance(this)) listOf(type.cast(this)!!) else listOf()) +
    ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all(type) } } ?: listOf())

/** Robolectric's video views open nothing: tells each one its 6 s video of this size is prepared. */
fun View.prepareVideos(width: Int = 320, height: Int = 240) = all(VideoView::class.java).forEach { view ->
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(6000, 0) }
    val player = MediaPlayer().apply { setDataSource("video.mp4"); prepare() }
    ReflectionHelpers.setField(shadowOf(player), "videoWidth", width)
    ReflectionHelpers.setField(shadowOf(player), "videoHeight", height)
    // Calls the listener the video view registered, as a real prepare would.
    shadowOf(view).onPreparedListener.onPrepared(player)
}

/** Runs the main looper while ffmpeg works on its own thread. */
fun waitUntil(condition: () -> Boolean) {
    // A two-minute limit, after which the assertion fails the test.
    val end = System.currentTimeMillis() + 120_000
    while (!condition()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        ShadowLooper.idleMainLooper()
        // Sleeps so the ffmpeg thread gets time between idles.
        Thread.sleep(20)
    }
    // One last idle delivers callbacks posted just before the condition became true.
    ShadowLooper.idleMainLooper()
}

fun runCommand(vararg command: String): String {
    // stderr is merged into the output, so a failure carries the tool's own error text.
    val process = ProcessBuilder(*command).redirectErrorStream(true).start()
    val output = process.inputStream.bufferedReader().readText().trim()
    // A nonzero exit fails with the command's output as the message.
    check(process.waitFor() == 0) { output }
    return output
}

/** A 6 s video with sound from ffmpeg's own sources, a key frame each second. */
fun makeClip(file: File): File {
    file.parentFile.mkdirs()
    // A 25 fps test pattern with a sine tone. -g 25 puts a key frame every 25 frames, and -y
    // overwrites any existing file.
    runCommand("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=6:size=320x240:rate=25",
        "-f", "lavfi", "-i", "sine=duration=6", "-shortest", "-g", "25", file.path)
    return file
}

/**
 * Prints only the container duration in seconds, which is parsed as a Double.
 */
fun durationOf(file: File) = runCommand("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", file.path).toDouble()

/**
 * Prints one index per audio stream, so a video without sound gives an empty string.
 */
fun audioStreamsOf(file: File) = runCommand("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=index", "-of", "csv=p=0", file.path)
