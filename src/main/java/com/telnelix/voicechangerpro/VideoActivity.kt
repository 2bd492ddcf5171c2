/*
 * Shows a video in one of two modes, chosen by whether the intent carries a "type" extra. With it,
 * the mp4 at the given path is played directly. Without it, the given audio file and a background
 * image are passed to FfmpegController to build an mp4 next to the audio, which then plays.
 * mp4Path is the shared state: it is set in onCreate, replaced by convert's output and by a
 * successful rename, and read by playback, sharing and renaming. A new image from the picker
 * returns through onActivityResult and reruns convert.
 */
package com.telnelix.voicechangerpro

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.MediaController
import android.widget.Toast
import com.lwkandroid.imagepicker.ImagePicker
import com.lwkandroid.imagepicker.data.ImageBean
import com.lwkandroid.imagepicker.data.ImagePickType
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer
import com.qq.e.ads.banner.ADSize
import com.qq.e.ads.banner.BannerADListener
import com.qq.e.ads.banner.BannerView
import com.qq.e.comm.util.AdError
import java.io.File
import kotlinx.android.synthetic.main.activity_video.*
import org.ffmpeg.android.Clip
import org.ffmpeg.android.FfmpegController
import org.a.a.c

class VideoActivity : AppCompatActivity() {
    /**
     * Path of the video on screen. Both branches of onCreate set it before any menu item can read
     * it.
     */
    var mp4Path: String = ""
    lateinit var controller: MediaController
    lateinit var ffmpegController: FfmpegController
    /**
     * Set only in the build branch of onCreate. convert reads it, so convert depends on that
     * branch having run.
     */
    lateinit var audioClip: Clip
    var text: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        controller = MediaController(this)
        videoView.setMediaController(controller)
        // Puts the video surface above the rest of the window so it is drawn over other views.
        videoView.setZOrderOnTop(true)
        videoView.setOnCompletionListener {
            // When playback ends the controls stay up for 3000 ms, so the user can replay without
            // tapping first.
            controller.show(3000)
        }

        val imagePath = File("sdcard/video_bg.jpg")
        imagePath.exists()
        // Only the presence of the extra matters, not its value.
        if (intent.hasExtra("type")) {
            supportActionBar!!.title = "播放视频"
            mp4Path = intent.getStringExtra("path")
            videoView.setVideoPath(mp4Path)
            // Display mode has nothing to build, so the loading view is hidden at once.
            llLoading.visibility = View.INVISIBLE
            videoView.visibility = View.VISIBLE
            videoView.start()
        } else {
            audioClip = Clip(intent.getStringExtra("path"))
            // The new video sits beside the audio file with its extension swapped, e.g.
            // "/sdcard/rec/a.amr" gives "/sdcard/rec/a.mp4".
            mp4Path = audioClip.path.removeSuffix("." + File(audioClip.path).extension) + ".mp4"
            // Copies the raw background image into imagePath
            FfmpegController.ʻ(this, R.raw.video_bg, imagePath, "")
            ffmpegController = FfmpegController(this, cacheDir)
            // ffmpegController and audioClip must both be set before this call, because convert
            // uses both.
            convert(imagePath.absolutePath)
        }
        // This is set before any conversion result arrives, so the caller gets RESULT_OK however
        // this screen ends.
        setResult(Activity.RESULT_OK)

