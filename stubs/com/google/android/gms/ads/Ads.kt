// Stand-in for the Google Mobile Ads SDK, which no registry serves here: it serves no ad.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}

    open fun onAdFailedToShowFullScreenContent(adError: AdError?) {}

    open fun onAdShowedFullScreenContent() {}
}

/**
 * A grey placeholder where a banner would show.
 */
class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
    }

    /**
     * This does nothing, so the grey placeholder stays; the SDK's AdView loads and shows a banner.
     */
    fun loadAd(request: AdRequest) {}
}
