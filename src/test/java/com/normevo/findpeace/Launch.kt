/*
 * Runs MainActivity under Robolectric without a device. start builds the activity with frames
 * paused and steps one frame. nodes reads the merged Compose semantics tree, and texts and
 * clickAndAwaitToast build on it. The launch test prints the screen, saves a PNG of it, clicks the
 * button and reports the toast. Frames only advance through frame, so recompositions and posted
 * work run only when a helper steps them.
 */
package com.normevo.findpeace

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper.getMainLooper
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties.Text
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.google.android.gms.wearable.Watch
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast

/** The start, as the README tells: the host's part, with a stand-in watch paired when -Dwatch names one. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        // The watch is paired before start so it is already connected when the button is clicked.
        // Without the property, watch is null and the last line prints null.
        val watch = System.getProperty("watch")?.let { Watch(it).apply { pair(getApplication()) } }
        val activity = start()
        println("Screen: ${texts(activity)}")
        val view = activity.window.decorView
        // The bitmap matches the decor view, which start has laid out at the size of the
        // configured screen qualifier.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/screenshot.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Toast: ${clickAndAwaitToast(activity)}\nWatch opened: ${watch?.opened}")
    }
}

fun start(): MainActivity {
    // Pausing keeps frames from running on their own, so time moves only in the 16 ms steps taken
    // by frame.
    ShadowChoreographer.setPaused(true)
    return Robolectric.setupActivity(MainActivity::class.java).also { frame() }
}

/** Steps one frame: while the spinner turns, the main looper is never idle. */
fun frame() = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16))

/** The semantics of setContent's ComposeView, which holds the AndroidComposeView. */
fun nodes(activity: MainActivity) = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup)
    .let { it.getChildAt(0) as ViewRootForTest }.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

fun texts(activity: MainActivity) = nodes(activity).flatMap { node -> node.config.getOrNull(Text).orEmpty().map { it.text } }

/** Clicks "Open in your watch" and steps frames until a Toast shows; returns its text. */
fun clickAndAwaitToast(activity: MainActivity): String? {
    val shown = ShadowToast.shownToastCount()
    val button = nodes(activity).first { node -> node.config.getOrNull(Text)?.any { it.text == "Open in your watch" } == true }
    button.config[SemanticsActions.OnClick].action!!()
    // The wait allows ten seconds of wall time, stepping frames until the toast count rises. On
    // timeout it returns the latest earlier toast, or null if none was ever shown.
    val end = System.currentTimeMillis() + 10_000
    while (ShadowToast.shownToastCount() == shown && System.currentTimeMillis() < end) frame()
    return ShadowToast.getTextOfLatestToast()
}
