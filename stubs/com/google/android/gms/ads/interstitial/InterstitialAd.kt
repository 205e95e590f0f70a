// Stand-in for the Google Mobile Ads SDK, which no registry serves here: an interstitial never fills.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

abstract class InterstitialAd {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    abstract fun show(activity: Activity)

    companion object {
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            // This always fails at once with no fill, where the SDK loads an ad over the network.
            callback.onAdFailedToLoad(LoadAdError(3, "No fill"))
        }
    }
}

abstract class InterstitialAdLoadCallback {
    abstract fun onAdLoaded(ad: InterstitialAd)

    abstract fun onAdFailedToLoad(error: LoadAdError)
}
