// Stand-in for what the Kotlin Android Extensions plugin (Gradle only) makes of layout activity_video.
package kotlinx.android.synthetic.main.activity_video

import android.app.Activity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.VideoView
import com.telnelix.voicechangerpro.R

val Activity.videoView: VideoView get() = findViewById(R.id.videoView)
val Activity.llLoading: LinearLayout get() = findViewById(R.id.llLoading)
val Activity.ad_view: FrameLayout get() = findViewById(R.id.ad_view)
