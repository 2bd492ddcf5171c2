// Stand-in for the image picker library (not served by any registry): its thumbnail loader, which
// holds nothing, as the system's picker shows its own thumbnails.
package com.lwkandroid.imagepicker.utils

class GlideImagePickerDisplayer
