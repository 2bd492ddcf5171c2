// Stand-in for the image picker library (not served by any registry): ImagePicker opens ImagePickerActivity,
// which hands on to the system's picker (and camera) and returns the cropped picture under "ImageBeans".
package com.lwkandroid.imagepicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import com.lwkandroid.imagepicker.data.ImageBean
import com.lwkandroid.imagepicker.data.ImagePickType
import com.lwkandroid.imagepicker.utils.GlideImagePickerDisplayer
import java.io.File

class ImagePicker {
    private val intent = Intent()

    /** SINGLE is the only type. */
    fun pickType(type: ImagePickType) = this

    fun needCamera(needCamera: Boolean) = apply { intent.putExtra("needCamera", needCamera) }

    fun cachePath(path: String) = apply { intent.putExtra("cachePath", path) }

    fun doCrop(aspectX: Int, aspectY: Int, outputX: Int, outputY: Int) =
            apply { intent.putExtra("crop", intArrayOf(aspectX, aspectY, outputX, outputY)) }

    /**
     * The displayer is ignored in this stub, unlike the library, which uses it to load the
     * picker's thumbnails.
     */
    fun displayer(displayer: GlideImagePickerDisplayer) = this

    fun start(activity: Activity, requestCode: Int) =
            activity.startActivityForResult(intent.setClass(activity, ImagePickerActivity::class.java), requestCode)
}

class ImagePickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val chooser = Intent.createChooser(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), null)
        if (intent.getBooleanExtra("needCamera", false))
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(Intent(MediaStore.ACTION_IMAGE_CAPTURE)))
        startActivityForResult(chooser, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val picked = data?.data?.let { uri -> contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
                ?: data?.getParcelableExtra<Bitmap>("data")
        if (resultCode == RESULT_OK && picked != null) {
            val (aspectX, aspectY, outputX, outputY) = intent.getIntArrayExtra("crop")!!
            val width = minOf(picked.width, picked.height * aspectX / aspectY)
            val height = width * aspectY / aspectX
            val cropped = Bitmap.createBitmap(picked, (picked.width - width) / 2, (picked.height - height) / 2, width, height)
            val file = File(intent.getStringExtra("cachePath"), "crop_${System.currentTimeMillis()}.jpg")
            file.outputStream().use { Bitmap.createScaledBitmap(cropped, outputX, outputY, true).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra("ImageBeans", arrayListOf(ImageBean(file.path))))
        }
        finish()
    }
}
