/*
 * Runs VideoActivity under Robolectric from the command line. The "path" system property names the
 * file, and the "display" property chooses playback (true) or video making (any other value). open
 * starts the screen through a plain caller activity, and await pumps the main looper until loading
 * ends. run then prints the title, the mp4 path and size, which view shows, and the latest toast.
 */
package com.telnelix.voicechangerpro

import android.app.Activity
import java.io.File
import kotlinx.android.synthetic.main.activity_video.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun run() {
        val screen = open(System.getProperty("path"), java.lang.Boolean.getBoolean("display"))
        println("title: ${screen.supportActionBar!!.title}\nmp4: ${screen.mp4Path} (${File(screen.mp4Path).length()} bytes)")
        println("shows: ${if (screen.videoView.isShown) "video" else "loading"} view\ntoast: ${ShadowToast.getTextOfLatestToast()}")
    }
}

fun open(path: String, display: Boolean): VideoActivity {
    val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
    if (display) VideoActivity.launchForDisplay(caller, path, 1) else VideoActivity.launch(caller, path, 1)
    // The launch helper only records an intent on the caller, so that recorded intent is replayed
    // here to build the real screen with the same extras.
    return Robolectric.buildActivity(VideoActivity::class.java, shadowOf(caller).nextStartedActivity).setup().get().also(::await)
}

/** Runs the main looper until ffmpeg has made the video or the screen closes. */
fun await(screen: VideoActivity) {
    // 1200 rounds of 50 ms give about a minute; after that await returns without failing, even if
    // the view is still loading.
    repeat(1200) {
        if (!screen.llLoading.isShown || screen.isFinishing) return
        Thread.sleep(50)
        ShadowLooper.idleMainLooper()
    }
}
