/*
 * Tests VideoActivity's making and playback modes under Robolectric, with a real ffmpeg program on
 * the PATH. Each test works in a fresh TemporaryFolder. made() makes the screen build a video from
 * a generated recording, and saved() opens an empty mp4 for playback. Assertions then read
 * Robolectric shadows: video paths, started intents, dialogs, toasts and result codes.
 */
package com.telnelix.voicechangerpro

import android.app.Activity.RESULT_OK
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import android.widget.EditText
import com.lwkandroid.imagepicker.ImagePickerActivity
import com.qq.e.ads.banner.BannerView
import java.io.File
import kotlinx.android.synthetic.main.activity_video.*
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast

@RunWith(RobolectricTestRunner::class)
class VideoActivityTest {
    @get:Rule val dir = TemporaryFolder()

    // "./": a dotted folder path
    private fun file(name: String) = File(dir.root, "./$name")

    /**
     * ffmpeg's lavfi sine source writes a one-second tone, and waitFor blocks until a.wav exists,
     * so the screen never sees a half-written file.
     */
    private fun made(): VideoActivity {
        ProcessBuilder("ffmpeg", "-f", "lavfi", "-i", "sine=duration=1", file("a.wav").path).start().waitFor()
        return open(file("a.wav").path, false)
    }

    /**
     * The mp4 is empty because these tests check only paths, menus and views, never decoded
     * frames.
     */
    private fun saved() = open(dir.newFile("./v.mp4").path, true)

    @Test
    fun makesVideoFromRecording() {
        val screen = made()
        // The made video takes the recording's name with its extension swapped, so a.wav gives
        // a.mp4 in the same folder.
        assertEquals(file("a.mp4").path, shadowOf(screen.videoView).videoPath)
        assertTrue(file("a.mp4").length() > 0 && screen.videoView.isShown && !screen.llLoading.isShown)
        assertEquals(RESULT_OK, shadowOf(screen).resultCode)
    }

    @Test
    fun unreadableRecordingClosesWithToast() {
        // An empty file with a .wav name gives ffmpeg nothing to read, so the making fails and the
        // screen must toast and close.
        val screen = open(dir.newFile("bad.wav").path, false)
        assertEquals("视频生成出错", getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun playsSavedVideoAndShowsControlsAtEnd() {
        val screen = saved()
        assertEquals("播放视频", screen.supportActionBar!!.title)
        assertEquals(file("v.mp4").path, shadowOf(screen.videoView).videoPath)
        assertTrue(screen.videoView.isPlaying && !screen.llLoading.isShown)
        val menu = screen.findViewById<Toolbar>(R.id.toolbar).menu
        // Playback mode offers exactly share then rename; menu_change is used only on a made
        // screen, below.
        assertEquals(listOf(R.id.menu_share, R.id.menu_rename), (0 until menu.size()).map { menu.getItem(it).itemId })
        assertTrue(screen.ad_view.isShown && screen.ad_view.getChildAt(0) is BannerView)
        // Attached as a device's VideoView does once its player is prepared:
        screen.controller.run { setMediaPlayer(screen.videoView); setAnchorView(screen.videoView) }
        // The shadow keeps the completion listener the screen set, and calling it stands in for
        // playback reaching its end.
        shadowOf(screen.videoView).onCompletionListener.onCompletion(null)
        assertTrue(screen.controller.isShowing)
    }

    @Test
    fun sharesMp4AsFileUri() {
        val screen = saved()
        shadowOf(screen).clickMenuItem(R.id.menu_share)
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals("分享到", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The chooser wraps the real send intent under EXTRA_INTENT, which must carry the mp4 as a
        // file Uri.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "video/*", Uri.fromFile(file("v.mp4"))),
                listOf(send.action, send.type, send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)))
    }

    /**
     * The rename dialog holds its EditText as the first child of its custom panel, prefilled with
     * the name without extension: "v" for v.mp4. Idling the looper after the click runs work the
     * dialog posted.
     */
    private fun saveAs(screen: VideoActivity, name: String) {
        shadowOf(screen).clickMenuItem(R.id.menu_rename)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val field = dialog.findViewById<ViewGroup>(R.id.custom)!!.getChildAt(0) as EditText
        assertEquals("v", field.text.toString())
        field.setText(name)
        dialog.getButton(BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun saveAsRenamesOrRefusesEmptyName() {
        val screen = saved()
        // An empty name must be refused with the file kept. "new" then renames v.mp4 to new.mp4 in
        // the same folder and updates mp4Path.
        saveAs(screen, "")
        assertEquals("名字不能为空！", getTextOfLatestToast())
        assertTrue(file("v.mp4").exists())
        saveAs(screen, "new")
        assertEquals("保存成功!", getTextOfLatestToast())
        assertTrue(file("new.mp4").run { exists() && path == screen.mp4Path } && !file("v.mp4").exists())
    }

    @Test
    fun upClosesScreen() {
        val screen = saved()
        shadowOf(screen).clickMenuItem(android.R.id.home)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun pickedPictureBecomesBackground() {
        val screen = made()
        shadowOf(screen).clickMenuItem(R.id.menu_change)
        val request = shadowOf(screen).nextStartedActivityForResult
        val picker = shadowOf(Robolectric.buildActivity(ImagePickerActivity::class.java, request.intent).setup().get())
        val picture = Uri.fromFile(File("sdcard/video_bg.jpg").absoluteFile)
        // The system picker's result carries the picture as a data Uri, and the picker turns it
        // into its own result intent.
        picker.receiveResult(picker.nextStartedActivityForResult.intent, RESULT_OK, Intent().setData(picture))
        // Deleting the first video makes the later length check prove that the pick made a new
        // one.
        file("a.mp4").delete()
        shadowOf(screen).receiveResult(request.intent, RESULT_OK, picker.resultIntent)
        await(screen)
        assertTrue(file("a.mp4").length() > 0)
    }
}
