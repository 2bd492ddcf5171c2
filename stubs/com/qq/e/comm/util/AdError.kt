// Stand-in for the ad network SDK's error (not served by any registry).
package com.qq.e.comm.util

class AdError(val errorMsg: String)
