package com.lordavan.resume.ads

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

private const val BANNER_UNIT_ID = "YOUR_BANNER_UNIT_ID"
private const val INTERSTITIAL_UNIT_ID = "YOUR_INTERSTITIAL_UNIT_ID"
private const val REWARDED_UNIT_ID = "YOUR_REWARDED_UNIT_ID"

/**
 * Standard banner ad, full width.
 */
@Composable
fun AdBanner() = AndroidView(
    factory = {
        AdView(it).apply {
            setAdSize(AdSize.BANNER)
            adUnitId = BANNER_UNIT_ID
            loadAd(AdRequest.Builder().build())
        }
    },
    modifier = Modifier.fillMaxWidth(),
)

/**
 * Keeps one loaded interstitial. show uses it up, preloads the next and calls back once it is
 * dismissed; with none loaded it calls back at once.
 */
object InterstitialController {
    private var ad: InterstitialAd? = null

    fun preload(context: Context) = InterstitialAd.load(
        context, INTERSTITIAL_UNIT_ID, AdRequest.Builder().build(),
        object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(loaded: InterstitialAd) { ad = loaded }
        },
    )

    fun isReady() = ad != null

    fun show(activity: Activity, onDone: () -> Unit) {
        val shown = ad ?: return onDone()
        ad = null
        shown.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                preload(activity)
                onDone()
            }
        }
        shown.show(activity)
    }
}

/**
 * Keeps one loaded rewarded ad. show uses it up, calls onEarned when the user earns the reward and
 * preloads the next once it is dismissed; with none loaded it calls onUnavailable.
 */
object RewardedController {
    private var ad: RewardedAd? = null

    fun preload(context: Context) = RewardedAd.load(
        context, REWARDED_UNIT_ID, AdRequest.Builder().build(),
        object : RewardedAdLoadCallback() {
            override fun onAdLoaded(loaded: RewardedAd) { ad = loaded }
        },
    )

    fun isReady() = ad != null

    fun show(activity: Activity, onEarned: () -> Unit, onUnavailable: () -> Unit) {
        val shown = ad ?: return onUnavailable()
        ad = null
        shown.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = preload(activity)
        }
        shown.show(activity) { onEarned() }
    }
}
