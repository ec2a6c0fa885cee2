// Stand-in for the Google Mobile Ads SDK's initialization types (see ../Ads.kt).
package com.google.android.gms.ads.initialization

interface InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}
