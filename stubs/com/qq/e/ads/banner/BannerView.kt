// Stand-in for the ad network SDK's banner (not served by any registry): no ad is ever served here.
package com.qq.e.ads.banner

import android.app.Activity
import android.widget.FrameLayout
import com.qq.e.comm.util.AdError

enum class ADSize { BANNER }

interface BannerADListener {
    fun onNoAD(err: AdError)
    fun onADReceiv()
    fun onADExposure()
    fun onADClosed()
    fun onADClicked()
    fun onADLeftApplication()
    fun onADOpenOverlay()
    fun onADCloseOverlay()
}

class BannerView(activity: Activity, size: ADSize, appId: String, posId: String) : FrameLayout(activity) {
    private var listener: BannerADListener? = null

    fun setRefresh(seconds: Int) {}

    fun setShowClose(show: Boolean) {}

    fun setADListener(listener: BannerADListener) { this.listener = listener }

    /**
     * This always reports no ad to a set listener, whereas the SDK's banner requests an ad over
     * the network.
     */
    fun loadAD() = listener?.onNoAD(AdError("no ad is served by this stand-in"))
}
