/*
 * Looks up the selection layout's banner and timeline once, when BaseFragmentWithViewModel binds
 * the inflated view. The tests reach the timeline's range slider and buttons through timeLine.
 */
package com.video.slowmo.databinding

import android.view.View
import com.example.videotimelineselection.VideoTimelineView
import com.google.android.gms.ads.AdView
import com.video.slowmo.R

/**
 * Binding of layout/fragment_video_selection, written by hand in the data-binding generator's shape.
 */
class FragmentVideoSelectionBinding private constructor(val root: View) {
    val adView: AdView = root.findViewById(R.id.adView)
    val timeLine: VideoTimelineView = root.findViewById(R.id.timeLine)

    companion object {
        // Static, so the reflective bind call with a null receiver works.
        @JvmStatic
        fun bind(view: View) = FragmentVideoSelectionBinding(view)
    }
}
