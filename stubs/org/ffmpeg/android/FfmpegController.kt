// Stand-in for the ffmpeg wrapper library (not served by any registry): runs Debian's ffmpeg program.
package org.ffmpeg.android

import android.content.Context
import java.io.File
import kotlin.concurrent.thread
import org.a.a.c

class FfmpegController(context: Context, private val workDir: File) {

    /** On a worker thread, makes outPath an mp4 of the still image for as long as the audio lasts. */
    fun ʻ(image: Clip, audio: Clip, outPath: String, callback: c.a_2) {
        thread {
            val process = ProcessBuilder("ffmpeg", "-y", "-loop", "1", "-i", image.path, "-i", audio.path,
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", "-fflags", "+shortest", outPath)
                    .directory(workDir).redirectErrorStream(true).start()
            process.inputStream.bufferedReader().forEachLine { callback.ʻ(it) }
            callback.ʻ(process.waitFor())
        }
    }

    companion object {
        /** Copies the raw resource into file; mode is passed empty. */
        fun ʻ(context: Context, rawId: Int, file: File, mode: String) {
            file.absoluteFile.parentFile.mkdirs()
            context.resources.openRawResource(rawId).use { input -> file.outputStream().use { input.copyTo(it) } }
        }
    }
}
