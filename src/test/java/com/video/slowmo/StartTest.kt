/*
 * Gets the launcher intent from the package manager rather than naming MainActivity, so the
 * manifest's launcher entry is checked too. After setup and one idle of the main looper, it checks
 * three things: the home destination, the shown HomeFragment, and that the application's review
 * request succeeded. It then draws the decor view into a bitmap, with native graphics, and writes
 * it out as a PNG.
 */
package com.video.slowmo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.navigation.fragment.NavHostFragment
import com.video.slowmo.fragment.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The README's start command: starts the manifest's launcher activity as a device would, and
 * leaves a picture of its screen in target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {

    @Test
    fun launcherActivityShowsTheHomeScreen() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get() as MainActivity
        // Lets the navigation and the review request's success listener run.
        ShadowLooper.idleMainLooper()

        val navHost = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        assertEquals(R.id.homeFragment, navHost.navController.currentDestination?.id)
        assertTrue(navHost.childFragmentManager.primaryNavigationFragment is HomeFragment)
        // reviewInfo is only set by the success listener in VideoSlowMoApplication.onCreate.
        assertTrue(app is VideoSlowMoApplication && app.reviewInfo != null)

        val screen = activity.window.decorView
        // The decor view has a size only after setup's layout pass. Native graphics mode makes
        // draw produce real pixels.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
