// Stand-in for the ffmpeg wrapper library (not served by any registry): a media file by its path.
package org.ffmpeg.android

class Clip(val path: String)
