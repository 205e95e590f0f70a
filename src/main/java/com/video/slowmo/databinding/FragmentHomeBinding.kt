/*
 * Looks up the home layout's one button once, when BaseFragmentWithViewModel calls bind by
 * reflection on the inflated view.
 */
package com.video.slowmo.databinding

import android.view.View
import android.widget.Button
import com.video.slowmo.R

/**
 * Binding of layout/fragment_home, written by hand in the data-binding generator's shape.
 */
class FragmentHomeBinding private constructor(val root: View) {
    val btnSelectVideo: Button = root.findViewById(R.id.btnSelectVideo)

    companion object {
        // @JvmStatic makes bind a real static method, so the reflective invoke with a null
        // receiver finds it.
        @JvmStatic
        fun bind(view: View) = FragmentHomeBinding(view)
    }
}
