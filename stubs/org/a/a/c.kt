// Stand-in for the ffmpeg wrapper library (not served by any registry): its callback, as the app names it.
package org.a.a

interface c {
    interface a_2 {
        fun ʻ(log: String?)

        fun ʻ(id: Int)
    }
}
