/*
 * Starts the first interstitial load as soon as it is constructed. The one interstitialAd field is
 * filled by the load callback and cleared on a failed load. interstitialAdError also clears it and
 * starts a fresh load. showBannerAd builds a new plain request on every call. showInterstitialAd
 * only returns the current ad, or null, without showing anything.
 */
package com.video.slowmo.utilites

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Gives the banner's ad request and keeps one interstitial loaded, loading the next one after an
 * ad has been used or has failed.
 */
class AdMobHelper(private val context: Context) {

    /**
     * Null until a load succeeds, and null again after a failure or interstitialAdError.
     */
    private var interstitialAd: InterstitialAd? = null

    init {
        loadInterstitialAd()
    }

    fun showBannerAd(): AdRequest = AdRequest.Builder().build()

    fun showInterstitialAd(): InterstitialAd? = interstitialAd

    /**
     * Drops the held ad and requests another, so a later showInterstitialAd can return a new one
     * once it loads.
     */
    fun interstitialAdError() {
        interstitialAd = null
        loadInterstitialAd()
    }

    private fun loadInterstitialAd() {
        InterstitialAd.load(context, INTERSTITIAL_AD_UNIT_ID, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                }

                // A failed load is not retried here. The next attempt comes only from
                // interstitialAdError.
                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                }
            })
    }

    companion object {
        // AdMob's published test unit for interstitials
        private const val INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712"
    }
}
