/*
 * Wraps RewardedController.show as a no-argument callback. Earning the reward sets the ads-removed
 * flag to true and shows a toast. If no ad is available, it only shows a toast.
 */
package com.lordavan.resume

import androidx.compose.runtime.MutableState
import com.lordavan.resume.ads.RewardedController

class ShowRewardedAdAction(
    private val activity: MainActivity,
    private val adsRemovedState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() = RewardedController.show(
        activity,
        onEarned = {
            MainActivity.writeAdsRemoved(adsRemovedState, true)
            activity.toast("Ads removed for this session")
        },
        onUnavailable = { activity.toast("Ad not ready yet — try again in a moment") },
    )
}
