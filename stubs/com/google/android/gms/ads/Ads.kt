// Stand-in for the Google Mobile Ads SDK, which cannot be had here: only the members that the app
// calls. Loads succeed, and full-screen ads show, on the main looper. A full-screen ad is a dialog
// with the word "Ad" that reports shown (and, for a rewarded ad, the reward), and dismissed when it
// is closed; the banner is a solid box with the word "Ad".
@file:JvmName("AdsStandIn")

package com.google.android.gms.ads

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

internal fun onMainLooper(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

internal fun showFullScreen(activity: Activity, callback: FullScreenContentCallback?, onShown: () -> Unit = {}) = onMainLooper {
    val label = TextView(activity).apply {
        text = "Ad"; textSize = 32f; gravity = Gravity.CENTER
        setTextColor(Color.WHITE); setBackgroundColor(Color.rgb(0x14, 0x38, 0x5E))
    }
    Dialog(activity).apply {
        setContentView(label, android.view.ViewGroup.LayoutParams(-1, -1))
        setOnDismissListener { callback?.onAdDismissedFullScreenContent() }
        label.setOnClickListener { dismiss() }
        show()
    }
    callback?.onAdShowedFullScreenContent()
    onShown()
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) =
        onMainLooper { listener.onInitializationComplete(object : InitializationStatus {}) }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = AdSize(320, 50)
    }
}

class AdView(context: Context) : TextView(context) {
    var adUnitId: String? = null

    init {
        text = "Ad"; gravity = Gravity.CENTER
        setTextColor(Color.rgb(0x6B, 0x7A, 0x8D)); setBackgroundColor(Color.rgb(0xE7, 0xEB, 0xF0))
    }

    fun setAdSize(size: AdSize) {
        minHeight = (size.height * resources.displayMetrics.density).toInt()
    }

    fun loadAd(request: AdRequest) = Unit
}

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(reward: com.google.android.gms.ads.rewarded.RewardItem)
}