        initAd()
    }

    /**
     * Adds a banner that refreshes with setRefresh(30) and can be closed. Each listener callback
     * only logs to stdout.
     */
    private fun initAd() {
        ad_view.addView(BannerView(this@VideoActivity, ADSize.BANNER, "YOUR_APP_ID", "YOUR_BANNER_POS_ID")
                .apply {
                    setRefresh(30)
                    setShowClose(true)
                    setADListener(object : BannerADListener {
                        override fun onNoAD(err: AdError) {
                            println(err.errorMsg)
                        }

                        override fun onADReceiv() {
                            println("onADReceiv")
                        }

                        override fun onADExposure() {
                            println("onADExposure")
                        }

                        override fun onADClosed() {
                            println("onADClosed")
                        }

                        override fun onADClicked() {
                            println("onADClicked")
                        }

                        override fun onADLeftApplication() {
                            println("onADLeftApplication")
                        }

                        override fun onADOpenOverlay() {
                            println("onADOpenOverlay")
                        }

                        override fun onADCloseOverlay() {

                        }
                    })
                    loadAD()
                })
        ad_view.visibility = View.VISIBLE
    }

    /**
     * The loading view stays up until the callback below reports. Each later call, such as after
     * picking a new image, writes to the same mp4Path.
     */
    fun convert(imagePath: String) {
        llLoading.visibility = View.VISIBLE
        videoView.visibility = View.INVISIBLE
        // Builds mp4Path from the image and the audio clip
        ffmpegController.ʻ(Clip(imagePath), audioClip, mp4Path, object : c.a_2 {
            override fun ʻ(log: String?) {
                println(log)
            }

            // The callback switches to the UI thread before it touches views. Id 0 starts playback
            // of the new file; any other id shows an error toast and closes the activity.
            override fun ʻ(id: Int) {
                runOnUiThread {
                    if (id == 0) {
                        text = ""
                        videoView.setVideoPath(mp4Path)
                        llLoading.visibility = View.INVISIBLE
                        videoView.visibility = View.VISIBLE
                        videoView.start()
                    } else {
                        Toast.makeText(this@VideoActivity, "视频生成出错", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }

        })
    }

    /**
     * Every branch still returns the superclass result, so the default handling runs after these
     * items too.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }

            R.id.menu_share -> {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                // A file Uri built from mp4Path is shared, so after a rename it points at the new
                // name.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(mp4Path)))
                shareIntent.type = "video/*"
                startActivity(Intent.createChooser(shareIntent, "分享到"))
            }

            R.id.menu_change -> {
                // Asks for one image, allows the camera, and crops it to 3:2 at 720x480. The
                // result comes back in onActivityResult under request code 1229.
                ImagePicker()
                        .pickType(ImagePickType.SINGLE)
                        .needCamera(true)
                        .cachePath(cacheDir.absolutePath)
                        .doCrop(3, 2, 720, 480)
                        .displayer(GlideImagePickerDisplayer())
                        .start(this, 1229)
            }
            R.id.menu_rename -> {
                val et = EditText(this)
                et.setPadding(20, 20, 20, 20)
                et.setText(File(mp4Path).nameWithoutExtension)

                AlertDialog.Builder(this).setTitle("另存为").setIcon(android.R.drawable.ic_dialog_alert).setView(
                        et).setPositiveButton("确定") { dialogInterface, i ->
                    val name = et.text.toString()
                    // An empty name is rejected. The name added to the message is always empty
                    // here.
                    if (name == "") {
                        Toast.makeText(applicationContext, "名字不能为空！" + name, Toast.LENGTH_LONG).show()
                    } else {
                        val f = File(mp4Path)
                        // The new file keeps the same folder. For example, the name "clip" in
                        // "/sdcard/rec" gives "/sdcard/rec/clip.mp4".
                        val newFile = File("${f.parent}/$name.mp4")
                        if (rename(f, newFile)) {
                            // mp4Path changes only when the rename succeeds, so sharing and later
                            // renames always use the path the file really has.
                            mp4Path = newFile.path
                            Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show()
                        }
                    }

                }.setNegativeButton("取消", null).show()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun rename(f: File, newFile: File): Boolean {
        // The checks short-circuit: if the folder or the file is missing, renameTo is never called
        // and the result is false.
        return f.parentFile.exists() && f.exists() && f.renameTo(newFile)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The mode test from onCreate also chooses the menu: menu_show_video for display mode,
        // menu_video for build mode.
        if (intent.hasExtra("type"))
            menuInflater.inflate(R.menu.menu_show_video, menu)
        else
            menuInflater.inflate(R.menu.menu_video, menu)
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1229 && resultCode == RESULT_OK && data != null) {
            // Only the first picked image is used, which fits the single-pick mode.
            val imageBean = data.getParcelableArrayListExtra<ImageBean>("ImageBeans")[0]
            convert(imageBean.imagePath)
        }
    }

    companion object {
        /**
         * Leaves out "type", so the activity builds a video from the audio at path. If activity is
         * null, the intent is built but nothing starts.
         */
        fun launch(activity: Activity?, path: String, requestCode: Int) {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("path", path)
            activity?.startActivityForResult(intent, requestCode)
        }

        fun launchForDisplay(activity: Activity?, path: String, requestCode: Int) {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("path", path)
            // Any value would do, because only the extra's presence is checked.
            intent.putExtra("type", "display")
            activity?.startActivityForResult(intent, requestCode)
        }
    }
}
